/*
 * Works as a filter screen for cash-flow records that is started for a result. getData reads a
 * preset type key, a coin and a flag from the launching intent. getChooseTitle fetches the
 * transfer types over the network, and initView fills the label view with them, filtered by that
 * flag and key. The date pickers, the coin picker (whose reply arrives in onActivityResult) and
 * the reset button edit shared fields. Submit packs the coin, both dates and the chosen type key
 * into the result intent and then finishes.
 */
package com.selvolio.chainup.ui.newi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.CashFlowTypeBean
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.newi.main1.CoinActivity
import com.selvolio.chainup.util.ToastUtils
import com.selvolio.chainup.util.Utils
import com.selvolio.chainup.wedegit.DataPickView.DatePickDialog
import com.selvolio.chainup.wedegit.DataPickView.OnChangeLisener
import com.selvolio.chainup.wedegit.DataPickView.bean.DateType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_new_cash_flow.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class NewCashFlowActivity : NewBaseActivity() {

    companion object {
        const val CASHFLOWKEY = "cashflowkey"
        const val CASHFLOW_SELECT_COIN = "cashflow_select_coin"
        const val CASHFLOWKEYISCLICKED = "cash_flow_key_is_click"
        /**
         * Opens the screen preset to one type key and coin. The false flag hides the show-more
         * controls, disables the coin picker and later limits the types to that key. The context
         * must be an Activity, or the cast throws ClassCastException.
         */
        fun newIntent(context: Context, key: String, coin: String) {
            val intent = Intent(context, NewCashFlowActivity::class.java)
            intent.putExtra(CASHFLOWKEY, key)
            intent.putExtra(CASHFLOW_SELECT_COIN, coin)
            intent.putExtra(CASHFLOWKEYISCLICKED, false)
            (context as Activity).startActivityForResult(intent, CASH_FLOW_REQUEST_CODE)
        }

        /**
         * Opens the screen with no preset, so every fetched type is listed and any coin can be
         * picked.
         */
        fun newIntent(context: Context) {
            val intent = Intent(context, NewCashFlowActivity::class.java)
            intent.putExtra(CASHFLOWKEY, "")
            intent.putExtra(CASHFLOW_SELECT_COIN, "")
            intent.putExtra(CASHFLOWKEYISCLICKED, true)
            (context as Activity).startActivityForResult(intent, CASH_FLOW_REQUEST_CODE)
        }
    }

    /**
     * The first tap on a date row opens the picker at a default date, seven days back for begin
     * and today for end. Later taps take the date from the text view instead.
     */
    var beginTimeStatus = false
    var endTimeStatus = false
    var isShowType = false
    var selectionPosition = 0
    //参数 CashFlowTypeBean.key
    var selectKey = ""
    var selectCoin = ""
    //是否是点击而来
    var typeChecked = true

    /**
     * Entries are appended on each initView call and are never cleared here.
     */
    var options1Items: ArrayList<CashFlowTypeBean.CenceList> = arrayListOf()

    /**
     * Set only from the coin picker's reply. Submit sends it only when typeChecked is true;
     * otherwise it sends the preset selectCoin.
     */
    var selectedCoin = ""
    /**
     * These strings are kept in step with the two date text views, and they, not the views, are
     * put in the result.
     */
    var beginTime = ""
    var endTime = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_cash_flow)
        getData()
        setClickListener()
        getChooseTitle()
        tv_begin_time?.text = Utils.getPastDate()
        tv_end_time?.text = Utils.getTodayDate()

        beginTime = Utils.getPastDate()
        endTime = Utils.getTodayDate()

    }
    fun getData(){
        // Both newIntent helpers always put these extras; a launch without them would make the
        // non-null assignment throw.
        selectKey = intent.getStringExtra(CASHFLOWKEY)
        selectCoin = intent.getStringExtra(CASHFLOW_SELECT_COIN)
        typeChecked = intent.getBooleanExtra(CASHFLOWKEYISCLICKED,true)

        //如果不是点击相应按钮而过来
        if (!typeChecked) {
            tv_show_more.visibility = View.GONE
            iv_show_more.visibility = View.GONE
            tv_change_symbol.text = selectCoin
            activity_new_cash_flow_choose_symbol_layout.isEnabled = false
        }
    }

    fun initView(data: ArrayList<CashFlowTypeBean.CenceList>) {
        // The network reply can arrive after the screen has closed; the views are then left alone.
        if (isFinishing || isDestroyed){
            return
        }
        if (typeChecked) {
            for(i in data.indices){
                options1Items.add(data[i])
            }
        } else {
            // Only entries whose key equals selectKey are kept, so a preset key that is missing
            // from data leaves the label view empty.
            for (i in data.indices) {
                if (data[i].key ==selectKey){
                    options1Items.add(data[i])
                }
            }
        }
        ll_total_title.setLables(options1Items)



    }

    fun setClickListener() {

        ll_begin_time_layout.setOnClickListener {
            if (beginTimeStatus) {
                showDatePickDialog(0, Utils.parseServerTime(tv_begin_time.text.toString()))
            } else {
                val calendar = Calendar.getInstance()
                // Calendar is lenient by default, so in early January a negative day of year rolls
                // back into the previous year.
                calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - 7)

                val date = calendar.time
                showDatePickDialog(0, date)
                beginTimeStatus = true
            }

        }

        ll_end_time_layout.setOnClickListener {
            if (!endTimeStatus) {
                val calendar = Calendar.getInstance()
                val date = calendar.time
                showDatePickDialog(1, date)
                endTimeStatus = true
            } else {
                showDatePickDialog(1, Utils.parseServerTime(tv_end_time.text.toString()))
            }
        }
        tv_show_more.setOnClickListener {
            isShowType = !isShowType
            if (isShowType) {
                iv_show_more.setImageDrawable(getDrawable(R.mipmap.ic_arrow_take_up))
                tv_show_more.text = getString(R.string.new_cash_flow_pack_up)
            } else {
                iv_show_more.setImageDrawable(getDrawable(R.mipmap.ic_arrow_open))
                tv_show_more.text = getString(R.string.new_cash_flow_show_more)
            }

        }
        // The picker's reply comes back through onActivityResult, which updates selectedCoin and
        // selectionPosition.
        activity_new_cash_flow_choose_symbol_layout.setOnClickListener {
            CoinActivity.enter4Result(
                this@NewCashFlowActivity,
                selectedCoin,
                true,
                selectionPosition,
                true
            )
        }


        // Only the picker state and dates go back to their defaults; typeChecked, selectCoin,
        // options1Items and the two date status flags keep their values.
        btn_reset.setOnClickListener {
            //恢复成最开始这几个选项的状态
            ll_total_title.clearLables()
            // typeChecked 为true时选择币种可以点击
            if (typeChecked) {
                tv_change_symbol.text = getString(R.string.charge_action_selectCoin)
            }
            tv_begin_time.text = Utils.getPastDate()
            tv_end_time.text = Utils.getTodayDate()
            beginTime = Utils.getPastDate()
            endTime = Utils.getTodayDate()
            iv_show_more.setImageDrawable(getDrawable(R.mipmap.ic_arrow_open))
            tv_show_more.text = getString(R.string.new_cash_flow_show_more)
            isShowType = false
            selectedCoin = ""
            selectionPosition = 0
        }
        btn_submit.setOnClickListener {
            val intent = Intent()
            // If no coin was picked, selectedCoin is empty and an empty string is returned.
            intent.putExtra("selected_coin", if (typeChecked) selectedCoin else selectCoin)
            intent.putExtra(SELECTED_BEGIN_TIME, beginTime)
            intent.putExtra(SELECTED_END_TIME, endTime)
            intent.putExtra(SELECTED_TYPE, ll_total_title.getLables().key)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Index 0 writes the begin date and 1 writes the end date; any other index changes nothing. A
     * non-null date sets where the picker starts.
     */
    private fun showDatePickDialog(index: Int, date: Date? = null) {
        val dialog = DatePickDialog(this@NewCashFlowActivity)
        //设置上下年分限制
        dialog.setYearLimt(10)
        //设置类型
        if (date != null) dialog.setStartDate(date)
        dialog.setType(DateType.TYPE_YMD)
        //设置消息体的显示格式，日期格式
        dialog.setMessageFormat("yyyy-MM-dd")
        //设置选择回调
        dialog.setOnChangeLisener(object : OnChangeLisener {
            override fun onChanged(date1: Date?) {
                var string = ""
                // A null date1 makes format throw, so string stays empty and an empty date is
                // written to the field and the view.
                try {
                    val sdf = SimpleDateFormat("yyyy-MM-dd")
                    string = sdf.format(date1)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Keeps the field and view writes on the main thread, whatever thread the dialog
                // calls back on.
                runOnUiThread {
                    when (index) {
                        0 -> {
                            //始
                            beginTime = string
                            tv_begin_time.text = string
                        }
                        1 -> {
                            //末
                            endTime = string
                            tv_end_time.text = string
                        }
                    }
                }

            }
        })
        //设置确认回调
        dialog.setOnSureLisener(null)

        //显示
        dialog.show()

    }

    /**
     * Runs for any request code. With no data, for example when the picker was left with back,
     * selectedCoin keeps its old value. A reply without selected_coin stores the
     * charge_action_selectCoin text, and a missing selected_id becomes 0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data?.let {
            val selectedId = it.getIntExtra("selected_id", 0)
            selectedCoin = it.getStringExtra("selected_coin") ?: getString(R.string.charge_action_selectCoin)
            selectionPosition = selectedId
        }
        // An empty selectedCoin shows the all-coins text instead of a blank label.
        tv_change_symbol.text = if (TextUtils.isEmpty(selectedCoin)) getString(R.string.select_all_coin) else selectedCoin
    }

    fun getChooseTitle() {
        // The progress dialog is dismissed in both callbacks. A null body or a null cenceList on
        // success leaves the label view unfilled.
        showProgressDialog()
        HttpClient.instance.getOtherTransferScene()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<CashFlowTypeBean>() {
                override fun onHandleSuccess(t: CashFlowTypeBean?) {
                    cancelProgressDialog()
                    t?.let{
                        initView(it.cenceList ?: return)
                    }
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    cancelProgressDialog()
                    ToastUtils.showToast(msg)
                }
            })
    }
}
