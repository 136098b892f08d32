/*
 * Splits the view's height into equal cells, one per entry in LETTERS. onTouchEvent maps the touch
 * Y to a cell index, stores it in choose and calls the listener only when the cell changes. onDraw
 * colors the chosen cell differently, and lifting or cancelling resets the choice.
 */
package com.selvolio.chainup.wedegit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selvolio.chainup.R;

/**
 * 右侧字母索引条 A–Z 和 #；按下或滑过某个字母时回调该字母
 */
public class MySideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    /**
     * -1 means no cell is chosen, so none is highlighted.
     */
    private int choose = -1;

    public MySideBar(Context context) {
        this(context, null);
    }

    public MySideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(ContextCompat.getColor(getContext(),
                    i == choose ? R.color.button_normal_views : R.color.normal_text_views));
            // The baseline sits 80% of the way down each cell, and the text is centered on the
            // view's horizontal middle.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: height 540 and y 110 give 110 / 540 × 27 = 5.5, truncated to 5, so "F". A y at
        // or past the bottom gives 27 or more, which the bounds check ignores.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                break;
            default:
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    if (listener != null) listener.onTouchingLetterChanged(LETTERS[index]);
                }
        }
        invalidate();
        // Returning true keeps the later move and up events of the gesture coming to this view.
        return true;
    }
}
