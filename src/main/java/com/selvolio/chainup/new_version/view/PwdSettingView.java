/*
 * Places a weighted single-line EditText beside an ImageView, with the hint and icon taken from
 * the PwdSettingView XML attributes. One OnTextListener receives both the icon taps and each text
 * change after it has been applied. While no listener is set, both events are ignored.
 */
package com.selvolio.chainup.new_version.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvolio.chainup.R;

/**
 * 输入行：输入框和右侧图标。输入变化时交给 OnTextListener.showText，点图标回调 onclickImage
 */
public class PwdSettingView extends LinearLayout {

    public interface OnTextListener {
        String showText(String text);

        void onclickImage();

        void returnItem(int item);
    }

    private final EditText editText;
    private OnTextListener listener;

    public PwdSettingView(Context context) {
        this(context, null);
    }

    public PwdSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PwdSettingView);
        String hint = a.getString(R.styleable.PwdSettingView_pwdHint);
        // 0 means the icon attribute is absent; the ImageView is still added, empty, and still
        // takes taps.
        int icon = a.getResourceId(R.styleable.PwdSettingView_pwdRightIcon, 0);
        a.recycle();

        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setHint(hint);
        // A width of 0 with weight 1 lets the field take all the width the icon does not need.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageView image = new ImageView(context);
        if (icon != 0) image.setImageResource(icon);
        addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onclickImage();
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires for user typing and also for setEditText, since setText passes through the
                // watcher; a listener that calls setEditText from showText re-enters this
                // callback.
                if (listener != null) listener.showText(s.toString());
            }
        });
    }

    public void setOnTextListener(OnTextListener listener) {
        this.listener = listener;
    }

    public void setEditText(String text) {
        // Reaches the listener's showText through the text watcher when a listener is set.
        editText.setText(text);
    }

    public void setHintEditText(String hint) {
        editText.setHint(hint);
    }

    public String getText() {
        // The text is returned untrimmed.
        return editText.getText().toString();
    }
}
