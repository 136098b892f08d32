/*
 * Shows one OTC user's profile and their ads. On create it reads the user id from the intent and
 * starts two independent requests, one for profile numbers and one for ads. The full ad list is
 * cached in ads, and list holds the filtered view backing the adapter. Switching the buy/sell tab
 * refilters the cache without another request.
 */
package com.selvolio.chainup.new_version.activity.otcTrading

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.PersonAdsBean
import com.selvolio.chainup.bean.UserInfo4OTC
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.adapter.NewOTCPersonAdapter
import com.selvolio.chainup.new_version.view.NewOTCAdsListener
import com.selvolio.chainup.otc.activity.BuyActivity
import com.selvolio.chainup.otc.activity.SellActivity
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_new_version_person_info.*

const val PERSON_BUY = "buy"
const val PERSON_SELL = "sell"

/**
 * An OTC user as the market sees them: nickname, orders, complaints and trust, and their ads on
 * the side the viewer takes (PERSON_BUY shows the ads that sell to the viewer); an ad's button
 * opens it to buy or sell.
 */
class NewVersionPersonInfoActivity : NewBaseActivity() {

    companion object {
        /**
         * Intent extra key under which enter passes the user id read in onCreate.
         */
        const val USER_ID = "userId"

        fun enter(context: Context, userId: String) {
            context.startActivity(Intent(context, NewVersionPersonInfoActivity::class.java).putExtra(USER_ID, userId))
        }
    }

    /**
     * Stays empty if the intent has no user id, and is then sent as-is to both requests.
     */
    var personId = ""
    var side = PERSON_BUY
    /**
     * Every ad from the last successful load, replaced on each response and filtered by showAds.
     */
    var ads = ArrayList<PersonAdsBean.AdList>()
    /**
     * The adapter is built on this exact instance, so it is changed in place and never replaced.
     */
    val list = ArrayList<PersonAdsBean.AdList>()
    var adapter: NewOTCPersonAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_version_person_info)
        personId = intent.getStringExtra(USER_ID) ?: ""
        adapter = NewOTCPersonAdapter(list, object : NewOTCAdsListener {
            override fun setOTCClick(item: PersonAdsBean.AdList) {
                // A user who is not logged in stops here, and no trade screen opens.
                if (!LoginManager.checkLogin(this@NewVersionPersonInfoActivity, true)) return
                // A BUY ad means the viewer sells to its owner, so it opens SellActivity; any
                // other side opens BuyActivity.
                if (item.side == "BUY") SellActivity.enter2(this@NewVersionPersonInfoActivity, item.advertId)
                else BuyActivity.enter2(this@NewVersionPersonInfoActivity, item.advertId)
            }
        })
        rv_person_ads.layoutManager = LinearLayoutManager(this)
        adapter?.bindToRecyclerView(rv_person_ads)
        adapter?.setEmptyView(R.layout.ly_empty_withdraw_address)
        tv_person_buy.setOnClickListener { changeSide(PERSON_BUY) }
        tv_person_sell.setOnClickListener { changeSide(PERSON_SELL) }
        // Matches the default side PERSON_BUY; changeSide keeps the two tabs in step afterwards.
        tv_person_buy.isSelected = true
        getPersonInfo()
        getPersonAds()
    }

    /**
     * Only refilters the cached ads, so a switch before the ads response arrives shows an empty
     * list until that response arrives.
     */
    fun changeSide(side: String) {
        this.side = side
        tv_person_buy.isSelected = side == PERSON_BUY
        tv_person_sell.isSelected = side == PERSON_SELL
        showAds()
    }

    /** The viewer buys from SELL ads and sells to BUY ads. */
    private fun showAds() {
        list.clear()
        // For example, with side PERSON_BUY only ads whose side is "SELL" are kept.
        list.addAll(ads.filter { it.side == if (side == PERSON_BUY) "SELL" else "BUY" })
        adapter?.notifyDataSetChanged()
    }

    private fun getPersonInfo() {
        // A personId that is not a number is sent as 0.
        HttpClient.instance.getUserIdInfo4OTC(personId.toIntOrNull() ?: 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<UserInfo4OTC>() {
                override fun onHandleSuccess(t: UserInfo4OTC?) {
                    // A null body leaves the profile views as they were.
                    t ?: return
                    tv_person_nick.text = t.otcNickName
                    tv_person_orders.text = t.completeOrders.toString()
                    tv_person_complain.text = t.complainNum.toString()
                    // The shown figure is one minus trustScore, times 100. For example, a
                    // trustScore of 0.25 gives 0.75 * 100 = 75.0, which goes through divForDown
                    // with 0 and is shown followed by "%".
                    tv_person_trust.text = BigDecimalUtils.divForDown(((1.toDouble() - t.trustScore) * 100).toString(), 0).toString() + "%"
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ToastUtils.showToast(msg)
                }
            })
    }

    private fun getPersonAds() {
        HttpClient.instance.getPersonAds4OTC(personId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<PersonAdsBean>() {
                override fun onHandleSuccess(t: PersonAdsBean?) {
                    // A null body becomes an empty list, which clears any ads shown before.
                    ads = t?.adList ?: ArrayList()
                    // Filtering uses the side at arrival time, so a tab chosen while loading still
                    // applies.
                    showAds()
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ToastUtils.showToast(msg)
                }
            })
    }
}
