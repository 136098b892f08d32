/*
 * Beans implement this to return a string as their sticky item.
 */
package com.selvolio.chainup.bean

interface BaseStickyBean {
    fun getStickItem(): String
}
