/*
 * Shows short toasts with the application context, skipping null contexts and empty messages. The
 * plain variant uses the default toast view. showCusToast builds a vertical layout with the icon
 * above the text, centred on screen. toastOnUIThread hands the message to the main thread first.
 */
package com.selvolio.chainup.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvolio.chainup.new_version.ChainUpApp;

/**
 * Toast 提示；空消息不提示
 */
public class ToastUtils {

    public static void showToast(String msg) {
        showToast(ChainUpApp.getAppContext(), msg);
    }

    public static void showToast(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) return;
        // Using the application context keeps the toast from holding a reference to an activity.
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 可在任意线程调用，提示在主线程显示
     */
    public static void toastOnUIThread(final String msg) {
        // Creates a new handler on the main looper for each call; the toast appears later, after
        // the posting thread has moved on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showToast(msg);
            }
        });
    }

    /**
     * 居中显示、带图标的提示
     */
    public static void showCusToast(Context context, String msg, int iconRes) {
        if (context == null || TextUtils.isEmpty(msg)) return;
        Context app = context.getApplicationContext();
        // The icon sits above the text because the layout is vertical and the views are added in
        // that order.
        LinearLayout layout = new LinearLayout(app);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(app);
        icon.setImageResource(iconRes);
        layout.addView(icon);
        TextView text = new TextView(app);
        text.setText(msg);
        layout.addView(text);
        Toast toast = new Toast(app);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
