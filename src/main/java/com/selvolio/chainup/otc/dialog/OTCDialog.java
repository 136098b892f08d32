/*
 * Inflates dialog_cancel_order_otc in onCreate and closes the dialog on any tap on that content
 * view.
 */
package com.selvolio.chainup.otc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.selvolio.chainup.R;

public class OTCDialog extends Dialog {

    Context context;

    public OTCDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = View.inflate(context, R.layout.dialog_cancel_order_otc, null);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A View keeps only one click listener, so this one is the listener in effect. Either one
        // dismisses the dialog.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OTCDialog.this.dismiss();
            }
        });
        // Calls the View overload of setContentView, not the int overload declared above.
        setContentView(contentView);
    }

}
