/*
 * Exchange server stand-in (the real exchange server cannot be had): the in-memory state behind
 * its HTTP API and market sockets. Accounts with the verification codes the stand-in issues and
 * checks, sessions, balances per account, spot orders that lock balance and match, deals, OTC ads
 * and orders, addresses, records and contract accounts. Tests read issued codes from here.
 */
package com.selvolio.chainup.stub.server

import java.math.BigDecimal
import java.math.RoundingMode
import java.security.SecureRandom
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class ExchangeState {

    /** A failed request: the result code and message the app gets. */
    class Refused(val code: Int, msg: String) : RuntimeException(msg)

    class Coin(val name: String, val showPrecision: Int, val sort: Int)

    class Market(val symbol: String, val base: String, val quote: String, val pricePrecision: Int,
                 val volumePrecision: Int, val depth: List<String>, val sort: Int)

    class User(val id: Int, var countryCode: String, var mobile: String, var email: String, var password: String) {
        var nickName = ""
        var otcNickName = ""
        var fundPassword = ""
        var googleSecret = ""
        var openMobileCheck = if (mobile.isEmpty()) 0 else 1
        /** 0 under review, 1 certified, 2 refused, 3 not submitted */
        var authLevel = 3
        var realName = ""
        var certificateNumber = ""
        var gesturePwd = ""
        var inviteCode = ""
        var lastLoginTime = 0L
        val registerTime = System.currentTimeMillis()
        val contacts = linkedSetOf<Int>()
        /** The user's own OTC payment methods, and the ids of the users they blocked. */
        val payments = mutableListOf<Payment>()
        val blackList = linkedSetOf<Int>()
        val account get() = if (mobile.isNotEmpty()) mobile else email
    }

    /** A token: a login waiting for its second step, an active login, or a password reset. */
    class Session(val token: String, val user: User, val kind: String) {
        var active = kind == LOGIN_DONE
        var verified = false
        val created = System.currentTimeMillis()
    }

    class Code(val code: String, val issued: Long)

    class Balance(var normal: BigDecimal = BigDecimal.ZERO, var lock: BigDecimal = BigDecimal.ZERO) {
        val total: BigDecimal get() = normal + lock
    }

    class Order(val id: Int, val user: User, val symbol: String, val side: String, val type: Int,
                val price: BigDecimal, val volume: BigDecimal, val ctime: Long) {
        var dealVolume: BigDecimal = BigDecimal.ZERO
        var dealMoney: BigDecimal = BigDecimal.ZERO
        /** What is still locked for this order (quote for a buy, base for a sell). */
        var locked: BigDecimal = BigDecimal.ZERO
        var status = STATUS_NEW
        val remain: BigDecimal get() = volume - dealVolume
        val open get() = status == STATUS_NEW || status == STATUS_PART
    }

    class Deal(val id: Long, val symbol: String, val price: BigDecimal, val volume: BigDecimal,
               val side: String, val buy: Order, val sell: Order, val ts: Long)

    class Flow(val id: Int, val user: User, val coin: String, val amount: BigDecimal, val scene: String,
               val ts: Long, var status: Int = 1, var address: String = "", var text: String = "Done")

    /** A mail message to a user: type 1 system, 3 security, 4 verification; status 0 unread. */
    class Message(val id: Int, val user: User, val type: Int, val content: String, val ts: Long, var status: Int = 0)

    class Address(val id: Int, val user: User, val coin: String, val address: String, val label: String)

    class Ad(val id: Int, val user: User, val side: String, val coin: String, val payCoin: String,
             val price: BigDecimal, var volume: BigDecimal, val min: BigDecimal, val max: BigDecimal,
             val payments: List<String>)

    /** A payment method of a user: its kind (a key of the OTC payments), the payee and the account. */
    class Payment(val id: Int, val payment: String, val userName: String, val account: String,
                  val bankName: String, val bankOfDeposit: String, val qrcodeImg: String)

    /** A complaint as otc/complain makes it, on no order, until otc/complain_state joins it to one. */
    class Complaint(val id: String, val user: User, val describe: String)

    class OtcOrder(val sequence: String, val ad: Ad, val buyer: User, val seller: User, val price: BigDecimal,
                   val volume: BigDecimal, val ctime: Long) {
        var status = OTC_WAIT_PAY
        /** The seller's method the order carries: the one chosen on a sell, or the one the buyer paid with. */
        var payment: Payment? = null
        /** The methods the order offers: the one it carries, else the seller's of the kinds the ad takes. */
        val payments get() = payment?.let { listOf(it) } ?: seller.payments.filter { it.payment in ad.payments }
        var payTime = 0L
        var complainId = ""
        var complainant: User? = null
        var complaint = ""
        val total: BigDecimal get() = (price * volume).setScale(2, RoundingMode.DOWN)
    }

    class Position(val contract: Contract, val user: User, var side: String, var volume: Int,
                   var avgPrice: BigDecimal, var margin: BigDecimal, val lever: Int)

    /** A contract priced in its quote coin and margined in marginCoin: its margins, values and profits are in that coin. */
    class Contract(val id: Int, val symbol: String, val base: String, val quote: String,
                   val underlying: String, val multiplier: BigDecimal, val type: Int = 2, val maxLever: Int = 20,
                   val marginCoin: String = "BTC")

    /** A contract order at the user's lever; a closing one (close) locks no margin and only reduces the position. */
    class ContractOrder(val id: Int, val contract: Contract, val user: User, val side: String,
                        val price: BigDecimal, val volume: Int, val ctime: Long, val lever: Int, val close: Boolean = false) {
        var status = STATUS_NEW
        /** The margin still locked for what is not dealt. */
        var margin: BigDecimal = BigDecimal.ZERO
        var dealVolume = 0
        /** The average price of what it dealt, once it dealt. */
        var dealPrice: BigDecimal? = null
        val remain get() = volume - dealVolume
        val open get() = status == STATUS_NEW || status == STATUS_PART
    }

    /** One trade of a contract's market, for its socket feed. */
    class ContractTrade(val id: Long, val price: BigDecimal, val volume: BigDecimal, val side: String, val ts: Long)

    private val random = SecureRandom()
    private val ids = AtomicLong(1000)
    private fun nextId() = ids.incrementAndGet().toInt()

    val coins = linkedMapOf<String, Coin>()
    val markets = linkedMapOf<String, Market>()
    val users = mutableListOf<User>()
    val sessions = hashMapOf<String, Session>()
    /** The last code issued to a phone number or e-mail address, until it is used. */
    val codes = hashMapOf<String, Code>()
    /** Registrations under way, by account: verified once the code was checked. */
    val registrations = hashMapOf<String, Pair<Long, Boolean>>()
    /** Balances per user, account ("exchange", "otc", "deposit", "contract") and coin. */
    private val balances = hashMapOf<String, Balance>()
    val orders = mutableListOf<Order>()
    val deals = mutableListOf<Deal>()
    val flows = mutableListOf<Flow>()
    val addresses = mutableListOf<Address>()
    val depositAddresses = hashMapOf<String, String>()
    val ads = mutableListOf<Ad>()
    val otcOrders = mutableListOf<OtcOrder>()
    val complaints = mutableListOf<Complaint>()
    val contracts = mutableListOf<Contract>()
    val positions = mutableListOf<Position>()
    val contractOrders = mutableListOf<ContractOrder>()
    /** The deals of the contracts' own orders. */
    private val contractDeals = mutableListOf<Pair<Contract, ContractTrade>>()
    /** The profit each user realised per contract id, booked on each reduction of a position. */
    val realised = hashMapOf<Pair<User, Int>, BigDecimal>()
    /** The leverage each user chose per contract id (10 until changed). */
    val levers = hashMapOf<Pair<User, Int>, Int>()
    val feedback = mutableListOf<String>()
    val notices = mutableListOf<Triple<Int, String, Long>>()
    val messages = mutableListOf<Message>()
    /** The help centre's articles: id, title and file name. */
    val helpArticles = mutableListOf(Triple(1, "How to deposit", "deposit.html"), Triple(2, "How to bind a phone", "bind_phone.html"))
    /** The newest app build offered by common/app_version, and whether it must be installed. */
    @Volatile var appBuild = 1
    @Volatile var appForce = 0
    /** Whether public info opens the OTC and contract parts ("1") or not ("0"). */
    @Volatile var otcOpen = "1"
    @Volatile var contractOpen = "1"
    /** The home page's services (title, nativeUrl, sort) and which rankings it shows. */
    val services = mutableListOf(Triple("Market", "coinmap_market", 2), Triple("Trade", "coinmap_trading?ethbtc", 1),
            Triple("Me", "personal_information", 3), Triple("Security", "safe_set", 4), Triple("OTC orders", "order_record", 5),
            Triple("Certification", "real_name", 6), Triple("Transfer", "account_transfer", 7), Triple("Fund password", "safe_money", 8),
            Triple("Payment methods", "collection_way", 9), Triple("Invite", "personal_invitation", 10), Triple("Coin account", "coin_account", 11),
            Triple("OTC account", "otc_account", 12), Triple("Buy", "otc_buy", 13), Triple("Sell", "otc_sell", 14),
            Triple("ETH details", "coinmap_details?ethusdt", 15))
    val homeRankings = linkedMapOf("risingListIsOpen" to "1", "fallingListIsOpen" to "1", "dealListIsOpen" to "1")

    /** Called with a symbol whenever its orders or deals change, so the sockets push. */
    @Volatile var onMarketChange: (String) -> Unit = {}

    init {
        listOf(Coin("BTC", 6, 1), Coin("ETH", 4, 2), Coin("USDT", 2, 3)).forEach { coins[it.name] = it }
        listOf(Market("btcusdt", "BTC", "USDT", 2, 4, listOf("0.01", "0.1", "1"), 1),
                Market("ethusdt", "ETH", "USDT", 2, 4, listOf("0.01", "0.1", "1"), 2),
                Market("ethbtc", "ETH", "BTC", 6, 4, listOf("0.000001", "0.00001", "0.0001"), 3))
                .forEach { markets[it.symbol] = it }
        contracts += Contract(1, "BTC0929", "BTC", "USDT", "btcusdt", BigDecimal("0.001"))
        contracts += Contract(2, "ETH0929", "ETH", "USDT", "ethusdt", BigDecimal("0.01"))
        notices += Triple(1, "Welcome to the exchange", System.currentTimeMillis())
        seedMarket()
    }

    /* ---------------- accounts ---------------- */

    fun userByAccount(account: String): User? =
            users.firstOrNull { account.isNotEmpty() && (it.mobile == account || it.email == account) }

    fun register(countryCode: String, mobile: String, email: String, password: String, inviteCode: String = ""): User {
        if (userByAccount(mobile.ifEmpty { email }) != null) throw Refused(10001, "Account already registered")
        if (password.length < 6) throw Refused(10006, "Password too short")
        if (inviteCode.isNotEmpty() && users.none { it.inviteCode == inviteCode }) throw Refused(10027, "Unknown invite code")
        val u = User(nextId(), countryCode, mobile, email, password)
        u.inviteCode = "I" + u.id
        users += u
        message(u, 1, "Welcome, ${u.account}")
        return u
    }

    /** Sends a mail message to the user. */
    fun message(user: User, type: Int, content: String) {
        messages += Message(nextId(), user, type, content, System.currentTimeMillis())
    }

    /** Issues a new six-digit code for a phone number or e-mail address ("sends" it). */
    fun issueCode(target: String): String {
        if (target.isEmpty()) throw Refused(10003, "No phone number or e-mail to send the code to")
        val code = (100000 + random.nextInt(900000)).toString()
        codes[target] = Code(code, System.currentTimeMillis())
        return code
    }

    /** The code last issued to a phone number or e-mail address and not yet used; for tests. */
    fun lastCode(target: String): String? = codes[target]?.code

    /** Checks a code issued to the target; a right code is used up. */
    fun checkCode(target: String, code: String) {
        val c = codes[target]
        if (c == null || c.code != code || System.currentTimeMillis() - c.issued > CODE_LIFE) {
            throw Refused(10004, "Wrong verification code")
        }
        codes.remove(target)
    }

    fun newSession(user: User, kind: String): Session {
        val token = ByteArray(16).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        return Session(token, user, kind).also { sessions[token] = it }
    }

    /** The Google code of the user's secret for the current 30-second step (TOTP). */
    fun googleCode(user: User, time: Long = System.currentTimeMillis()): String {
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(user.googleSecret.toByteArray(), "HmacSHA1"))
        val step = time / 30000
        val h = mac.doFinal(ByteArray(8) { ((step shr (56 - 8 * it)) and 0xff).toByte() })
        val o = h[h.size - 1].toInt() and 0xf
        val bin = ((h[o].toInt() and 0x7f) shl 24) or ((h[o + 1].toInt() and 0xff) shl 16) or
                ((h[o + 2].toInt() and 0xff) shl 8) or (h[o + 3].toInt() and 0xff)
        return "%06d".format(bin % 1000000)
    }

    fun bindGoogle(user: User) {
        user.googleSecret = ByteArray(10).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
    }

    fun checkGoogle(user: User, code: String) {
        if (user.googleSecret.isEmpty()) return
        val now = System.currentTimeMillis()
        if (code != googleCode(user, now) && code != googleCode(user, now - 30000)) {
            throw Refused(10005, "Wrong Google code")
        }
    }

    /** The checks that the user set up: an SMS code when the phone check is on, a Google code when bound. */
    fun checkSecurity(user: User, smsCode: String, googleCode: String) {
        if (user.openMobileCheck == 1 && user.mobile.isNotEmpty()) checkCode(user.mobile, smsCode)
        else if (user.mobile.isEmpty() && user.email.isNotEmpty() && smsCode.isNotEmpty()) checkCode(user.email, smsCode)
        checkGoogle(user, googleCode)
    }

    /* ---------------- balances ---------------- */

    fun balance(user: User, account: String, coin: String): Balance =
            balances.getOrPut("${user.id}/$account/$coin") { Balance() }

    fun credit(user: User, account: String, coin: String, amount: BigDecimal, scene: String) {
        balance(user, account, coin).normal += amount
        flows += Flow(nextId(), user, coin, amount, scene, System.currentTimeMillis())
    }

    /** Moves a coin between two of the user's accounts. */
    fun transfer(user: User, from: String, to: String, coin: String, amount: BigDecimal) {
        if (amount.signum() <= 0) throw Refused(10010, "Amount must be positive")
        val b = balance(user, from, coin)
        if (b.normal < amount) throw Refused(10011, "Insufficient balance")
        b.normal -= amount
        balance(user, to, coin).normal += amount
        // Between spot and OTC, or spot and deposit, one record of the scene that the app asks
        // for; the app heads an otc_transfer row's last column "Type", so it gives the direction.
        val scene = when (setOf(from, to)) { setOf(EXCHANGE, OTC) -> "otc_transfer"; setOf(EXCHANGE, DEPOSIT) -> "deposit_transfer"; else -> null }
        if (scene != null) {
            val text = if (scene == "deposit_transfer") "Done" else if (from == OTC) "OTC to spot" else "Spot to OTC"
            flows += Flow(nextId(), user, coin, amount, scene, System.currentTimeMillis(), text = text)
            return
        }
        flows += Flow(nextId(), user, coin, amount.negate(), "transfer_out_$from", System.currentTimeMillis())
        flows += Flow(nextId(), user, coin, amount, "transfer_in_$to", System.currentTimeMillis())
    }

    /** A deposit arriving at the user's deposit address: credited to the exchange account. */
    fun deposit(user: User, coin: String, amount: BigDecimal, address: String = "") {
        if (!coins.containsKey(coin)) throw Refused(10032, "No such coin")
        credit(user, EXCHANGE, coin, amount, "deposit")
        flows.last().address = address
    }

    /** A withdrawal: amount and fee leave the exchange account's free balance and stay locked while it is pending. */
    fun withdraw(user: User, coin: String, amount: BigDecimal, fee: BigDecimal, address: String) {
        if (amount.signum() <= 0) throw Refused(10010, "Amount must be positive")
        val b = balance(user, EXCHANGE, coin)
        if (b.normal < amount + fee) throw Refused(10011, "Insufficient balance")
        b.normal -= amount + fee
        b.lock += amount + fee
        flows += Flow(nextId(), user, coin, amount.negate(), "withdraw", System.currentTimeMillis(), 0, address)
    }

    /* ---------------- spot trading ---------------- */

    /**
     * Places an order: a limit order (type 1) locks price*volume of the quote coin to buy, or the
     * volume of the base coin to sell; a market buy (type 2) locks its volume of quote coin to
     * spend. It then matches against resting orders of the other side at their prices, best first.
     */
    @Synchronized
    fun placeOrder(user: User, symbol: String, side: String, type: Int, price: BigDecimal, volume: BigDecimal): Order {
        val m = markets[symbol] ?: throw Refused(10020, "Unknown symbol")
        if (side != BUY && side != SELL) throw Refused(10026, "Unknown side")
        if (volume.signum() <= 0 || (type == LIMIT && price.signum() <= 0)) throw Refused(10022, "Price and volume must be positive")
        val o = Order(nextId(), user, symbol, side, type, if (type == LIMIT) price else BigDecimal.ZERO, volume,
                System.currentTimeMillis())
        val lockCoin = if (side == BUY) m.quote else m.base
        val need = if (side == BUY && type == LIMIT) price * volume else volume
        val b = balance(user, EXCHANGE, lockCoin)
        if (b.normal < need) throw Refused(10023, "Insufficient balance")
        b.normal -= need
        b.lock += need
        o.locked = need
        orders += o
        match(o, m)
        contractOrders.filter { it.open && it.contract.underlying == symbol }.forEach { cross(it) }
        onMarketChange(symbol)
        return o
    }

    private fun match(taker: Order, m: Market) {
        val book = orders.filter { it.open && it.symbol == taker.symbol && it.side != taker.side && it !== taker && it.type == LIMIT }
                .sortedWith(if (taker.side == BUY) compareBy<Order>({ it.price }, { it.id }) else compareBy<Order>({ it.price.negate() }, { it.id }))
        for (maker in book) {
            if (taker.type == LIMIT && (if (taker.side == BUY) maker.price > taker.price else maker.price < taker.price)) break
            val volume = if (taker.type == MARKET && taker.side == BUY) {
                // a market buy spends quote coin: its volume is the money to spend
                val left = taker.volume - taker.dealMoney
                minOf(maker.remain, left.divide(maker.price, m.volumePrecision, RoundingMode.DOWN))
            } else minOf(maker.remain, taker.remain)
            if (volume.signum() <= 0) break
            settle(if (taker.side == BUY) taker else maker, if (taker.side == BUY) maker else taker, maker.price, volume, taker.side, m)
            finish(maker, m)
        }
        finish(taker, m)
    }

    private fun settle(buy: Order, sell: Order, price: BigDecimal, volume: BigDecimal, side: String, m: Market) {
        val money = price * volume
        listOf(buy, sell).forEach { it.dealVolume += volume; it.dealMoney += money }
        val bq = balance(buy.user, EXCHANGE, m.quote)
        bq.lock -= money
        buy.locked -= money
        balance(buy.user, EXCHANGE, m.base).normal += volume
        val sb = balance(sell.user, EXCHANGE, m.base)
        sb.lock -= volume
        sell.locked -= volume
        balance(sell.user, EXCHANGE, m.quote).normal += money
        deals += Deal(ids.incrementAndGet(), m.symbol, price, volume, side, buy, sell, System.currentTimeMillis())
    }

    /** Sets the state from what was dealt; a filled, cancelled or market order gives back what stayed locked. */
    private fun finish(o: Order, m: Market) {
        when {
            o.type == MARKET -> o.status = if (o.dealVolume.signum() > 0) STATUS_FILLED else STATUS_CANCELED
            o.remain.signum() == 0 -> o.status = STATUS_FILLED
            o.dealVolume.signum() > 0 -> o.status = STATUS_PART
        }
        if (!o.open) release(o, m)
    }

    private fun release(o: Order, m: Market) {
        if (o.locked.signum() == 0) return
        val b = balance(o.user, EXCHANGE, if (o.side == BUY) m.quote else m.base)
        b.lock -= o.locked
        b.normal += o.locked
        o.locked = BigDecimal.ZERO
    }

    @Synchronized
    fun cancelOrder(user: User, id: Int) {
        val o = orders.firstOrNull { it.id == id && it.user === user } ?: throw Refused(10024, "No such order")
        if (!o.open) throw Refused(10025, "The order can no longer be cancelled")
        o.status = STATUS_CANCELED
        release(o, markets.getValue(o.symbol))
        onMarketChange(o.symbol)
    }

    /** Resting limit orders as [price, volume] levels, merged to the step's precision. */
    fun depth(symbol: String, side: String, step: Int): List<Pair<BigDecimal, BigDecimal>> {
        val m = markets[symbol] ?: return emptyList()
        val unit = BigDecimal(m.depth.getOrElse(step) { m.depth[0] })
        return orders.filter { it.open && it.symbol == symbol && it.side == side && it.type == LIMIT }
                .groupBy { (it.price.divide(unit, 0, if (side == BUY) RoundingMode.DOWN else RoundingMode.UP)) * unit }
                .map { (p, l) -> p.stripTrailingZeros() to l.fold(BigDecimal.ZERO) { a, o -> a + o.remain } }
                .sortedBy { if (side == BUY) it.first.negate() else it.first }
    }

    /** The 24-hour ticker of a symbol from its deals. */
    fun ticker(symbol: String): Map<String, Any> {
        val since = System.currentTimeMillis() - DAY
        val day = deals.filter { it.symbol == symbol && it.ts >= since }
        val last = deals.lastOrNull { it.symbol == symbol }?.price ?: BigDecimal.ZERO
        val open = day.firstOrNull()?.price ?: last
        val rose = if (open.signum() == 0) 0.0 else (last - open).divide(open, 6, RoundingMode.HALF_UP).toDouble()
        return linkedMapOf("amount" to day.fold(BigDecimal.ZERO) { a, d -> a + d.price * d.volume }.toPlainString(),
                "close" to last.toPlainString(), "open" to open.toPlainString(),
                "high" to (day.maxOfOrNull { it.price } ?: last).toPlainString(),
                "low" to (day.minOfOrNull { it.price } ?: last).toPlainString(),
                "rose" to rose, "vol" to day.fold(BigDecimal.ZERO) { a, d -> a + d.volume }.toPlainString())
    }

    /** K-line bars of a symbol for a period ("1min", "15min", "60min", "1day", "1week", "1month"). */
    fun klines(symbol: String, period: String): List<Map<String, Any>> {
        val ms = periodMs(period)
        return deals.filter { it.symbol == symbol }.groupBy { it.ts / ms }.toSortedMap().map { (k, l) ->
            linkedMapOf<String, Any>("id" to k * ms / 1000, "open" to l.first().price.toDouble(),
                    "close" to l.last().price.toDouble(), "high" to l.maxOf { it.price }.toDouble(),
                    "low" to l.minOf { it.price }.toDouble(), "vol" to l.fold(BigDecimal.ZERO) { a, d -> a + d.volume }.toDouble(),
                    "amount" to l.fold(BigDecimal.ZERO) { a, d -> a + d.price * d.volume }.toDouble())
        }
    }

    fun periodMs(period: String): Long {
        val n = period.takeWhile { it.isDigit() }.toLongOrNull() ?: 1
        return n * when (period.dropWhile { it.isDigit() }) {
            "min" -> 60000L
            "hour" -> 3600000L
            "day" -> DAY
            "week" -> 7 * DAY
            "month" -> 30 * DAY
            else -> 60000L
        }
    }

    fun lastPrice(symbol: String): BigDecimal = deals.lastOrNull { it.symbol == symbol }?.price ?: BigDecimal.ZERO

    /** A coin's value in USDT by the last deals, for totals. */
    fun usdtValue(coin: String): BigDecimal = when (coin) {
        "USDT" -> BigDecimal.ONE
        else -> lastPrice(coin.toLowerCase() + "usdt")
    }

    /* ---------------- OTC ---------------- */

    @Synchronized
    fun createOtcOrder(user: User, ad: Ad, volume: BigDecimal, payment: String = ""): OtcOrder {
        if (ad.user === user) throw Refused(10040, "This is your own ad")
        if (volume.signum() <= 0 || volume > ad.volume) throw Refused(10041, "Volume out of range")
        val total = ad.price * volume
        if (total < ad.min || total > ad.max) throw Refused(10042, "Total out of the ad's limits")
        // the ad's side is what its owner does: a SELL ad is bought from
        val seller = if (ad.side == SELL) ad.user else user
        val buyer = if (ad.side == SELL) user else ad.user
        val b = balance(seller, OTC, ad.coin)
        if (b.normal < volume) throw Refused(10043, "The seller's OTC balance is too low")
        b.normal -= volume
        b.lock += volume
        ad.volume -= volume
        val o = OtcOrder("O" + (100000000 + nextId()), ad, buyer, seller, ad.price, volume, System.currentTimeMillis())
        o.payment = o.payments.firstOrNull { it.payment == payment }
        otcOrders += o
        return o
    }

    /** Adds a payment method; the fund password guards it. A bank transfer needs its bank. */
    fun addPayment(user: User, capitalPword: String, payment: String, userName: String, account: String,
                   bankName: String, bankOfDeposit: String, qrcodeImg: String): Payment {
        if (user.fundPassword.isEmpty() || user.fundPassword != capitalPword) throw Refused(10052, "Wrong fund password")
        if (userName.isBlank() || account.isBlank()) throw Refused(10056, "Enter the name and the account")
        if (payment.endsWith("bank.transfer") && bankName.isBlank()) throw Refused(10057, "Enter the bank")
        if (user.payments.any { it.payment == payment && it.account == account }) throw Refused(10058, "This account is already added")
        return Payment(nextId(), payment, userName, account, bankName, bankOfDeposit, qrcodeImg).also { user.payments += it }
    }

    @Synchronized
    fun otcPaid(user: User, o: OtcOrder, paymentId: Int = 0) {
        if (o.buyer !== user) throw Refused(10044, "Only the buyer marks the order paid")
        if (o.status != OTC_WAIT_PAY) throw Refused(10045, "The order is not waiting for payment")
        o.payment = o.payments.firstOrNull { it.id == paymentId } ?: o.payment
        o.status = OTC_PAID
        o.payTime = System.currentTimeMillis()
    }

    @Synchronized
    fun otcProblem(user: User, describe: String) = Complaint("C" + nextId(), user, describe).also { complaints += it }

    /** Joins the user's complaint to the paid order it is about. */
    @Synchronized
    fun otcComplain(user: User, o: OtcOrder, complainId: String) {
        val c = complaints.firstOrNull { it.id == complainId && it.user === user } ?: throw Refused(10054, "No such complaint")
        if (o.status != OTC_PAID) throw Refused(10053, "The order is not paid")
        o.status = OTC_COMPLAINED
        o.complainant = user
        o.complaint = c.describe
        o.complainId = c.id
    }

    @Synchronized
    fun otcRelease(user: User, o: OtcOrder) {
        if (o.seller !== user) throw Refused(10046, "Only the seller releases the coin")
        if (o.status != OTC_PAID && o.status != OTC_COMPLAINED) throw Refused(10047, "The order is not paid")
        balance(o.seller, OTC, o.ad.coin).lock -= o.volume
        balance(o.buyer, OTC, o.ad.coin).normal += o.volume
        flows += Flow(nextId(), o.seller, o.ad.coin, o.volume.negate(), "otc_sell", System.currentTimeMillis())
        flows += Flow(nextId(), o.buyer, o.ad.coin, o.volume, "otc_buy", System.currentTimeMillis())
        o.status = OTC_DONE
    }

    @Synchronized
    fun otcCancel(user: User, o: OtcOrder) {
        if (o.buyer !== user) throw Refused(10048, "Only the buyer cancels the order")
        if (o.status != OTC_WAIT_PAY) throw Refused(10049, "The order can no longer be cancelled")
        val b = balance(o.seller, OTC, o.ad.coin)
        b.lock -= o.volume
        b.normal += o.volume
        o.ad.volume += o.volume
        o.status = OTC_CANCELED
    }

    /* ---------------- contracts ---------------- */

    /** An amount of coin in target, at their last USDT prices; 0 while target has no price. */
    fun valueIn(coin: String, amount: BigDecimal, target: String, rounding: RoundingMode = RoundingMode.HALF_UP): BigDecimal {
        val rate = usdtValue(target)
        return if (rate.signum() == 0) BigDecimal.ZERO else (amount * usdtValue(coin)).divide(rate, 8, rounding)
    }

    /** An amount in a contract's quote coin (USDT) in its margin coin, at their last prices. */
    fun inMarginCoin(c: Contract, amount: BigDecimal): BigDecimal = valueIn(c.quote, amount, c.marginCoin)

    /** Unrealised profit of a position at the underlying's last price, in the margin coin. */
    fun unrealised(p: Position): BigDecimal {
        val diff = lastPrice(p.contract.underlying) - p.avgPrice
        return inMarginCoin(p.contract, diff * p.contract.multiplier * BigDecimal(p.volume) * (if (p.side == BUY) BigDecimal.ONE else BigDecimal.ONE.negate()))
    }

    /** Closes volume of a position at price: the part's margin and its profit (booked as realised) go back to the free balance. */
    private fun reduce(p: Position, volume: Int, price: BigDecimal) {
        val part = p.margin.multiply(BigDecimal(volume)).divide(BigDecimal(p.volume), 8, RoundingMode.DOWN)
        val profit = inMarginCoin(p.contract, (price - p.avgPrice) * p.contract.multiplier * BigDecimal(volume) * (if (p.side == BUY) BigDecimal.ONE else BigDecimal.ONE.negate()))
        val b = balance(p.user, CONTRACT, p.contract.marginCoin)
        b.lock -= part
        b.normal += part + profit
        p.margin -= part
        p.volume -= volume
        realised[p.user to p.contract.id] = (realised[p.user to p.contract.id] ?: BigDecimal.ZERO) + profit
        if (p.volume == 0) positions -= p
    }

    /**
     * Fills volume of an order at price, with that part's margin. A user holds one position a
     * contract: a fill of its side adds to it, one of the other side reduces it (giving back that
     * part's margin and profit and the order's margin for it) and opens the rest the other way.
     */
    private fun fill(o: ContractOrder, volume: Int, price: BigDecimal) {
        val margin = if (volume == o.remain) o.margin else o.margin.multiply(BigDecimal(volume)).divide(BigDecimal(o.remain), 8, RoundingMode.DOWN)
        o.margin -= margin
        o.dealPrice = ((o.dealPrice ?: BigDecimal.ZERO) * BigDecimal(o.dealVolume) + price * BigDecimal(volume)).divide(BigDecimal(o.dealVolume + volume), 8, RoundingMode.HALF_UP)
        o.dealVolume += volume
        o.status = if (o.remain == 0) STATUS_FILLED else STATUS_PART
        val p = positions.firstOrNull { it.user === o.user && it.contract === o.contract }
        if (p == null) positions += Position(o.contract, o.user, o.side, volume, price, margin, o.lever)
        else if (p.side != o.side) {
            val closed = minOf(volume, p.volume)
            val orderPart = margin.multiply(BigDecimal(closed)).divide(BigDecimal(volume), 8, RoundingMode.DOWN)
            val b = balance(o.user, CONTRACT, o.contract.marginCoin)
            b.lock -= orderPart
            b.normal += orderPart
            reduce(p, closed, price)
            if (volume > closed) positions += Position(o.contract, o.user, o.side, volume - closed, price, margin - orderPart, o.lever)
        } else {
            p.avgPrice = (p.avgPrice * BigDecimal(p.volume) + price * BigDecimal(volume)).divide(BigDecimal(p.volume + volume), 8, RoundingMode.HALF_UP)
            p.volume += volume
            p.margin += margin
        }
    }

    /** What of an open order can fill now: of a closing one no more than the position it closes holds. */
    private fun fillable(o: ContractOrder): Int = if (!o.close) o.remain
            else minOf(o.remain, positions.firstOrNull { it.user === o.user && it.contract === o.contract && it.side != o.side }?.volume ?: 0)

    /** A deal of volume at price: the order fills, and the resting order it met (none when it met the underlying). */
    private fun deal(o: ContractOrder, maker: ContractOrder?, volume: Int, price: BigDecimal) {
        maker?.let { fill(it, volume, price) }
        fill(o, volume, price)
        contractDeals += o.contract to ContractTrade(ids.incrementAndGet(), price, o.contract.multiplier * BigDecimal(volume), o.side, System.currentTimeMillis())
    }

    /**
     * Matches an order against the contract's resting orders of the other side at their prices,
     * best then oldest, then crosses what is left with the underlying.
     */
    private fun matchContract(o: ContractOrder) {
        val book = contractOrders.filter { it.open && it.contract === o.contract && it.side != o.side && it !== o }
                .sortedWith(if (o.side == BUY) compareBy<ContractOrder>({ it.price }, { it.id }) else compareBy<ContractOrder>({ it.price.negate() }, { it.id }))
        for (maker in book) {
            if (fillable(o) == 0 || (if (o.side == BUY) maker.price > o.price else maker.price < o.price)) break
            val volume = minOf(fillable(o), fillable(maker))
            if (volume > 0) deal(o, maker, volume, maker.price)
        }
        cross(o)
    }

    /** Fills what an open order can at the underlying's last price once that reaches its price. */
    private fun cross(o: ContractOrder) {
        val last = lastPrice(o.contract.underlying)
        val volume = fillable(o)
        if (o.open && volume > 0 && (if (o.side == BUY) o.price >= last else o.price <= last)) deal(o, null, volume, last)
    }

    /**
     * A contract order locks its margin (price * multiplier * volume / lever, in the margin coin)
     * from the contract account, matches the contract's resting orders and then the underlying's
     * last price, and rests with what is left until a later order or the underlying's last price
     * reaches it, or it is cancelled.
     */
    @Synchronized
    fun placeContractOrder(user: User, contract: Contract, side: String, price: BigDecimal, volume: Int, lever: Int): ContractOrder {
        if (volume <= 0 || price.signum() <= 0 || lever <= 0) throw Refused(10022, "Price and volume must be positive")
        val margin = inMarginCoin(contract, price * contract.multiplier * BigDecimal(volume)).divide(BigDecimal(lever), 8, RoundingMode.UP)
        val b = balance(user, CONTRACT, contract.marginCoin)
        if (b.normal < margin) throw Refused(10023, "Insufficient balance")
        b.normal -= margin
        b.lock += margin
        val o = ContractOrder(nextId(), contract, user, side, price, volume, System.currentTimeMillis(), lever)
        o.margin = margin
        contractOrders += o
        matchContract(o)
        onMarketChange(contract.underlying)
        return o
    }

    /**
     * A closing order on a position of the other side: it locks no margin, and matches, fills and
     * rests as placeContractOrder's do, each fill no more than the position then holds.
     */
    @Synchronized
    fun closeContractPosition(user: User, contract: Contract, side: String, price: BigDecimal, volume: Int): ContractOrder {
        val p = positions.firstOrNull { it.user === user && it.contract === contract && it.side != side && it.volume > 0 }
                ?: throw Refused(10060, "No position")
        if (volume <= 0 || price.signum() <= 0) throw Refused(10022, "Price and volume must be positive")
        if (volume > p.volume) throw Refused(10063, "The position holds only ${p.volume}")
        val o = ContractOrder(nextId(), contract, user, side, price, volume, System.currentTimeMillis(), p.lever, true)
        contractOrders += o
        matchContract(o)
        onMarketChange(contract.underlying)
        return o
    }

    @Synchronized
    fun cancelContractOrder(user: User, id: Int) {
        val o = contractOrders.firstOrNull { it.id == id && it.user === user && it.open } ?: throw Refused(10024, "No such order")
        o.status = STATUS_CANCELED
        val b = balance(user, CONTRACT, o.contract.marginCoin)
        b.lock -= o.margin
        b.normal += o.margin
        onMarketChange(o.contract.underlying)
    }

    /**
     * A contract's market: its underlying's deals and its own orders' deals (volume in the base
     * coin: contracts times multiplier), oldest first.
     */
    fun contractTrades(c: Contract): List<ContractTrade> =
            (deals.filter { it.symbol == c.underlying }.map { ContractTrade(it.id, it.price, it.volume, it.side, it.ts) } +
                    contractDeals.filter { it.first === c }.map { it.second }).sortedBy { it.ts }

    /** The 24-hour ticker of a contract from its trades. */
    fun contractTicker(c: Contract): Map<String, Any> {
        val trades = contractTrades(c)
        val day = trades.filter { it.ts >= System.currentTimeMillis() - DAY }
        val last = trades.lastOrNull()?.price ?: BigDecimal.ZERO
        val open = day.firstOrNull()?.price ?: last
        val rose = if (open.signum() == 0) 0.0 else (last - open).divide(open, 6, RoundingMode.HALF_UP).toDouble()
        return linkedMapOf("amount" to day.fold(BigDecimal.ZERO) { a, t -> a + t.price * t.volume }.toPlainString(),
                "close" to last.toPlainString(), "open" to open.toPlainString(),
                "high" to (day.maxOfOrNull { it.price } ?: last).toPlainString(),
                "low" to (day.minOfOrNull { it.price } ?: last).toPlainString(),
                "rose" to rose, "vol" to day.fold(BigDecimal.ZERO) { a, t -> a + t.volume }.toPlainString())
    }

    /** K-line bars of a contract for a period, from its trades. */
    fun contractKlines(c: Contract, period: String): List<Map<String, Any>> {
        val ms = periodMs(period)
        return contractTrades(c).groupBy { it.ts / ms }.toSortedMap().map { (k, l) ->
            linkedMapOf<String, Any>("id" to k * ms / 1000, "open" to l.first().price.toDouble(),
                    "close" to l.last().price.toDouble(), "high" to l.maxOf { it.price }.toDouble(),
                    "low" to l.minOf { it.price }.toDouble(), "vol" to l.fold(BigDecimal.ZERO) { a, t -> a + t.volume }.toDouble(),
                    "amount" to l.fold(BigDecimal.ZERO) { a, t -> a + t.price * t.volume }.toDouble())
        }
    }

    /** A contract's resting orders as [price, contracts] levels, merged to its underlying's step. */
    fun contractDepth(c: Contract, side: String, step: Int): List<Pair<BigDecimal, BigDecimal>> {
        val m = markets.getValue(c.underlying)
        val unit = BigDecimal(m.depth.getOrElse(step) { m.depth[0] })
        return contractOrders.filter { it.contract === c && it.open && it.side == side }
                .groupBy { (it.price.divide(unit, 0, if (side == BUY) RoundingMode.DOWN else RoundingMode.UP)) * unit }
                .map { (p, l) -> p.stripTrailingZeros() to BigDecimal(l.sumOf { it.remain }) }
                .sortedBy { if (side == BUY) it.first.negate() else it.first }
    }

    /* ---------------- the initial market ---------------- */

    /**
     * A market maker with resting orders on both sides of each symbol, and two days of deals
     * between it and a second trader, so that depth, tickers and K-lines have something to show.
     */
    private fun seedMarket() {
        val maker = register("86", "13800000000", "maker@example.com", "maker-pass").also { it.nickName = "Maker"; it.otcNickName = "Maker" }
        val taker = register("86", "13800000001", "taker@example.com", "taker-pass").also { it.nickName = "Taker"; it.otcNickName = "Taker" }
        val mids = mapOf("btcusdt" to BigDecimal("6400"), "ethusdt" to BigDecimal("200"), "ethbtc" to BigDecimal("0.03125"))
        val now = System.currentTimeMillis()
        val r = java.util.Random(7)
        for ((symbol, mid) in mids) {
            val m = markets.getValue(symbol)
            var price = mid
            var t = now - 2 * DAY
            while (t < now) {
                price = (price * BigDecimal(1 + (r.nextDouble() - 0.5) / 100)).setScale(m.pricePrecision, RoundingMode.HALF_UP)
                val vol = BigDecimal(0.01 + r.nextDouble()).setScale(m.volumePrecision, RoundingMode.DOWN)
                val buy = Order(nextId(), taker, symbol, BUY, LIMIT, price, vol, t).also { it.dealVolume = vol; it.dealMoney = price * vol; it.status = STATUS_FILLED }
                val sell = Order(nextId(), maker, symbol, SELL, LIMIT, price, vol, t).also { it.dealVolume = vol; it.dealMoney = price * vol; it.status = STATUS_FILLED }
                deals += Deal(ids.incrementAndGet(), symbol, price, vol, if (r.nextBoolean()) BUY else SELL, buy, sell, t)
                t += 15 * 60000L
            }
        }
        listOf(maker, taker).forEach { u -> coins.keys.forEach { c -> balance(u, EXCHANGE, c).normal = BigDecimal("1000000") } }
        for ((symbol, _) in mids) {
            val m = markets.getValue(symbol)
            val last = lastPrice(symbol)
            for (i in 1..8) {
                val stepUp = BigDecimal(1 + i * 0.001)
                val stepDown = BigDecimal(1 - i * 0.001)
                val vol = BigDecimal("0.5").multiply(BigDecimal(i)).setScale(m.volumePrecision)
                placeOrder(maker, symbol, SELL, LIMIT, (last * stepUp).setScale(m.pricePrecision, RoundingMode.UP), vol)
                placeOrder(maker, symbol, BUY, LIMIT, (last * stepDown).setScale(m.pricePrecision, RoundingMode.DOWN), vol)
            }
        }
        balance(maker, OTC, "USDT").normal = BigDecimal("100000")
        balance(maker, OTC, "BTC").normal = BigDecimal("10")
        ads += Ad(nextId(), maker, SELL, "USDT", "CNY", BigDecimal("6.90"), BigDecimal("50000"), BigDecimal("100"), BigDecimal("50000"), listOf("otc.payment.alipay", "otc.payment.wxpay"))
        ads += Ad(nextId(), maker, BUY, "USDT", "CNY", BigDecimal("6.80"), BigDecimal("50000"), BigDecimal("100"), BigDecimal("50000"), listOf("otc.payment.alipay"))
        ads += Ad(nextId(), maker, SELL, "BTC", "CNY", BigDecimal("45000"), BigDecimal("5"), BigDecimal("1000"), BigDecimal("100000"), listOf("otc.payment.domestic.bank.transfer"))
        maker.payments += Payment(nextId(), "otc.payment.alipay", "Maker", "maker@alipay.example", "", "", "")
        maker.payments += Payment(nextId(), "otc.payment.wxpay", "Maker", "maker-wechat", "", "", "")
        maker.payments += Payment(nextId(), "otc.payment.domestic.bank.transfer", "Maker", "6222000011112222", "Example Bank", "Main branch", "")
    }

    companion object {
        const val LOGIN_PENDING = "login_pending"
        const val LOGIN_DONE = "login"
        const val RESET = "reset"
        const val EXCHANGE = "exchange"
        const val OTC = "otc"
        const val DEPOSIT = "deposit"
        const val CONTRACT = "contract"
        const val BUY = "BUY"
        const val SELL = "SELL"
        const val LIMIT = 1
        const val MARKET = 2
        const val STATUS_NEW = 1
        const val STATUS_FILLED = 2
        const val STATUS_PART = 3
        const val STATUS_CANCELED = 4
        const val OTC_WAIT_PAY = 1
        const val OTC_PAID = 2
        const val OTC_DONE = 3
        const val OTC_CANCELED = 4
        const val OTC_COMPLAINED = 5
        const val DAY = 24 * 3600000L
        const val CODE_LIFE = 10 * 60000L
        /** A registration must be finished within five minutes of its code check. */
        const val REGISTRATION_LIFE = 5 * 60000L
    }
}
