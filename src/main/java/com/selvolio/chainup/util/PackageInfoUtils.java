/*
 * Reads the version name of the app's own package from the package manager, using an empty string
 * when the name is missing or the lookup fails.
 */
package com.selvolio.chainup.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用包信息
 */
public class PackageInfoUtils {

    /**
     * 版本名称，读不到时为空串
     */
    public static String packageNameOrCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
