/*
 * Shows a short toast through the app context, passing the message straight to Toast even when it
 * is null or empty.
 */
package com.selvolio.chainup.util;

import android.widget.Toast;

import com.selvolio.chainup.new_version.ChainUpApp;

/**
 * 界面相关的小工具
 */
public class UIUtils {

    public static void showToast(String msg) {
        Toast.makeText(ChainUpApp.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
