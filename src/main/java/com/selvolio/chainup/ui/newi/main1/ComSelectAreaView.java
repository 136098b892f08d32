/*
 * A compound view that shows an area label and opens SelectAreaActivity when its container is
 * tapped. The first label comes from the first attribute of its styleable in XML, and setAreaText
 * later updates both the stored string and the TextView.
 */
package com.selvolio.chainup.ui.newi.main1;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvolio.chainup.R;
import com.selvolio.chainup.ui.activity.SelectAreaActivity;

public class ComSelectAreaView extends LinearLayout {

    private TextView tvArea;
    private String areaText;

    public String getAreaText() {
        return areaText;
    }

    /**
     * Works only after construction, because tvArea is assigned in initView; the stored copy keeps
     * getAreaText in step with the screen.
     */
    public void setAreaText(String areaText) {
        this.areaText = areaText;
        tvArea.setText(areaText);
    }

    public ComSelectAreaView(Context context) {
        this(context, null);
    }

    public ComSelectAreaView(Context context, @Nullable AttributeSet attrs) {
        // Passes -1 as defStyleAttr to the three-argument constructor, which does all of the
        // setup.
        this(context, attrs, -1);
    }

    public ComSelectAreaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ComSelectAreaView);
        // first attribute of the ComSelectAreaView styleable: the area text
        areaText = typedArray.getString(0);
        // The attribute is read before initView so the inflated TextView can show it straight
        // away; recycle hands the TypedArray back to the system.
        typedArray.recycle();

        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_select_area, this, true);
        LinearLayout llContainer = view.findViewById(R.id.ll_container);
        tvArea = view.findViewById(R.id.tv_area);
        tvArea.setText(areaText);
        // The tap starts SelectAreaActivity with no extras and no result request, so the chosen
        // area does not come back through this view.
        llContainer.setOnClickListener(v -> {
            Intent intent = new Intent(context, SelectAreaActivity.class);
            context.startActivity(intent);
        });
    }
}
