// Stand-in for WheelView (com.wx.wheelview.widget), written from this project's callers: a list
// of the adapter's rows; the row tapped, or the row at the middle when scrolling stops, becomes
// the selection, is marked with the style's colours and border lines, and is reported to the
// OnWheelItemSelectedListener.
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

import java.util.List;

public class WheelView<T> extends ListView {

    /**
     * Only Holo exists here, while the library's Skin also offers Common and None.
     */
    public enum Skin { Holo }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    public static class WheelViewStyle {
        public int backgroundColor = Color.TRANSPARENT;
        public int holoBorderColor = Color.GRAY;
        public int textColor = Color.GRAY;
        public int selectedTextColor = Color.BLACK;
    }

    private BaseWheelAdapter<T> wheelAdapter;
    private WheelViewStyle style = new WheelViewStyle();
    private Skin skin;
    private OnWheelItemSelectedListener<T> listener;
    private int selection = 0;
    private final Paint borderPaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDivider(null);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
            }
        });
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The middle row is only selected when scrolling stops and is not scrolled into
                // line, unlike the library's wheel, which snaps the selected row to the middle.
                if (scrollState == SCROLL_STATE_IDLE) {
                    int middle = pointToPosition(getWidth() / 2, getHeight() / 2);
                    if (middle != INVALID_POSITION) {
                        select(middle);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setWheelAdapter(BaseWheelAdapter<T> adapter) {
        wheelAdapter = adapter;
        setAdapter(adapter);
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
        invalidate();
    }

    public void setWheelData(List<T> data) {
        wheelAdapter.setData(data);
        selection = 0;
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        setBackgroundColor(style.backgroundColor);
        invalidate();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public int getSelectedItemPosition() {
        return selection;
    }

    private void select(int position) {
        selection = position;
        invalidate();
        if (listener != null) {
            listener.onItemSelected(position, wheelAdapter.getItem(position));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (int i = 0; i < getChildCount(); i++) {
            colorTexts(getChildAt(i), getFirstVisiblePosition() + i == selection ? style.selectedTextColor : style.textColor);
        }
        super.dispatchDraw(canvas);
        View selected = getChildAt(selection - getFirstVisiblePosition());
        if (skin == Skin.Holo && selected != null) {
            borderPaint.setColor(style.holoBorderColor);
            borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
            canvas.drawLine(0, selected.getTop(), getWidth(), selected.getTop(), borderPaint);
            canvas.drawLine(0, selected.getBottom(), getWidth(), selected.getBottom(), borderPaint);
        }
    }

    private static void colorTexts(View view, int color) {
        if (view instanceof TextView && ((TextView) view).getCurrentTextColor() != color) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                colorTexts(((ViewGroup) view).getChildAt(i), color);
            }
        }
    }
}
