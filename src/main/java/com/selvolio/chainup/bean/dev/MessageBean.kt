package com.selvolio.chainup.bean.dev

/**
 * A mail message; messageType is its tid in the type list. A page of the mail list
 * (message/user_message) has count, userMessageList and typeList.
 */
data class MessageBean(
        var id: Int = 0,
        var tid: Int = 0,
        var title: String = "",
        var messageType: Int = 0,
        var messageContent: String = "",
        var status: Int = 0,
        var ctime: String = "",
        var count: Int = 0,
        var userMessageList: ArrayList<UserMessage> = arrayListOf(),
        var typeList: ArrayList<Type> = arrayListOf()
) {
    /**
     * One message of the mail list, as MailMsgAdapter shows it; ctime is in milliseconds.
     */
    data class UserMessage(
            var id: Int = 0,
            var messageType: Int = 0,
            var messageContent: String = "",
            var status: Int = 0,
            var ctime: Long = 0
    )

    /**
     * One message type tab, as MsgTypeAdapter shows it.
     */
    data class Type(
            var tid: Int = 0,
            var title: String = ""
    )
}
