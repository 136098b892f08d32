// Plain stand-in for sobot customer chat's SobotApi (com.sobot.chat): an outside service, so the
// calls are accepted and no chat is opened.
package com.sobot.chat;

import android.content.Context;

import com.sobot.chat.api.model.Information;

public class SobotApi {

    public static void hideHistoryMsg(Context context, long time) {
    }

    public static void setEvaluationCompletedExit(Context context, boolean exit) {
    }

    public static void startSobotChat(Context context, Information information) {
    }
}
