/*
 * Shows an introduction for the base coin of the pair selected in the market detail screen. The
 * fragment observes MarketDetail4Activity.liveData4CoinMapBean and takes the name before "/", or
 * "BTC" when the pair or name is null. It fetches the intro over HTTP on the io scheduler and
 * writes the fields into its text views on the main thread. It also hands its inflated root view
 * to the WrapContentViewPager passed into newInstance.
 */
package com.selvolio.chainup.new_version.fragment

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.activity.MarketDetail4Activity
import com.selvolio.chainup.new_version.bean.CoinIntroBean
import com.selvolio.chainup.new_version.utils.DisplayUtil
import com.selvolio.chainup.wedegit.WrapContentViewPager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CoinMapIntroFragment : Fragment() {

    /**
     * Set only through newInstance and not saved in arguments. A system-recreated instance
     * therefore has null here and skips the pager registration.
     */
    private var viewPager: WrapContentViewPager? = null

    val TAG = CoinMapIntroFragment::class.java.simpleName
    private var coinName:String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            coinName = it.getString(COIN_NAME)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view:View = inflater.inflate(R.layout.fragment_coin_map_intro, container, false)
        if (viewPager != null) {
            // The inflated view is registered with the pager under index 2 before it is returned.
            viewPager?.setObjectForPosition(view, 2)
        }
        return view
    }
    companion object{
        const val COIN_NAME = "coin_name"
        fun newInstance(viewPager: WrapContentViewPager, coinName:String) =
            CoinMapIntroFragment().apply {
                this.viewPager = viewPager
                arguments = Bundle().apply {
                    putString(COIN_NAME,coinName)
                }
            }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Removing this fragment's observers first means repeated onActivityCreated calls leave a
        // single observer, so each pair change triggers one request.
        MarketDetail4Activity.liveData4CoinMapBean.removeObservers(this)
        MarketDetail4Activity.liveData4CoinMapBean.observe(this,object : Observer<CoinMapBean>{
            override fun onChanged(t: CoinMapBean?) {
                // For "ETH/USDT", split("/")[0] is "ETH". A null pair or name requests "BTC".
                getCoinIntro(t?.name?.split("/")?.get(0) ?: "BTC")
            }
        })

    }
    private fun initView(bean: CoinIntroBean?){
        // A null bean leaves the previous text. Numeric amounts go through string templates so any
        // value type is shown as text.
        if(null == bean) return
        // the response may arrive after the view has been destroyed
        val rootView = view ?: return
        rootView.findViewById<TextView>(R.id.tv_coin_name)?.run {
            this.text = bean.coinSymbol
        }
        rootView.findViewById<TextView>(R.id.tv_issue_date)?.run {
            this.text = bean.publishTimeStr
        }
        rootView.findViewById<TextView>(R.id.tv_auth_amount)?.run {
            this.text = "${bean.publishAmount}"
        }
        rootView.findViewById<TextView>(R.id.tv_fluent_amount)?.run {
            this.text = "${bean.currencyAmount}"
        }
        rootView.findViewById<TextView>(R.id.tv_official_web)?.run {
            this.text = bean.officialUrl
        }
        rootView.findViewById<TextView>(R.id.tv_block_explorer)?.run {
            this.text = bean.blockchainUrl
        }
        rootView.findViewById<TextView>(R.id.tv_intro)?.run {
            this.text = bean.introduction
        }

    }
    /**
     * On error the server message is shown and the views keep their earlier contents.
     */
    private fun getCoinIntro(coinName: String){
        HttpClient.getInstance().getCoinIntro(coinName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<CoinIntroBean>() {
                override fun onHandleSuccess(t: CoinIntroBean?){
                    Log.d(TAG, "======获取币种简介：=====$t")
                    initView(t)
                }
                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    Log.d(TAG, "========获取币种简介：===code:$code,msg:$msg=")
                    DisplayUtil.showSnackBar(activity?.window?.decorView, msg,false)
                }
            })
    }
}
