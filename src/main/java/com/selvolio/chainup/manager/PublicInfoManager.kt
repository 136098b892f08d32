/*
 * Keeps the exchange's public configuration on the device. getPublicInfo fetches a PublicInfoBean
 * through HttpClient, and storeData splits it: coin lists and market coin maps go to DataManager,
 * and every other field is written under its own key in one MMKV store as a string, number or
 * JSON. The getters read back from that store and fall back to defaults when a key is empty or
 * absent, such as empty lists, closed flags or the built-in K-line periods, so they work before
 * the first fetch finishes. Local preferences for colour scheme, theme, depth layout and asset
 * visibility share the store but are written only by the setters.
 */
package com.selvolio.chainup.manager

import android.arch.lifecycle.MutableLiveData
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatDelegate
import android.text.TextUtils
import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import com.selvolio.chainup.bean.AppLanguageBean
import com.selvolio.chainup.bean.ContractMode
import com.selvolio.chainup.bean.PublicInfoBean
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.bean.coin.LogoBean
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.ChainUpApp
import com.selvolio.chainup.new_version.bean.NewLogoBean
import com.selvolio.chainup.new_version.bean.SafeWithdrawBea

import io.reactivex.schedulers.Schedulers

import java.lang.reflect.Type
import java.util.HashMap

/**
 * Singleton whose private constructor routes callers through getInstance. The MMKV store lives in
 * the companion, so companion functions work without an instance.
 */
class PublicInfoManager private constructor() {

    val TAG = PublicInfoManager::class.java.simpleName

    /**
     * getInstance caches the first instance, so this fetch starts on the first getInstance call
     * only. The call returns at once, and data arrives later through storeData.
     */
    init {
        // 创建实例时拉取公共信息
        getPublicInfo()
    }

    /**
     * 获取已经进行币种简介的币种名称
     * ["a","b","c"]
     */
    fun getHasItroCoins(): ArrayList<String> {
        // Returns an empty list when nothing is stored, including after storeData writes "" for
        // null or empty intro names. Otherwise Gson reads the JSON as a raw ArrayList, and its
        // string elements come back as String.
        var marketList = ArrayList<String>()
        val data = mmkv.decodeString(HAVE_INTRO_COINS, "")
        if (!TextUtils.isEmpty(data))
            marketList = Gson().fromJson(data, ArrayList::class.java) as ArrayList<String>
        return marketList
    }

    /**
     * 判断“银行卡名称与实名认证姓名是否相同”
     * @return true: 相同 false：不相同
     */
    fun isBankNameEqualAuth(): Boolean {
        // Only the exact string "1" counts as equal, so a missing key, which decodes to "", gives
        // false.
        val flag = mmkv.decodeString(BANK_NAME_EQUAL_AUTH, "")
        return TextUtils.equals(flag, "1")
    }

    /**
     * 获取币种显示精度
     * @param coinName 币种名称
     */
    fun getCoinShowPrecision(coinName: String): Int {
        // Falls back to 2 decimals when DataManager has no coin by that name or the coin's
        // showPrecision is null.
        val coinBean = DataManager.getCoinByName(coinName)
        coinBean?.showPrecision?.let {
            return it
        } ?: kotlin.run {
            return 2
        }
    }

    /**
     * 验证类型：配置为 "2" 时返回 2，否则返回 0
     */
    fun getVerifyType(): Int {
        // The ?: covers a null from decodeString. Any value other than "2", such as "1", maps to
        // 0.
        val type = mmkv.decodeString(VERIFY_TYPE, "0") ?: "0"
        return if (TextUtils.equals(type, "2")) 2 else 0
    }

    /** 获取app帮助中心 */
    fun getHelpCenter(): String {
        return mmkv.decodeString(APP_HELP_CENTER, "")
    }

    //获取默认币种
    fun getDefaultCoin(): String {
        return mmkv.decodeString(OTC_DEFAULT_COIN, "")
    }

    /**
     * 获取app配置的图片上传类型，默认 "1"
     */
    fun getUploadImgType(): String {
        // "1" is returned only while the key is absent. A stored value, even an empty one, is
        // returned as is.
        return mmkv.decodeString(APP_UPLOAD_IMG_TYPE,"1")
    }

    /**
     * 获取颜色类型
     * @return 0 为绿涨红跌、非0 为红涨绿跌
     */
    fun getColorType(): Int {
        // Kotlin resolves a bare getColorType() call to this overload rather than the one with a
        // default argument. The colorType property below therefore gets the raw stored setting,
        // not a colour int.
        return mmkv.decodeInt(COLOR_SELECT, 0)
    }

    /**
     * 颜色类型选择
     * @param isRise 是否是涨空布尔值
     * @return Color 返回涨跌颜色
     */
    fun getColorType(isRise: Boolean = true): Int {
        // Setting 0 gives main_green for a rise and red for a fall. Any other setting gives red
        // for a rise and green for a fall. Each branch resolves the colour through
        // ChainUpApp.appContext.
        return if (mmkv.decodeInt(COLOR_SELECT, 0) == 0) { // 涨跌颜色
            if (isRise) {
                ContextCompat.getColor(
                    ChainUpApp.appContext,
                    com.selvolio.chainup.R.color.main_green
                )
            } else {
                ContextCompat.getColor(ChainUpApp.appContext, com.selvolio.chainup.R.color.red)
            }
        } else { // 跌涨颜色
            if (isRise) {
                ContextCompat.getColor(ChainUpApp.appContext, com.selvolio.chainup.R.color.red)
            } else {
                ContextCompat.getColor(ChainUpApp.appContext, com.selvolio.chainup.R.color.green)
            }
        }
    }

    /**
     * 设置颜色类型
     * @param int 0 为绿涨红跌、非0 为红涨绿跌
     */
    fun setColorType(int: Int) {
        mmkv.encode(COLOR_SELECT, int)
    }

    /**
     * 设置当前交易区名称
     */
    fun setCurrentCoinMapName(coinMap: String) {
        mmkv.encode(CUR_COIN_MAP, coinMap)
    }

    /**
     * 获取当前交易区CoinMap
     */
    fun getCurrentCoinMap(): CoinMapBean {
        // The display form "BTC/USDT" becomes the lookup symbol "btcusdt" by dropping the slash
        // and lowercasing. The same default is used before any setCurrentCoinMapName call.
        val coinMap = mmkv.decodeString(CUR_COIN_MAP, "BTC/USDT").replace("/", "").toLowerCase()
        return DataManager.getCoinMapBySymbol(coinMap)
    }

    /**
     * 设置是否显示总资产
     */
    fun setShowAssetStatus(isShow:Boolean){
        mmkv.encode(SHOW_ASSET_VIEW,isShow)
    }

    /**
     * 获取是否显示总资产信息
     * @return true-显示 false-隐藏
     */
    fun getShowAssetStatus():Boolean{
        // Total assets stay hidden until setShowAssetStatus(true) has been called.
        return mmkv.decodeBool(SHOW_ASSET_VIEW,false)
    }

    /**
     * 设置市场深度的状态
     * true/横向，false/纵向
     */
    fun setDepthType(isLandScape:Boolean = true){
        mmkv.encode(DEPTH_TYPE,isLandScape)
    }
    /**
     * 获取市场深度的状态
     * @return true 横向，false 纵向
     */
    fun isHorizontalDepth():Boolean{
        // Defaults to the horizontal layout before setDepthType is ever called.
        return mmkv.decodeBool(DEPTH_TYPE,true)
    }
    /**
     * 设置主题样式
     * @param mode Int(0：日间模式，1：夜间模式)
     */
    fun setThemeMode(mode:Int = THEME_MODE_DAYTIME){
        mmkv.encode(SHOW_THEME_MODE,mode)
        // Only 0 and 1 change AppCompat's global night mode. Any other value is still stored but
        // leaves the current mode as it was.
        when(mode){
            THEME_MODE_DAYTIME -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            THEME_MODE_NIGHT -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        }
    }

    /**
     * 获取主题风格
     * @return 0 日间模式，1 夜间模式
     */
    fun getThemeMode():Int{
        // Returns the daytime mode until setThemeMode has stored a value.
        return mmkv.decodeInt(SHOW_THEME_MODE,THEME_MODE_DAYTIME)
    }

    // The callers read these getters in property form as well.
    val hasItroCoins: ArrayList<String> @JvmName("hasItroCoins") get() = getHasItroCoins()
    /**
     * Each property getter gets an explicit JVM name because its default accessor name, such as
     * getVerifyType, would clash with the function of the same signature above.
     */
    val verifyType: Int @JvmName("verifyType") get() = getVerifyType()
    /**
     * Reading goes through the no-argument getColorType, and writing goes through setColorType, so
     * both use the raw 0 or non-0 setting.
     */
    var colorType: Int @JvmName("colorType") get() = getColorType()
        @JvmName("colorType") set(value) = setColorType(value)
    val currentCoinMap: CoinMapBean @JvmName("currentCoinMap") get() = getCurrentCoinMap()
    val showAssetStatus: Boolean @JvmName("showAssetStatus") get() = getShowAssetStatus()
    /**
     * Renamed to horizontalDepth because the default getter name isHorizontalDepth is taken by the
     * function. In Kotlin the property and the call with parentheses stay distinct.
     */
    val isHorizontalDepth: Boolean @JvmName("horizontalDepth") get() = isHorizontalDepth()


    companion object {


        // ID of the MMKV instance that holds every key below.
        private const val PUBLIC_INFO = "public_info"

        private const val COIN_LIST = "coinList"
        private const val MAIN_AREA = 0
        private const val MAIN_SURVEY = 0
        private const val MAIN_INNOVATE = 1

        // Keys within that store. storeData overwrites the ones it handles on every successful
        // fetch.
        private const val UPDATE_SAFE_WITHDRAW = "update_safe_withdraw"
        private const val MARKET_SORT = "marketSort"
        private const val MARKET = "market"
        const val CONTRACT_MODE = "switch"
        private const val LANGUAGE = "lan"
        private const val LOGO_LIST = "app_logo_list"
        private const val LOGO_LIST_NEW = "app_logo_list_new"
        private const val OTC_DEFAULT_COIN = "otc_default_coin"
        private const val CUR_COIN_MAP = "current_coin_map" //当前交易对（合约｜币币）
        private const val IS_RED_PACKET_OPEN = "red_packet_open" //红包是否开启
        private const val KLINE_SCALE = "klineScale"
        private const val IS_OTC_OPEN = "otcOpen"
        private const val IS_DEPOSIT_OPEN = "depositOpen"
        private const val IS_CONTRACT_OPEN = "contractOpen"
        private const val IS_OPEN_SYMBOL_PROFILE = "symbol_profile" //币种介绍是否开启
        private const val BANK_NAME_EQUAL_AUTH = "bank_name_equal_auth" // 银行卡名称与实名认证是否相同
        private const val VERIFY_TYPE = "verificationType"
        private const val APP_HELP_CENTER = "app_help_center"
        private const val SHOW_ASSET_VIEW = "show_asset_view"
        private const val APP_UPLOAD_IMG_TYPE = "app_upload_img_type"
        private const val HAVE_INTRO_COINS = "coinsymbol_introduce_names" //币种介绍
        const val COLOR_SELECT = "color_selected" //颜色选择
        private const val DEPTH_TYPE = "depth_type" //浏览深度基本设置类型


        // Opened when the companion is first used. MMKV must already be initialized with the app
        // context before any member of this class is touched.
        private val mmkv: MMKV = MMKV.mmkvWithID(PUBLIC_INFO)

        var liveData4theme: MutableLiveData<Int> = MutableLiveData()
        var liveData4Color: MutableLiveData<Int> = MutableLiveData()

        //白天模式
        const val THEME_MODE_DAYTIME = 0

        //夜间模式
        const val THEME_MODE_NIGHT = 1
        private const val SHOW_THEME_MODE = "theme_mode" //主题的风格

        private var mInstance: PublicInfoManager? = null

        // Returns the cached instance. It creates one, which also starts a fetch through init,
        // only while mInstance is null.
        fun getInstance() = mInstance ?: PublicInfoManager().also { mInstance = it }
        val instance: PublicInfoManager @JvmName("instance") get() = getInstance()
        // Property forms of the companion getters, renamed for the same clash reason as the
        // instance properties.
        val sortedMarkets: ArrayList<String> @JvmName("sortedMarkets") get() = getSortedMarkets()
        val appLogos: LogoBean @JvmName("appLogos") get() = getAppLogos()


        /**
         * 获取排序后的Market
         * ["BTC","ETH"]
         */
        fun getSortedMarkets(): ArrayList<String> {
            // An empty string means no market order has been stored yet, and this gives an empty
            // list. The JSON comes from marketSort in storeData.
            var marketList = ArrayList<String>()
            val data = mmkv.decodeString(MARKET_SORT, "")
            if (!TextUtils.isEmpty(data))
                marketList = Gson().fromJson(data, ArrayList::class.java) as ArrayList<String>
            return marketList
        }

        /**
         * 获取安全校验
         */
        fun getSafeWithdraw(): SafeWithdrawBea {
            // Before any fetch this yields SafeWithdrawBea("0", "0") instead of null.
            val data = mmkv.decodeString(UPDATE_SAFE_WITHDRAW, "")
           return if (TextUtils.isEmpty(data)) {
               SafeWithdrawBea("0", "0")
           } else {
               Gson().fromJson(data, SafeWithdrawBea::class.java)
           }
        }

        /**
         * 获取市场数据
         * {"BTC":{coinMap对象},"ETH":{coinMap对象}}
         */
        fun getMarketWithCoinMap(): HashMap<String, HashMap<String, CoinMapBean>> {
            var marketMap: HashMap<String, HashMap<String, CoinMapBean>>
            val data = mmkv.decodeString(MARKET, "")
            if (TextUtils.isEmpty(data)) {
                marketMap = HashMap()
            } else {
                // The TypeToken keeps the nested generic types, so inner values become CoinMapBean
                // objects. A raw HashMap class would leave them as Gson's generic maps.
                val type2: Type = object :
                    TypeToken<HashMap<String, HashMap<String, CoinMapBean>>>() {}.type
                marketMap = Gson().fromJson(data, type2)
            }
            return marketMap
        }


        /**
         * 获取CoinMap根据币种
         * @param market->币种名称
         */
        fun getCoinMapByMarketName(
            areaFlag: Int = 0,
            market: String?
        ): ArrayList<CoinMapBean> {
            // A null market is looked up as "". The filter keeps only pairs whose newcoinFlag
            // equals areaFlag, for example 0 for the main area, and copies them into a new list.
            return DataManager.getCoinMapByMarket(market?:"").filter { it.newcoinFlag == areaFlag }.toCollection(
                ArrayList()
            )
        }



        /**
         * 获取使用语言
         */
        fun getLanguage(): AppLanguageBean? {
            // Returns null when no language has been stored, so callers must handle the unset
            // case.
            val language = mmkv.decodeString(LANGUAGE, "")
            return if (TextUtils.isEmpty(language))
                null
            else
                Gson().fromJson(language, AppLanguageBean::class.java)
        }

        /**
         * 获取当前合约持仓类型
         * 未配置或 isMorePosition 为 "0" 时返回 true
         */
        fun isPureHoldPostion(): Boolean {
            val data = mmkv.decodeString(CONTRACT_MODE, "")
            // No stored mode counts as pure hold. Otherwise only isMorePosition "0" does, so "1"
            // returns false.
            return if (TextUtils.isEmpty(data)) {
                true
            } else {
                Gson().fromJson(data, ContractMode::class.java).isMorePosition == "0"
            }
        }

        /**
         * 获取CoinMap根据区
         * @param areaFlag->0(调查主区) 1（创新主区）
         */
        fun getCoinMapByArea(areaFlag: Int = 0): ArrayList<CoinMapBean> {
            // Applies the same newcoinFlag filter as getCoinMapByMarketName, but across every coin
            // map DataManager returns.
            return DataManager.getCoinMaps().filter { it.newcoinFlag == areaFlag }.toCollection(
                ArrayList()
            )
        }

        /**
         * 获取App Logo
         */
        fun getAppLogos(): LogoBean {
            val logo = mmkv.decodeString(LOGO_LIST, "")
            return if (TextUtils.isEmpty(logo)) {
                LogoBean()
            } else {
                Gson().fromJson(logo, LogoBean::class.java)
            }
        }

        /**
         * 获取app新的logo信息
         */
        fun getNewAppLogos():NewLogoBean{
            val logo = mmkv.decodeString(LOGO_LIST_NEW,"")
            var newLogo:NewLogoBean ?=null
            // The ?: also covers Gson returning null. It does this for the text "null" that toJson
            // writes when appNewLogo is null.
            newLogo = if (TextUtils.isEmpty(logo)){
                NewLogoBean()
            }else{
                Gson().fromJson(logo,NewLogoBean::class.java)
                ?:NewLogoBean()
            }
            return newLogo
        }

        /**
         * OTC是否开启 0->关闭 1->打开
         */
        fun isOTCOpen(): Boolean {
            // decodeString with no default yields null for a missing key, so an unset flag reads
            // as closed. Only "1" opens it, and the same holds for the other string flags below.
            return mmkv.decodeString(IS_OTC_OPEN) == "1"
        }

        /**
         * depositOpen 0->关闭 1->打开
         */
        fun isDepositOpen(): Boolean {
            return mmkv.decodeString(IS_DEPOSIT_OPEN) == "1"
        }

        /**
         * 是否开启了红包功能 0->关闭 1->打开
         */
        fun isRedPacketOpen(): Boolean {
            // Stored as an int. A missing key decodes to 0, and storeData writes 0 when the server
            // sends nothing.
            return mmkv.decodeInt(IS_RED_PACKET_OPEN) == 1
        }

        /**
         * 合约是否开启 0->关闭 1->打开
         */
        fun isContractOpen(): Boolean {
            return mmkv.decodeString(IS_CONTRACT_OPEN) == "1"
        }

        /**
         * 是否显示币种简介 0->关闭 1->打开
         */
        fun isSymbolProfile(): Boolean {
            return mmkv.decodeString(IS_OPEN_SYMBOL_PROFILE) == "1"
        }

        /**
         * 获取K线周期列表
         */

        fun getKlineScale(): ArrayList<String> {
            // Built-in periods, used only when no server list is stored.
            var data = ArrayList<String>().apply {
                add("1min")
                add("5min")
                add("15min")
                add("30min")
                add("60min")
                add("1day")
                add("1week")
                add("1month")
            }

            val klineScale = mmkv.decodeString(KLINE_SCALE, "")

            // A stored list replaces the built-in periods entirely.
            if (!TextUtils.isEmpty(klineScale)) {
                data = Gson().fromJson(klineScale, ArrayList::class.java) as ArrayList<String>
            }
            // "1min" is always inserted at index 0, so a stored ["5min","1day"] is returned as
            // ["1min","5min","1day"].
            data.add(0, "1min")
            return data
        }

        // Builds its list in the same steps as getKlineScale and returns a new list on each call.
        fun getKLineScale(): ArrayList<String> {
            var data = ArrayList<String>().apply {
                add("1min")
                add("5min")
                add("15min")
                add("30min")
                add("60min")
                add("1day")
                add("1week")
                add("1month")
            }

            val klineScale = mmkv.decodeString(KLINE_SCALE, "")

            if (!TextUtils.isEmpty(klineScale)) {
                data = Gson().fromJson(klineScale, ArrayList::class.java) as ArrayList<String>
            }
            data.add(0, "1min")
            return data
        }

        /**
         * 获取公共信息
         */
        fun getPublicInfo() {
            // The subscription is moved to the io scheduler and no observeOn is set here. The
            // method returns at once, and storeData runs later from the success callback.
            HttpClient.instance
                .publicInfo
                .subscribeOn(Schedulers.io())
                .subscribe(object : NetObserver<PublicInfoBean>() {
                    override fun onHandleSuccess(t: PublicInfoBean) {
                        Log.e("ddddd", "ddddd")
                        Log.e("publicinfo_dbg", t.toString())
                        storeData(t)
                    }

                    // On failure nothing is written, so earlier stored values and the getters'
                    // defaults stay in effect.
                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        Log.e("ddddd", "msg: $msg")
                    }

                })
        }


        /**
         * 存储数据
         */
        private fun storeData(info: PublicInfoBean) {
            // 将coinList存到数据库中
            DataManager.setCoins2DB(info.coinList)

            // 将marketSort存到mmkv中
            mmkv.encode(
                MARKET_SORT,
                Gson().toJson(info.marketSort, ArrayList::class.java)
            )

            // 将市场存到数据库中 AreaMarket
            DataManager.setCoinMaps2DB(info.market)

            // 将K线周期存到mmkv中
            if (info.klineScale?.isEmpty() != false) {
                // A null or empty klineScale stores "", which makes getKlineScale fall back to its
                // built-in periods. The ?.isEmpty() != false test is true for both null and empty.
                mmkv.encode(KLINE_SCALE, "")
            } else {
                mmkv.encode(
                    KLINE_SCALE,
                    Gson().toJson(info.klineScale, ArrayList::class.java)
                )
            }

            // 将语言存到mmkv中
            mmkv.encode(LANGUAGE, Gson().toJson(info.lan, AppLanguageBean::class.java))

            // 将合约模式存到mmkv中
            mmkv.encode(
                CONTRACT_MODE,
                Gson().toJson(info.switch, ContractMode::class.java)
            )
            // 安全校验信息
            mmkv.encode(
                UPDATE_SAFE_WITHDRAW,
                Gson().toJson(info.update_safe_withdraw, SafeWithdrawBea::class.java)
            )


            // 将logos存到mmkv中
            mmkv.encode(LOGO_LIST, Gson().toJson(info.appLogo, LogoBean::class.java))
            //存储app的新logo信息
            mmkv.encode(LOGO_LIST_NEW,Gson().toJson(info.appNewLogo, NewLogoBean::class.java))

            // These string flags are stored as received. The matching getters treat only "1" as
            // on.
            mmkv.encode(IS_OTC_OPEN, info.otcOpen)
            mmkv.encode(IS_DEPOSIT_OPEN, info.depositOpen)
            mmkv.encode(IS_CONTRACT_OPEN, info.contractOpen)
            // The ?: 0 stores closed when the server omits the red packet flag.
            mmkv.encode(IS_RED_PACKET_OPEN, info.redPacketOpen ?: 0) //是否开启红包
            mmkv.encode(IS_OPEN_SYMBOL_PROFILE, info.symbol_profile)
            mmkv.encode(BANK_NAME_EQUAL_AUTH, info.bankNameEqualAuth)

            //是否需要验证
            mmkv.encode(VERIFY_TYPE, info.verificationType)
            mmkv.encode(APP_HELP_CENTER, info.app_help_center)


            // Read back by getDefaultCoin and getUploadImgType. Their defaults of "" and "1" apply
            // only when a key was never written.
            mmkv.encode(OTC_DEFAULT_COIN, info.otc_default_coin)
            mmkv.encode(APP_UPLOAD_IMG_TYPE,info.app_upload_img_type)

            //币种简介
            if (info.coinsymbol_introduce_names?.isEmpty() != false) {
                // Missing or empty intro names store "", which getHasItroCoins reads as an empty
                // list.
                mmkv.encode(HAVE_INTRO_COINS, "")
            } else {
                mmkv.encode(
                    HAVE_INTRO_COINS,
                    Gson().toJson(info.coinsymbol_introduce_names, ArrayList::class.java))
            }
        }


    }
}
