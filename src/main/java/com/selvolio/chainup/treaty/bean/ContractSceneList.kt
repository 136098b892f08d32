package com.selvolio.chainup.treaty.bean

/**
 * Scenes of the contract cash flow, each with its sub-scenes.
 */
data class ContractSceneList(
        var item: String? = "",
        var langTxt: String? = "",
        var childItem: List<ChildItem>? = arrayListOf()
) {
    data class ChildItem(
            var item: String? = "",
            var langTxt: String? = ""
    )
}
