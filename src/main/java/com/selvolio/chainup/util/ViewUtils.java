/*
 * Shows a short Snackbar on the given view, tinted with the success or error color. A null view
 * does nothing and a null message shows empty text.
 */
package com.selvolio.chainup.util;

import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.selvolio.chainup.R;

/**
 * 提示条：成功与失败用不同底色
 */
public class ViewUtils {

    public static void showSnackBar(View view, String msg, boolean isSuc) {
        if (view == null) return;
        Snackbar snackbar = Snackbar.make(view, msg == null ? "" : msg, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(view.getContext(),
                isSuc ? R.color.feedback_success : R.color.feedback_error));
        snackbar.show();
    }
}
