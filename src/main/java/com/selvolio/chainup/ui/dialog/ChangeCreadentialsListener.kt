/*
 * Callback for a two-option chooser, one method per option.
 */
package com.selvolio.chainup.ui.dialog

interface ChangeCreadentialsListener {
    fun selectfrist()
    fun selectSecond()
}
