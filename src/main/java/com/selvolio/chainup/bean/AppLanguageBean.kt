package com.selvolio.chainup.bean

/**
 * The languages of the public info (lan): the default one and the ones offered.
 */
data class AppLanguageBean(
        var defLan: String = "",
        var lanList: ArrayList<LanBean> = arrayListOf()
) {
    data class LanBean(
            var id: String = "",
            var name: String = ""
    )
}
