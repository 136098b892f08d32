/*
 * Builds a button from a centred TextView with a hidden ProgressBar on top of it, over a rounded
 * GradientDrawable background. The text and the enabled colour come from the CommonlyUsedButton
 * XML attributes, and the colour falls back to button_normal_views. The enable and loading flags
 * are kept here, apart from the View's own enabled state. The click listener checks both flags
 * before calling OnBottonListener, and updateBackground repaints from enable and normalBgColor.
 */
package com.selvolio.chainup.new_version.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvolio.chainup.R;

/**
 * 常用的底部按钮：文字、可用/不可用两种底色、加载中状态；只有可用且不在加载中时点击才回调
 */
public class CommonlyUsedButton extends FrameLayout {

    public interface OnBottonListener {
        void bottonOnClick();
    }

    private final TextView textView;
    private final ProgressBar progressBar;
    /**
     * The same drawable is kept for the life of the view, and colour changes are applied to it in
     * place.
     */
    private final GradientDrawable background = new GradientDrawable();
    private int normalBgColor;
    /**
     * Separate from View.setEnabled, which this class does not call, so the view still receives
     * clicks and this flag filters them.
     */
    private boolean enable = true;
    private boolean loading = false;
    private OnBottonListener listener;

    public CommonlyUsedButton(Context context) {
        this(context, null);
    }

    public CommonlyUsedButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonlyUsedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonlyUsedButton);
        String text = a.getString(R.styleable.CommonlyUsedButton_bottonTextContent);
        normalBgColor = a.getColor(R.styleable.CommonlyUsedButton_bottonNormalBgColor,
                ContextCompat.getColor(context, R.color.button_normal_views));
        a.recycle();

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(ContextCompat.getColor(context, R.color.white_views));
        textView.setText(text);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // A 4 dp corner radius converted to pixels: at density 3 it is 12 px.
        background.setCornerRadius(4 * context.getResources().getDisplayMetrics().density);
        setBackground(background);
        // enable starts true, so the first colour painted is normalBgColor.
        updateBackground();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three conditions must hold; taps while disabled or loading are dropped
                // without notice.
                if (enable && !loading && listener != null) {
                    listener.bottonOnClick();
                }
            }
        });
    }

    public void setListener(OnBottonListener listener) {
        this.listener = listener;
    }

    /**
     * 设置按钮是否可用：不可用时为灰色底且点击无效
     */
    public void isEnable(boolean enable) {
        this.enable = enable;
        updateBackground();
    }

    /**
     * The new colour shows at once only when the button is enabled; while it is disabled the
     * colour is stored and appears after isEnable(true).
     */
    public void setNormalBgColor(int color) {
        normalBgColor = color;
        updateBackground();
    }

    public void setTextContent(String text) {
        textView.setText(text);
    }

    /**
     * 加载中：隐藏文字、显示进度，点击无效
     */
    public void showLoading() {
        loading = true;
        // INVISIBLE rather than GONE keeps the text's measured space, so a wrap_content button
        // keeps its size while loading.
        textView.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        loading = false;
        progressBar.setVisibility(GONE);
        textView.setVisibility(VISIBLE);
    }

    private void updateBackground() {
        background.setColor(enable ? normalBgColor : ContextCompat.getColor(getContext(), R.color.button_disabled_views));
    }
}
