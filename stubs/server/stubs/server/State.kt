package stubs.server

import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** One request as the server received it (CONNECT tunnels are not recorded). */
class Req(
    val method: String, val host: String, val path: String, val query: Map<String, String>,
    val form: Map<String, String>, val body: String, val headers: Map<String, String>,
    val cookies: Map<String, String>, val time: Long,
) {
    /** A form field, else a query parameter; empty values count as absent. */
    operator fun get(k: String): String? = form[k]?.takeIf { it.isNotEmpty() } ?: query[k]?.takeIf { it.isNotEmpty() }
    fun int(k: String, def: Int) = this[k]?.trim()?.toIntOrNull() ?: def
    /** Fields named prefix[i].prop (or prefix[i]) grouped by index, ordered by index. */
    fun indexed(prefix: String): List<Map<String, String>> {
        val re = Regex("^" + Regex.escape(prefix) + "\\[(\\d+)](?:\\.(.+))?$")
        val out = sortedMapOf<Int, MutableMap<String, String>>()
        for ((k, v) in form + query) re.find(k)?.let { m -> out.getOrPut(m.groupValues[1].toInt()) { linkedMapOf() }[m.groupValues[2]] = v }
        return out.values.toList()
    }
    override fun toString() = "$method https://$host$path ${if (query.isEmpty()) "" else query} ${if (body.isEmpty()) "" else body.take(300)}"
}

class Token(
    val token: String, val memberId: String, val device: String?, var accessExpiry: Long, val refreshExpiry: Long,
    var replacedBy: String? = null, var graceUntil: Long = 0, var revoked: Boolean = false,
)

class AuthCode(
    val code: String, val clientId: String, val redirectUri: String, val challenge: String, val nonce: String?,
    val memberId: String, val created: Long, var used: Boolean = false,
)

class CartLine(val uid: String, val item: Item, val skuIndex: Int?, val opts: List<Pair<Long, Int>>, var units: Int, val added: Long)
class Cart(val lines: MutableList<CartLine> = mutableListOf(), var upd: Long = 0)
class Fav(val shop: String, val code: String, val ins: Long, var upd: Long)
class FavShop(val shop: String, val ins: Long)
class Foot(val shop: String, val code: String, val ins: Long, var upd: Long)
class Acquired(val couponId: String, val memberId: String, val time: Long, var usedOrder: String? = null)
class Entry(val campaignId: String, val memberId: String, val time: Long)
class OrderLine(val item: Item, val skuIndex: Int?, val opts: List<Pair<Long, Int>>, val price: Long, val units: Int)
class Order(
    val orderNo: String, val orderId: String, val encOrderDt: String, val memberId: String, val shop: Shop,
    val lines: List<OrderLine>, val subtotal: Long, val shipping: Long, val discount: Long, val couponId: String?,
    val usedPoint: Long, val grantedPoint: Long, val payment: String, val time: Long,
    var status: String = "01", var paid: Boolean = true,
) { val total get() = subtotal + shipping - discount - usedPoint }
class Review(
    val memberId: String, val nickname: String, val shop: String, val item: String?, val orderNo: String?,
    var evaluate: Int, var values: List<Int>, var comment: String, var nicknameDisp: Boolean, var time: Long,
)
class Checkout(val id: String, val memberId: String, val shop: Shop, val lines: List<Pair<CartLine, Int>>, val couponId: String?, var done: Boolean = false)

/**
 * Everything one run of the server holds, in memory; tests read it to see what the app did. Keys of
 * carts/favorites/footprints: "M:<memberId>" or "G:<guest key>"; stock: "<itemId>" or "<itemId>#<sku cell>";
 * pushPermissions: deviceUUId -> pushId -> "0"/"1"; pusnaDevices: "<appId>/<deviceId>" -> JSON body;
 * abAssignments: deviceId -> testId -> case; adParams: evParam -> item id. Mutate from a test only
 * while no request is in flight, or under `synchronized(state)`.
 */
class State {
    @Volatile var clockOffset = 0L
    fun now() = System.currentTimeMillis() + clockOffset
    fun advanceClock(ms: Long) { clockOffset += ms }
    val started = now()
    fun days(n: Int) = started + n * 86_400_000L

    /** Access token lifetime, refresh window, grace period in which a replaced token is still accepted. */
    var accessTtlMs = 3_600_000L
    var refreshTtlMs = 30 * 86_400_000L
    var graceMs = 300_000L
    /** The key string the app's EncryptUtil decrypts secretToken and rCapMemberId with. */
    var publicToken = "YOUR_PUBLIC_TOKEN"

    val requests: MutableList<Req> = CopyOnWriteArrayList()
    /** Handler exceptions (answered with HTTP 500); a test can assert this stays empty. */
    val failures: MutableList<String> = CopyOnWriteArrayList()
    val members = Catalog.members.map { it.copy() }.toMutableList()
    val tokens = linkedMapOf<String, Token>()
    val codes = linkedMapOf<String, AuthCode>()
    val carts = linkedMapOf<String, Cart>()
    val favorites = linkedMapOf<String, MutableList<Fav>>()
    val favoriteShops = linkedMapOf<String, MutableList<FavShop>>()
    val footprints = linkedMapOf<String, MutableList<Foot>>()
    val acquired = mutableListOf<Acquired>()
    val entries = mutableListOf<Entry>()
    val orders = mutableListOf<Order>()
    val reviews = mutableListOf<Review>()
    val checkouts = linkedMapOf<String, Checkout>()
    val stock = linkedMapOf<String, Int>().apply {
        for (i in Catalog.items) if (i.sku == null) put(i.id, i.stock) else i.sku.stock.forEachIndexed { n, c -> put(i.id + "#" + n, c) }
    }
    val pushPermissions = linkedMapOf<String, MutableMap<String, String>>()
    /** Form fields of the app API's registerDevice calls. */
    val apiDevices = mutableListOf<Map<String, String>>()
    val pusnaDevices = linkedMapOf<String, String>()
    val pusnaUnregistered = mutableListOf<String>()
    val sdsReports = mutableListOf<Map<String, String>>()
    val sdsOpinions = mutableListOf<Map<String, String>>()
    val abAssignments = linkedMapOf<String, MutableMap<String, String>>()
    val abTests = Catalog.abTests.toMutableList()
    val notices = Catalog.notices.toMutableList()
    /** SDS versions: (app_version, versionup_cd, message). Empty by default: no update dialog. */
    val sdsVersions = mutableListOf<Triple<String, String, String>>()
    val adParams = linkedMapOf<String, String>()
    val adClicks = mutableListOf<String>()
    /** item.api supership/eventnotify form fields. */
    val events = mutableListOf<Map<String, String>>()
    val suggestLog = mutableListOf<String>()
    val inquiries = mutableListOf<Map<String, String>>()
    /** TopDisplayControl flags ("1" shown) and alert/point settings read by the settings files. */
    val display = linkedMapOf("subBanner1" to "1", "autoShowPage" to "0", "mainBanner" to "1", "bestPrice" to "1",
        "present" to "1", "itemDetailBanner" to "1", "genre" to "1")
    val settings = linkedMapOf("alertEnable" to "1", "footprintCntMin" to "3", "favoriteCntMin" to "1", "topDispCntMin" to "5",
        "crashCntMax" to "1", "pointRemainingDays" to "7", "loginPointEnable" to "1", "loginPoint" to "100", "historyInterval" to "7")
    private var seq = 1000

    fun next() = ++seq
    fun random(prefix: String, bytes: Int = 12) = prefix + ByteArray(bytes).also { rnd.nextBytes(it) }.joinToString("") { "%02x".format(it) }
    fun member(id: String?) = members.firstOrNull { it.id == id }
    fun memberByLogin(loginId: String?) = members.firstOrNull { it.loginId.equals(loginId, true) && !it.resigned }

    /** Requests whose host and path contain the given texts. */
    fun requests(host: String = "", path: String = "") = requests.filter { it.host.contains(host) && it.path.contains(path) }

    fun stockOf(i: Item, cell: Int? = null) = if (i.sku == null) stock[i.id] ?: 0 else if (cell == null) i.sku.stock.indices.sumOf { stock[i.id + "#" + it] ?: 0 } else stock[i.id + "#" + cell] ?: 0
    fun takeStock(i: Item, cell: Int?, n: Int) { val k = if (i.sku == null) i.id else i.id + "#" + cell; stock[k] = (stock[k] ?: 0) - n }
    fun remaining(c: Coupon) = c.issue - acquired.count { it.couponId == c.id }
    fun valid(c: Coupon, at: Long = now()) = at in days(c.startDays)..days(c.endDays)

    /** Makes every access token (or one) expire now; the refresh window is kept. */
    fun expireAccessTokens(token: String? = null) { tokens.values.filter { token == null || it.token == token }.forEach { it.accessExpiry = now() - 1 } }
    fun revokeTokens(memberId: String) { tokens.values.filter { it.memberId == memberId }.forEach { it.revoked = true } }

    fun issueToken(m: Member, device: String?): Token {
        val t = Token(random("at-", 16), m.id, device, now() + accessTtlMs, now() + refreshTtlMs)
        tokens[t.token] = t
        return t
    }

    /** Checks a code against client, redirect URI and PKCE verifier and marks it used. */
    fun redeem(code: String?, verifier: String?, clientId: String?, redirectUri: String?): AuthCode? {
        val ac = codes[code] ?: return null
        val ok = !ac.used && now() - ac.created <= 600_000L && verifier != null && Crypto.b64url(Crypto.sha256(verifier)) == ac.challenge &&
            (clientId == null || clientId == ac.clientId) && (redirectUri == null || redirectUri.substringBefore('?') == ac.redirectUri.substringBefore('?'))
        ac.used = true
        return if (ok) ac else null
    }

    /** The six AuthInfo fields the app stores, secretToken and rCapMemberId encrypted with [publicToken]. */
    fun authInfo(t: Token): Map<String, String> {
        val m = member(t.memberId)!!
        return linkedMapOf("accessToken" to t.token, "accessTokenRefreshExpireTs" to ts(t.refreshExpiry),
            "secretToken" to Crypto.encrypt(m.secret, publicToken), "rCapMemberId" to Crypto.encrypt(m.rid, publicToken),
            "rUserDisplayName" to m.nickname, "rLoginHint" to m.loginId)
    }

    sealed class Who {
        class M(val m: Member, val t: Token) : Who()
        object Guest : Who()
        object Refresh : Who()
        object Invalid : Who()
    }

    /**
     * Who sent [accessToken]/[sCapMemberId]: no token is a guest; an unknown, revoked, replaced (after
     * the grace period) or refresh-expired token, or an sCapMemberId that does not decrypt to the
     * member's id, is Invalid; an expired access token inside its refresh window is Refresh.
     */
    fun resolve(accessToken: String?, sCapMemberId: String?): Who {
        if (accessToken.isNullOrEmpty()) return Who.Guest
        val t = tokens[accessToken] ?: return Who.Invalid
        val m = member(t.memberId) ?: return Who.Invalid
        val now = now()
        if (t.revoked || m.resigned || now > t.refreshExpiry) return Who.Invalid
        if (Crypto.decrypt(sCapMemberId, m.rid) != m.secret) return Who.Invalid
        if (t.replacedBy != null) return if (now <= t.graceUntil) Who.M(m, t) else Who.Invalid
        if (now > t.accessExpiry) return Who.Refresh
        return Who.M(m, t)
    }

    companion object {
        private val rnd = SecureRandom()
        fun fmt(pattern: String, ms: Long): String = SimpleDateFormat(pattern, Locale.US).format(Date(ms))
        /** The app's timestamp format, in the JVM's time zone (the app parses in the device zone). */
        fun ts(ms: Long) = fmt("yyyy/MM/dd HH:mm:ss", ms)
    }
}

/**
 * The member-id encryption the app's EncryptUtil uses: AES-256-CBC/PKCS5Padding, key = SHA-256 of the
 * key string's UTF-8 bytes, value = standard Base64 (padded) of a random 16-byte IV + cipher text.
 */
object Crypto {
    private fun key(k: String) = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(k.toByteArray()), "AES")
    fun encrypt(plain: String, keyString: String): String {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val c = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, key(keyString), IvParameterSpec(iv)) }
        return Base64.getEncoder().encodeToString(iv + c.doFinal(plain.toByteArray()))
    }
    /** Null when the value is missing or does not decrypt with that key. */
    fun decrypt(value: String?, keyString: String): String? = try {
        val d = Base64.getDecoder().decode(value!!.trim().replace(' ', '+'))
        val c = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.DECRYPT_MODE, key(keyString), IvParameterSpec(d, 0, 16)) }
        String(c.doFinal(d, 16, d.size - 16))
    } catch (e: Exception) { null }
    fun sha256(s: String): ByteArray = MessageDigest.getInstance("SHA-256").digest(s.toByteArray())
    fun b64url(b: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(b)
    fun md5Hex(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
}
