/*
 * Shows a bottom dialog with two choice rows and a cancel row. The two texts passed to the
 * constructor are put into the layout when onCreate inflates it, and all three rows share one
 * click handler. Tapping a choice calls the matching DialogBottomListener method and then cancels
 * the dialog. Tapping cancel only cancels it.
 */
package com.selvolio.chainup.otc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.selvolio.chainup.R;

public class OTCBottomDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView firstText, secondText, cancle;
    private DialogBottomListener listener;
    private String firstContent, secondContent;

    public OTCBottomDialog(@NonNull Context context, int themeResId, @NonNull DialogBottomListener listener,
                           @NonNull String firstContent, @NonNull String secondContent) {

        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.firstContent = firstContent;
        this.secondContent = secondContent;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom_dialog);
        initView();
        setSelectOnlick();
    }

    /**
     * Must run after setContentView in onCreate, because findViewById only finds views in the
     * inflated layout.
     */
    private void initView() {

        firstText = findViewById(R.id.dialog_bottom_dialog_frist);
        secondText = findViewById(R.id.dialog_bottom_dialog_second);
        cancle = findViewById(R.id.dialog_bottom_dialog_cancel);
        firstText.setText(firstContent);
        secondText.setText(secondContent);

    }

    private void setSelectOnlick() {
        firstText.setOnClickListener(this);
        secondText.setOnClickListener(this);
        cancle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener is called before the dialog is cancelled. Ids other than the three rows do
        // nothing.
        switch (v.getId()) {

            case R.id.dialog_bottom_dialog_cancel:
                setCancle();
                break;

            case R.id.dialog_bottom_dialog_frist:

                if (listener != null) {
                    listener.firstItemClick();
                }
                setCancle();
                break;

            case R.id.dialog_bottom_dialog_second:

                if (listener != null) {
                    listener.secondItemClick();
                }
                setCancle();
                break;


        }
    }

    /**
     * Uses cancel rather than dismiss, so a cancel listener set on the dialog also fires when
     * either choice is tapped.
     */
    private void setCancle() {
        cancel();
    }

}
