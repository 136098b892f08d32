package com.selvolio.chainup.new_version;

import android.app.Application;
import android.content.Context;

import com.selvolio.chainup.new_version.utils.ObjectBox;
import com.tencent.mmkv.MMKV;

/**
 * The Application: keeps the app context for the managers, sets up MMKV and opens the ObjectBox
 * store.
 */
public class ChainUpApp extends Application {

    public static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        MMKV.initialize(this);
        new ObjectBox(this);
    }
}
