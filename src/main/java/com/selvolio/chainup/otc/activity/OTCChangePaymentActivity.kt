/*
 * Lets the user pick one entry from a list built from the OTC public info, and hands the pick back
 * to the screen that started this one for a result. newIntent passes which list to show and which
 * position to mark, and onCreate reads both. getPublicInfo then fetches the info on the io
 * scheduler and passes it to initList on the main thread. initList builds the list for the chosen
 * kind along with two parallel lists of titles and keys in the same order. A tapped position
 * therefore indexes all three alike, and it is returned with its title, its key and the list kind.
 */
package com.selvolio.chainup.otc.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.OTCInitInfoBean
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.otc.adapter.OTCChangeCityAdapter
import com.selvolio.chainup.otc.adapter.OTCChangePayCoinAdapter
import com.selvolio.chainup.otc.adapter.OTCChangePaymentAdapter
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_otc_change_payment.*

/**
 * Chooses one of the OTC public info's lists: choose_item 0 the payment methods, 1 the pay coins,
 * 2 the regions; payments and regions start with an "all" entry. The chosen title and key go back
 * as "choose_payment" and "choose_payment_key", with "choose_item" and the chosen position as
 * "symbol_open", which marks that entry the next time.
 */
class OTCChangePaymentActivity : NewBaseActivity() {

    companion object {
        const val REQUEST_CODE = 9528

        /**
         * Starts this screen for a result with REQUEST_CODE, so the context has to be an Activity,
         * or the cast throws. Passing the returned symbol_open back in as symbolOpen marks the
         * entry picked last time.
         */
        fun newIntent(context: Context, chooseItem: Int = 0, symbolOpen: Int = 0) {
            val intent = Intent(context, OTCChangePaymentActivity::class.java)
            intent.putExtra("choose_item", chooseItem)
            intent.putExtra("symbol_open", symbolOpen)
            (context as Activity).startActivityForResult(intent, REQUEST_CODE)
        }
    }

    var chooseItem = 0
    var symbolOpen = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otc_change_payment)
        chooseItem = intent.getIntExtra("choose_item", 0)
        symbolOpen = intent.getIntExtra("symbol_open", 0)
        rv_change_payment.layoutManager = LinearLayoutManager(this)
        getPublicInfo()
    }

    private fun getPublicInfo() {
        HttpClient.instance.otcPublicInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<OTCInitInfoBean>() {
                override fun onHandleSuccess(t: OTCInitInfoBean?) {
                    // With no body in the response, initList never runs and the list stays empty.
                    t ?: return
                    initList(t)
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ToastUtils.showToast(msg)
                }
            })
    }

    private fun initList(bean: OTCInitInfoBean) {
        val all = getString(R.string.common_action_sendall)
        val titles = ArrayList<String>()
        val keys = ArrayList<String>()
        // 0 picks the payments and 1 the pay coins; every other value falls to the regions branch.
        when (chooseItem) {
            0 -> {
                val payments = arrayListOf<OTCInitInfoBean.PaymentBean?>(OTCInitInfoBean.PaymentBean("", all))
                payments.addAll(bean.payments)
                // Only the entry whose index equals symbolOpen is marked open. For example,
                // symbolOpen 2 marks the second real payment, because the added "all" entry sits
                // at 0. A null entry still adds an empty title and key, which keeps titles and
                // keys aligned with the adapter's positions.
                payments.forEachIndexed { i, p -> p?.open = i == symbolOpen; titles.add(p?.title ?: ""); keys.add(p?.key ?: "") }
                rv_change_payment.adapter = OTCChangePaymentAdapter(payments)
            }
            1 -> {
                // Pay coins get no added "all" entry, so position 0 is the first pay coin itself.
                val paycoins = ArrayList<OTCInitInfoBean.Paycoins?>(bean.paycoins)
                paycoins.forEachIndexed { i, p -> p?.open = i == symbolOpen; titles.add(p?.title ?: ""); keys.add(p?.key ?: "") }
                rv_change_payment.adapter = OTCChangePayCoinAdapter(paycoins)
            }
            else -> {
                val countries = arrayListOf(OTCInitInfoBean.CountryNumberInfo("", all))
                countries.addAll(bean.countryNumberInfo)
                countries.forEachIndexed { i, p -> p.open = i == symbolOpen; titles.add(p.title); keys.add(p.numberCode) }
                rv_change_payment.adapter = OTCChangeCityAdapter(countries)
            }
        }
        (rv_change_payment.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).setOnItemClickListener { _, _, position ->
            val data = Intent()
            // position counts from the top of the shown list, including any "all" entry. It is
            // returned as symbol_open so the next newIntent call can mark the same row.
            data.putExtra("choose_item", chooseItem)
            data.putExtra("choose_payment", titles[position])
            data.putExtra("choose_payment_key", keys[position])
            data.putExtra("symbol_open", position)
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }
}
