package com.selvolio.chainup.bean

import com.selvolio.chainup.bean.coin.CoinBean
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.bean.coin.LogoBean
import com.selvolio.chainup.new_version.bean.NewLogoBean
import com.selvolio.chainup.new_version.bean.SafeWithdrawBea

/**
 * The exchange's public info (common/public_info): coins, symbols per market and the switches.
 */
data class PublicInfoBean(
        var coinList: HashMap<String, CoinBean> = hashMapOf(),
        var market: HashMap<String, HashMap<String, CoinMapBean>> = hashMapOf(),
        var marketSort: ArrayList<String> = arrayListOf(),
        var klineScale: ArrayList<String> = arrayListOf(),
        var lan: AppLanguageBean = AppLanguageBean(),
        var switch: ContractMode = ContractMode(),
        var update_safe_withdraw: SafeWithdrawBea = SafeWithdrawBea(),
        var appLogo: LogoBean = LogoBean(),
        var appNewLogo: NewLogoBean = NewLogoBean(),
        var otcOpen: String = "0",
        var depositOpen: String = "0",
        var contractOpen: String = "0",
        var redPacketOpen: Int? = 0,
        var symbol_profile: String = "0",
        var bankNameEqualAuth: String = "",
        var verificationType: String = "0",
        var app_help_center: String = "",
        var otc_default_coin: String = "",
        var app_upload_img_type: String = "1",
        var coinsymbol_introduce_names: ArrayList<String> = arrayListOf()
)
