/*
 * Shows a RecyclerView list that is filled once, in onCreate, from HttpClient's getBlackList4OTC
 * request. The request runs on the io scheduler and reports on the main thread. There a success
 * replaces the contents of users and refreshes the adapter that wraps that same list. A failure
 * leaves the list unchanged and shows the error message as a toast after the base handling.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.UserInfo4OTC
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_black_list.*

/**
 * 黑名单: the users the user blocked in OTC trading, by their OTC nickname.
 */
class BlackListActivity : NewBaseActivity() {

    // The adapter is built over this list instance, so it has to be changed in place rather than
    // reassigned.
    val users = arrayListOf<UserInfo4OTC>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_black_list)
        v_title.setTitle(getString(R.string.otcset_black_list_title))
        val adapter = object : BaseQuickAdapter<UserInfo4OTC, BaseViewHolder>(R.layout.item_black_list, users) {
            override fun convert(helper: BaseViewHolder?, item: UserInfo4OTC?) {
                // Shows otcNickName, falling back to nickName when otcNickName is null or empty.
                helper?.setText(R.id.tv_nickname, if (TextUtils.isEmpty(item?.otcNickName)) item?.nickName else item?.otcNickName)
            }
        }
        rv_black_list.layoutManager = LinearLayoutManager(this)
        rv_black_list.adapter = adapter
        HttpClient.getInstance().getBlackList4OTC()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<ArrayList<UserInfo4OTC>>() {
                override fun onHandleSuccess(t: ArrayList<UserInfo4OTC>?) {
                    users.clear()
                    // A null response empties the list.
                    users.addAll(t ?: arrayListOf())
                    adapter.notifyDataSetChanged()
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ToastUtils.showToast(msg)
                }
            })
    }

    companion object {
        /**
         * Starts this screen from the given Context without any extras.
         */
        fun enter2(context: Context) {
            context.startActivity(Intent(context, BlackListActivity::class.java))
        }
    }
}
