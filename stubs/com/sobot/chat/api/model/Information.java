// Plain stand-in for sobot customer chat's Information (com.sobot.chat.api.model): the settings
// the project passes to SobotApi.startSobotChat.
package com.sobot.chat.api.model;

public class Information {

    private boolean useVoice;
    private String uid;
    private String appkey;

    public void setUseVoice(boolean useVoice) {
        this.useVoice = useVoice;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }
}
