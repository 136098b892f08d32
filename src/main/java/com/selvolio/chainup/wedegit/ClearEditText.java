/*
 * Keeps the clear icon in the right compound-drawable slot in step with focus and text. The view
 * registers itself as its own focus listener and text watcher, and both paths go through
 * setClearIconVisible. The stored hasFocus flag lets text edits change the icon only while
 * focused.
 */
package com.selvolio.chainup.wedegit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selvolio.chainup.R;

/**
 * 带清除按钮的输入框：获得焦点且有内容时右侧显示清除图标，点它清空内容
 */
public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {

    private final Drawable clearDrawable;
    private boolean hasFocus;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearDrawable = ContextCompat.getDrawable(context, R.drawable.ic_clear_views);
        // setCompoundDrawables draws with the drawable's current bounds, so they are set to its
        // intrinsic size once here.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A non-null right drawable means the icon is showing. The hit zone spans the icon and its
        // compound padding, from the total right padding to the inner edge of the plain right
        // padding.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int start = getWidth() - getTotalPaddingRight();
            if (event.getX() > start && event.getX() < getWidth() - getPaddingRight()) {
                setText("");
            }
        }
        // The event still reaches the superclass after clearing, so normal cursor and focus
        // handling go on.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        setClearIconVisible(hasFocus && length() > 0);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Left, top and bottom drawables are passed back unchanged, so only the right slot
        // changes.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (hasFocus) setClearIconVisible(s.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
