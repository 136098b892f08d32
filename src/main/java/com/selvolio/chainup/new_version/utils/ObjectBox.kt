/*
 * Constructing an instance builds the database store and publishes it through the companion's
 * boxStore, which throws if read first.
 */
package com.selvolio.chainup.new_version.utils

import android.content.Context
import com.selvolio.chainup.MyObjectBox
import io.objectbox.BoxStore

class ObjectBox(context: Context) {
    companion object{
       lateinit var boxStore:BoxStore
    }

    init {
        boxStore = MyObjectBox.builder()
            .androidContext(context)
            .build()
    }


}
