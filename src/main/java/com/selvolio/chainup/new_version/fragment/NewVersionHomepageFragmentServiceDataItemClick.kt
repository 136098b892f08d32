/*
 * Handles taps on homepage service items. If the page's activity is still alive, it posts to the
 * UI thread and opens either the item's web URL or a native route split at "?".
 */
package com.selvolio.chainup.new_version.fragment

import android.text.TextUtils
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.bean.newhomepage.HomepageIndexBean
import com.selvolio.chainup.ui.newi.ItemDetailActivity

internal class NewVersionHomepageFragmentServiceDataItemClick(val fragment: NewVersionHomepageFragment,val serviceDatas:ArrayList<HomepageIndexBean.CmsAppData>) : BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
        with(fragment) {
            if (activity != null && !activity!!.isFinishing && !activity!!.isDestroyed) {
                activity?.runOnUiThread {
                    // An empty httpUrl selects the native route. For example "a/b?x=1" splits into
                    // ["a/b", "x=1"] before being passed to enter2Activity.
                    if (TextUtils.isEmpty(serviceDatas[position].httpUrl)) {
                        val nativeUrl = serviceDatas[position].nativeUrl
                        val split = nativeUrl.split("?")
                        enter2Activity(split)
                    } else {
                        ItemDetailActivity.enter2(context!!, serviceDatas[position].httpUrl)
                    }

                }
            }
        }
    }
}
