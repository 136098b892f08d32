/*
 * Network observer for a list of contract account info beans; on success it only reads the list's
 * size when the list is non-null.
 */
package com.selvolio.chainup.new_version.fragment

import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.treaty.bean.ContractAccountInfoBean

class Account4ContractObserver: NetObserver<ArrayList<ContractAccountInfoBean>>() {

    override fun onHandleSuccess(t: ArrayList<ContractAccountInfoBean>?) {
        if (t != null) {
            t.size
        }
    }
}
