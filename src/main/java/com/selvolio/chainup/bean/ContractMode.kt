package com.selvolio.chainup.bean

/**
 * The contract switch of the public info: isMorePosition "0" is single-position mode.
 */
data class ContractMode(
        var isMorePosition: String = "0"
)
