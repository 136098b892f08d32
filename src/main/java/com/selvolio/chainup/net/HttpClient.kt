/*
 * Wraps the exchange's Retrofit ApiService so callers pass plain arguments and get the service
 * call back unchanged. Each method packs its arguments into a string map with params, which drops
 * null values, keeps empty strings and turns numbers into strings, so an Int page of 2 is sent as
 * "2". One OkHttp client with 15-second connect and read timeouts carries every call, and its
 * interceptor adds the exchange-token header on each request. Instances come from the companion's
 * getInstance, which builds a new client whenever ApiConstants.BASE_URL differs from the cached
 * one's and carries the old token across.
 */
package com.selvolio.chainup.net

import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.api.ApiConstants
import com.selvolio.chainup.net.api.ApiService
import com.selvolio.chainup.new_version.ChainUpApp
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The interceptor rewrites this on every request, so it holds whichever request passed last on any
 * thread. As a lateinit, reading it before the first request throws
 * UninitializedPropertyAccessException.
 */
lateinit var originalRequest: Request

/**
 * The Retrofit client of the exchange's HTTP API (ApiConstants.BASE_URL). The token set here, or
 * else the one LoginManager keeps, goes with every request in the "exchange-token" header.
 */
class HttpClient private constructor() {

    /** The login (or password reset) token sent with every request. */
    @set:JvmName("putToken")
    var token: String? = null

    /**
     * Captured once at construction. getInstance compares it with the current
     * ApiConstants.BASE_URL to decide whether this instance is stale.
     */
    private val baseUrl = ApiConstants.BASE_URL

    /**
     * Built once per instance with the base address fixed, which is why a changed address needs a
     * new HttpClient rather than a new setting.
     */
    private val api: ApiService = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor { chain ->
                        // each call builds on its own request: the shared one may be another thread's by now
                        val request = chain.request()
                        originalRequest = request
                        // Builds the outgoing request from this call's own request and leaves
                        // chain.request() itself untouched.
                        val builder = request.newBuilder()
                        // header() replaces any exchange-token value already on the request
                        // instead of adding a second one. When headerToken gives null or an empty
                        // string, no header is set, so the call goes out without it.
                        headerToken()?.takeIf { it.isNotEmpty() }?.let { builder.header(TOKEN_HEADER, it) }
                        chain.proceed(builder.build())
                    }
                    .build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)

    /**
     * Prefers the token set on this instance. A null or empty one falls through to LoginManager's
     * token, which is read only once ChainUpApp.appContext is set; otherwise the result is null.
     * Example: with token = "" and LoginManager holding "t1", the request carries "t1".
     */
    private fun headerToken(): String? = token?.takeIf { it.isNotEmpty() }
            ?: if (ChainUpApp.appContext != null) LoginManager.getInstance().token else null

    /**
     * Has the same effect as assigning token. The property's setter is renamed putToken on the JVM
     * so it does not clash with this method's setToken signature.
     */
    fun setToken(token: String?) {
        this.token = token
    }

    /** Parameters with a value, as strings. */
    private fun params(vararg pairs: Pair<String, Any?>): Map<String, String> =
            pairs.filter { it.second != null }.associate { it.first to it.second.toString() }

    /* ---------- account ---------- */

    fun login(country: String, mobile: String, password: String) =
            api.login(params("countryCode" to country, "mobileNumber" to mobile, "loginPword" to password))

    /**
     * Geetest overload: unlike the three-argument login, it sends no countryCode, and the captcha
     * result goes in the three geetest_ keys.
     */
    fun login(mobile: String, password: String, challenge: String, validate: String, seccode: String) =
            api.login(params("mobileNumber" to mobile, "loginPword" to password,
                    "geetest_challenge" to challenge, "geetest_validate" to validate, "geetest_seccode" to seccode))

    fun loginByEmail(email: String, password: String) =
            api.loginByEmail(params("email" to email, "loginPword" to password))

    fun confirmLogin(authCode: String, checkType: String) =
            api.confirmLogin(params("authCode" to authCode, "checkType" to checkType))

    /**
     * Every read builds a new call through getUserInfo. The getter is renamed userInfoValue on the
     * JVM because the method below already takes the name getUserInfo.
     */
    @get:JvmName("userInfoValue")
    val userInfo get() = getUserInfo()

    /**
     * Sends an empty map: the only credential on such calls is the exchange-token header.
     */
    fun getUserInfo() = api.userInfo(params())

    fun logout() = api.logout(params())

    fun loginInformation(token: String) = api.loginInformation(params("token" to token))

    fun checkLoginPass(loginPass: String) = api.checkLoginPass(params("loginPword" to loginPass))

    /**
     * Defaults are empty strings, not null, so all four keys are always sent. For example,
     * sendMobileCode(type = 2, token = "x") posts countryCode and mobile as empty values and
     * operationType as "2".
     */
    fun sendMobileCode(country: String = "", mobile: String = "", operationType: Int = 0, token: String = "") =
            api.sendMobileCode(params("countryCode" to country, "mobile" to mobile,
                    "operationType" to operationType, "token" to token))

    fun sendMobileCode(type: Int, token: String) = sendMobileCode(operationType = type, token = token)

    /**
     * Has the same shape as sendMobileCode: email defaults to "" and is still sent.
     */
    fun sendEmailCode(email: String = "", operationType: Int = 0, token: String = "") =
            api.sendEmailCode(params("email" to email, "operationType" to operationType, "token" to token))

    fun sendEmailCode(type: Int, token: String) = sendEmailCode(operationType = type, token = token)

    /**
     * Carries no token key, unlike sendMobileCode; CommonApi's countdown is driven by this call's
     * response.
     */
    fun sendMobileVerifyCode(country: String, mobile: String, codeMobileType: Int) =
            api.sendMobileVerifyCode(params("countryCode" to country, "mobile" to mobile,
                    "operationType" to codeMobileType))

    /**
     * verifyCode is sent as smsAuthCode and inviteCode as invitedCode, and all five keys are sent
     * even when empty.
     */
    fun regMobile(country: String, mobile: String, password: String, verifyCode: String, inviteCode: String) =
            api.regMobile(params("countryCode" to country, "mobileNumber" to mobile, "loginPword" to password,
                    "smsAuthCode" to verifyCode, "invitedCode" to inviteCode))

    /**
     * The nullable country, mobile and email are left out of the map when null. A phone
     * registration with email = null therefore sends countryCode and mobileNumber but no email
     * key.
     */
    fun reg4Step1(country: String?, mobile: String?, email: String?, verificationType: Int,
                  challenge: String, validate: String, seccode: String) =
            api.reg4Step1(params("countryCode" to country, "mobileNumber" to mobile, "email" to email,
                    "verificationType" to verificationType, "geetest_challenge" to challenge,
                    "geetest_validate" to validate, "geetest_seccode" to seccode))

    fun reg4Step2(registerCode: String, numberCode: String) =
            api.reg4Step2(params("registerCode" to registerCode, "numberCode" to numberCode))

    fun reg4Step3(registerCode: String, loginPword: String, newPassword: String, invitedCode: String) =
            api.reg4Step3(params("registerCode" to registerCode, "loginPword" to loginPword,
                    "newPassword" to newPassword, "invitedCode" to invitedCode))

    fun findPwdStep1(registerCode: String, verificationType: Int, challenge: String, validate: String, seccode: String) =
            api.findPwdStep1(params("registerCode" to registerCode, "verificationType" to verificationType,
                    "geetest_challenge" to challenge, "geetest_validate" to validate, "geetest_seccode" to seccode))

    fun findPwdStep2(token: String, code: String) =
            api.findPwdStep2(params("token" to token, "numberCode" to code))

    /**
     * The certificate number goes under the key spelled certifcateNumber, the same key the
     * resetPwdStep2 methods use.
     */
    fun findPwdStep3(token: String, certificateNumber: String, googleCode: String) =
            api.findPwdStep3(params("token" to token, "certifcateNumber" to certificateNumber, "googleCode" to googleCode))

    fun findPwdStep4(token: String, loginPword: String) =
            api.findPwdStep4(params("token" to token, "loginPword" to loginPword))

    /**
     * email defaults to null and is omitted, while the other defaults are empty strings and are
     * always sent. An email reset therefore posts empty countryCode and mobileNumber.
     */
    fun resetPwdStep1(country: String = "", mobile: String = "", email: String? = null,
                      challenge: String = "", validate: String = "", seccode: String = "") =
            api.resetPwdStep1(params("countryCode" to country, "mobileNumber" to mobile, "email" to email,
                    "geetest_challenge" to challenge, "geetest_validate" to validate, "geetest_seccode" to seccode))

    fun resetPwdStep2ByMobile(code: String, mobile: String, idCard: String, googleCode: String, token: String) =
            api.resetPwdStep2ByMobile(params("numberCode" to code, "mobileNumber" to mobile,
                    "certifcateNumber" to idCard, "googleCode" to googleCode, "token" to token))

    fun resetPwdStep2ByEmail(email: String, code: String, idCard: String, googleCode: String, token: String) =
            api.resetPwdStep2ByEmail(params("emailCode" to code, "email" to email,
                    "certifcateNumber" to idCard, "googleCode" to googleCode, "token" to token))

    /**
     * resetToken travels in the body as token, apart from the exchange-token header that the
     * interceptor adds.
     */
    fun resetPwdStep3(loginPassword: String, resetToken: String) =
            api.resetPwdStep3(params("loginPword" to loginPassword, "token" to resetToken))

    /**
     * smsAuthCode and googleCode default to empty strings and are sent even when unused.
     */
    fun changeLoginPwd(smsAuthCode: String = "", loginPwd: String, newLoginPwd: String, googleCode: String = "") =
            api.changeLoginPwd(params("smsAuthCode" to smsAuthCode, "loginPword" to loginPwd,
                    "newLoginPword" to newLoginPwd, "googleCode" to googleCode))

    fun bindMobile(country: String, mobile: String, smsCode: String, googleCode: String) =
            api.bindMobile(params("countryCode" to country, "mobileNumber" to mobile,
                    "smsAuthCode" to smsCode, "googleCode" to googleCode))

    fun bindEmail(email: String, emailCode: String, smsCode: String, googleCode: String) =
            api.bindEmail(params("email" to email, "emailCode" to emailCode,
                    "smsAuthCode" to smsCode, "googleCode" to googleCode))

    /**
     * The new number's code goes under authenticationCode and the current number's code under
     * smsAuthCode.
     */
    fun changeMobile(newSmsCode: String, originalSmsCode: String, country: String, newMobile: String, googleCode: String) =
            api.changeMobile(params("authenticationCode" to newSmsCode, "smsAuthCode" to originalSmsCode,
                    "countryCode" to country, "mobileNumber" to newMobile, "googleCode" to googleCode))

    /**
     * The old and new email codes go under emailOldValidCode and emailNewValidCode. The SMS code
     * uses smsValidCode here, not smsAuthCode as in bindEmail.
     */
    fun changeEmail(oldEmailCode: String, newEmail: String, newEmailCode: String, smsCode: String, googleCode: String) =
            api.changeEmail(params("emailOldValidCode" to oldEmailCode, "email" to newEmail,
                    "emailNewValidCode" to newEmailCode, "smsValidCode" to smsCode, "googleCode" to googleCode))

    fun unbindGoogleVerify(smsValidCode: String, googleCode: String) =
            api.unbindGoogleVerify(params("smsValidCode" to smsValidCode, "googleCode" to googleCode))

    fun unbindMobileVerify(smsValidCode: String, googleCode: String) =
            api.unbindMobileVerify(params("smsValidCode" to smsValidCode, "googleCode" to googleCode))

    /**
     * areaInfo is sent as countryCode, and the Int credentialsType goes out as its decimal string
     * under certificateType.
     */
    fun authVerify(areaInfo: String, credentialsType: Int, certId: String, name: String,
                   firstPhoto: String, secondPhoto: String, thirdPhoto: String) =
            api.authVerify(params("countryCode" to areaInfo, "certificateType" to credentialsType,
                    "certificateNumber" to certId, "userName" to name, "firstPhoto" to firstPhoto,
                    "secondPhoto" to secondPhoto, "thirdPhoto" to thirdPhoto))

    fun editNickname(nickname: String) = api.editNickname(params("nickname" to nickname))

    fun capitalPassword4OTC(capitalPwd: String, smsAuthCode: String, googleCode: String) =
            api.capitalPassword4OTC(params("capitalPword" to capitalPwd, "smsAuthCode" to smsAuthCode,
                    "googleCode" to googleCode))

    /* ---------- common ---------- */

    fun uploadImg(imageBase: String) = api.uploadImg(params("imageData" to imageBase))

    fun feedback(rqDescribe: String, imageData: String) =
            api.feedback(params("rqDescribe" to rqDescribe, "imageData" to imageData))

    /**
     * A property getter: each read builds a fresh call, and nothing is cached.
     */
    val inviteCodeState get() = api.inviteCodeState(params())

    val commonTerms get() = api.commonTerms(params())

    fun getCountryList() = api.getCountryList(params())

    fun getCommonKV() = api.getCommonKV(params())

    fun getNoticeDetail(id: String) = api.getNoticeDetail(params("id" to id))

    /**
     * Page size is fixed at 20 here and in the next two list calls; callers choose only the page.
     */
    fun getNewsList(page: Int) = api.getNewsList(params("page" to page, "pageSize" to 20))

    fun getNoticeInfoList(page: Int) = api.getNoticeInfoList(params("page" to page, "pageSize" to 20))

    fun getUserMessage(messageType: Int, page: Int) =
            api.getUserMessage(params("messageType" to messageType, "page" to page, "pageSize" to 20))

    fun getHelpCenter() = api.getHelpCenter(params())

    /**
     * Renamed appVersionValue on the JVM for the same clash as userInfo, and each read starts a
     * new call.
     */
    @get:JvmName("appVersionValue")
    val appVersion get() = getAppVersion()

    fun getAppVersion() = api.appVersion(params())

    /**
     * These getters likewise make a new call on every read.
     */
    val aboutUs get() = api.aboutUs(params())

    val contactPhone get() = api.contactPhone(params())

    val servicePhone get() = api.servicePhone(params())

    val publicInfo get() = api.publicInfo(params())

    fun getRate() = api.getRate(params())

    fun getHeaderSymbol4NewHome() = api.getHeaderSymbol4NewHome(params())

    fun getTradeList4NewHome(type: String) = api.getTradeList4NewHome(params("type" to type))

    fun getHomepageIndex() = api.getHomepageIndex(params())

    /**
     * coinName is sent under coinSymbol.
     */
    fun getCoinIntro(coinName: String) = api.getCoinIntro(params("coinSymbol" to coinName))

    /* ---------- spot ---------- */

    fun accountBalance() = api.accountBalance(params())

    /**
     * type is an Int and goes out as its decimal string. volume and price pass through as the
     * caller formatted them.
     */
    fun createOrder(side: String, type: Int, volume: String, price: String, symbol: String) =
            api.createOrder(params("side" to side, "type" to type, "volume" to volume, "price" to price,
                    "symbol" to symbol))

    fun cancelOrder(orderId: String, symbol: String) =
            api.cancelOrder(params("orderId" to orderId, "symbol" to symbol))

    fun getNewEntrust(symbol: String) = api.getNewEntrust(params("symbol" to symbol))

    /**
     * Every filter is a String and is sent as given, empty ones included.
     */
    fun getHistoryEntrust4(symbol: String, pageSize: String, page: String, isShowCanceled: String,
                           side: String, type: String, startTime: String, endTime: String) =
            api.getHistoryEntrust4(params("symbol" to symbol, "pageSize" to pageSize, "page" to page,
                    "isShowCanceled" to isShowCanceled, "side" to side, "type" to type,
                    "startTime" to startTime, "endTime" to endTime))

    /**
     * Uses the snake-case key order_id, as getEntrustOrderDetail does, while cancelOrder uses
     * orderId.
     */
    fun getDealByOrderId(orderId: String, symbol: String) =
            api.getDealByOrderId(params("order_id" to orderId, "symbol" to symbol))

    fun getEntrustOrderDetail(orderId: Int, maxId: Int, count: Int, symbol: String) =
            api.getEntrustOrderDetail(params("order_id" to orderId, "maxId" to maxId, "count" to count,
                    "symbol" to symbol))

    /* ---------- funds ---------- */

    fun getChargeAddress(coinSymbol: String) = api.getChargeAddress(params("symbol" to coinSymbol))

    fun getRechargeAddress(coinSymbol: String) = api.getRechargeAddress(params("symbol" to coinSymbol))

    /**
     * Paged by min_id and limit rather than page and pageSize, and both Ints are turned into
     * strings.
     */
    fun getRechargeRecord(minId: Int, limit: Int, coinSymbol: String, status: String) =
            api.getRechargeRecord(params("min_id" to minId, "limit" to limit, "symbol" to coinSymbol,
                    "status" to status))

    /**
     * withDrawName is sent as label. The optional codes default to empty strings and are always
     * sent.
     */
    fun addWithdrawAddress(symbol: String, address: String, withDrawName: String = "", smsCode: String = "",
                           googleCode: String = "") =
            api.addWithdrawAddress(params("symbol" to symbol, "address" to address, "label" to withDrawName,
                    "smsAuthCode" to smsCode, "googleCode" to googleCode))

    fun deleteWithdrawAddress(id: Int) = api.deleteWithdrawAddress(params("id" to id))

    /**
     * Sends both addressId and the raw address and label, together with the fee, fund password and
     * both codes.
     */
    fun doWithdraw(symbol: String, addressId: String, address: String, label: String, amount: String, fee: String,
                   capitalPwd: String, smsCode: String, googleCode: String) =
            api.doWithdraw(params("symbol" to symbol, "addressId" to addressId, "address" to address, "label" to label,
                    "amount" to amount, "fee" to fee, "capitalPword" to capitalPwd, "smsAuthCode" to smsCode,
                    "googleCode" to googleCode))

    fun getWithdrawRecord(minId: Int, limit: Int, coinSymbol: String, status: String) =
            api.getWithdrawRecord(params("min_id" to minId, "limit" to limit, "symbol" to coinSymbol,
                    "status" to status))

    /**
     * symbol goes under coinSymbol here, not under symbol as in the other funds calls.
     */
    fun otherTransList4V2(symbol: String, transactionScene: String, startTime: String, endTime: String) =
            api.otherTransList4V2(params("coinSymbol" to symbol, "transactionScene" to transactionScene,
                    "startTime" to startTime, "endTime" to endTime))

    fun getOtherTransferScene() = api.getOtherTransferScene(params())

    fun getDetail4Deposit(symbol: String) = api.getDetail4Deposit(params("symbol" to symbol))

    fun getAccount4Deposit() = api.getAccount4Deposit(params())

    fun getDepositTransfer(amount: String, coinSymbol: String) =
            api.getDepositTransfer(params("amount" to amount, "coinSymbol" to coinSymbol))

    /* ---------- OTC ---------- */

    fun otcPublicInfo() = api.otcPublicInfo(params())

    fun accountBalance4OTC() = api.accountBalance4OTC(params())

    fun accountGetCoin4OTC(coin: String) = api.accountGetCoin4OTC(params("coinSymbol" to coin))

    fun transher4OTC(fromAccount: String, toAccount: String, amount: String, coinSymbol: String) =
            api.transher4OTC(params("fromAccount" to fromAccount, "toAccount" to toAccount, "amount" to amount,
                    "coinSymbol" to coinSymbol))

    /**
     * symbol goes under the key coin. pageSize and page are Ints turned into strings, and all
     * other filters are strings sent as given.
     */
    fun mainSearch(side: String, symbol: String, isBlockTrade: String, payCoin: String, payment: String,
                   sort: String, numberCode: String, pageSize: Int, page: Int, price: String) =
            api.mainSearch(params("side" to side, "coin" to symbol, "isBlockTrade" to isBlockTrade,
                    "payCoin" to payCoin, "payment" to payment, "sort" to sort, "numberCode" to numberCode,
                    "pageSize" to pageSize, "page" to page, "price" to price))

    fun getADDetail4OTC(advertId: String) = api.getADDetail4OTC(params("advertId" to advertId))

    /**
     * type defaults to an empty string and is always sent.
     */
    fun buyOrderEnd4OTC(advertId: String, volume: String, price: String, totalPrice: String, type: String = "") =
            api.buyOrderEnd4OTC(params("advertId" to advertId, "volume" to volume, "price" to price,
                    "totalPrice" to totalPrice, "type" to type))

    /**
     * payment, capitalPword and type default to empty strings and are always sent.
     */
    fun sellOrderEnd4OTC(advertId: String, volume: String, price: String, totalPrice: String, payment: String = "",
                         capitalPword: String = "", type: String = "") =
            api.sellOrderEnd4OTC(params("advertId" to advertId, "volume" to volume, "price" to price,
                    "totalPrice" to totalPrice, "payment" to payment, "capitalPword" to capitalPword,
                    "type" to type))

    /**
     * The OTC order id travels under the key sequence here and in the confirm, cancel and
     * complaint calls below.
     */
    fun getOrderDetail4OTC(orderId: String) = api.getOrderDetail4OTC(params("sequence" to orderId))

    fun getOrderList4OTC(status: String, page: Int, pageSize: Int) =
            api.getOrderList4OTC(params("status" to status, "page" to page, "pageSize" to pageSize))

    /**
     * paymentId defaults to null and is then left out of the map; a given Int goes out as its
     * decimal string.
     */
    fun confirmPay2Buyer4OTC(orderId: String, paymentId: Int? = null) = api.confirmPay2Buyer4OTC(params("sequence" to orderId, "paymentId" to paymentId))

    fun confirmOrder2Seller4OTC(orderId: String, capitalPword: String) =
            api.confirmOrder2Seller4OTC(params("sequence" to orderId, "capitalPword" to capitalPword))

    fun cancelOrder4OTC(orderId: String) = api.cancelOrder4OTC(params("sequence" to orderId))

    fun createProblem4OTC(rqDescribe: String, rqType: String, rqUnreleased: String, rqUnpaid: String, imageData: String) =
            api.createProblem4OTC(params("rqDescribe" to rqDescribe, "rqType" to rqType,
                    "rqUnreleased" to rqUnreleased, "rqUnpaid" to rqUnpaid, "imageData" to imageData))

    fun cancelComplain4OTC(orderId: String) = api.cancelComplain4OTC(params("sequence" to orderId))

    fun complain2changeOrderState4OTC(sequence: String, complainId: String) =
            api.complain2changeOrderState4OTC(params("sequence" to sequence, "complainId" to complainId))

    fun userContacts4OTC(otherUid: String) = api.userContacts4OTC(params("otherUid" to otherUid))

    fun userContactsReomve4OTC(otherUid: String) = api.userContactsReomve4OTC(params("otherUid" to otherUid))

    fun getUserIdInfo4OTC(userId: Int) = api.getUserIdInfo4OTC(params("uid" to userId))

    fun getUserPayment4OTC(type: String) = api.getUserPayment4OTC(params("type" to type))

    fun getPersonAds4OTC(uid: String) = api.getPersonAds4OTC(params("uid" to uid))

    /**
     * All seven fields are strings sent even when empty, so a payment with no bank details still
     * posts empty bankName and bankOfDeposit.
     */
    fun addPayment4OTC(payment: String, userName: String, account: String, bankName: String, bankOfDeposit: String,
                       qrcodeImg: String, capitalPword: String) =
            api.addPayment4OTC(params("payment" to payment, "userName" to userName, "account" to account,
                    "bankName" to bankName, "bankOfDeposit" to bankOfDeposit, "qrcodeImg" to qrcodeImg, "capitalPword" to capitalPword))

    fun removePayment4OTC(id: Int) = api.removePayment4OTC(params("id" to id))

    fun getBlackList4OTC() = api.getBlackList4OTC(params())

    /* ---------- contracts ---------- */

    fun getContractList() = api.getContractList(params())

    fun getAccountBalance4Contract() = api.getAccountBalance4Contract(params())

    fun holdContractList4Contract() = api.holdContractList4Contract(params())

    fun getUserPosition4Contract() = api.getUserPosition4Contract(params())

    fun capitalTransfer4Contract(fromType: String, toType: String, amount: String, bond: String) =
            api.capitalTransfer4Contract(params("fromType" to fromType, "toType" to toType, "amount" to amount,
                    "bond" to bond))

    fun transferMargin4Contract(contractId: String, amount: String) =
            api.transferMargin4Contract(params("contractId" to contractId, "amount" to amount))

    fun getOrderList4Contract(contractId: String) = api.getOrderList4Contract(params("contractId" to contractId))

    fun getHistoryOrderList4Contract(contractId: String) = api.getHistoryOrderList4Contract(params("contractId" to contractId))

    fun cancelOrder4Contract(orderId: String, contractId: String) =
            api.cancelOrder4Contract(params("orderId" to orderId, "contractId" to contractId))

    fun getCashFlow4Contract(pageSize: Int, page: Int) =
            api.getCashFlow4Contract(params("pageSize" to pageSize, "page" to page))

    fun getLeverLevels4Contract(contractId: String) = api.getLeverLevels4Contract(params("contractId" to contractId))

    fun changeLevel4Contract(contractId: String, newLevel: String) =
            api.changeLevel4Contract(params("contractId" to contractId, "newLevel" to newLevel))

    fun initTakeOrder4Contract(contractId: String, type: Int, price: String, volume: String) =
            api.initTakeOrder4Contract(params("contractId" to contractId, "type" to type, "price" to price, "volume" to volume))

    /**
     * open is a String flag sent as given, alongside side and the Int type.
     */
    fun takeOrder4Contract(contractId: String, side: String, type: Int, price: String, volume: String, open: String) =
            api.takeOrder4Contract(params("contractId" to contractId, "side" to side, "type" to type, "price" to price,
                    "volume" to volume, "open" to open))

    /**
     * Holds the cached client and the header name. Because the constructor is private, getInstance
     * is the only place a client is made.
     */
    companion object {
        // The header name that the interceptor puts the token under.
        const val TOKEN_HEADER = "exchange-token"

        // The last client handed out; it is read and replaced only inside the synchronized
        // getInstance.
        private var client: HttpClient? = null

        /** One client per server address: a new one is made when ApiConstants.BASE_URL changes. */
        @get:JvmName("instance")
        @JvmStatic
        val instance: HttpClient
            get() = getInstance()

        // Synchronized on the companion, so two threads cannot both build a client for one
        // address. The instance property's getter is renamed instance on the JVM because this
        // method takes the name getInstance.
        @JvmStatic
        @Synchronized
        fun getInstance(): HttpClient {
            // Read once so that the check and the token copy below see the same client.
            val c = client
            // Reused only while its captured base address still equals ApiConstants.BASE_URL.
            if (c != null && c.baseUrl == ApiConstants.BASE_URL) return c
            // The new client takes over the old one's own token field, so a token set through
            // setToken survives an address change. For example, a client built for address A and
            // holding "abc" is replaced, on a switch to B, by a B client holding "abc". On the
            // first call c is null and the token starts as null.
            return HttpClient().also { it.token = c?.token; client = it }
        }
    }
}
