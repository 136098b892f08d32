/*
 * Pairs two editable strings, a top value and a bottom value.
 */
package com.selvolio.chainup.treaty

data class KeyValueBean(
    var topValue:String,
    var bottomValue:String
)
