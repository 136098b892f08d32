/*
 * Gives each screen a base bound to its lifecycle, with one loading dialog that is made on first
 * use and then reused. showProgressDialog creates and shows the dialog, cancelProgressDialog
 * dismisses it, and onDestroy dismisses it before the activity goes. getContext returns a context
 * set through setContext, and the activity itself when none was set.
 */
package com.selvolio.chainup.base;

import android.content.Context;
import android.content.Intent;

import com.selvolio.chainup.ui.dialog.LoadingDialog;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * Base of the screens: lifecycle-bound requests, the screen's tag and context, the loading dialog.
 */
public class BaseActivity extends RxAppCompatActivity {

    /**
     * Set per instance from the runtime class, so each subclass gets its own simple name as its
     * tag.
     */
    protected String TAG = getClass().getSimpleName();

    private Context context;

    private LoadingDialog progressDialog;

    public String getTAG() {
        return TAG;
    }

    public Context getContext() {
        return context != null ? context : this;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void showProgressDialog() {
        showProgressDialog("");
    }

    public void showProgressDialog(String text) {
        // Does nothing once the activity is finishing. A dialog that is already showing is left as
        // it is, so repeated calls keep one dialog on screen.
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void cancelProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void jumpToActivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog from outliving the activity's window.
        cancelProgressDialog();
        super.onDestroy();
    }
}
