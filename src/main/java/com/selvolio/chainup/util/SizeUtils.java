/*
 * Converts dp to pixels using the app context's screen density.
 */
package com.selvolio.chainup.util;

import com.selvolio.chainup.new_version.ChainUpApp;

/**
 * 尺寸换算
 */
public class SizeUtils {

    public static int dp2px(float dpValue) {
        float density = ChainUpApp.getAppContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10dp at density 2.75 is 27.5, which gives 28.
        return (int) (dpValue * density + 0.5f);
    }
}
