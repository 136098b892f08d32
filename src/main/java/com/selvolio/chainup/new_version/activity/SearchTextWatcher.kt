/*
 * Forwards each text change to NewMainActivity.liveData4SearchCoin with postValue, so its
 * observers get the current search text; the before and after callbacks do nothing.
 */
package com.selvolio.chainup.new_version.activity

import android.text.Editable
import android.text.TextWatcher
import com.selvolio.chainup.ui.newi.main1.NewMainActivity

class SearchTextWatcher : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        NewMainActivity.liveData4SearchCoin.postValue(s.toString())
    }

}
