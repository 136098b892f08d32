// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting.charts), written from this
// project's callers (the depth chart view in its layouts): holds a LineData and draws each data set
// as a line, filled down to the axis minimum if asked, with x labels along the bottom or top and
// y labels of the enabled axes; with no data it shows the no-data text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws every data set and then the axes in one pass over a single y range, fitted again from the
 * data on each draw. MPAndroidChart instead keeps the grid behind the data, and it pans, zooms and
 * highlights on touch.
 */
public class LineChart extends View {

    private LineData mData;
    private String mNoDataText = "No chart data available.";
    /**
     * The three touch flags are only stored; the stub handles no gestures, unlike MPAndroidChart,
     * where touch, drag and scale are on by default.
     */
    private boolean mTouchEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom = false;
    /**
     * The legend and description are kept only so callers can configure them; onDraw draws
     * neither, unlike MPAndroidChart, which shows both by default.
     */
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private float[] mOffsets;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mOffsets = new float[]{left, top, right, bottom};
        invalidate();
    }

    private float px(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            if (mNoDataText != null && !mNoDataText.isEmpty()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(Color.rgb(247, 189, 51));
                mPaint.setTextSize(px(12f));
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            }
            return;
        }
        // Without setViewPortOffsets the margins are a fixed 15dp on each side, where
        // MPAndroidChart works out offsets from the axis labels and legend.
        float[] o = mOffsets != null ? mOffsets : new float[]{px(15f), px(15f), px(15f), px(15f)};
        mViewPortHandler.setContent(o[0], o[1], getWidth() - o[2], getHeight() - o[3]);
        RectF c = mViewPortHandler.getContentRect();
        float[] b = mData.getBounds();
        // Both y axes share one range. The custom minimum of the left axis wins, else that of the
        // right. The auto range is the bare data bounds, with none of the extra top and bottom
        // space MPAndroidChart adds.
        YAxis minAxis = mAxisLeft.isAxisMinCustom() ? mAxisLeft : mAxisRight;
        float xMin = b[0], xMax = b[1] > b[0] ? b[1] : b[0] + 1f;
        float yMin = minAxis.isAxisMinCustom() ? minAxis.getAxisMinimum() : b[2];
        YAxis maxAxis = mAxisLeft.isAxisMaxCustom() ? mAxisLeft : mAxisRight;
        float yTop = maxAxis.isAxisMaxCustom() ? maxAxis.getAxisMaximum() : b[3];
        float yMax = yTop > yMin ? yTop : yMin + 1f;
        for (ILineDataSet set : mData.getDataSets()) {
            drawDataSet(canvas, set, c, xMin, xMax, yMin, yMax);
        }
        if (mXAxis.isEnabled()) {
            drawXAxis(canvas, c, xMin, xMax);
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (axis.isEnabled()) {
                drawYAxis(canvas, axis, axis == mAxisLeft, c, yMin, yMax);
            }
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, RectF c, float xMin, float xMax, float yMin, float yMax) {
        if (set.getValues().isEmpty()) {
            return;
        }
        mPath.reset();
        for (int i = 0; i < set.getValues().size(); i++) {
            Entry e = set.getValues().get(i);
            float x = c.left + (e.getX() - xMin) / (xMax - xMin) * c.width();
            float y = c.bottom - (e.getY() - yMin) / (yMax - yMin) * c.height();
            if (i == 0) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(mPath);
            Entry first = set.getValues().get(0);
            Entry last = set.getValues().get(set.getValues().size() - 1);
            fill.lineTo(c.left + (last.getX() - xMin) / (xMax - xMin) * c.width(), c.bottom);
            fill.lineTo(c.left + (first.getX() - xMin) / (xMax - xMin) * c.width(), c.bottom);
            fill.close();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getFillColor());
            mPaint.setAlpha(85);
            canvas.drawPath(fill, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getColor());
        mPaint.setStrokeWidth(px(set.getLineWidth()));
        canvas.drawPath(mPath, mPaint);
        for (Entry e : set.getValues()) {
            float x = c.left + (e.getX() - xMin) / (xMax - xMin) * c.width();
            float y = c.bottom - (e.getY() - yMin) / (yMax - yMin) * c.height();
            mPaint.setStyle(Paint.Style.FILL);
            if (set.isDrawCirclesEnabled()) {
                canvas.drawCircle(x, y, px(4f), mPaint);
            }
            if (set.isDrawValuesEnabled()) {
                mPaint.setTextSize(px(9f));
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(String.valueOf(e.getY()), x, y - px(5f), mPaint);
            }
        }
    }

    private String label(AxisBase axis, float value) {
        return axis.getValueFormatter() != null
                ? axis.getValueFormatter().getFormattedValue(value, null, -1, mViewPortHandler)
                : String.valueOf(value);
    }

    private void drawXAxis(Canvas canvas, RectF c, float xMin, float xMax) {
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float lineY = bottom ? c.bottom : c.top;
        mPaint.setStrokeWidth(px(1f));
        mPaint.setColor(Color.GRAY);
        if (mXAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(c.left, lineY, c.right, lineY, mPaint);
        }
        if (!mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mXAxis.getTextColor());
        mPaint.setTextSize(px(mXAxis.getTextSize()));
        int count = mXAxis.getLabelCount();
        for (int i = 0; i < count; i++) {
            float value = xMin + (xMax - xMin) * i / (count - 1);
            float x = c.left + c.width() * i / (count - 1);
            boolean edge = mXAxis.isAvoidFirstLastClippingEnabled() && (i == 0 || i == count - 1);
            mPaint.setTextAlign(!edge ? Paint.Align.CENTER : i == 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
            if (mXAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(x, c.top, x, c.bottom, mPaint);
            }
            canvas.drawText(label(mXAxis, value), x, bottom ? lineY - px(2f) : lineY + px(mXAxis.getTextSize()), mPaint);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left, RectF c, float yMin, float yMax) {
        float lineX = left ? c.left : c.right;
        mPaint.setStrokeWidth(px(1f));
        mPaint.setColor(Color.GRAY);
        if (axis.isDrawAxisLineEnabled()) {
            canvas.drawLine(lineX, c.top, lineX, c.bottom, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(axis.getTextColor());
        mPaint.setTextSize(px(axis.getTextSize()));
        boolean inside = axis.getPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART;
        mPaint.setTextAlign(left == inside ? Paint.Align.LEFT : Paint.Align.RIGHT);
        int count = axis.getLabelCount();
        for (int i = 0; i < count; i++) {
            float value = yMin + (yMax - yMin) * i / (count - 1);
            float y = c.bottom - c.height() * i / (count - 1);
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(c.left, y, c.right, y, mPaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                canvas.drawText(label(axis, value), lineX + (left == inside ? px(2f) : -px(2f)), y, mPaint);
            }
        }
    }
}
