/*
 * Builds the app's TDialog pop-ups from one shared builder and declares the callback interfaces
 * their callers implement. Each show method sets the layout, width share, gravity, a 0.8 dim and
 * whether an outside tap cancels. It then hands its arguments to a bind-view listener that fills
 * the layout, registers the clickable ids and a click listener, and creates and shows the dialog.
 * The dialog is returned so the caller can dismiss it later. Dialogs that need input both while
 * binding and on click share it through Ref holders created fresh on each call.
 */
package com.selvolio.chainup.new_version.dialog

import android.app.Activity
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import com.timmy.tdialog.TDialog
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnViewClickListener
import com.selvolio.chainup.R
import com.selvolio.chainup.treaty.bean.UserPositionBean
import com.selvolio.chainup.util.ToastUtils
import kotlin.jvm.internal.Ref

/**
 * 新版的公共对话框（TDialog）：底部列表、普通提示、单按钮提示、OTC 付款确认、OTC 联系方式；以及各对话框的回调
 */
object NewDialogUtils {

    /** 列表项点击：整个列表和点中的位置 */
    interface DialogOnclickListener {
        fun clickItem(data: ArrayList<String>, item: Int)
    }

    /** 确定按钮 */
    interface DialogBottomListener {
        /**
         * This single callback serves the message, OTC confirm, cancel-order and contact dialogs
         * in this object.
         */
        fun sendConfirm()
    }

    /** 单个输入框的内容 */
    interface DialogBottomAloneListener {
        /**
         * The adjust-deposit and close-by-limit dialogs use it, and each delivers one string: a
         * signed amount, or price and amount joined by a slash.
         */
        fun returnContent(content: String)
    }

    /** 密码输入框的内容 */
    interface DialogBottomPwdListener {
        fun returnContent(content: String)
    }

    /** 选中的位置 */
    interface DialogOnItemClickListener {
        fun clickItem(position: Int)
    }

    /** 手机、邮箱、谷歌验证码 */
    interface DialogVerifiactionListener {
        fun returnCode(phone: String?, mail: String?, googleCode: String?)
    }

    /** 手机、邮箱、谷歌验证码和登录密码 */
    interface DialogSecondListener {
        fun returnCode(phone: String?, mail: String?, googleCode: String?, pwd: String?)
    }

    /** 更换邮箱：手机、原邮箱、新邮箱、谷歌验证码 */
    interface DialogReturnChangeEmail {
        fun returnCode(phone: String?, oldEmail: String?, newEmailCode: String?, googleCode: String?)
    }

    /** 谷歌验证码 */
    interface DialogValidationGoogleListener {
        fun returnCode(googleCode: String?)
    }

    /** 划转：确定与取消 */
    interface DialogTransferBottomListener {
        /**
         * Having two callbacks lets the caller react to either button.
         */
        fun sendConfirm()
        fun showCancel()
    }

    /**
     * 输入框有内容（去掉首尾空白后）时为 true
     */
    fun isEnable(editText: EditText?): Boolean {
        // A null field or null text, or text made only of whitespace such as two spaces, gives
        // false; " 12 " gives true.
        return !TextUtils.isEmpty(editText?.text?.toString()?.trim())
    }

    private fun builder(context: Context): TDialog.Builder {
        // Every dialog needs a FragmentActivity, because any other Context fails this cast with a
        // ClassCastException.
        return TDialog.Builder((context as FragmentActivity).supportFragmentManager)
    }

    /**
     * 底部列表：position 为当前选中项；点列表项回调 listener（不关闭），点取消关闭
     */
    fun showBottomListDialog(context: Context, list: ArrayList<String>, position: Int, listener: DialogOnclickListener): TDialog {
        // The dialog is full screen width at the bottom and closes on an outside tap; only
        // tv_cancel is registered with the click listener.
        return builder(context)
            .setLayoutRes(R.layout.dialog_bottom_list)
            .setScreenWidthAspect(context, 1.0f)
            .setGravity(Gravity.BOTTOM)
            .setDimAmount(0.8f)
            .setCancelableOutside(true)
            .setOnBindViewListener(ListDialogBindView(list, position, context, listener))
            .addOnClickListener(R.id.tv_cancel)
            .setOnViewClickListener(ListDialogCancelClickListener)
            .create()
            .show()
    }

    /**
     * 两个按钮的提示：确定回调 listener，两个按钮都关闭对话框。cancelTitle 为确定按钮的文字，confirmTitle 为取消按钮的文字
     */
    fun showNormalDialog(context: Context, content: String, listener: DialogBottomListener?, cancelTitle: String = "",
                         title: String = "", confirmTitle: String = ""): TDialog {
        // All arguments are forwarded, with isSingle false choosing the two-button state in both
        // DialogBindView and DialogViewClickListener.
        return showMessageDialog(context, title, content, false, cancelTitle, confirmTitle, listener)
    }

    /**
     * 只有一个按钮的提示，按钮只关闭对话框
     */
    fun showSingleDialog(context: Context, content: String, listener: DialogBottomListener?, cancelTitle: String = "",
                         title: String = ""): TDialog {
        // This takes the same path as showNormalDialog, but with isSingle true and an empty
        // confirm title.
        return showMessageDialog(context, title, content, true, cancelTitle, "", listener)
    }

    private fun showMessageDialog(context: Context, title: String, content: String, isSingle: Boolean, cancelTitle: String,
                                  confirmTitle: String, listener: DialogBottomListener?): TDialog {
        // The dialog is 80% wide and centred, and an outside tap does not close it, so one of the
        // two registered buttons must be used.
        return builder(context)
            .setLayoutRes(R.layout.dialog_normal)
            .setScreenWidthAspect(context, 0.8f)
            .setGravity(Gravity.CENTER)
            .setDimAmount(0.8f)
            .setCancelableOutside(false)
            .setOnBindViewListener(DialogBindView(title, isSingle, cancelTitle, context, confirmTitle, content))
            .addOnClickListener(R.id.tv_cancel, R.id.tv_confirm_btn)
            .setOnViewClickListener(DialogViewClickListener(listener, isSingle))
            .create()
            .show()
    }

    /**
     * OTC 付款或放币前的确认：付款方式、收款人、金额；buyOrSell 为 true 用买家的文字，false 用卖家的文字。
     * 确定回调 listener 并关闭，取消只关闭
     */
    fun tradingOTCConfirm(context: Context, title: String, payment: String, accountName: String, amount: String,
                          listener: DialogBottomListener?, rightString: String = "", buyOrSell: Boolean = false): TDialog {
        // The dialog is full width at the bottom and not closed by an outside tap, so the user has
        // to answer with cancel or confirm.
        return builder(context)
            .setLayoutRes(R.layout.dialog_otc_trading_confirm)
            .setScreenWidthAspect(context, 1.0f)
            .setGravity(Gravity.BOTTOM)
            .setDimAmount(0.8f)
            .setCancelableOutside(false)
            .setOnBindViewListener(TradingOtcConfirmBindViewListener(rightString, payment, title, accountName, amount, buyOrSell, context))
            .addOnClickListener(R.id.tv_cancel, R.id.tv_confirm)
            .setOnViewClickListener(object : OnViewClickListener {
                override fun onViewClick(viewHolder: BindViewHolder?, view: View, tDialog: TDialog) {
                    // The callback runs before dismiss, and any registered view other than
                    // tv_confirm only dismisses the dialog.
                    if (view.id == R.id.tv_confirm) listener?.sendConfirm()
                    tDialog.dismiss()
                }
            })
            .create()
            .show()
    }

    /**
     * 调整保证金：增加或减少，金额为正数（减少时回调带负号）
     */
    fun adjustDepositDialog(context: Context, position: UserPositionBean.Position, listener: DialogBottomAloneListener): TDialog {
        // The direction starts as add, and the bind view and click listener receive the same
        // holder, so whatever the bind view stores is what the click listener reads.
        val isAdd = Ref.BooleanRef().apply { element = true }
        // The entered amount is shared the same way and stays empty until the bind view stores
        // one.
        val depositAmount = Ref.ObjectRef<String>().apply { element = "" }
        return builder(context)
            .setLayoutRes(R.layout.dialog_adjust_deposit)
            .setScreenWidthAspect(context, 1.0f)
            .setGravity(Gravity.BOTTOM)
            .setDimAmount(0.8f)
            .setCancelableOutside(true)
            .setOnBindViewListener(AdjustDepositBindView(context, isAdd, position, depositAmount))
            .addOnClickListener(R.id.btn_adjust_deposit, R.id.tv_cancel)
            .setOnViewClickListener(AdjustDepositClickListener(depositAmount, context, isAdd, position, listener))
            .create()
            .show()
    }

    /**
     * 限价平仓：价格和数量，回调 "价格/数量"
     */
    fun closePositionByLimitDialog(context: Context, position: UserPositionBean.Position, listener: DialogBottomAloneListener): TDialog {
        // The limit price and volume holders are shared by the bind view and the click listener;
        // they start as empty and 0.
        val price = Ref.ObjectRef<String>().apply { element = "" }
        val mount = Ref.IntRef()
        return builder(context)
            .setLayoutRes(R.layout.dialog_close_position_by_limit)
            .setScreenWidthAspect(context, 1.0f)
            .setGravity(Gravity.BOTTOM)
            .setDimAmount(0.8f)
            .setCancelableOutside(true)
            .setOnBindViewListener(ClosePositionByLimitBindView(position, price, mount))
            .addOnClickListener(R.id.btn_close_position, R.id.tv_cancel)
            .setOnViewClickListener(ClosePositionByLimitClickListener(mount, position, context, listener, price))
            .create()
            .show()
    }

    /**
     * OTC 订单对方的联系方式：点号码拨号并回调 listener，点取消关闭
     */
    fun OTCOorderContactDialog(activity: Activity, number: String, email: String, listener: DialogBottomListener?): TDialog {
        // This takes an Activity but still goes through builder's FragmentActivity cast.
        return builder(activity)
            .setLayoutRes(R.layout.dialog_otc_order_contact)
            .setScreenWidthAspect(activity, 1.0f)
            .setGravity(Gravity.BOTTOM)
            .setDimAmount(0.8f)
            .setCancelableOutside(true)
            .setOnBindViewListener(OTCOrderContactBindViewListener(number, email, activity, listener))
            .addOnClickListener(R.id.tv_cancel)
            .setOnViewClickListener(OTCOrderContactCancelListener)
            .create()
            .show()
    }

    /**
     * OTC 取消订单：勾选"我还没有付款"后确定才回调 listener 并关闭，否则提示；取消只关闭
     */
    fun tradingOTCCancelOrder(context: Context, listener: DialogBottomListener?): TDialog {
        // Ref.BooleanRef starts false, so confirm is refused until the bind listener records the
        // not-paid box as checked.
        val isTurelyChecked = Ref.BooleanRef()
        return builder(context)
            .setLayoutRes(R.layout.dialog_trading_otc_cancel_order)
            .setScreenWidthAspect(context, 0.8f)
            .setGravity(Gravity.CENTER)
            .setDimAmount(0.8f)
            .setCancelableOutside(false)
            .setOnBindViewListener(TradingOtcCancelOrderBindListener(isTurelyChecked))
            .addOnClickListener(R.id.tv_cancel, R.id.tv_confirm)
            .setOnViewClickListener(object : OnViewClickListener {
                override fun onViewClick(viewHolder: BindViewHolder?, view: View, tDialog: TDialog) {
                    // With the box unchecked, a confirm tap shows the toast and leaves the dialog
                    // open; with it checked, confirm calls back and then dismisses; cancel only
                    // dismisses.
                    if (view.id == R.id.tv_confirm && !isTurelyChecked.element) {
                        ToastUtils.showToast(context.getString(R.string.otc_tip_tickNotPaid))
                        return
                    }
                    if (view.id == R.id.tv_confirm) listener?.sendConfirm()
                    tDialog.dismiss()
                }
            })
            .create()
            .show()
    }

    /**
     * 只有一个密码框的对话框：确定回调输入的密码（不关闭），点取消关闭
     */
    fun showPwdDialog(context: Context, title: String, content: String, listener: DialogBottomPwdListener): TDialog {
        // Only tv_cancel is registered, and it is handled by the same listener as the contact
        // dialog's cancel; the title, content and listener go to the bind listener along with a
        // fresh string holder.
        return builder(context)
            .setLayoutRes(R.layout.dialog_pwd_edittext)
            .setScreenWidthAspect(context, 1.0f)
            .setGravity(Gravity.BOTTOM)
            .setDimAmount(0.8f)
            .setCancelableOutside(false)
            .setOnBindViewListener(PwdEdittextDialogBindViewListener(title, content, context, Ref.ObjectRef<String>(), listener))
            .addOnClickListener(R.id.tv_cancel)
            .setOnViewClickListener(OTCOrderContactCancelListener)
            .create()
            .show()
    }
}
