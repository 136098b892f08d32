package com.selvolio.chainup.new_version.activity

/**
 * Told by a screen whether its title bar shows the page title (true) or hides it (false).
 */
interface TitleShowListener {
    fun TopAndBottom(status: Boolean)
}
