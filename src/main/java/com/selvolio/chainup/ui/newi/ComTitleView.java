/*
 * A horizontal title bar built in code: a back image and a centered title that fills the rest of
 * the width. The title comes from the comTitle attribute or from setTitle, and a tap on the back
 * image finishes the host screen.
 */
package com.selvolio.chainup.ui.newi;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvolio.chainup.R;

/**
 * 标题栏：返回键（关闭所在的 Activity）和标题
 */
public class ComTitleView extends LinearLayout {

    private final TextView tvTitle;

    public ComTitleView(Context context) {
        this(context, null);
    }

    public ComTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        ImageView back = new ImageView(context);
        back.setImageResource(R.drawable.ic_back_views);
        addView(back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context can be finished; with any other context, such as a
                // wrapped one, the tap does nothing.
                if (getContext() instanceof Activity) ((Activity) getContext()).finish();
            }
        });
        tvTitle = new TextView(context);
        tvTitle.setGravity(Gravity.CENTER);
        addView(tvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ComTitleView);
        // With no comTitle attribute getString returns null and the title starts empty.
        tvTitle.setText(a.getString(R.styleable.ComTitleView_comTitle));
        a.recycle();
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }
}
