/*
 * Stacks two TextViews vertically: a title read from the positionTitle XML attribute, and a value
 * filled in by code. The getters read the displayed text back, so getValue returns an empty string
 * until setValue is called.
 */
package com.selvolio.chainup.new_version.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvolio.chainup.R;

/**
 * 持仓的一项：标题在上，数值在下（数值颜色可设）
 */
public class PositionITemView extends LinearLayout {

    private final TextView titleView;
    private final TextView valueView;

    public PositionITemView(Context context) {
        this(context, null);
    }

    public PositionITemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PositionITemView);
        String title = a.getString(R.styleable.PositionITemView_positionTitle);
        a.recycle();
        titleView = new TextView(context);
        titleView.setText(title);
        addView(titleView);
        valueView = new TextView(context);
        addView(valueView);
    }

    public String getTitle() {
        // Returns an empty string rather than null when the attribute was absent, because
        // setText(null) leaves empty text.
        return titleView.getText().toString();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public String getValue() {
        return valueView.getText().toString();
    }

    public void setValue(String value) {
        valueView.setText(value);
    }

    public int getTailValueColor() {
        // Returns the colour currently applied for the view's state, whether it was set here or
        // came from the default theme.
        return valueView.getCurrentTextColor();
    }

    public void setTailValueColor(int color) {
        valueView.setTextColor(color);
    }
}
