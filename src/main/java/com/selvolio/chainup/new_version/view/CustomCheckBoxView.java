/*
 * Stacks up to three centred TextViews vertically, each hidden until a setter gives it text, and
 * shows the checked state with the background colour. setWillNotDraw(false) lets onDraw run for
 * this layout. When needDraw is set, onDraw draws a short line across the middle half of the
 * bottom edge. The checked and needDraw flags are independent: one changes the background, and the
 * other controls only the line.
 */
package com.selvolio.chainup.new_version.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvolio.chainup.R;

/**
 * 可选中的三行文字块（上、中、下）；选中时换底色，需要时在底部画一条指示线
 */
public class CustomCheckBoxView extends LinearLayout {

    private final TextView first;
    private final TextView middle;
    private final TextView third;
    /**
     * Colour and stroke width are set in the constructor; the paint is used only in onDraw.
     */
    private final Paint indicator = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private boolean needDraw;

    public CustomCheckBoxView(Context context) {
        this(context, null);
    }

    public CustomCheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Without this, a LinearLayout may skip onDraw and the indicator line would not appear.
        setWillNotDraw(false);
        first = addText(context);
        middle = addText(context);
        third = addText(context);
        indicator.setColor(ContextCompat.getColor(context, R.color.button_normal_views));
        indicator.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        updateBackground();
    }

    private TextView addText(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // Each line starts GONE, so lines that are never set take no space.
        textView.setVisibility(GONE);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return textView;
    }

    /**
     * Once a line is shown it stays visible, so passing empty or null text leaves an empty visible
     * line.
     */
    private static void show(TextView textView, String text) {
        textView.setText(text);
        textView.setVisibility(VISIBLE);
    }

    public void setFirst(String text) {
        show(first, text);
    }

    public void setSecond(String text) {
        // Fills the same middle TextView as setMiddle.
        show(middle, text);
    }

    public void setThird(String text) {
        show(third, text);
    }

    public void setThirdColor(int color) {
        third.setTextColor(color);
    }

    /**
     * 只有一行文字时用中间一行
     */
    public void setMiddle(String text) {
        show(middle, text);
    }

    public void setCenterColor(int color) {
        middle.setTextColor(color);
    }

    public void setCenterSize(float sp) {
        middle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        updateBackground();
    }

    /**
     * 是否在底部画选中指示线
     */
    public void setIsNeedDraw(boolean needDraw) {
        this.needDraw = needDraw;
        // The line depends only on needDraw, so a redraw is requested here. setChecked needs none
        // because setBackgroundColor redraws by itself.
        invalidate();
    }

    private void updateBackground() {
        setBackgroundColor(ContextCompat.getColor(getContext(),
                checked ? R.color.checked_bg_views : R.color.transparent_views));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (needDraw) {
            // The stroke is centred half its width above the bottom edge so it is not clipped. A 2
            // dp stroke at density 3 is 6 px wide, so y is the height minus 3.
            float y = getHeight() - indicator.getStrokeWidth() / 2;
            // The line spans from a quarter to three quarters of the width; on a 400 px view that
            // is x 100 to 300.
            canvas.drawLine(getWidth() / 4f, y, getWidth() * 3 / 4f, y, indicator);
        }
    }
}
