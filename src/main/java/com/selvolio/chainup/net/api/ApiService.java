/*
 * Declares the exchange server's endpoints as a Retrofit interface, one POST method per call, each
 * taking its whole request as one string-to-string map. Because every value is a String, callers
 * must turn numbers and flags into text before putting them in the map. Each method returns an
 * RxJava Observable, so nothing is sent until it is subscribed. The caller picks the threads, as
 * ContractPublicInfoManager does with subscribeOn(io) and observeOn(main). Paths have no leading
 * slash, so Retrofit resolves them under the base URL's own path instead of replacing it.
 */
package com.selvolio.chainup.net.api;

import com.google.gson.JsonObject;
import com.selvolio.chainup.bean.AboutUSBean;
import com.selvolio.chainup.bean.AppUpdateBean;
import com.selvolio.chainup.bean.CashFlowTypeBean;
import com.selvolio.chainup.bean.DepositAssetBean;
import com.selvolio.chainup.bean.DepositDetailBean;
import com.selvolio.chainup.bean.DepositTransherBean;
import com.selvolio.chainup.bean.EntrustDetailData;
import com.selvolio.chainup.bean.HelpCenterBean;
import com.selvolio.chainup.bean.NewsData;
import com.selvolio.chainup.bean.OTCAssetBean;
import com.selvolio.chainup.bean.OTCGetCoinBean;
import com.selvolio.chainup.bean.OTCInitInfoBean;
import com.selvolio.chainup.bean.PublicInfoBean;
import com.selvolio.chainup.bean.RechargeRecordData;
import com.selvolio.chainup.bean.RegStep2Bean;
import com.selvolio.chainup.bean.TermsBean;
import com.selvolio.chainup.bean.PersonAdsBean;
import com.selvolio.chainup.bean.UserInfo4OTC;
import com.selvolio.chainup.bean.UserInfoData;
import com.selvolio.chainup.bean.coin.RateBean;
import com.selvolio.chainup.bean.dev.FindPwdBean;
import com.selvolio.chainup.bean.dev.MessageBean;
import com.selvolio.chainup.bean.dev.NoticeBean;
import com.selvolio.chainup.bean.fund.AccountInfo;
import com.selvolio.chainup.bean.fund.CashFlowBean;
import com.selvolio.chainup.bean.newhomepage.HomepageIndexBean;
import com.selvolio.chainup.bean.newhomepage.HomepageTradeBean;
import com.selvolio.chainup.bean.otc.OTCCommdityBean;
import com.selvolio.chainup.bean.trade.EntrustBean;
import com.selvolio.chainup.bean.trade.OrderDetailBean;
import com.selvolio.chainup.new_version.bean.CoinIntroBean;
import com.selvolio.chainup.otc.bean.OTCADDetailBean;
import com.selvolio.chainup.otc.bean.OTCOrderDetailBean;
import com.selvolio.chainup.otc.bean.OTCOrderListBean;
import com.selvolio.chainup.otc.bean.PaymentBean;
import com.selvolio.chainup.treaty.bean.ActiveOrderListBean;
import com.selvolio.chainup.treaty.bean.ContractAccountInfoBean;
import com.selvolio.chainup.treaty.bean.ContractBean;
import com.selvolio.chainup.treaty.bean.ContractCashFlowBean;
import com.selvolio.chainup.treaty.bean.HoldContractBean;
import com.selvolio.chainup.treaty.bean.InitTakeOrderBean;
import com.selvolio.chainup.treaty.bean.UserPositionBean;
import com.selvolio.chainup.net.retrofit.HttpResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The exchange server's HTTP API: each call of HttpClient posts its parameters as a JSON object
 * to its own path and gets back a HttpResult.
 */
public interface ApiService {

    /**
     * The data part is a raw JsonObject, so the fields the caller reads from it are found by key
     * at run time, not checked by type.
     */
    @POST("user/login")
    Observable<HttpResult<JsonObject>> login(@Body Map<String, String> params);

    /**
     * Same signature as login, so choosing one over the other is the caller's decision; both
     * answers are read the same untyped way.
     */
    @POST("user/login_by_email")
    Observable<HttpResult<JsonObject>> loginByEmail(@Body Map<String, String> params);

    /**
     * The data part is typed Object, so no shape is checked for it; only the HttpResult wrapper is
     * typed.
     */
    @POST("user/confirm_login")
    Observable<HttpResult<Object>> confirmLogin(@Body Map<String, String> params);

    /**
     * UserInfoData is the type that LoginManager.saveUserData stores as JSON and getUserInfoData
     * reads back, so a field added to it is carried in both places.
     */
    @POST("user/info")
    Observable<HttpResult<UserInfoData>> userInfo(@Body Map<String, String> params);

    @POST("user/logout")
    Observable<HttpResult<Object>> logout(@Body Map<String, String> params);

    @POST("user/token_check")
    Observable<HttpResult<Object>> loginInformation(@Body Map<String, String> params);

    /**
     * The data is a bare String, unlike the JsonObject answers of the login calls above.
     */
    @POST("user/check_login_pwd")
    Observable<HttpResult<String>> checkLoginPass(@Body Map<String, String> params);

    /**
     * The sms, email and mobile-verify code calls have identical signatures, so calling the wrong
     * one still compiles; only the path differs.
     */
    @POST("common/send_sms")
    Observable<HttpResult<Object>> sendMobileCode(@Body Map<String, String> params);

    @POST("common/send_email")
    Observable<HttpResult<Object>> sendEmailCode(@Body Map<String, String> params);

    @POST("common/send_mobile_verify_code")
    Observable<HttpResult<Object>> sendMobileVerifyCode(@Body Map<String, String> params);

    /**
     * The registration steps are independent calls. Whatever step 2 returns in RegStep2Bean must
     * be put into step 3's map by the caller, because nothing here links the steps.
     */
    @POST("user/reg_mobile")
    Observable<HttpResult<Object>> regMobile(@Body Map<String, String> params);

    @POST("user/reg_step1")
    Observable<HttpResult<Object>> reg4Step1(@Body Map<String, String> params);

    @POST("user/reg_step2")
    Observable<HttpResult<RegStep2Bean>> reg4Step2(@Body Map<String, String> params);

    @POST("user/reg_step3")
    Observable<HttpResult<Object>> reg4Step3(@Body Map<String, String> params);

    /**
     * Find-password steps 1 and 2 answer with raw JsonObjects, and steps 3 and 4 with untyped
     * data. As with registration, the caller carries values from one step to the next.
     */
    @POST("user/find_pwd_step1")
    Observable<HttpResult<JsonObject>> findPwdStep1(@Body Map<String, String> params);

    @POST("user/find_pwd_step2")
    Observable<HttpResult<JsonObject>> findPwdStep2(@Body Map<String, String> params);

    @POST("user/find_pwd_step3")
    Observable<HttpResult<Object>> findPwdStep3(@Body Map<String, String> params);

    @POST("user/find_pwd_step4")
    Observable<HttpResult<Object>> findPwdStep4(@Body Map<String, String> params);

    /**
     * The reset flow starts with a typed FindPwdBean, then splits step 2 into a mobile path and an
     * email path before a shared step 3.
     */
    @POST("user/reset_pwd_step1")
    Observable<HttpResult<FindPwdBean>> resetPwdStep1(@Body Map<String, String> params);

    @POST("user/reset_pwd_step2")
    Observable<HttpResult<Object>> resetPwdStep2ByMobile(@Body Map<String, String> params);

    @POST("user/reset_pwd_step2_email")
    Observable<HttpResult<Object>> resetPwdStep2ByEmail(@Body Map<String, String> params);

    @POST("user/reset_pwd_step3")
    Observable<HttpResult<Object>> resetPwdStep3(@Body Map<String, String> params);

    @POST("user/change_login_pwd")
    Observable<HttpResult<Object>> changeLoginPwd(@Body Map<String, String> params);

    @POST("user/bind_mobile")
    Observable<HttpResult<Object>> bindMobile(@Body Map<String, String> params);

    @POST("user/bind_email")
    Observable<HttpResult<Object>> bindEmail(@Body Map<String, String> params);

    @POST("user/change_mobile")
    Observable<HttpResult<Object>> changeMobile(@Body Map<String, String> params);

    @POST("user/change_email")
    Observable<HttpResult<Object>> changeEmail(@Body Map<String, String> params);

    @POST("user/unbind_google")
    Observable<HttpResult<Object>> unbindGoogleVerify(@Body Map<String, String> params);

    @POST("user/unbind_mobile")
    Observable<HttpResult<Object>> unbindMobileVerify(@Body Map<String, String> params);

    @POST("user/auth_verify")
    Observable<HttpResult<Object>> authVerify(@Body Map<String, String> params);

    @POST("user/edit_nickname")
    Observable<HttpResult<Object>> editNickname(@Body Map<String, String> params);

    @POST("user/fund_pwd")
    Observable<HttpResult<Object>> capitalPassword4OTC(@Body Map<String, String> params);

    /**
     * The image travels in the same string map as every other call, so it has to be encoded into a
     * string value; no multipart part is declared.
     */
    @POST("common/upload_img")
    Observable<HttpResult<JsonObject>> uploadImg(@Body Map<String, String> params);

    @POST("common/feedback")
    Observable<HttpResult<String>> feedback(@Body Map<String, String> params);

    @POST("common/invite_code_state")
    Observable<HttpResult<JsonObject>> inviteCodeState(@Body Map<String, String> params);

    @POST("common/terms")
    Observable<HttpResult<List<TermsBean>>> commonTerms(@Body Map<String, String> params);

    @POST("common/country_list")
    Observable<HttpResult<JsonObject>> getCountryList(@Body Map<String, String> params);

    @POST("common/kv")
    Observable<HttpResult<JsonObject>> getCommonKV(@Body Map<String, String> params);

    @POST("notice/detail")
    Observable<HttpResult<JsonObject>> getNoticeDetail(@Body Map<String, String> params);

    @POST("notice/list")
    Observable<HttpResult<NewsData>> getNewsList(@Body Map<String, String> params);

    @POST("notice/notice_info_list")
    Observable<HttpResult<NoticeBean>> getNoticeInfoList(@Body Map<String, String> params);

    @POST("message/user_message")
    Observable<HttpResult<MessageBean>> getUserMessage(@Body Map<String, String> params);

    @POST("common/help_center")
    Observable<HttpResult<List<HelpCenterBean>>> getHelpCenter(@Body Map<String, String> params);

    @POST("common/app_version")
    Observable<HttpResult<AppUpdateBean>> appVersion(@Body Map<String, String> params);

    @POST("common/about_us")
    Observable<HttpResult<ArrayList<AboutUSBean>>> aboutUs(@Body Map<String, String> params);

    @POST("common/contact_phone")
    Observable<HttpResult<JsonObject>> contactPhone(@Body Map<String, String> params);

    @POST("common/service_phone")
    Observable<HttpResult<JsonObject>> servicePhone(@Body Map<String, String> params);

    @POST("common/public_info")
    Observable<HttpResult<PublicInfoBean>> publicInfo(@Body Map<String, String> params);

    /**
     * RateBean holds a map from language to a key/value map. RateManager.saveData2DB removes every
     * stored row, then flattens this map into one ObjectBox row per language and key.
     */
    @POST("common/rate")
    Observable<HttpResult<RateBean>> getRate(@Body Map<String, String> params);

    @POST("common/header_symbol")
    Observable<HttpResult<ArrayList<HomepageTradeBean>>> getHeaderSymbol4NewHome(@Body Map<String, String> params);

    @POST("common/trade_list")
    Observable<HttpResult<ArrayList<HomepageTradeBean>>> getTradeList4NewHome(@Body Map<String, String> params);

    @POST("common/index")
    Observable<HttpResult<HomepageIndexBean>> getHomepageIndex(@Body Map<String, String> params);

    @POST("common/coin_intro")
    Observable<HttpResult<CoinIntroBean>> getCoinIntro(@Body Map<String, String> params);

    /**
     * AccountInfo is what SymbolManager.saveFundCoins stores as JSON and getFundCoinByName
     * searches by coin name in allCoinMap.
     */
    @POST("finance/account_balance")
    Observable<HttpResult<AccountInfo>> accountBalance(@Body Map<String, String> params);

    /**
     * Neither create nor cancel returns the order. Its state comes only from the list_new, history
     * and detail calls below.
     */
    @POST("order/create")
    Observable<HttpResult<Object>> createOrder(@Body Map<String, String> params);

    @POST("order/cancel")
    Observable<HttpResult<Object>> cancelOrder(@Body Map<String, String> params);

    /**
     * Open and past orders share EntrustBean, so only the path tells them apart.
     */
    @POST("order/list_new")
    Observable<HttpResult<EntrustBean>> getNewEntrust(@Body Map<String, String> params);

    @POST("order/history")
    Observable<HttpResult<EntrustBean>> getHistoryEntrust4(@Body Map<String, String> params);

    @POST("order/deals")
    Observable<HttpResult<OrderDetailBean>> getDealByOrderId(@Body Map<String, String> params);

    @POST("order/detail")
    Observable<HttpResult<EntrustDetailData>> getEntrustOrderDetail(@Body Map<String, String> params);

    @POST("finance/charge_address")
    Observable<HttpResult<JsonObject>> getChargeAddress(@Body Map<String, String> params);

    @POST("finance/recharge_address")
    Observable<HttpResult<JsonObject>> getRechargeAddress(@Body Map<String, String> params);

    /**
     * Deposit and withdraw records share RechargeRecordData, so a caller showing both relies on
     * the path alone to know which it got.
     */
    @POST("record/recharge_list")
    Observable<HttpResult<RechargeRecordData>> getRechargeRecord(@Body Map<String, String> params);

    @POST("addr/add_withdraw_addr")
    Observable<HttpResult<Object>> addWithdrawAddress(@Body Map<String, String> params);

    @POST("addr/delete_withdraw_addr")
    Observable<HttpResult<Object>> deleteWithdrawAddress(@Body Map<String, String> params);

    @POST("finance/do_withdraw")
    Observable<HttpResult<Object>> doWithdraw(@Body Map<String, String> params);

    @POST("record/withdraw_list")
    Observable<HttpResult<RechargeRecordData>> getWithdrawRecord(@Body Map<String, String> params);

    @POST("record/other_trans")
    Observable<HttpResult<CashFlowBean>> otherTransList4V2(@Body Map<String, String> params);

    @POST("record/other_trans_scene")
    Observable<HttpResult<CashFlowTypeBean>> getOtherTransferScene(@Body Map<String, String> params);

    @POST("finance/deposit_detail")
    Observable<HttpResult<DepositDetailBean>> getDetail4Deposit(@Body Map<String, String> params);

    @POST("finance/deposit_account")
    Observable<HttpResult<DepositAssetBean>> getAccount4Deposit(@Body Map<String, String> params);

    @POST("finance/deposit_transfer")
    Observable<HttpResult<DepositTransherBean>> getDepositTransfer(@Body Map<String, String> params);

    @POST("otc/public_info")
    Observable<HttpResult<OTCInitInfoBean>> otcPublicInfo(@Body Map<String, String> params);

    @POST("otc/account_balance")
    Observable<HttpResult<OTCAssetBean>> accountBalance4OTC(@Body Map<String, String> params);

    @POST("otc/account_get_coin")
    Observable<HttpResult<OTCGetCoinBean>> accountGetCoin4OTC(@Body Map<String, String> params);

    @POST("otc/transfer")
    Observable<HttpResult<Object>> transher4OTC(@Body Map<String, String> params);

    @POST("otc/search")
    Observable<HttpResult<OTCCommdityBean>> mainSearch(@Body Map<String, String> params);

    @POST("otc/ad_detail")
    Observable<HttpResult<OTCADDetailBean>> getADDetail4OTC(@Body Map<String, String> params);

    /**
     * Buy and sell answer with a raw JsonObject, unlike the pay, confirm and cancel calls below,
     * which leave the data untyped.
     */
    @POST("otc/buy")
    Observable<HttpResult<JsonObject>> buyOrderEnd4OTC(@Body Map<String, String> params);

    @POST("otc/sell")
    Observable<HttpResult<JsonObject>> sellOrderEnd4OTC(@Body Map<String, String> params);

    @POST("otc/order_detail")
    Observable<HttpResult<OTCOrderDetailBean>> getOrderDetail4OTC(@Body Map<String, String> params);

    @POST("otc/order_list")
    Observable<HttpResult<OTCOrderListBean>> getOrderList4OTC(@Body Map<String, String> params);

    @POST("otc/pay")
    Observable<HttpResult<Object>> confirmPay2Buyer4OTC(@Body Map<String, String> params);

    @POST("otc/confirm")
    Observable<HttpResult<Object>> confirmOrder2Seller4OTC(@Body Map<String, String> params);

    @POST("otc/cancel")
    Observable<HttpResult<Object>> cancelOrder4OTC(@Body Map<String, String> params);

    /**
     * Opening a complaint returns a raw JsonObject, while cancelling one and changing the order
     * state through a complaint return untyped data.
     */
    @POST("otc/complain")
    Observable<HttpResult<JsonObject>> createProblem4OTC(@Body Map<String, String> params);

    @POST("otc/cancel_complain")
    Observable<HttpResult<Object>> cancelComplain4OTC(@Body Map<String, String> params);

    @POST("otc/complain_state")
    Observable<HttpResult<Object>> complain2changeOrderState4OTC(@Body Map<String, String> params);

    @POST("otc/contacts_add")
    Observable<HttpResult<Object>> userContacts4OTC(@Body Map<String, String> params);

    @POST("otc/contacts_remove")
    Observable<HttpResult<Object>> userContactsReomve4OTC(@Body Map<String, String> params);

    @POST("otc/person_info")
    Observable<HttpResult<UserInfo4OTC>> getUserIdInfo4OTC(@Body Map<String, String> params);

    @POST("otc/user_payment")
    Observable<HttpResult<ArrayList<PaymentBean>>> getUserPayment4OTC(@Body Map<String, String> params);

    @POST("otc/person_ads")
    Observable<HttpResult<PersonAdsBean>> getPersonAds4OTC(@Body Map<String, String> params);

    @POST("otc/payment_add")
    Observable<HttpResult<Object>> addPayment4OTC(@Body Map<String, String> params);

    @POST("otc/payment_remove")
    Observable<HttpResult<Object>> removePayment4OTC(@Body Map<String, String> params);

    /**
     * Answers with a list of the same UserInfo4OTC type that person_info returns for a single
     * user.
     */
    @POST("otc/black_list")
    Observable<HttpResult<ArrayList<UserInfo4OTC>>> getBlackList4OTC(@Body Map<String, String> params);

    /**
     * This ArrayList<ContractBean> is what ContractPublicInfoManager receives through HttpClient.
     * It clears its contracts list and refills it in place, and a null list becomes an empty one.
     */
    @POST("contract/public_info")
    Observable<HttpResult<ArrayList<ContractBean>>> getContractList(@Body Map<String, String> params);

    /**
     * The answer is a list of ContractAccountInfoBean, not a single account object.
     */
    @POST("contract/account_balance")
    Observable<HttpResult<ArrayList<ContractAccountInfoBean>>> getAccountBalance4Contract(@Body Map<String, String> params);

    @POST("contract/positions")
    Observable<HttpResult<ArrayList<HoldContractBean>>> holdContractList4Contract(@Body Map<String, String> params);

    @POST("contract/user_position")
    Observable<HttpResult<UserPositionBean>> getUserPosition4Contract(@Body Map<String, String> params);

    @POST("contract/capital_transfer")
    Observable<HttpResult<Object>> capitalTransfer4Contract(@Body Map<String, String> params);

    @POST("contract/transfer_margin")
    Observable<HttpResult<Object>> transferMargin4Contract(@Body Map<String, String> params);

    /**
     * Open and history contract orders share ActiveOrderListBean, so only the path tells them
     * apart.
     */
    @POST("contract/order_list")
    Observable<HttpResult<ActiveOrderListBean>> getOrderList4Contract(@Body Map<String, String> params);

    @POST("contract/history_order_list")
    Observable<HttpResult<ActiveOrderListBean>> getHistoryOrderList4Contract(@Body Map<String, String> params);

    @POST("contract/cancel_order")
    Observable<HttpResult<Object>> cancelOrder4Contract(@Body Map<String, String> params);

    @POST("contract/cash_flow")
    Observable<HttpResult<ContractCashFlowBean>> getCashFlow4Contract(@Body Map<String, String> params);

    /**
     * Lever levels come back as strings, so a caller that compares or sorts them must parse them
     * first; sorted as text, "10" comes before "2".
     */
    @POST("contract/lever_levels")
    Observable<HttpResult<List<String>>> getLeverLevels4Contract(@Body Map<String, String> params);

    @POST("contract/change_level")
    Observable<HttpResult<Object>> changeLevel4Contract(@Body Map<String, String> params);

    /**
     * init_take_order returns an InitTakeOrderBean, while take_order returns untyped data. This
     * interface does not force one call before the other, so any order between them is up to the
     * caller.
     */
    @POST("contract/init_take_order")
    Observable<HttpResult<InitTakeOrderBean>> initTakeOrder4Contract(@Body Map<String, String> params);

    @POST("contract/take_order")
    Observable<HttpResult<Object>> takeOrder4Contract(@Body Map<String, String> params);
}
