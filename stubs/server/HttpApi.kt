/*
 * Exchange server stand-in (the real exchange server cannot be had): its HTTP API. Every call of
 * the app's HttpClient posts a JSON object to its own path; the answer is
 * {"code": 0 | error code, "msg": ..., "data": ...} in the shapes the app's beans read, worked out
 * from ExchangeState. The login token comes in the "exchange-token" header.
 */
package com.selvolio.chainup.stub.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.selvolio.chainup.stub.server.ExchangeState.Companion.BUY
import com.selvolio.chainup.stub.server.ExchangeState.Companion.CONTRACT
import com.selvolio.chainup.stub.server.ExchangeState.Companion.DEPOSIT
import com.selvolio.chainup.stub.server.ExchangeState.Companion.EXCHANGE
import com.selvolio.chainup.stub.server.ExchangeState.Companion.LIMIT
import com.selvolio.chainup.stub.server.ExchangeState.Companion.LOGIN_DONE
import com.selvolio.chainup.stub.server.ExchangeState.Companion.LOGIN_PENDING
import com.selvolio.chainup.stub.server.ExchangeState.Companion.OTC
import com.selvolio.chainup.stub.server.ExchangeState.Companion.RESET
import com.selvolio.chainup.stub.server.ExchangeState.Companion.SELL
import com.selvolio.chainup.stub.server.ExchangeState.Refused
import com.sun.net.httpserver.HttpExchange
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date

class HttpApi(private val state: ExchangeState, private val baseUrl: () -> String) {

    /** One request: its parameters and the session of its token header. */
    inner class Call(val params: JsonObject, val token: String?) {
        fun s(name: String): String = params.get(name)?.takeIf { !it.isJsonNull }?.asString ?: ""
        fun num(name: String): BigDecimal = s(name).toBigDecimalOrNull() ?: throw Refused(10030, "$name is not a number")
        fun int(name: String, default: Int = 0): Int = s(name).toIntOrNull() ?: default
        val session: ExchangeState.Session? get() = token?.let { state.sessions[it] }
        val user: ExchangeState.User
            get() = session?.takeIf { it.active }?.user ?: throw Refused(NOT_LOGGED_IN, "Please log in")
    }

    private val routes = HashMap<String, (Call) -> Any?>()
    private val gson = Gson()

    private fun route(path: String, handler: (Call) -> Any?) {
        routes[path] = handler
    }

    fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val params = if (body.isBlank()) JsonObject() else JsonParser().parse(body).asJsonObject
        val result = synchronized(state) {
            try {
                val handler = routes[path] ?: throw Refused(404, "No such call: $path")
                linkedMapOf("code" to 0, "msg" to "suc", "data" to handler(Call(params, exchange.requestHeaders.getFirst(TOKEN_HEADER))))
            } catch (e: Refused) {
                linkedMapOf("code" to e.code, "msg" to e.message, "data" to null)
            }
        }
        val bytes = gson.toJson(result).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        // one call a connection, so that no answer can reach a later call of a test that left
        exchange.responseHeaders.add("Connection", "close")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun money(v: BigDecimal, scale: Int = 8) = v.setScale(scale, RoundingMode.DOWN).stripTrailingZeros().toPlainString()

    private fun time(ms: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(ms))

    /** The start of a "yyyy-MM-dd" day, or null for another form. */
    private fun day(text: String): Long? = try { SimpleDateFormat("yyyy-MM-dd").parse(text).time } catch (e: Exception) { null }

    init {
        accounts()
        common()
        spot()
        funds()
        otc()
        contracts()
    }

    /* ---------------- accounts ---------------- */

    private fun userInfo(u: ExchangeState.User) = linkedMapOf(
            "id" to u.id, "userAccount" to u.account, "countryCode" to u.countryCode, "mobileNumber" to u.mobile,
            "email" to u.email, "nickName" to u.nickName, "otcNickName" to u.otcNickName, "realName" to u.realName,
            "authLevel" to u.authLevel, "notPassReason" to if (u.authLevel == 2) "The certificate number is not valid" else "",
            "googleStatus" to if (u.googleSecret.isEmpty()) 0 else 1, "isOpenMobileCheck" to u.openMobileCheck,
            "isCapitalPwordSet" to if (u.fundPassword.isEmpty()) 0 else 1, "gesturePwd" to u.gesturePwd,
            "inviteCode" to u.inviteCode, "inviteUrl" to baseUrl() + "register?inviteCode=" + u.inviteCode, "lastLoginIp" to "127.0.0.1",
            "lastLoginTime" to if (u.lastLoginTime == 0L) "" else u.lastLoginTime.toString())

    private fun login(c: Call, account: String): Any {
        val u = state.userByAccount(account)
        if (u == null || u.password != c.s("loginPword")) throw Refused(10007, "Wrong account or password")
        val session = state.newSession(u, LOGIN_PENDING)
        // type: the second step the account has, as confirm_login's checkType (1 Google, 2 SMS, 3 e-mail)
        val type = if (u.googleSecret.isNotEmpty()) 1 else if (u.mobile.isNotEmpty()) 2 else 3
        return linkedMapOf("token" to session.token, "type" to type, "expire" to ExchangeState.DAY,
                "googleAuth" to if (u.googleSecret.isEmpty()) "0" else "1", "isOpenMobileCheck" to u.openMobileCheck)
    }

    /** Where a code goes: the number or address given, else the account behind a token. */
    private fun codeTarget(c: Call, given: String, ofUser: (ExchangeState.User) -> String): String {
        if (given.isNotEmpty()) return given
        val session = state.sessions[c.s("token")] ?: c.session ?: throw Refused(NOT_LOGGED_IN, "Please log in")
        return ofUser(session.user)
    }

    /** A password reset token whose account proved itself with a code. */
    private fun verifiedReset(c: Call): ExchangeState.Session {
        val s = state.sessions[c.s("token")]?.takeIf { it.kind == RESET } ?: throw Refused(10012, "The reset has expired")
        if (!s.verified) throw Refused(10013, "The account is not verified yet")
        return s
    }

    private fun resetPassword(s: ExchangeState.Session, password: String) {
        if (password.length < 6) throw Refused(10006, "Password too short")
        s.user.password = password
        state.sessions.values.removeAll { it.user === s.user }
    }

    private fun checkResetCode(u: ExchangeState.User, code: String) {
        if (u.mobile.isNotEmpty() && state.lastCode(u.mobile) != null) state.checkCode(u.mobile, code)
        else state.checkCode(u.email, code)
    }

    private fun accounts() {
        route("user/login") { login(it, it.s("mobileNumber").ifEmpty { it.s("email") }) }
        route("user/login_by_email") { login(it, it.s("email")) }
        route("user/confirm_login") {
            val s = it.session?.takeIf { s -> s.kind == LOGIN_PENDING } ?: throw Refused(NOT_LOGGED_IN, "Please log in")
            when (it.s("checkType")) {
                "1" -> { if (s.user.googleSecret.isEmpty()) throw Refused(10005, "Google code is not bound"); state.checkGoogle(s.user, it.s("authCode")) }
                "3" -> state.checkCode(s.user.email, it.s("authCode"))
                else -> state.checkCode(s.user.mobile, it.s("authCode"))
            }
            s.active = true
            s.user.lastLoginTime = System.currentTimeMillis()
            null
        }
        route("user/info") { userInfo(it.user) }
        route("user/logout") { state.sessions.remove(it.token); null }
        route("user/token_check") {
            state.sessions[it.s("token")]?.takeIf { s -> s.active } ?: throw Refused(NOT_LOGGED_IN, "Please log in")
            null
        }
        route("user/check_login_pwd") {
            if (it.user.password != it.s("loginPword")) throw Refused(10007, "Wrong password")
            "1"
        }
        val sms: (Call) -> Any? = { state.issueCode(codeTarget(it, it.s("mobile")) { u -> u.mobile }); null }
        route("common/send_sms", sms)
        route("common/send_mobile_verify_code", sms)
        route("common/send_email") { state.issueCode(codeTarget(it, it.s("email")) { u -> u.email }); null }
        route("user/reg_mobile") {
            state.checkCode(it.s("mobileNumber"), it.s("smsAuthCode"))
            state.register(it.s("countryCode"), it.s("mobileNumber"), "", it.s("loginPword"), it.s("invitedCode"))
            null
        }
        route("user/reg_step1") {
            val account = it.s("mobileNumber").ifEmpty { it.s("email") }
            if (account.isEmpty()) throw Refused(10003, "Enter a phone number or e-mail")
            if (state.userByAccount(account) != null) throw Refused(10001, "Account already registered")
            state.registrations[account] = System.currentTimeMillis() to false
            regCountry[account] = it.s("countryCode")
            state.issueCode(account)
            null
        }
        route("user/reg_step2") {
            val account = it.s("registerCode")
            if (!state.registrations.containsKey(account)) throw Refused(REG_TIMEOUT, "The registration has expired")
            state.checkCode(account, it.s("numberCode"))
            state.registrations[account] = System.currentTimeMillis() to true
            linkedMapOf("invitationCodeRequired" to 0, "url" to baseUrl() + "terms")
        }
        route("user/reg_step3") {
            val account = it.s("registerCode")
            val reg = state.registrations[account]
            if (reg == null || !reg.second || System.currentTimeMillis() - reg.first > ExchangeState.REGISTRATION_LIFE) {
                throw Refused(REG_TIMEOUT, "The registration has expired")
            }
            if (it.s("loginPword") != it.s("newPassword")) throw Refused(10008, "The passwords differ")
            val email = account.contains("@")
            state.register(regCountry[account] ?: "", if (email) "" else account, if (email) account else "", it.s("loginPword"), it.s("invitedCode"))
            state.registrations.remove(account)
            null
        }
        route("user/find_pwd_step1") {
            val u = state.userByAccount(it.s("registerCode")) ?: throw Refused(10009, "No such account")
            linkedMapOf("token" to state.newSession(u, RESET).token)
        }
        route("user/find_pwd_step2") {
            val s = state.sessions[it.s("token")]?.takeIf { s -> s.kind == RESET } ?: throw Refused(10012, "The reset has expired")
            checkResetCode(s.user, it.s("numberCode"))
            // a certified or Google-bound account proves itself once more in step 3
            s.verified = s.user.authLevel != 1 && s.user.googleSecret.isEmpty()
            linkedMapOf("isCertificateNumber" to if (s.user.authLevel == 1) "1" else "0",
                    "isGoogleAuth" to if (s.user.googleSecret.isEmpty()) "0" else "1")
        }
        route("user/find_pwd_step3") {
            val s = state.sessions[it.s("token")]?.takeIf { s -> s.kind == RESET } ?: throw Refused(10012, "The reset has expired")
            if (s.user.authLevel == 1 && s.user.certificateNumber != it.s("certifcateNumber")) throw Refused(10014, "Wrong certificate number")
            state.checkGoogle(s.user, it.s("googleCode"))
            s.verified = true
            null
        }
        route("user/find_pwd_step4") { resetPassword(verifiedReset(it), it.s("loginPword")); null }
        route("user/reset_pwd_step1") {
            val u = state.userByAccount(it.s("mobileNumber").ifEmpty { it.s("email") }) ?: throw Refused(10009, "No such account")
            val s = state.newSession(u, RESET)
            linkedMapOf("isCertificateNumber" to if (u.authLevel == 1) "1" else "0",
                    "isGoogleAuth" to if (u.googleSecret.isEmpty()) "0" else "1", "token" to s.token)
        }
        val step2: (Call) -> Any? = {
            val s = state.sessions[it.s("token")]?.takeIf { s -> s.kind == RESET } ?: throw Refused(10012, "The reset has expired")
            if (it.s("email").isNotEmpty()) state.checkCode(s.user.email, it.s("emailCode")) else state.checkCode(s.user.mobile, it.s("numberCode"))
            if (s.user.authLevel == 1 && s.user.certificateNumber != it.s("certifcateNumber")) throw Refused(10014, "Wrong certificate number")
            state.checkGoogle(s.user, it.s("googleCode"))
            s.verified = true
            null
        }
        route("user/reset_pwd_step2", step2)
        route("user/reset_pwd_step2_email", step2)
        route("user/reset_pwd_step3") { resetPassword(verifiedReset(it), it.s("loginPword")); null }
        route("user/change_login_pwd") {
            val u = it.user
            if (u.password != it.s("loginPword")) throw Refused(10007, "Wrong password")
            state.checkSecurity(u, it.s("smsAuthCode"), it.s("googleCode"))
            if (it.s("newLoginPword").length < 6) throw Refused(10006, "Password too short")
            u.password = it.s("newLoginPword")
            state.message(u, 3, "Login password changed")
            null
        }
        route("user/bind_mobile") {
            val u = it.user
            if (state.userByAccount(it.s("mobileNumber")) != null) throw Refused(10001, "The number is in use")
            state.checkCode(it.s("mobileNumber"), it.s("smsAuthCode"))
            state.checkGoogle(u, it.s("googleCode"))
            u.countryCode = it.s("countryCode")
            u.mobile = it.s("mobileNumber")
            u.openMobileCheck = 1
            state.message(u, 3, "Phone number bound")
            null
        }
        route("user/bind_email") {
            val u = it.user
            if (state.userByAccount(it.s("email")) != null) throw Refused(10001, "The address is in use")
            state.checkCode(it.s("email"), it.s("emailCode"))
            if (u.openMobileCheck == 1) state.checkCode(u.mobile, it.s("smsAuthCode"))
            state.checkGoogle(u, it.s("googleCode"))
            u.email = it.s("email")
            state.message(u, 3, "E-mail bound")
            null
        }
        route("user/change_mobile") {
            val u = it.user
            if (state.userByAccount(it.s("mobileNumber")) != null) throw Refused(10001, "The number is in use")
            state.checkCode(u.mobile, it.s("smsAuthCode"))
            state.checkCode(it.s("mobileNumber"), it.s("authenticationCode"))
            state.checkGoogle(u, it.s("googleCode"))
            u.countryCode = it.s("countryCode")
            u.mobile = it.s("mobileNumber")
            state.message(u, 3, "Phone number changed")
            null
        }
        route("user/change_email") {
            val u = it.user
            if (state.userByAccount(it.s("email")) != null) throw Refused(10001, "The address is in use")
            state.checkCode(u.email, it.s("emailOldValidCode"))
            state.checkCode(it.s("email"), it.s("emailNewValidCode"))
            if (u.openMobileCheck == 1) state.checkCode(u.mobile, it.s("smsValidCode"))
            state.checkGoogle(u, it.s("googleCode"))
            u.email = it.s("email")
            state.message(u, 3, "E-mail changed")
            null
        }
        route("user/unbind_google") {
            val u = it.user
            if (u.googleSecret.isEmpty()) throw Refused(10015, "Google code is not bound")
            if (u.mobile.isNotEmpty()) state.checkCode(u.mobile, it.s("smsValidCode"))
            state.checkGoogle(u, it.s("googleCode"))
            u.googleSecret = ""
            null
        }
        route("user/unbind_mobile") {
            val u = it.user
            if (u.googleSecret.isEmpty()) throw Refused(10016, "Bind a Google code before turning off the phone check")
            state.checkCode(u.mobile, it.s("smsValidCode"))
            state.checkGoogle(u, it.s("googleCode"))
            u.openMobileCheck = 0
            null
        }
        route("user/auth_verify") {
            val u = it.user
            if (it.s("userName").isEmpty() || listOf("firstPhoto", "secondPhoto", "thirdPhoto").any { p -> !images.containsKey(it.s(p)) }) {
                throw Refused(10017, "Name and the three photos are required")
            }
            u.realName = it.s("userName")
            u.certificateNumber = it.s("certificateNumber")
            // reviewed at once: a certificate number of 6 to 18 letters and digits passes
            u.authLevel = if (u.certificateNumber.matches(Regex("[0-9A-Za-z]{6,18}"))) 1 else 2
            state.message(u, 4, if (u.authLevel == 1) "Real-name certification passed" else "Real-name certification refused")
            null
        }
        route("user/edit_nickname") {
            if (it.s("nickname").isBlank()) throw Refused(10018, "Enter a nickname")
            it.user.otcNickName = it.s("nickname")
            it.user.nickName = it.s("nickname")
            null
        }
        route("user/fund_pwd") {
            val u = it.user
            state.checkSecurity(u, it.s("smsAuthCode"), it.s("googleCode"))
            if (it.s("capitalPword").length < 6) throw Refused(10006, "Password too short")
            u.fundPassword = it.s("capitalPword")
            null
        }
    }

    private val regCountry = HashMap<String, String>()
    /** Uploaded images by file name. */
    private val images = HashMap<String, String>()

    /* ---------------- common and public info ---------------- */

    private fun common() {
        route("common/upload_img") {
            if (it.s("imageData").isEmpty()) throw Refused(10019, "No image")
            val name = "img_${images.size + 1}.jpg"
            images[name] = it.s("imageData")
            linkedMapOf("base_image_url" to baseUrl() + "images/", "filename" to name)
        }
        route("common/feedback") {
            if (it.s("rqDescribe").isBlank()) throw Refused(10018, "Describe the problem")
            state.feedback += it.s("rqDescribe")
            "ok"
        }
        route("common/invite_code_state") { linkedMapOf("isInviteCodeNeed" to 0) }
        route("common/terms") { listOf(linkedMapOf("title" to "Terms of use", "content" to "", "url" to baseUrl() + "terms?lang=en")) }
        route("common/country_list") {
            linkedMapOf("countryList" to listOf(Triple("中国", "China", "+86" to "156"), Triple("日本", "Japan", "+81" to "392"),
                    Triple("美国", "United States", "+1" to "840"),
                    Triple("澳大利亚", "Australia", "+61" to "036"), Triple("德国", "Germany", "+49" to "276"),
                    Triple("韩国", "Korea", "+82" to "410"), Triple("新加坡", "Singapore", "+65" to "702")).map { (cn, en, code) ->
                linkedMapOf("cnName" to cn, "enName" to en, "dialingCode" to code.first, "numberCode" to code.second,
                        "stickItem" to en.substring(0, 1))
            })
        }
        route("common/kv") { linkedMapOf("h5_url" to baseUrl().trimEnd('/')) }
        route("notice/list") {
            val page = it.int("page", 1).coerceAtLeast(1)
            val size = it.int("pageSize", 20)
            linkedMapOf("count" to state.notices.size, "newsList" to state.notices.drop((page - 1) * size).take(size).map { n ->
                linkedMapOf("id" to n.first, "title" to n.second, "topic" to n.second, "mtime" to n.third.toString(),
                        "httpUrl" to baseUrl() + "notice/${n.first}")
            })
        }
        route("notice/notice_info_list") {
            val page = it.int("page", 1).coerceAtLeast(1)
            val size = it.int("pageSize", 20)
            linkedMapOf("count" to state.notices.size, "noticeInfoList" to state.notices.drop((page - 1) * size).take(size).map { n ->
                linkedMapOf("id" to n.first, "title" to n.second, "timeLong" to n.third, "httpUrl" to baseUrl() + "notice/${n.first}")
            })
        }
        route("message/user_message") {
            val type = it.int("messageType")
            val page = it.int("page", 1).coerceAtLeast(1)
            val size = it.int("pageSize", 20)
            val mine = state.messages.filter { m -> m.user === it.user && (type == 0 || m.type == type) }.sortedByDescending { m -> m.id }
            linkedMapOf("count" to mine.size,
                    "typeList" to listOf(0 to "All", 1 to "System", 3 to "Security", 4 to "Verification").map { (tid, title) ->
                        linkedMapOf("tid" to tid, "title" to title)
                    },
                    "userMessageList" to mine.drop((page - 1) * size).take(size).map { m ->
                        linkedMapOf("id" to m.id, "messageType" to m.type, "messageContent" to m.content, "status" to m.status, "ctime" to m.ts)
                    })
        }
        route("common/help_center") {
            state.helpArticles.map { (id, title, file) -> linkedMapOf("id" to id, "title" to title, "fileName" to file) }
        }
        route("notice/detail") {
            val n = state.notices.firstOrNull { n -> n.first.toString() == it.s("id") } ?: throw Refused(10031, "No such notice")
            linkedMapOf("id" to n.first, "title" to n.second, "html" to "<h1>${n.second}</h1>")
        }
        route("common/app_version") {
            linkedMapOf("id" to 1, "build" to state.appBuild, "content" to "Build ${state.appBuild}", "downloadUrl" to baseUrl() + "app",
                    "force" to state.appForce)
        }
        route("common/index") {
            linkedMapOf<String, Any>("cmsAppDataList" to state.services.mapIndexed { i, (title, url, sort) ->
                linkedMapOf("id" to i + 1, "title" to title, "nativeUrl" to url, "httpUrl" to "", "imageUrl" to "", "sort" to sort)
            }) + state.homeRankings
        }
        route("common/about_us") { listOf(linkedMapOf("title" to "Exchange", "content" to baseUrl())) }
        route("common/contact_phone") { linkedMapOf("contact_number" to "400-000-0000") }
        route("common/service_phone") { linkedMapOf("contact_number" to "400-000-0000") }
        route("common/public_info") {
            linkedMapOf(
                    "coinList" to state.coins.values.associate { c ->
                        c.name to linkedMapOf("name" to c.name, "showPrecision" to c.showPrecision, "sort" to c.sort,
                                "otcOpen" to 1, "depositOpen" to "1", "icon" to "", "tagType" to 0, "tokenBase" to "")
                    },
                    "market" to state.markets.values.groupBy { m -> m.quote }.mapValues { (_, l) ->
                        l.associate { m ->
                            "${m.base}/${m.quote}" to linkedMapOf("symbol" to m.symbol, "name" to "${m.base}/${m.quote}",
                                    "price" to m.pricePrecision, "volume" to m.volumePrecision, "depth" to m.depth.joinToString(","),
                                    "sort" to m.sort, "newcoinFlag" to 0, "limitVolumeMin" to 0.0001, "limitPriceMin" to 0.0001,
                                    "marketBuyMin" to 1.0, "marketSellMin" to 0.0001, "depth_level" to 1)
                        }
                    },
                    "marketSort" to state.markets.values.map { m -> m.quote }.distinct(),
                    "klineScale" to listOf("1min", "5min", "15min", "30min", "60min", "1day", "1week", "1month"),
                    "lan" to linkedMapOf("defLan" to "en_US", "lanList" to listOf(linkedMapOf("id" to "en_US", "name" to "English"),
                            linkedMapOf("id" to "zh_CN", "name" to "简体中文"))),
                    "switch" to linkedMapOf("isMorePosition" to "0"),
                    "update_safe_withdraw" to linkedMapOf("hour" to "24", "is_open" to "0"),
                    "appLogo" to linkedMapOf("loginLogo" to "", "userCenterLogo" to ""),
                    "appNewLogo" to linkedMapOf("logo_black" to "", "logo_white" to ""),
                    "otcOpen" to state.otcOpen, "depositOpen" to "1", "contractOpen" to state.contractOpen, "redPacketOpen" to 0,
                    "symbol_profile" to "1", "bankNameEqualAuth" to "0", "verificationType" to "0",
                    "app_help_center" to baseUrl() + "help", "otc_default_coin" to "USDT", "app_upload_img_type" to "1",
                    "coinsymbol_introduce_names" to state.coins.keys.toList())
        }
        route("common/rate") {
            // the price of each coin in each language's currency, by its USDT value
            val currencies = linkedMapOf("zh_CN" to BigDecimal("6.9"), "en_US" to BigDecimal.ONE)
            val currency = mapOf("zh_CN" to listOf("¥", "CNY"), "en_US" to listOf("$", "USD"))
            linkedMapOf("rate" to currencies.mapValues { (lan, perUsdt) ->
                state.coins.keys.associate { c -> c to money(state.usdtValue(c) * perUsdt, 4) } +
                        mapOf("lang_logo" to currency.getValue(lan)[0], "lang_coin" to currency.getValue(lan)[1], "coin_precision" to "2")
            })
        }
        route("common/header_symbol") { state.markets.keys.map { s -> homeTicker(s) } }
        route("common/trade_list") {
            // type 2 or rise: pairs by rise, 3 or fall: pairs by fall; 1 or deal: coins (symbol = coin name) by what of
            // each changed hands in 24 hours, as base or quote, valued in BTC
            val all = state.markets.keys.map { s -> homeTicker(s) }
            val since = System.currentTimeMillis() - ExchangeState.DAY
            val day = state.deals.filter { d -> d.ts >= since }
            fun turnover(coin: String) = day.fold(BigDecimal.ZERO) { a, d ->
                val m = state.markets.getValue(d.symbol)
                a + if (m.base == coin) d.volume else if (m.quote == coin) d.price * d.volume else BigDecimal.ZERO
            }
            when (it.s("type")) {
                "2", "rise" -> all.sortedByDescending { t -> t["rose"] as Float }
                "3", "fall" -> all.sortedBy { t -> t["rose"] as Float }
                else -> state.coins.keys.map { c -> c to btcValue(c, turnover(c)) }.sortedByDescending { (_, v) -> v }
                        .map { (c, v) -> linkedMapOf("symbol" to c, "name" to c, "volume" to money(v, 4), "vol" to money(v, 4)) }
            }
        }
        route("common/coin_intro") {
            val c = state.coins[it.s("coinSymbol").toUpperCase()] ?: throw Refused(10032, "No such coin")
            linkedMapOf("coinSymbol" to c.name, "symbolName" to c.name, "introduction" to "${c.name} on this exchange",
                    "officialUrl" to "", "blockchainUrl" to "", "publishAmount" to "0", "currencyAmount" to "0", "publishTimeStr" to "")
        }
    }

    private fun homeTicker(symbol: String): Map<String, Any> {
        val t = state.ticker(symbol)
        val m = state.markets.getValue(symbol)
        return linkedMapOf("symbol" to symbol, "name" to "${m.base}/${m.quote}", "close" to t["close"]!!, "open" to t["open"]!!,
                "high" to t["high"]!!, "low" to t["low"]!!, "amount" to t["amount"]!!, "vol" to t["vol"]!!,
                "rose" to (t["rose"] as Double).toFloat(), "volume" to t["vol"]!!, "checkout" to true)
    }

    /* ---------------- spot ---------------- */

    private fun orderMap(o: ExchangeState.Order): Map<String, Any?> {
        val m = state.markets.getValue(o.symbol)
        return linkedMapOf("id" to o.id, "side" to o.side, "type" to o.type, "baseCoin" to m.base, "countCoin" to m.quote,
                "price" to money(o.price), "volume" to money(o.volume), "dealVolume" to money(o.dealVolume),
                "remainVolume" to money(if (o.type == ExchangeState.MARKET) BigDecimal.ZERO.max(if (o.open) o.remain else BigDecimal.ZERO) else o.remain),
                "avgPrice" to if (o.dealVolume.signum() == 0) "0" else money(o.dealMoney.divide(o.dealVolume, m.pricePrecision, RoundingMode.HALF_UP)),
                "totalPrice" to money(o.dealMoney), "status" to o.status, "statusText" to STATUS_TEXT[o.status],
                "createdAt" to time(o.ctime), "timeLong" to o.ctime)
    }

    private fun entrust(symbol: String, list: List<ExchangeState.Order>, u: ExchangeState.User): Map<String, Any?> {
        val m = state.markets[symbol] ?: throw Refused(10020, "Unknown symbol")
        return linkedMapOf("symbol" to symbol, "count" to list.size, "orderList" to list.map { orderMap(it) },
                "baseCoinBalance" to money(state.balance(u, EXCHANGE, m.base).normal),
                "countCoinBalance" to money(state.balance(u, EXCHANGE, m.quote).normal),
                "price" to money(state.lastPrice(symbol)), "pricePrecision" to m.pricePrecision,
                "volumePrecision" to m.volumePrecision, "minPrice" to "0.0001", "minVolume" to "0.0001")
    }

    private fun spot() {
        route("order/create") {
            val type = it.int("type", LIMIT)
            state.placeOrder(it.user, it.s("symbol"), it.s("side"), type,
                    if (type == LIMIT) it.num("price") else BigDecimal.ZERO, it.num("volume"))
            null
        }
        route("order/cancel") { state.cancelOrder(it.user, it.int("orderId")); null }
        route("order/list_new") {
            val u = it.user
            entrust(it.s("symbol"), state.orders.filter { o -> o.user === u && o.symbol == it.s("symbol") && o.open }.reversed(), u)
        }
        route("order/history") {
            val u = it.user
            val from = it.s("startTime").toLongOrNull() ?: 0L
            val to = it.s("endTime").toLongOrNull() ?: Long.MAX_VALUE
            // the screen sends the symbol as typed ("BTCUSDT", or just the quote coin) and the type as "limit" or "market"
            val sym = it.s("symbol").toLowerCase()
            val type = when (it.s("type")) { "limit" -> LIMIT.toString(); "market" -> ExchangeState.MARKET.toString(); else -> it.s("type") }
            val list = state.orders.filter { o ->
                o.user === u && (sym.isEmpty() || o.symbol == sym || (state.markets[sym] == null && o.symbol.endsWith(sym))) && !o.open &&
                        (it.s("isShowCanceled") != "0" || o.status != ExchangeState.STATUS_CANCELED) &&
                        (it.s("side").isEmpty() || o.side == it.s("side")) &&
                        (type.isEmpty() || o.type.toString() == type) && o.ctime in from..to
            }.reversed()
            val size = it.int("pageSize", 20)
            val page = it.int("page", 1).coerceAtLeast(1)
            entrust(state.markets[sym]?.symbol ?: list.firstOrNull()?.symbol ?: "btcusdt", list.drop((page - 1) * size).take(size), u)
        }
        route("order/deals") {
            val u = it.user
            val o = state.orders.firstOrNull { o -> o.id == it.int("order_id") && o.user === u } ?: throw Refused(10024, "No such order")
            val trades = state.deals.filter { d -> d.buy === o || d.sell === o }.map { d ->
                linkedMapOf("id" to d.id, "side" to o.side, "price" to money(d.price), "volume" to money(d.volume),
                        "deal_price" to money(d.price * d.volume), "fee" to "0", "feeCoin" to state.markets.getValue(o.symbol).quote,
                        "ctime" to time(d.ts), "time_long" to d.ts)
            }
            linkedMapOf("count" to trades.size, "trade_list" to trades)
        }
        route("order/detail") {
            val u = it.user
            val o = state.orders.firstOrNull { o -> o.id == it.int("order_id") && o.user === u } ?: throw Refused(10024, "No such order")
            val m = state.markets.getValue(o.symbol)
            fun vol(v: BigDecimal, coin: String) = linkedMapOf("amount" to money(v), "icon" to "", "title" to coin)
            val trades = state.deals.filter { d -> (d.buy === o || d.sell === o) && (it.int("maxId") == 0 || d.id < it.int("maxId")) }
                    .reversed().take(it.int("count", 20))
            linkedMapOf("count" to trades.size, "min_id" to (trades.lastOrNull()?.id ?: 0), "max_id" to (trades.firstOrNull()?.id ?: 0),
                    "trade_list" to trades.map { d ->
                        linkedMapOf("id" to d.id, "created_at" to d.ts, "price" to vol(d.price, m.quote), "deal_price" to vol(d.price * d.volume, m.quote),
                                "volume" to vol(d.volume, m.base), "deal_fee" to vol(BigDecimal.ZERO, m.quote), "status" to 1, "fee_coin" to m.quote)
                    },
                    "order_info" to linkedMapOf("id" to o.id, "side" to o.side, "side_msg" to o.side, "status" to o.status,
                            "created_at" to o.ctime, "volume" to vol(o.volume, m.base), "price" to vol(o.price, m.quote),
                            "deal_volume" to vol(o.dealVolume, m.base), "total_price" to vol(o.dealMoney, m.quote),
                            "age_price" to vol(if (o.dealVolume.signum() == 0) BigDecimal.ZERO else o.dealMoney.divide(o.dealVolume, m.pricePrecision, RoundingMode.HALF_UP), m.quote)))
        }
    }

    /* ---------------- funds ---------------- */

    private fun funds() {
        route("finance/account_balance") {
            val u = it.user
            var total = BigDecimal.ZERO
            val map = linkedMapOf<String, Any>()
            for (c in state.coins.values) {
                val b = state.balance(u, EXCHANGE, c.name)
                val btc = btcValue(c.name, b.total)
                total += btc
                map[c.name] = linkedMapOf("coinName" to c.name, "total_balance" to money(b.total), "normal_balance" to money(b.normal),
                        "lock_balance" to money(b.lock), "btcValuatin" to money(btc), "allBtcValuatin" to money(btc),
                        "depositOpen" to 1, "withdrawOpen" to 1, "withdraw_min" to 0.001, "withdraw_max" to 1000000.0,
                        "defaultFee" to (WITHDRAW_FEES[c.name]?.first ?: 0.0), "feeMin" to (WITHDRAW_FEES[c.name]?.first ?: 0.0),
                        "feeMax" to (WITHDRAW_FEES[c.name]?.second ?: 0.0), "sort" to c.sort, "present_coin_balance" to "0",
                        "checked" to "", "lock_grant_divided_balance" to "0",
                        "withdrawAddressMap" to state.addresses.filter { a -> a.user === u && a.coin == c.name }.map { a ->
                            linkedMapOf("id" to a.id, "uid" to u.id, "symbol" to a.coin, "address" to a.address, "label" to a.label, "status" to 1)
                        })
            }
            linkedMapOf("allCoinMap" to map, "totalBalanceSymbol" to "BTC", "totalBalance" to money(total))
        }
        val address: (Call) -> Any? = {
            val u = it.user
            val coin = it.s("symbol").toUpperCase()
            if (!state.coins.containsKey(coin)) throw Refused(10032, "No such coin")
            val addr = state.depositAddresses.getOrPut("${u.id}/$coin") { "${coin.toLowerCase()}_${u.id}_" + Integer.toHexString(u.id * 7919 + coin.hashCode()) }
            linkedMapOf("addressStr" to addr, "coin_address" to addr, "symbol" to coin, "addressQRCode" to qrCode(addr))
        }
        route("finance/charge_address", address)
        route("finance/recharge_address", address)
        route("record/recharge_list") {
            val u = it.user
            val list = state.flows.filter { f -> f.user === u && f.scene == "deposit" && (it.s("symbol").isEmpty() || f.coin == it.s("symbol").toUpperCase()) }
            linkedMapOf("withdraw" to linkedMapOf("count" to list.size, "list" to list.map { f ->
                linkedMapOf("id" to f.id, "symbol" to f.coin, "amount" to f.amount.toDouble(), "addressTo" to f.address,
                        "created_at" to time(f.ts), "status" to f.status)
            }), "status_list" to listOf(linkedMapOf("status" to 0, "title" to "Pending"), linkedMapOf("status" to 1, "title" to "Done")))
        }
        route("addr/add_withdraw_addr") {
            val u = it.user
            val coin = it.s("symbol").toUpperCase()
            if (!state.coins.containsKey(coin)) throw Refused(10032, "No such coin")
            if (it.s("address").length < 8) throw Refused(10033, "The address is not valid")
            if (it.s("smsAuthCode").isNotEmpty() || it.s("googleCode").isNotEmpty()) state.checkSecurity(u, it.s("smsAuthCode"), it.s("googleCode"))
            state.addresses += ExchangeState.Address((state.addresses.maxOfOrNull { a -> a.id } ?: 0) + 1, u, coin, it.s("address"), it.s("label"))
            null
        }
        route("addr/delete_withdraw_addr") {
            val a = state.addresses.firstOrNull { a -> a.user === it.user && a.id == it.int("id") } ?: throw Refused(10034, "No such address")
            state.addresses -= a
            null
        }
        route("finance/do_withdraw") {
            val u = it.user
            val coin = it.s("symbol").toUpperCase()
            if (!state.coins.containsKey(coin)) throw Refused(10032, "No such coin")
            if (u.fundPassword.isEmpty() || u.fundPassword != it.s("capitalPword")) throw Refused(10052, "Wrong fund password")
            state.checkSecurity(u, it.s("smsAuthCode"), it.s("googleCode"))
            val fee = WITHDRAW_FEES[coin] ?: Pair(BigDecimal.ZERO, BigDecimal.ZERO)
            if (it.num("fee") < fee.first || it.num("fee") > fee.second) throw Refused(10035, "The fee is out of range")
            val to = state.addresses.firstOrNull { a -> a.user === u && a.id.toString() == it.s("addressId") }?.address ?: it.s("address")
            if (to.length < 8) throw Refused(10033, "The address is not valid")
            state.withdraw(u, coin, it.num("amount"), it.num("fee"), to)
            null
        }
        route("record/withdraw_list") {
            val u = it.user
            val list = state.flows.filter { f -> f.user === u && f.scene == "withdraw" && (it.s("symbol").isEmpty() || f.coin == it.s("symbol").toUpperCase()) }
            linkedMapOf("withdraw" to linkedMapOf("count" to list.size, "list" to list.map { f ->
                linkedMapOf("id" to f.id, "symbol" to f.coin, "amount" to f.amount.negate().toDouble(), "addressTo" to f.address,
                        "created_at" to time(f.ts), "status" to f.status)
            }), "status_list" to listOf(linkedMapOf("status" to 0, "title" to "Pending"), linkedMapOf("status" to 1, "title" to "Done")))
        }
        route("record/other_trans") {
            val u = it.user
            val from = it.s("startTime").toLongOrNull() ?: day(it.s("startTime")) ?: 0L
            val to = it.s("endTime").toLongOrNull() ?: day(it.s("endTime"))?.let { d -> d + 86400000L - 1 } ?: Long.MAX_VALUE
            val list = state.flows.filter { f ->
                f.user === u && (it.s("coinSymbol").isEmpty() || f.coin == it.s("coinSymbol").toUpperCase()) &&
                        (it.s("transactionScene").isEmpty() || f.scene == it.s("transactionScene")) && f.ts in from..to
            }.reversed()
            linkedMapOf("count" to list.size, "financeList" to list.map { f ->
                linkedMapOf("id" to f.id, "coinSymbol" to f.coin, "amount" to money(f.amount), "createTime" to time(f.ts),
                        "createdAt" to time(f.ts), "status" to f.status, "statusText" to f.text, "transactionType" to f.scene,
                        "transactionType_text" to (SCENES[f.scene] ?: f.scene))
            })
        }
        route("record/other_trans_scene") {
            linkedMapOf("cenceList" to state.flows.filter { f -> f.user === it.user }.map { f -> f.scene }.distinct()
                    .map { s -> linkedMapOf("key" to s, "key_text" to (SCENES[s] ?: s)) })
        }
        route("finance/deposit_detail") {
            val u = it.user
            linkedMapOf("depositList" to state.flows.filter { f -> f.user === u && f.scene == "deposit_transfer" && (it.s("symbol").isEmpty() || f.coin == it.s("symbol").toUpperCase()) }
                    .map { f -> linkedMapOf("symbol" to f.coin, "amount" to f.amount.toDouble(), "unlocked_amount" to f.amount.toDouble(),
                            "startDate" to f.ts, "expireDate" to f.ts, "status" to 1, "statusText" to "Done") })
        }
        route("finance/deposit_account") {
            val u = it.user
            var total = BigDecimal.ZERO
            val list = state.coins.values.map { c ->
                val b = state.balance(u, DEPOSIT, c.name)
                total += btcValue(c.name, b.total)
                linkedMapOf("coinSymbol" to c.name, "totalBalance" to b.total.toDouble(),
                        "exchangeNormal" to state.balance(u, EXCHANGE, c.name).normal.toDouble(), "btcValuation" to money(btcValue(c.name, b.total)))
            }
            linkedMapOf("totalBalance" to money(total), "totalBalanceSymbol" to "BTC", "allCoinMap" to list)
        }
        route("finance/deposit_transfer") {
            val u = it.user
            val coin = it.s("coinSymbol").toUpperCase()
            state.transfer(u, EXCHANGE, DEPOSIT, coin, it.num("amount"))
            linkedMapOf("depositBalance" to state.balance(u, DEPOSIT, coin).normal.toDouble(),
                    "exchangeBalance" to state.balance(u, EXCHANGE, coin).normal.toDouble())
        }
    }

    private fun btcValue(coin: String, amount: BigDecimal): BigDecimal = state.valueIn(coin, amount, "BTC", RoundingMode.DOWN)

    /* ---------------- OTC ---------------- */

    private fun payments(keys: List<String>) = keys.mapIndexed { i, k ->
        linkedMapOf("id" to i + 1, "key" to k, "payment" to k, "title" to (PAYMENTS[k] ?: k), "icon" to "", "isOpen" to 1,
                "userName" to "", "account" to "", "bankName" to "", "qrcodeImg" to "")
    }

    /** A user's payment method as they stored it. */
    private fun stored(p: ExchangeState.Payment) = linkedMapOf("id" to p.id, "payment" to p.payment, "title" to (PAYMENTS[p.payment] ?: p.payment),
            "icon" to "", "isOpen" to 1, "userName" to p.userName, "account" to p.account, "bankName" to p.bankName,
            "bankOfDeposit" to p.bankOfDeposit, "ifscCode" to "", "qrcodeImg" to p.qrcodeImg)

    private fun otcOrderMap(o: ExchangeState.OtcOrder, u: ExchangeState.User): Map<String, Any?> {
        fun party(p: ExchangeState.User) = linkedMapOf("uid" to p.id, "otcNickName" to p.otcNickName, "countryCode" to p.countryCode,
                "mobileNumber" to p.mobile, "email" to p.email)
        return linkedMapOf("sequence" to o.sequence, "status" to o.status, "coin" to o.ad.coin, "paycoin" to o.ad.payCoin,
                "price" to money(o.price), "volume" to money(o.volume), "totalPrice" to money(o.total), "ctime" to o.ctime,
                "payTime" to o.payTime.toString(), "limitTime" to OTC_LIMIT, "isTwoMin" to if (System.currentTimeMillis() - o.ctime > 120000) 1 else 0,
                "complainCommand" to o.complaint, "isComplainUser" to if (o.complainant === u) 1 else 0,
                "buyer" to party(o.buyer), "seller" to party(o.seller), "payment" to o.payments.map(::stored))
    }

    private fun order(c: Call): ExchangeState.OtcOrder {
        val u = c.user
        return state.otcOrders.firstOrNull { it.sequence == c.s("sequence") && (it.buyer === u || it.seller === u) }
                ?: throw Refused(10050, "No such order")
    }

    private fun otc() {
        route("otc/public_info") {
            linkedMapOf("payments" to PAYMENTS.map { (k, t) -> linkedMapOf("key" to k, "title" to t, "icon" to "", "open" to false, "used" to true) },
                    "paycoins" to listOf(linkedMapOf("key" to "CNY", "title" to "CNY", "open" to false, "used" to true)),
                    "countryNumberInfo" to listOf(linkedMapOf("numberCode" to "156", "title" to "China", "open" to false)),
                    "otcDefaultPaycoin" to "CNY")
        }
        route("otc/account_balance") {
            val u = it.user
            var total = BigDecimal.ZERO
            val list = state.coins.values.map { c ->
                val b = state.balance(u, OTC, c.name)
                val ex = state.balance(u, EXCHANGE, c.name)
                total += btcValue(c.name, b.total)
                linkedMapOf("coinSymbol" to c.name, "normal" to money(b.normal), "lock" to money(b.lock), "exNormal" to money(ex.normal),
                        "exLock" to money(ex.lock), "total_balance" to money(b.total), "btcValuation" to money(btcValue(c.name, b.total)),
                        "allBtcValuatin" to money(btcValue(c.name, b.total + ex.total)), "exchangeNormal" to ex.normal.toDouble(), "checked" to false)
            }
            linkedMapOf("allCoinMap" to list, "totalBalanceSymbol" to "BTC", "totalBalance" to money(total))
        }
        route("otc/account_get_coin") {
            val u = it.user
            val coin = it.s("coinSymbol").toUpperCase()
            val contract = state.balance(u, CONTRACT, coin)
            linkedMapOf("coinSymbol" to coin, "exNormal" to money(state.balance(u, EXCHANGE, coin).normal),
                    "otcNormal" to money(state.balance(u, OTC, coin).normal), "depositBalance" to money(state.balance(u, DEPOSIT, coin).normal),
                    "exchangeBalance" to money(state.balance(u, EXCHANGE, coin).normal), "walletBalance" to money(contract.total),
                    "canUseBalance" to money(contract.normal))
        }
        route("otc/transfer") {
            state.transfer(it.user, account(it.s("fromAccount")), account(it.s("toAccount")), it.s("coinSymbol").toUpperCase(), it.num("amount"))
            null
        }
        route("otc/search") {
            // side is what the user wants: BUY shows the SELL ads
            val wanted = if (it.s("side") == BUY) SELL else BUY
            val list = state.ads.filter { a ->
                a.side == wanted && a.coin == it.s("coin").toUpperCase() && a.volume.signum() > 0 &&
                        (it.s("payCoin").isEmpty() || a.payCoin == it.s("payCoin")) && (it.s("payment").isEmpty() || it.s("payment") in a.payments) &&
                        // price: an amount of pay coin to trade, within the ad's limits
                        (it.s("price").isEmpty() || it.num("price") in a.min..a.max)
            }.sortedBy { a -> if (wanted == SELL) a.price else a.price.negate() }
            val size = it.int("pageSize", 20)
            val page = it.int("page", 1).coerceAtLeast(1)
            linkedMapOf("count" to list.size, "advertList" to list.drop((page - 1) * size).take(size).map { a ->
                val done = state.otcOrders.count { o -> (o.buyer === a.user || o.seller === a.user) && o.status == ExchangeState.OTC_DONE }
                linkedMapOf("advertId" to a.id, "userId" to a.user.id, "otcNickName" to a.user.otcNickName, "imageUrl" to "", "loginStatus" to 1,
                        "completeOrders" to done, "creditGrade" to 0.0, "side" to a.side, "sideText" to a.side, "coin" to a.coin,
                        "payCoin" to a.payCoin, "paySymbol" to "¥", "price" to money(a.price), "volumeBalance" to money(a.volume),
                        "minTrade" to money(a.min), "maxTrade" to money(a.max), "payments" to payments(a.payments))
            })
        }
        route("otc/ad_detail") {
            val a = state.ads.firstOrNull { a -> a.id == it.int("advertId") } ?: throw Refused(10051, "No such ad")
            linkedMapOf("advertId" to a.id, "side" to a.side, "coin" to a.coin, "payCoin" to a.payCoin, "price" to money(a.price),
                    "volume" to money(a.volume), "minTrade" to money(a.min), "maxTrade" to money(a.max), "limitTime" to OTC_LIMIT / 60000,
                    "payments" to payments(a.payments))
        }
        val create: (Call) -> Any? = {
            val u = it.user
            val a = state.ads.firstOrNull { a -> a.id == it.int("advertId") } ?: throw Refused(10051, "No such ad")
            if (a.side == BUY) {
                // the user sells to a buy ad: the fund password guards the coin
                if (u.fundPassword.isEmpty() || u.fundPassword != it.s("capitalPword")) throw Refused(10052, "Wrong fund password")
            }
            linkedMapOf("sequence" to state.createOtcOrder(u, a, it.num("volume"), it.s("payment")).sequence)
        }
        route("otc/buy", create)
        route("otc/sell", create)
        route("otc/order_detail") { otcOrderMap(order(it), it.user) }
        route("otc/order_list") {
            // status: a comma list of order states, empty for all
            val wanted = it.s("status").split(",").filter { s -> s.isNotBlank() }.mapNotNull { s -> s.trim().toIntOrNull() }
            val list = state.otcOrders.filter { o -> (o.buyer === it.user || o.seller === it.user) && (wanted.isEmpty() || o.status in wanted) }.reversed()
            val size = it.int("pageSize", 20)
            val page = it.int("page", 1).coerceAtLeast(1)
            linkedMapOf("count" to list.size, "orderList" to list.drop((page - 1) * size).take(size).map { o -> otcOrderMap(o, it.user) })
        }
        route("otc/pay") { state.otcPaid(it.user, order(it), it.int("paymentId")); null }
        route("otc/confirm") {
            val u = it.user
            if (u.fundPassword.isEmpty() || u.fundPassword != it.s("capitalPword")) throw Refused(10052, "Wrong fund password")
            state.otcRelease(u, order(it))
            null
        }
        route("otc/cancel") { state.otcCancel(it.user, order(it)); null }
        route("otc/complain") { linkedMapOf("complainId" to state.otcProblem(it.user, it.s("rqDescribe")).id) }
        route("otc/complain_state") { state.otcComplain(it.user, order(it), it.s("complainId")); null }
        route("otc/cancel_complain") {
            val o = order(it)
            if (o.status != ExchangeState.OTC_COMPLAINED || o.complainant !== it.user) throw Refused(10054, "No such complaint")
            o.status = ExchangeState.OTC_PAID
            o.complainant = null
            null
        }
        route("otc/contacts_add") { it.user.contacts += it.int("otherUid"); null }
        route("otc/contacts_remove") { it.user.contacts -= it.int("otherUid"); null }
        route("otc/person_info") {
            val p = state.users.firstOrNull { u -> u.id == it.int("uid") } ?: throw Refused(10055, "No such user")
            val mine = state.otcOrders.filter { o -> o.buyer === p || o.seller === p }
            linkedMapOf("uid" to p.id, "nickName" to p.nickName, "otcNickName" to p.otcNickName, "authLevel" to p.authLevel,
                    "mobileAuthStatus" to if (p.mobile.isEmpty()) 0 else 1,
                    // identity 1: the caller follows this user, 2: not
                    "identity" to if (it.session?.takeIf { s -> s.active }?.user?.contacts?.contains(p.id) == true) 1 else 2, "completeOrders" to mine.count { o -> o.status == ExchangeState.OTC_DONE },
                    "complainNum" to mine.count { o -> o.complainId.isNotEmpty() }, "sucComplainNum" to 0, "trustScore" to 0,
                    "otcOrderAvePaidTime" to "0", "registerTime" to p.registerTime)
        }
        route("otc/user_payment") { it.user.payments.map(::stored) }
        route("otc/payment_add") {
            if (!PAYMENTS.containsKey(it.s("payment"))) throw Refused(10059, "No such payment method")
            state.addPayment(it.user, it.s("capitalPword"), it.s("payment"), it.s("userName"), it.s("account"), it.s("bankName"),
                    it.s("bankOfDeposit"), it.s("qrcodeImg"))
            null
        }
        route("otc/payment_remove") {
            if (!it.user.payments.removeAll { p -> p.id == it.int("id") }) throw Refused(10059, "No such payment method")
            null
        }
        route("otc/black_list") {
            it.user.blackList.mapNotNull { id -> state.users.firstOrNull { u -> u.id == id } }
                    .map { u -> linkedMapOf("uid" to u.id, "nickName" to u.nickName, "otcNickName" to u.otcNickName) }
        }
        route("otc/person_ads") {
            val p = state.users.firstOrNull { u -> u.id == it.int("uid") } ?: throw Refused(10055, "No such user")
            linkedMapOf("adList" to state.ads.filter { a -> a.user === p && a.volume.signum() > 0 }.map { a ->
                linkedMapOf("advertId" to a.id, "coin" to a.coin, "side" to a.side, "price" to money(a.price), "volume" to money(a.volume),
                        "minTrade" to money(a.min), "maxTrade" to money(a.max), "payments" to payments(a.payments))
            })
        }
    }

    /** The address as a QR code PNG in a data URI. */
    private fun qrCode(text: String): String {
        val m = com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 120, 120)
        val img = java.awt.image.BufferedImage(m.width, m.height, java.awt.image.BufferedImage.TYPE_INT_RGB)
        for (x in 0 until m.width) for (y in 0 until m.height) img.setRGB(x, y, if (m.get(x, y)) 0 else 0xFFFFFF)
        val out = java.io.ByteArrayOutputStream()
        javax.imageio.ImageIO.write(img, "png", out)
        return "data:image/png;base64," + java.util.Base64.getEncoder().encodeToString(out.toByteArray())
    }

    private fun account(name: String) = when (name.toLowerCase()) {
        "otc", "2" -> OTC
        "deposit", "bibao", "3" -> DEPOSIT
        "contract", "4" -> CONTRACT
        else -> EXCHANGE
    }

    /* ---------------- contracts ---------------- */

    private fun contractOrderList(list: List<ExchangeState.ContractOrder>) =
            linkedMapOf("count" to list.size, "orderList" to list.map { o ->
                linkedMapOf("orderId" to o.id.toString(), "contractId" to o.contract.id.toString(), "baseSymbol" to o.contract.base,
                        "quoteSymbol" to o.contract.quote, "side" to o.side, "type" to 1, "status" to o.status, "price" to money(o.price),
                        "volume" to o.volume.toString(), "dealVolume" to o.dealVolume.toString(),
                        "undealVolume" to o.remain.toString(), "avgPrice" to money(o.dealPrice ?: BigDecimal.ZERO),
                        "orderPriceValue" to money(state.inMarginCoin(o.contract, o.price * o.contract.multiplier * BigDecimal(o.volume))), "pricePrecision" to 2,
                        "valuePrecision" to 4, "ctime" to time(o.ctime))
            })

    private fun contracts() {
        route("contract/public_info") {
            state.contracts.map { c ->
                val m = state.markets.getValue(c.underlying)
                linkedMapOf("id" to c.id, "symbol" to c.symbol, "contractName" to c.symbol, "baseSymbol" to c.base,
                        "quoteSymbol" to c.quote, "contractType" to c.type, "multiplier" to money(c.multiplier),
                        "maxLeverageLevel" to c.maxLever, "pricePrecision" to m.pricePrecision, "volumePrecision" to 0,
                        "closePrice" to money(state.lastPrice(c.underlying)), "rose" to state.contractTicker(c)["rose"])
            }
        }
        route("contract/account_balance") {
            val u = it.user
            state.contracts.map { c -> c.marginCoin }.distinct().map { coin ->
                val b = state.balance(u, CONTRACT, coin)
                val mine = state.positions.filter { p -> p.user === u && p.contract.marginCoin == coin }
                // what the user's resting orders lock
                val orderMargin = state.contractOrders.filter { o -> o.user === u && o.open && o.contract.marginCoin == coin }
                        .fold(BigDecimal.ZERO) { a, o -> a + o.margin }
                val margin = mine.fold(BigDecimal.ZERO) { a, p -> a + p.margin }
                val unrealised = mine.fold(BigDecimal.ZERO) { a, p -> a + state.unrealised(p) }
                linkedMapOf("quoteSymbol" to coin, "walletBalance" to money(state.balance(u, EXCHANGE, coin).normal), "canUseBalance" to money(b.normal),
                        "margin" to b.total.toDouble(), "positionMargin" to money(margin), "orderMargin" to money(orderMargin),
                        "unrealisedAmount" to money(unrealised), "accountRight" to money(b.total + unrealised),
                        // a percentage figure: the app appends "%"
                        "useMarginRate" to if (b.total.signum() == 0) 0.0 else (margin * BigDecimal(100)).divide(b.total, 2, RoundingMode.HALF_UP).toDouble(),
                        "contractAccountType" to "4", "walletAccountType" to "1", "openPositionFee" to 0.0)
            }
        }
        route("contract/positions") {
            val u = it.user
            state.positions.filter { p -> p.user === u && p.volume > 0 }.map { p ->
                linkedMapOf("contractId" to p.contract.id, "contractName" to p.contract.symbol, "symbol" to p.contract.symbol,
                        "quoteSymbol" to p.contract.quote, "side" to p.side, "volume" to p.volume, "avgPrice" to p.avgPrice.toDouble(),
                        "multiplier" to 1, "contractType" to p.contract.type, "contractSeries" to p.contract.symbol,
                        "realisedAmount" to (state.realised[u to p.contract.id] ?: BigDecimal.ZERO).toDouble(), "unrealisedAmount" to state.unrealised(p).toDouble())
            }
        }
        route("contract/user_position") {
            val u = it.user
            val canUse = state.contracts.map { c -> c.marginCoin }.distinct().associateWith { coin -> state.balance(u, CONTRACT, coin).normal }
            linkedMapOf("positions" to state.positions.filter { p -> p.user === u && p.volume > 0 }.map { p ->
                val last = state.lastPrice(p.contract.underlying)
                val unrealised = state.unrealised(p)
                // the price at which the loss eats the margin (the margin in the quote coin at the margin coin's last price)
                val liquidation = p.avgPrice - (if (p.side == BUY) BigDecimal.ONE else BigDecimal.ONE.negate()) *
                        (p.margin * state.usdtValue(p.contract.marginCoin)).divide(p.contract.multiplier * BigDecimal(p.volume), 8, RoundingMode.HALF_UP)
                linkedMapOf("contractId" to p.contract.id, "baseSymbol" to p.contract.base, "quoteSymbol" to p.contract.quote,
                        "side" to p.side, "volume" to p.volume, "holdAmount" to money(p.margin), "avgPrice" to money(p.avgPrice),
                        "indexPrice" to money(last), "liquidationPrice" to money(liquidation.max(BigDecimal.ZERO)),
                        "priceValue" to money(state.inMarginCoin(p.contract, last * p.contract.multiplier * BigDecimal(p.volume))), "leverageLevel" to p.lever,
                        "usedMargin" to money(p.margin), "canUseMargin" to canUse.getValue(p.contract.marginCoin).toDouble(),
                        "realisedAmountHistory" to money(state.realised[u to p.contract.id] ?: BigDecimal.ZERO), "unrealisedAmountIndex" to money(unrealised),
                        "unrealisedRateIndex" to money(unrealised.multiply(BigDecimal(100)).divide(p.margin, 2, RoundingMode.HALF_UP), 2),
                        "pricePrecision" to state.markets.getValue(p.contract.underlying).pricePrecision,
                        "valuePrecision" to state.coins.getValue(p.contract.marginCoin).showPrecision)
            })
        }
        route("contract/capital_transfer") {
            state.transfer(it.user, account(it.s("fromType")), account(it.s("toType")), it.s("bond").ifEmpty { "USDT" }.toUpperCase(), it.num("amount"))
            null
        }
        route("contract/transfer_margin") {
            val u = it.user
            val p = state.positions.firstOrNull { p -> p.user === u && p.contract.id == it.int("contractId") } ?: throw Refused(10060, "No position")
            val amount = it.num("amount")
            val b = state.balance(u, CONTRACT, p.contract.marginCoin)
            // a positive amount adds margin, a negative one takes it back
            if (amount > b.normal || p.margin + amount < BigDecimal.ZERO) throw Refused(10011, "Insufficient balance")
            b.normal -= amount
            b.lock += amount
            p.margin += amount
            state.flows += ExchangeState.Flow(state.flows.size + 1, u, p.contract.marginCoin, amount.negate(), "margin", System.currentTimeMillis())
            null
        }
        route("contract/order_list") {
            val u = it.user
            val list = state.contractOrders.filter { o -> o.user === u && o.open && (it.s("contractId").isEmpty() || o.contract.id == it.int("contractId")) }
            contractOrderList(list)
        }
        route("contract/history_order_list") {
            val u = it.user
            val list = state.contractOrders.filter { o -> o.user === u && !o.open && (it.s("contractId").isEmpty() || o.contract.id == it.int("contractId")) }.reversed()
            contractOrderList(list)
        }
        route("contract/cancel_order") {
            val u = it.user
            state.cancelContractOrder(u, it.int("orderId"))
            null
        }
        route("contract/cash_flow") {
            val u = it.user
            val list = state.flows.filter { f -> f.user === u && (f.scene == "margin" || f.scene.endsWith(CONTRACT)) }.reversed()
            val size = it.int("pageSize", 20)
            val page = it.int("page", 1).coerceAtLeast(1)
            linkedMapOf("count" to list.size, "transactionsList" to list.drop((page - 1) * size).take(size).map { f ->
                linkedMapOf("address" to f.coin, "amountStr" to money(f.amount), "accountBalance" to money(state.balance(u, CONTRACT, f.coin).total),
                        "sceneStr" to (SCENES[f.scene] ?: f.scene), "ctimeL" to f.ts)
            })
        }
        val leverContract: (Call) -> ExchangeState.Contract = {
            state.contracts.firstOrNull { c -> c.id == it.int("contractId") } ?: throw Refused(10061, "No such contract")
        }
        route("contract/lever_levels") { leverContract(it); LEVER_LEVELS.map { l -> l.toString() } }
        route("contract/change_level") {
            val u = it.user
            val c = leverContract(it)
            if (it.int("newLevel") !in LEVER_LEVELS) throw Refused(10062, "This leverage is not offered")
            state.levers[u to c.id] = it.int("newLevel")
            null
        }
        // what an order would cost: margin = price * multiplier * volume / lever, in the margin coin; a market order (type 2) takes the last price
        route("contract/init_take_order") {
            val u = it.user
            val c = leverContract(it)
            val level = state.levers[u to c.id] ?: 10
            val price = if (it.int("type", 1) == 2 || it.s("price").isEmpty()) state.lastPrice(c.underlying) else it.num("price")
            val value = state.inMarginCoin(c, price * c.multiplier * BigDecimal(it.int("volume")))
            val cost = money(value.divide(BigDecimal(level), 8, RoundingMode.UP))
            linkedMapOf("canUseBalance" to money(state.balance(u, CONTRACT, c.marginCoin).normal), "price" to money(price),
                    "level" to level.toString(), "orderPriceValue" to money(value), "buyOrderCost" to cost, "sellOrderCost" to cost)
        }
        // open ("OPEN") or close ("CLOSE") by limit (type 1) or market (type 2, at the last price)
        route("contract/take_order") {
            val u = it.user
            val c = leverContract(it)
            val side = if (it.s("side").toUpperCase() == ExchangeState.SELL) ExchangeState.SELL else ExchangeState.BUY
            val price = if (it.int("type", 1) == 2) state.lastPrice(c.underlying) else it.num("price")
            val o = if (it.s("open").toUpperCase() == "CLOSE") state.closeContractPosition(u, c, side, price, it.int("volume"))
            else state.placeContractOrder(u, c, side, price, it.int("volume"), state.levers[u to c.id] ?: 10)
            linkedMapOf("orderId" to o.id.toString())
        }
    }

    companion object {
        const val TOKEN_HEADER = "exchange-token"
        const val NOT_LOGGED_IN = 10021
        const val REG_TIMEOUT = 10089
        const val OTC_LIMIT = 15 * 60000
        val LEVER_LEVELS = listOf(1, 2, 3, 5, 10, 20, 50, 100)
        val STATUS_TEXT = mapOf(ExchangeState.STATUS_NEW to "New", ExchangeState.STATUS_FILLED to "Filled",
                ExchangeState.STATUS_PART to "Partly filled", ExchangeState.STATUS_CANCELED to "Cancelled")
        val SCENES = mapOf("deposit" to "Deposit", "withdraw" to "Withdraw", "otc_buy" to "OTC buy", "otc_sell" to "OTC sell",
                "margin" to "Margin", "transfer_out_exchange" to "Out of spot", "transfer_in_exchange" to "Into spot",
                "otc_transfer" to "Spot and OTC", "deposit_transfer" to "Spot and deposit",
                "transfer_out_contract" to "Out of contract", "transfer_in_contract" to "Into contract")
        /** The lowest and highest withdrawal fee of each coin. */
        val WITHDRAW_FEES = mapOf("BTC" to Pair(BigDecimal("0.0005"), BigDecimal("0.001")),
                "ETH" to Pair(BigDecimal("0.005"), BigDecimal("0.01")), "USDT" to Pair(BigDecimal("1"), BigDecimal("5")))
        val PAYMENTS = linkedMapOf("otc.payment.alipay" to "Alipay", "otc.payment.wxpay" to "WeChat Pay",
                "otc.payment.domestic.bank.transfer" to "Bank transfer")
    }
}
