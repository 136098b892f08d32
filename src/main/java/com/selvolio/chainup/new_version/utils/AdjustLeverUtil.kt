/*
 * Changes one contract's leverage through two chained requests. Constructing the object fetches
 * the allowed levels. When they arrive, a bottom list dialog opens, and tapping a level dismisses
 * it and posts that level. The listener receives adjustSuccess with the chosen level, or
 * adjustFailed with the server message from either request.
 */
package com.selvolio.chainup.new_version.utils

import android.content.Context
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.dialog.NewDialogUtils
import com.timmy.tdialog.TDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 调整杠杆：取该合约可选的杠杆倍数，底部列表选一个（当前倍数选中），提交后回调 listener
 */
class AdjustLeverUtil(val context: Context, val contractId: Int, val currentLevel: String, val listener: AdjustLeverListener) {

    interface AdjustLeverListener {
        fun adjustSuccess(num: String)
        fun adjustFailed(msg: String)
    }

    /**
     * Null until the levels arrive; kept so the click handler can close the dialog it belongs to.
     */
    private var dialog: TDialog? = null

    init {
        HttpClient.instance.getLeverLevels4Contract(contractId.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<List<String>>() {
                    override fun onHandleSuccess(t: List<String>?) {
                        // A null list ends here with neither listener call, so the caller gets no
                        // feedback.
                        val levels = ArrayList(t ?: return)
                        // indexOf gives -1 when currentLevel does not exactly match one of the
                        // returned strings.
                        dialog = NewDialogUtils.showBottomListDialog(context, levels, levels.indexOf(currentLevel), object : NewDialogUtils.DialogOnclickListener {
                            override fun clickItem(data: ArrayList<String>, item: Int) {
                                dialog?.dismiss()
                                changeLevel(data[item])
                            }
                        })
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        // A null message is passed on as an empty string.
                        listener.adjustFailed(msg ?: "")
                    }
                })
    }

    private fun changeLevel(level: String) {
        HttpClient.instance.changeLevel4Contract(contractId.toString(), level)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<Any>() {
                    override fun onHandleSuccess(t: Any?) {
                        listener.adjustSuccess(level)
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        listener.adjustFailed(msg ?: "")
                    }
                })
    }
}
