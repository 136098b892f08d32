/*
 * An input row inflated from view_com_item: a left icon and a text field whose hint and icon can
 * come from the ComItemView XML attributes. Callers read the field's text through getText or work
 * with the EditText itself.
 */
package com.selvolio.chainup.ui.newi;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvolio.chainup.R;

/**
 * 输入行：左侧图标和带清除按钮的输入框（id et_input）
 */
public class ComItemView extends LinearLayout {

    private final ImageView ivLeft;
    private final EditText etInput;

    public ComItemView(Context context) {
        this(context, null);
    }

    public ComItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_com_item, this, true);
        ivLeft = findViewById(R.id.iv_left);
        etInput = findViewById(R.id.et_input);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ComItemView);
        etInput.setHint(a.getString(R.styleable.ComItemView_itemHint));
        // Resource id 0 means no itemLeftIcon was given, so the icon keeps the visibility set in
        // the layout.
        int icon = a.getResourceId(R.styleable.ComItemView_itemLeftIcon, 0);
        // Both values are read before recycle, since the TypedArray must not be used after it.
        a.recycle();
        if (icon != 0) setLeftIcon(icon);
    }

    public void setHintText(String hint) {
        etInput.setHint(hint);
    }

    public void setLeftIcon(int resId) {
        ivLeft.setImageResource(resId);
        ivLeft.setVisibility(VISIBLE);
    }

    public EditText getEtInput() {
        return etInput;
    }

    /**
     * Returned untrimmed, unlike ComGetCodeView.getCode.
     */
    public String getText() {
        return etInput.getText().toString();
    }
}
