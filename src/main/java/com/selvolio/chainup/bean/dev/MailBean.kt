/*
 * Models a response of code, msg and a data payload that nests a list of Type entries and a
 * Message holding a list of Msg items with a count.
 */
package com.selvolio.chainup.bean.dev

data class MailBean(
    val code: String = "",
    val msg: String = "",
    val data: Data
) {
    data class Data(
        val type_list: List<Type>,
        val message: Message
    ) {
        /**
         * Prints under the label UserInfoData instead of Data, listing both fields.
         */
        override fun toString(): String {
            return "UserInfoData(type_list=$type_list, message=$message)"
        }
        data class Type(
            val title: String = "",
            val tid: Int
        ) {
            override fun toString(): String {
                return "Type(title='$title', tid=$tid)"
            }
        }

        /**
         * count is kept as its own field; nothing here derives it from list.size.
         */
        data class Message(
            val list: List<Msg>,
            val count: Int
        ) {
            data class Msg(
                val id: Int,
                val type_id: Int,
                val type_title: String = "",
                val ctime: String = "",
                val content: String = "",
                val status: Int
            ) {
                /**
                 * Lists every Msg field, quoting the string ones.
                 */
                override fun toString(): String {
                    return "Msg(id=$id, type_id=$type_id, type_title='$type_title', ctime='$ctime', content='$content', status=$status)"
                }
            }
        }
    }
}
