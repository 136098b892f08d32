// Plain stand-in for the resource ids of sobot customer chat (com.sobot.chat.R) that the project
// names: a library's ids are the app's ids of the same name.
package com.sobot.chat;

public final class R {
    public static final class id {
        public static final int btn_cancel = com.selvolio.chainup.R.id.btn_cancel;
    }
}
