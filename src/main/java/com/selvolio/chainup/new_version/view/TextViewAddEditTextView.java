/*
 * Stacks a title TextView over a full-width single-line EditText, with both texts read from the
 * TextViewAddEditTextView XML attributes. The views are held only in local variables, so typed
 * text reaches outside code only through the OnTextListener callback.
 */
package com.selvolio.chainup.new_version.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvolio.chainup.R;

/**
 * 标题在上、输入框在下；每次输入变化把文字交给 OnTextListener.showText
 */
public class TextViewAddEditTextView extends LinearLayout {

    public interface OnTextListener {
        String showText(String text);
    }

    private OnTextListener listener;

    public TextViewAddEditTextView(Context context) {
        this(context, null);
    }

    public TextViewAddEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewAddEditTextView);
        String title = a.getString(R.styleable.TextViewAddEditTextView_tetTitle);
        String hint = a.getString(R.styleable.TextViewAddEditTextView_tetHint);
        a.recycle();

        TextView titleView = new TextView(context);
        titleView.setText(title);
        addView(titleView);
        EditText editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setHint(hint);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The watcher is attached after the hint is set, and a listener set later receives every
        // change from then on.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Called after each change, including an empty string when all text is deleted,
                // with leading and trailing spaces trimmed; "  12 " arrives as "12".
                if (listener != null) listener.showText(s.toString().trim());
            }
        });
    }

    public void setListener(OnTextListener listener) {
        this.listener = listener;
    }
}
