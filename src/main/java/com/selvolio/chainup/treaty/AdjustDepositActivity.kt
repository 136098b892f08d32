/*
 * Shows one contract position's volume, leverage and used and usable margin, and lets the user add
 * or remove margin by an entered amount. enter2 puts the position into the intent, and initView
 * reads it back, so the screen expects to be started through enter2. Both buttons go through
 * transferMargin4Contract. It checks login, sends the request on an IO thread and handles the
 * result on the main thread, closing the screen on success. Removal reuses the same request with
 * the amount given a leading minus sign.
 */
package com.selvolio.chainup.treaty

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.ContractPublicInfoManager
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.otc.DecimalDigitsInputFilter
import com.selvolio.chainup.treaty.bean.UserPositionBean
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_adjust_deposit.*

class AdjustDepositActivity : NewBaseActivity() {
    // Read once from the intent in initView, then shared by the display code and both buttons.
    var position: UserPositionBean.Position? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adjust_deposit)
        initView()
    }

    private fun initView() {
        position = intent?.getParcelableExtra(POSITION)

        // For example, volume 10 and leverage 20 give "10", then the contract_tag text, then "
        // (20x)".
        tv_volume_value.text =
            position?.volume.toString() + getString(R.string.contract_tag) + " (" + position?.leverageLevel.toString() + "x)"
        // Margin is cut to the position's valuePrecision, or to 4 when that is null, then followed
        // by a space and the base symbol.
        tv_used_deposit_value.text = ContractPublicInfoManager.cutValueByPrecision(
            position?.usedMargin.toString(),
            position?.valuePrecision ?: 4
        ) + " " + position?.baseSymbol.toString()
        tv_usable_deposit_value.text = ContractPublicInfoManager.cutValueByPrecision(
            position?.canUseMargin.toString(),
            position?.valuePrecision ?: 4
        ) + " " + position?.baseSymbol.toString()
        tv_base_symbol.text = position?.baseSymbol
        // The input filter gets the same precision, with the same fallback to 4, as the margin
        // values shown above.
        et_deposit_amount.filters =
            arrayOf<InputFilter>(DecimalDigitsInputFilter(position?.valuePrecision?:4))

        // Switches the input row's background between the focused and unfocused drawables as the
        // field gains or loses focus.
        et_deposit_amount.setOnFocusChangeListener { _: View?, b: Boolean ->
            ll_adjust_deposit.setBackgroundResource(if (b) R.drawable.new_item_bg_focus else R.drawable.new_item_bg_unfocus)
        }
        tv_add.setOnClickListener {
            val amount = et_deposit_amount.text.toString()
            // Empty input stops here with a prompt, so no request is sent.
            if (TextUtils.isEmpty(amount)) {
                ToastUtils.showToast(getString(R.string.please_enter_margin))
                return@setOnClickListener
            }
            transferMargin4Contract(position?.contractId.toString(), amount)
        }

        tv_sub.setOnClickListener {
            val amount = et_deposit_amount.text.toString()
            if (TextUtils.isEmpty(amount)) {
                ToastUtils.showToast(getString(R.string.contract_please_enter_margin))
                return@setOnClickListener
            }
            // Removal sends the typed amount with a minus prefix, so "5" becomes "-5".
            transferMargin4Contract(position?.contractId.toString(), "-$amount")
        }
    }

    private fun transferMargin4Contract(contractId: String, amount: String){
        // Returns without any request when checkLogin returns false.
        if(!LoginManager.checkLogin(this,false)){
            return
        }
        // The request runs on the IO scheduler and the callbacks run on the main thread, so the
        // toast and finish touch views on the UI thread.
        HttpClient.instance.transferMargin4Contract(contractId,amount)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {
                override fun onHandleSuccess(bean: Any?) {
                    ToastUtils.showToast(getString(R.string.contract_modify_the_success))
                    // On success the screen closes and returns to whatever started it. No result
                    // is passed back.
                    this@AdjustDepositActivity.finish()
                }

                // On failure the code is logged and the server message is shown as a toast. The
                // screen stays open with the entered amount.
                override fun onHandleError(code: Int, msg: String?) {
                    Log.d(TAG, "=======transferMargin4Contract()=" + code + "," + msg + "=======")
                    ToastUtils.showToast(msg)
                }

            })
    }

    companion object {
        private const val POSITION = "position"

        /**
         * The position is stored under POSITION, and initView reads it back with
         * getParcelableExtra.
         */
        fun enter2(context: Context, position: UserPositionBean.Position) {
            val intent = Intent(context, AdjustDepositActivity::class.java)
            intent.putExtra(POSITION, position)
            context.startActivity(intent)
        }
    }
}
