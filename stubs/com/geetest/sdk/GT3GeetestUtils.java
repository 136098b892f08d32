// Plain stand-in for the geetest captcha SDK's GT3GeetestUtils (com.geetest.sdk): an outside
// sign-in service; the project only holds a reference of this type.
package com.geetest.sdk;

import android.content.Context;

public class GT3GeetestUtils {

    public GT3GeetestUtils(Context context) {
    }
}
