/*
 * Builds two stacked TextViews in code, a title above a value. Their initial texts come from the
 * topText and bottomText attributes, and setters change them later.
 */
package com.selvolio.chainup.treaty;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvolio.chainup.R;

/**
 * 标题在上、数值在下的一格
 */
public class ComTitleValueView extends LinearLayout {

    private final TextView tvTop;
    private final TextView tvBottom;

    public ComTitleValueView(Context context) {
        this(context, null);
    }

    /**
     * Both views wrap their content. attrs is null when the one-argument constructor is used,
     * which gives no attribute values and empty texts.
     */
    public ComTitleValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tvTop = new TextView(context);
        addView(tvTop, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tvBottom = new TextView(context);
        addView(tvBottom, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ComTitleValueView);
        tvTop.setText(a.getString(R.styleable.ComTitleValueView_topText));
        tvBottom.setText(a.getString(R.styleable.ComTitleValueView_bottomText));
        // The TypedArray has to be recycled once its values are read.
        a.recycle();
    }

    public void setTopText(String text) {
        tvTop.setText(text);
    }

    public void setBottom(String text) {
        tvBottom.setText(text);
    }

    public void setBottomColor(int color) {
        tvBottom.setTextColor(color);
    }

    /**
     * 标题占满整行宽度，长标题不再被数值的宽度限制
     */
    public void setTopParams() {
        tvTop.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
