/*
 * Serves a test mall through OkHttp MockResponse objects. Web renders HTML for mall, shop and
 * member pages and for checkout, and also acts as the login provider and web login redirect. Sdk
 * answers the app's JSON settings, suggest, ad click, push device, SDS and image requests. Both
 * classes read the Catalog and change the State they are built with, so the carts, orders,
 * members, auth codes and tokens that one handler writes are seen by later requests. Checkout runs
 * in order: POST /cart/begin/ merges any guest cart into the member's cart and stores a Checkout,
 * and POST /purchase/order/ consumes that Checkout once and redirects to /purchase/done/. Login
 * also runs in order: idp stores an AuthCode, and /token or /member/distributionOidc then passes
 * its code and code_verifier to State.redeem.
 */
package stubs.server

import com.google.gson.JsonParser
import java.net.URLEncoder
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.mockwebserver.MockResponse
import okio.Buffer

/**
 * Web pages (plain HTML), the checkout (POST /cart/begin/ -> POST /purchase/order/ -> 302 /purchase/done/),
 * the login provider, the SSO API and the web login redirect (sets cookie P_SP_ATH).
 */
internal class Web(private val s: State) {
    private val c = Calc(s)
    private val now = c.now
    private fun enc(v: String) = URLEncoder.encode(v, "UTF-8")
    private fun yen(v: Long) = "%,d円".format(v)
    private fun a(href: String, text: String) = "<a href=\"${esc(href)}\">${esc(text)}</a>"
    private fun hidden(k: String, v: String?) = "<input type=\"hidden\" name=\"${esc(k)}\" value=\"${esc(v)}\">"
    private fun input(label: String, name: String, type: String = "text", value: String = "") =
        "<p><label>${esc(label)} <input type=\"$type\" name=\"$name\" id=\"$name\" value=\"${esc(value)}\"></label></p>"
    private fun form(action: String, inner: String, submit: String) = "<form method=\"post\" action=\"${esc(action)}\">$inner<button type=\"submit\" id=\"submit\">${esc(submit)}</button></form>"
    private fun itemList(items: List<Item>) = "<ul>" + items.joinToString("") { "<li>" + a(U.item(it), it.name) + " " + yen(it.price) + "</li>" } + "</ul>"

    /** The member sending accessToken/sCapMemberId as form fields (WebView POST) or query parameters. */
    private fun member(r: Req) = (s.resolve(r["accessToken"], r["sCapMemberId"]) as? State.Who.M)?.m
    private fun loginNeeded() = html("ログインが必要です", "<p id=\"login-required\">アプリからログインしてください。</p>", 401)

    fun page(sub: String, r: Req): MockResponse {
        val p = r.path
        val seg = p.trim('/').split('/').filter { it.isNotEmpty() }
        return when (sub) {
            "www" -> www(p, seg, r)
            "purchase" -> purchase(p, r)
            "mypage" -> mypage(p, r)
            else -> store(seg, r)
        } ?: html("ページが見つかりません", "<p>${esc(p)}</p>", 404)
    }

    private fun www(p: String, seg: List<String>, r: Req): MockResponse? = when {
        seg.isEmpty() -> html("モール トップ", itemList(Catalog.items.sortedByDescending { it.seed }.take(8)) +
            Catalog.genres.filter { it.level == 1 }.joinToString(" ") { a(U.genre(it), it.name) })
        p == "/terms/" -> html("利用規約", "<p>テスト用モールの利用条件です。</p>")
        p == "/review/guideline/" -> html("レビューガイドライン", "<p>URLは書けません。</p>")
        p == "/point/link/" -> html("ポイント連携", "<p id=\"points\">${member(r)?.totalPoint ?: "-"}pt</p>")
        p == "/present/" -> html("プレゼント", "<ul>" + Catalog.presents.filter { !it.ended }.joinToString("") { "<li>${esc(it.name)}</li>" } + "</ul>")
        seg.size == 2 && seg[0] == "coupon" -> Catalog.coupon(seg[1])?.let { cp -> html(cp.name, "<p>${esc(cp.desc.ifEmpty { cp.name })}</p><p>残り${s.remaining(cp)}枚 " +
            "${c.ts(s.days(cp.startDays))}～${c.ts(s.days(cp.endDays))}</p>" + itemList(Catalog.items.filter { c.couponApplies(cp, it) })) }
        seg.size == 2 && seg[0] == "feature" -> Catalog.features.flatMap { it.second }.firstOrNull { it.id == seg[1] }?.let { f ->
            html(f.name, "<p>${esc(f.lead)}</p>" + itemList(Catalog.items.filter { i -> (i.name + i.keywords).contains(f.keyword) }) +
                a(U.www("/search/?keywordAnd=" + enc(f.keyword)), "「${f.keyword}」の商品をもっと見る")) }
        seg.size == 2 && seg[0] == "info" -> Catalog.notices.firstOrNull { it.url.endsWith("/${seg[1]}/") }?.let { html(it.title, "<p>${esc(it.content)}</p>") }
        seg.size == 2 && seg[0] in setOf("genre", "product", "maker", "brand") -> Catalog.items.filter { i -> seg[1] in listOf(i.jan, i.maker, i.brand) ||
            Catalog.genres.any { it.url == seg[1] && Catalog.under(i.genre, it.id) } }.takeIf { it.isNotEmpty() }?.let { html(seg[1], itemList(it)) }
        else -> null
    }

    private fun store(seg: List<String>, r: Req): MockResponse? {
        val sh = Catalog.shop(seg.firstOrNull()) ?: return null
        val rest = seg.drop(1)
        val items = Catalog.items.filter { it.shop == sh.url }
        return when {
            rest.isEmpty() -> html(sh.name, "<p>${esc(sh.intro)}</p><p>${esc(sh.notice)}</p>" + itemList(items))
            rest == listOf("info") -> html("${sh.name} 会社概要", "<p>ショップID ${sh.id}</p><p>${esc(sh.intro)}</p>")
            rest == listOf("paymentinfo") -> html("${sh.name} 決済・配送", "<p>送料 ${yen(sh.shipFee)} (${yen(sh.freeOver)}以上無料)</p>")
            rest == listOf("review") -> html("${sh.name} レビュー", c.shopReviews(sh.url).joinToString("") { "<p>${esc(it.comment)}</p>" })
            rest.size == 2 && rest[0] == "category" -> sh.cats.firstOrNull { it.code == rest[1] }?.let { cat -> html(cat.name, itemList(items.filter { it.ctgry.startsWith(cat.code) })) }
            rest == listOf("inquiry") -> if (r.method == "POST" && r["message"] != null) {
                s.inquiries.add(r.form + ("shop" to sh.url) + ("memberId" to (member(r)?.id ?: "")))
                html("お問い合わせを受け付けました", "<p id=\"inquiry-done\">${esc(sh.name)}へ送信しました。</p>")
            } else html("${sh.name}へのお問い合わせ", form("/${sh.url}/inquiry/", hidden("accessToken", r["accessToken"]) + hidden("sCapMemberId", r["sCapMemberId"]) +
                "<textarea name=\"message\" id=\"message\"></textarea>", "送信する"))
            rest.size >= 2 && rest[0] == "goods" -> Catalog.item(sh.url, rest[1])?.let { i ->
                if (rest.getOrNull(2) == "review") html("${i.name} のレビュー", c.itemReviews(i).joinToString("") { "<p>${it.evaluate} ${esc(it.comment)}</p>" })
                else html(i.name, "<p>${yen(i.price)} 在庫${s.stockOf(i)}</p><p>${esc(i.desc.ifEmpty { i.name })}</p>") }
            else -> null
        }
    }

    private fun mypage(p: String, r: Req): MockResponse? {
        if (p == "/member/register/") return html("会員登録", registerForm("/member/register/done/", emptyMap(), null))
        if (p == "/member/register/done/") return register(r)?.let { html("会員登録エラー", registerForm("/member/register/done/", r.form, it), 400) }
            ?: html("会員登録が完了しました", "<p id=\"registered\">アプリからログインしてください。</p>")
        if (p == "/member/logout/") return logoutPage(null)
        val m = member(r) ?: return if (p.startsWith("/member/")) loginNeeded() else null
        val auth = hidden("accessToken", r["accessToken"]) + hidden("sCapMemberId", r["sCapMemberId"])
        return when (p) {
            "/member/account/" -> html("会員情報", "<p id=\"nickname\">${esc(m.nickname)}</p><p>${esc(m.sei + " " + m.mei)} ${esc(m.loginId)}</p>")
            "/member/resign/" -> html("退会", form("/member/resign/done/", auth, "退会する"))
            "/member/resign/done/" -> { m.resigned = true; s.revokeTokens(m.id); logoutPage("退会しました") }
            "/member/creditcard/", "/member/mainpoint/", "/member/mailmagazine/login/", "/member/mailmagazine/group/" ->
                html(p.trim('/').replace('/', ' '), "<p id=\"points\">${m.ponta}pt + ${m.limited}pt</p>")
            "/member/mailmagazine/mall/" -> {
                if (r["siteMail"] != null) { m.siteMail = if (r["siteMail"] == "1") "1" else "0" }
                html("モールメールマガジン", "<p id=\"mail\">${m.siteMail}</p>" +
                    form("/member/mailmagazine/mall/", auth + hidden("siteMail", if (m.siteMail == "1") "0" else "1"), "切り替える"))
            }
            "/member/purchase/detail/", "/member/purchase/inquiry/" -> {
                val od = s.orders.firstOrNull { it.memberId == m.id && (it.orderNo == r["orderNo"] || it.orderId == r["orderId"] || it.orderNo == r["orderId"]) }
                    ?: return html("注文が見つかりません", "", 404)
                if (p.endsWith("inquiry/") && r["message"] != null) {
                    s.inquiries.add(r.form + ("orderNo" to od.orderNo) + ("memberId" to m.id))
                    return html("お問い合わせを受け付けました", "<p id=\"inquiry-done\">注文番号 ${od.orderNo}</p>")
                }
                html(if (p.endsWith("inquiry/")) "購入に関するお問い合わせ" else "注文詳細", orderSummary(od) +
                    if (p.endsWith("inquiry/")) form("/member/purchase/inquiry/", auth + hidden("orderId", od.orderId) + "<textarea name=\"message\" id=\"message\"></textarea>", "送信する")
                    else if (!od.paid && od.status != "06") form("/member/purchase/pay/", auth + hidden("orderNo", od.orderNo), "支払う") else "")
            }
            "/member/purchase/pay/" -> s.orders.firstOrNull { it.memberId == m.id && it.orderNo == r["orderNo"] && !it.paid && it.status != "06" }
                ?.let { it.paid = true; html("お支払いが完了しました", "<p id=\"paid\">注文番号 ${it.orderNo}</p>") } ?: html("お支払い待ちの注文が見つかりません", "", 404)
            else -> null
        }
    }

    private fun orderSummary(od: Order) = "<p id=\"order-no\">注文番号 ${od.orderNo}</p><ul>" +
        od.lines.joinToString("") { "<li>${esc(it.item.name)} ${yen(it.price)} × ${it.units}</li>" } +
        "</ul><p>小計 ${yen(od.subtotal)} / 送料 ${yen(od.shipping)} / クーポン -${yen(od.discount)} / ポイント -${od.usedPoint}pt</p>" +
        "<p id=\"total\">お支払い ${yen(od.total)}</p><p>獲得ポイント ${od.grantedPoint}pt</p>"

    // ---- checkout ----
    private fun purchase(p: String, r: Req): MockResponse? = when (p) {
        "/cart/begin/" -> begin(r)
        "/purchase/order/" -> order(r)
        "/purchase/done/" -> s.orders.firstOrNull { it.orderNo == r["orderNo"] }?.let { od ->
            html("ご注文ありがとうございました", "<div id=\"PFPUR020211_SP\">ご注文を受け付けました。</div>" + orderSummary(od)) }
        "/cashless/" -> html("キャッシュレス還元", Catalog.shops.joinToString("") { "<p>${esc(it.name)} ${it.cashlessRate}%</p>" })
        else -> null
    }

    /** Validates the posted cart lines and shows the confirmation form; the order is made by POST /purchase/order/. */
    private fun begin(r: Req): MockResponse {
        val m = member(r) ?: return loginNeeded()
        (r["cartKeyId"] ?: r.cookies["C_KEY"])?.let { k -> s.carts.remove("G:$k")?.let { g -> s.carts.getOrPut("M:${m.id}") { Cart() }.lines.addAll(g.lines) } }
        val cart = s.carts["M:${m.id}"] ?: return html("カートが空です", "", 400)
        val shop = Catalog.shopById(r["s"]) ?: return html("ショップが指定されていません", "", 400)
        val picked = r.indexed("cartItemList").mapNotNull { x -> cart.lines.firstOrNull { it.uid == x["i"] && it.item.shop == shop.url }?.let { it to (x["units"]?.toIntOrNull() ?: it.units) } }
        if (picked.isEmpty()) return html("購入する商品がありません", "", 400)
        picked.firstOrNull { (l, n) -> n !in 1..10 || n > s.stockOf(l.item, l.skuIndex) }?.let { return html("在庫が不足しています", "<p>${esc(it.first.item.name)}</p>", 409) }
        val cp = r["useCouponId"]?.let { id -> c.usable(m).firstOrNull { it.id == id } ?: return html("このクーポンは使えません", "", 400) }
        val co = Checkout(s.random("co-", 8), m.id, shop, picked, cp?.id)
        s.checkouts[co.id] = co
        val (sub, ship, disc) = totals(co, m)
        return html("ご注文内容の確認", "<ul>" + picked.joinToString("") { (l, n) -> "<li>${esc(l.item.name)} ${yen(l.item.price)} × $n</li>" } + "</ul>" +
            "<p>小計 ${yen(sub)} / 送料 ${yen(ship)} / クーポン -${yen(disc)}</p><p id=\"total\">合計 ${yen(sub + ship - disc)}</p>" +
            form("/purchase/order/", hidden("checkoutId", co.id) +
                "<p><label><input type=\"radio\" name=\"payment\" value=\"card\" checked> クレジットカード</label> " +
                "<label><input type=\"radio\" name=\"payment\" value=\"cvs\"> コンビニ払い</label></p>" +
                input("利用ポイント (保有 ${m.totalPoint}pt)", "usePoint", "number", "0"), "注文を確定する"))
    }

    private fun totals(co: Checkout, m: Member): Triple<Long, Long, Long> {
        val sub = co.lines.sumOf { (l, n) -> l.item.price * n }
        val ship = c.shipping(co.shop, m.pref, sub, co.lines.map { it.first.item })
        val cp = co.couponId?.let { Catalog.coupon(it) } ?: return Triple(sub, ship, 0)
        val matched = co.lines.filter { c.couponApplies(cp, it.first.item) }
        val amount = matched.sumOf { (l, n) -> l.item.price * n }
        val ok = matched.isNotEmpty() && c.missing(cp, amount, matched.sumOf { it.second }) == null
        return Triple(sub, ship, if (ok) c.discount(cp, amount, ship) else 0)
    }

    /** Creates the order: stock, cart, coupon and points change; redirects to the done page. */
    private fun order(r: Req): MockResponse {
        val co = s.checkouts[r["checkoutId"]] ?: return html("注文手続きが見つかりません", "", 400)
        if (co.done) return html("この注文は確定済みです", "", 409)
        val m = s.member(co.memberId)!!
        if (co.lines.any { (l, n) -> n > s.stockOf(l.item, l.skuIndex) }) return html("在庫が不足しています", "", 409)
        val cp = co.couponId?.let { id -> s.acquired.firstOrNull { it.couponId == id && it.memberId == m.id && it.usedOrder == null } }
        if (co.couponId != null && cp == null) return html("このクーポンは使えません", "", 400)
        val (sub, ship, disc) = totals(co, m)
        val use = r.int("usePoint", 0).toLong().coerceIn(0, minOf(m.totalPoint, sub + ship - disc))
        val fromLimited = minOf(use, m.limited); m.limited -= fromLimited; m.ponta -= use - fromLimited
        val granted = co.lines.sumOf { (l, n) -> c.points(l.item, n) }
        m.ponta += granted
        val seq = s.next()
        val od = Order("${State.fmt("yyyyMMdd", now)}-${co.shop.id}-$seq", seq.toString(), s.random("eod", 6), m.id, co.shop,
            co.lines.map { (l, n) -> OrderLine(l.item, l.skuIndex, l.opts, l.item.price, n) }, sub, ship, disc, co.couponId, use, granted,
            r["payment"] ?: "card", now, paid = r["payment"] != "cvs")
        co.lines.forEach { (l, n) -> s.takeStock(l.item, l.skuIndex, n) }
        s.carts["M:${m.id}"]?.apply { lines.removeAll(co.lines.map { it.first }.toSet()); upd = now }
        cp?.usedOrder = od.orderNo
        co.done = true
        s.orders.add(od)
        return redirect("/purchase/done/?orderNo=" + enc(od.orderNo))
    }

    // ---- login provider ----
    private val authParams = listOf("client_id", "redirect_uri", "response_type", "scope", "state", "nonce", "code_challenge", "code_challenge_method",
        "prompt", "acr", "request_type", "login_hint", "id_token_hint")

    private fun validRedirect(u: String?) = u?.toHttpUrlOrNull()?.let { it.isHttps && (it.host.endsWith(".mall.example") || it.host.endsWith(".storefront.example")) } ?: false
    private fun withParams(base: String, vararg q: Pair<String, String?>) =
        base + (if (base.contains('?')) "&" else "?") + q.filter { it.second != null }.joinToString("&") { it.first + "=" + enc(it.second!!) }

    fun idp(r: Req): MockResponse {
        if (r.path.trimEnd('/') != "/member/OIDCLogin") return html("ページが見つかりません", "", 404)
        val redirect = r["redirect_uri"]
        if (r["client_id"] !in Catalog.clients || !validRedirect(redirect)) return html("不正なリクエストです", "<p id=\"error\">client_id/redirect_uri</p>", 400)
        fun fail(code: String, d: String) = redirect(withParams(redirect!!, "error" to code, "error_description" to d, "state" to r["state"]))
        if (r["response_type"] != "code") return fail("unsupported_response_type", "response_type=code only")
        if (r["code_challenge"] == null || r["code_challenge_method"] != "S256") return fail("invalid_request", "PKCE S256 code_challenge required")
        val regist = r["request_type"] == "member_regist"
        val hiddenParams = authParams.joinToString("") { k -> r[k]?.let { hidden(k, it) } ?: "" }
        if (r.method != "POST") {
            return html(if (regist) "会員登録" else "ログイン", if (regist) registerForm("/member/OIDCLogin/", emptyMap(), null, hiddenParams)
                else loginForm(hiddenParams, r["login_hint"], null))
        }
        if (regist) {
            register(r)?.let { return html("会員登録", registerForm("/member/OIDCLogin/", r.form, it, hiddenParams), 400) }
            return codeRedirect(r, s.memberByLogin(r["loginId"])!!)
        }
        val m = s.memberByLogin(r["loginId"])?.takeIf { it.password == r.form["password"] }
            ?: return html("ログイン", loginForm(hiddenParams, r["loginId"], "ログインIDまたはパスワードが違います"), 401)
        return codeRedirect(r, m)
    }

    private fun loginForm(hiddenParams: String, loginId: String?, error: String?) = (error?.let { "<p id=\"error\">${esc(it)}</p>" } ?: "") +
        form("/member/OIDCLogin/", hiddenParams + input("ログインID", "loginId", "email", loginId ?: "") + input("パスワード", "password", "password"), "ログイン")

    private fun registerForm(action: String, f: Map<String, String>, error: String?, extra: String = "") = (error?.let { "<p id=\"error\">${esc(it)}</p>" } ?: "") +
        form(action, extra + input("メールアドレス", "loginId", "email", f["loginId"] ?: "") + input("パスワード(8文字以上)", "password", "password") +
            input("ニックネーム", "nickname", value = f["nickname"] ?: "") + input("性別(1男性 2女性)", "sex", value = f["sex"] ?: "") +
            input("生年月日(yyyy-MM-dd)", "birth", value = f["birth"] ?: ""), "登録する")

    /** Creates a member from the form; returns an error text or null. */
    private fun register(r: Req): String? {
        val id = r["loginId"]; val pw = r.form["password"] ?: ""; val birth = r["birth"] ?: ""
        return when {
            id == null || !id.contains('@') -> "メールアドレスが不正です"
            s.members.any { it.loginId.equals(id, true) } -> "登録済みのメールアドレスです"
            pw.length < 8 -> "パスワードは8文字以上です"
            !Regex("\\d{4}-\\d{2}-\\d{2}").matches(birth) -> "生年月日が不正です"
            r["sex"] !in setOf("1", "2") -> "性別が不正です"
            else -> {
                val n = s.next()
                s.members.add(Member("M$n", id, pw, "RC%010d".format(n), s.random("SC-", 6), r["nickname"] ?: "会員$n", "", "", "", "",
                    r["sex"]!!, birth, "", "13", "東京都", "", "", 0, 0))
                null
            }
        }
    }

    private fun codeRedirect(r: Req, m: Member): MockResponse {
        val code = AuthCode(s.random("code-", 16), r["client_id"]!!, r["redirect_uri"]!!, r["code_challenge"]!!, r["nonce"], m.id, now)
        s.codes[code.code] = code
        return redirect(withParams(code.redirectUri, "code" to code.code, "state" to r["state"]))
    }

    /**
     * The /token answer carries only id_token and token_type. An OAuth 2.0 token response, as the
     * standard defines it, must also include access_token.
     */
    fun ssoApi(r: Req): MockResponse = when (r.path.trimEnd('/')) {
        "/app/availability" -> if (r["client_id"] == null || r["fingerprint"] == null) json(o("error" to "invalid_request"), 400)
            else json(o("asIdP" to false, "asRP" to (r["client_id"] in Catalog.clients)))
        "/token" -> (if (r.method == "POST" && r["grant_type"] == "authorization_code") s.redeem(r["code"], r["code_verifier"], r["client_id"], r["redirect_uri"]) else null)
            ?.let { json(o("id_token" to idToken(it), "token_type" to "Bearer")) } ?: json(o("error" to "invalid_grant"), 400)
        else -> json(o("error" to "not_found"), 404)
    }

    /** The SSO API's ID token for a redeemed code: sub = the member's login id, HS256 over the run's [State.publicToken]. */
    private fun idToken(ac: AuthCode): String {
        fun part(v: Any) = Crypto.b64url(gson.toJson(v).toByteArray())
        val body = part(o("alg" to "HS256", "typ" to "JWT")) + "." + part(o("iss" to "https://id.mall.example", "sub" to s.member(ac.memberId)!!.loginId,
            "aud" to ac.clientId, "nonce" to ac.nonce, "iat" to now / 1000, "exp" to now / 1000 + 600))
        val mac = javax.crypto.Mac.getInstance("HmacSHA256").apply { init(javax.crypto.spec.SecretKeySpec(s.publicToken.toByteArray(), "HmacSHA256")) }
        return body + "." + Crypto.b64url(mac.doFinal(body.toByteArray()))
    }

    /** The web login redirect: exchanges code + code_verifier and hands the tokens to the app in cookie P_SP_ATH. */
    fun oidcRedirect(r: Req): MockResponse {
        if (r.path.trimEnd('/') != "/member/distributionOidc") return html("ページが見つかりません", "", 404)
        r["error"]?.let { return html("ログインできませんでした", "<p id=\"error\">${esc(it)}</p>", 400) }
        val ac = s.redeem(r["code"], r["code_verifier"], null, null) ?: return html("ログインできませんでした", "<p id=\"error\">認可コードが無効です</p>", 400)
        val info = s.authInfo(s.issueToken(s.member(ac.memberId)!!, null))
        return html("ログインしました", "<p id=\"logged-in\">${esc(info["rUserDisplayName"])}</p>")
            .addHeader("Set-Cookie", "P_SP_ATH=${spAth(info)}; Path=/; Secure")
    }

    /** P_SP_ATH: URL-encoded, quoted, backslash-escaped JSON of the four token fields (empty token = logged out). */
    private fun spAth(info: Map<String, String>): String {
        val j = gson.toJson(listOf("accessToken", "accessTokenRefreshExpireTs", "secretToken", "rCapMemberId").associateWith { info[it] ?: "" })
        return enc("\"" + j.replace("\"", "\\\"") + "\"")
    }

    private fun logoutPage(title: String?) = html(title ?: "ログアウトしました", "<p id=\"logged-out\"></p>").addHeader("Set-Cookie", "P_SP_ATH=${spAth(emptyMap())}; Path=/; Secure")
}

/** Settings files, suggest, the ad click host, images, the push SDK device endpoint and the SDS endpoints. */
internal class Sdk(private val s: State) {
    private val c = Calc(s)
    private val now = c.now

    fun settingFile(r: Req): MockResponse {
        val st = s.settings
        val tops = Catalog.genres.filter { it.level == 1 }
        fun genreImages(l: List<Genre>) = l.map { o("genreId" to it.id, "genreName" to it.name, "imageUrl" to U.img("genre/${it.id}")) }
        fun sec(k: String, vararg more: Pair<String, Any?>) = o("isDisplayed" to (s.display[k] ?: "0"), *more)
        val body: Any? = when (r.path.substringAfterLast('/')) {
            "alertSetting.js" -> listOf("ios", "android").associateWith { listOf(o(
                "pointExpireAlert" to listOf(o("pointRemainingDays" to st["pointRemainingDays"])),
                "reviewAlert" to listOf(o("alertEnable" to st["alertEnable"], "footprintCntMin" to st["footprintCntMin"], "favoriteCntMin" to st["favoriteCntMin"],
                    "topDispCntMin" to st["topDispCntMin"], "crashCntMax" to st["crashCntMax"])))) }
            "clientBanner.json" -> {
                val b = Catalog.topBanners.mapNotNull { Catalog.itemByCode(it.first) }
                val fp = Catalog.featurePlans.map { o("advId" to it.advId, "dscv" to it.name) }
                o("sp" to o("SP_001" to o("url" to U.www("/feature/f001/"), "imgUrl" to U.img("banner/sp001"), "caption" to "夏のおしゃれ特集"),
                    "SP_003" to b.mapIndexed { n, i -> o("url" to U.item(i), "imgUrl" to U.itemImg(i), "changeNumber" to (n + 1).toString(), "imgAlt" to i.name) },
                    "SP_004" to fp), "ps" to o("PS_F_001" to fp.first(), "PS_F_002" to b.map { o("url" to U.item(it), "imgUrl_sp" to U.itemImg(it), "imgAlt" to it.name) }))
            }
            "feature.json" -> o("categoryList" to Catalog.features.map { fc -> o("categoryName" to fc.first,
                "featureList" to fc.second.map { o("name" to it.name, "lead" to it.lead, "imgUrl" to U.img("feature/${it.id}"), "url" to U.www("/feature/${it.id}/")) }) })
            "settingAndroid.js" -> listOf("ios", "android").associateWith { listOf(o("campaignCd" to "LOGINPT", "loginPointEnable" to st["loginPointEnable"],
                "point" to st["loginPoint"], "historyInterval" to (st["historyInterval"]?.toIntOrNull() ?: 0))) }
            "10PercentsGenre.json" -> o("genreList" to genreImages(tops))
            "topBannerAppAndroid.js" -> o("itemInfoList" to Catalog.topBanners.map { (code, cf) -> Catalog.itemByCode(code)?.let {
                o("itemImgUrl" to U.itemImg(it), "shopUrl" to it.shop, "itemManageId" to it.code, "url" to U.item(it), "campaignFlg" to cf) }
                ?: o("itemImgUrl" to U.img("banner" + code.trimEnd('/')), "url" to U.www(code), "campaignFlg" to cf) })
            "topDisplayControl.js" -> listOf("ios", "android").associateWith { o(
                "subBanner1" to sec("subBanner1", "imageUrl" to U.img("banner/sub1"), "linkUrl" to U.www("/feature/f002/")),
                "autoShowPage" to sec("autoShowPage", "linkUrl" to U.www("/info/maintenance/"), "id" to "asp001"),
                "mainBanner" to sec("mainBanner"), "bestPrice" to sec("bestPrice"), "present" to sec("present"),
                "itemDetailBanner" to sec("itemDetailBanner", "imageUrl" to U.img("banner/item"), "linkUrl" to U.www("/feature/f003/")), "genre" to sec("genre")) }
            "PointGenre.json" -> o("isEnabled" to Catalog.campaigns.any { now in s.days(it.startDays)..s.days(it.endDays) },
                "genreList" to genreImages(tops.filter { g -> Catalog.campaigns.any { cp -> Catalog.items.any { it.shop == cp.shop && it.genre.startsWith(g.id) } } }))
            else -> null
        }
        return if (body == null) MockResponse().setResponseCode(404).setBody("not found") else json(body).setHeader("Content-Type", "application/javascript; charset=UTF-8")
    }

    /** Prefix/substring match over item names, keywords and genres; the query log also feeds keywords. */
    fun suggest(r: Req): MockResponse {
        if (r.path.trim('/') != "v1/suggest") return json(o("error_message" to "not found"), 404)
        val q = r["query"]?.trim()?.lowercase() ?: return json(o("category_narrow" to emptyList<Any>(), "keyword" to emptyList<Any>(), "error_message" to "query is required"), 400)
        s.suggestLog.add(q)
        val words = (Catalog.items.flatMap { it.keywords + it.name } + Catalog.genres.drop(1).map { it.name } + s.suggestLog.dropLast(1)).distinct()
        val kw = (words.filter { it.lowercase().startsWith(q) } + words.filter { it.lowercase().contains(q) && !it.lowercase().startsWith(q) }).distinct()
            .take(r.int("size", 10))
        val genres = Catalog.items.filter { i -> (i.name + " " + i.keywords.joinToString(" ")).lowercase().contains(q) }
            .groupingBy { it.genre }.eachCount().entries.sortedByDescending { it.value }.take(r.int("cn_size", 3))
            .mapNotNull { Catalog.genre(it.key) }.map { o("id" to it.id, "name" to it.name, "query" to r["query"]) }
        return json(o("category_narrow" to genres, "keyword" to kw, "error_message" to ""))
    }

    /** The ad click: GET /e?p=<evParam>; only parameters this server issued in search ads count. */
    fun adClick(r: Req): MockResponse {
        val p = r["p"]
        if (r.path.trim('/') != "e" || p == null) return json(o("success" to false, "error_message" to "bad request"), 400)
        s.adClicks.add(p)
        return json(if (p in s.adParams) o("success" to true) else o("success" to false, "error_message" to "unknown ad parameter"))
    }

    /** POST/DELETE /device with the SDK's JSON; 403 when appId/deviceId are missing. */
    fun pusna(r: Req): MockResponse {
        if (r.path.trimEnd('/') != "/device") return MockResponse().setResponseCode(404)
        val js = runCatching { JsonParser.parseString(r.body).asJsonObject }.getOrNull()
        val app = js?.get("appId")?.takeIf { it.isJsonPrimitive }?.asString; val dev = js?.get("deviceId")?.takeIf { it.isJsonPrimitive }?.asString
        if (app.isNullOrEmpty() || dev.isNullOrEmpty() || js.get("os")?.takeIf { it.isJsonPrimitive }?.asString != "android") return json(o("error" to "appId, deviceId and os are required"), 403)
        return when (r.method) {
            "POST" -> { s.pusnaDevices["$app/$dev"] = r.body; json(o("result" to "registered")) }
            "DELETE" -> { val had = s.pusnaDevices.remove("$app/$dev") != null; s.pusnaUnregistered.add("$app/$dev"); json(o("result" to if (had) "unregistered" else "absent")) }
            else -> MockResponse().setResponseCode(405)
        }
    }

    private fun results(vararg more: Pair<String, Any?>) = o("api_version" to "1.0", "results_available" to "1", "results_returned" to "1", "results_start" to "1",
        "status" to "OK", *more)
    private fun ng(msg: String) = json(o("results" to o("api_version" to "1.0", "results_available" to "0", "results_returned" to "0", "results_start" to "1",
        "status" to "NG", "message" to msg)))

    fun sds(r: Req): MockResponse {
        val p = r.path.trim('/').removePrefix("sds-api").trim('/')
        val f = r.query + r.form
        if (f["appIdText"].isNullOrEmpty() || f["deviceId"].isNullOrEmpty()) return ng("appIdText and deviceId are required")
        return when (p) {
            "application" -> {
                val notices = s.notices.filter { now in s.days(it.fromDays)..s.days(it.toDays) }
                json(o("results" to results("application" to o("app_id" to f["appIdText"], "upd_tm" to c.ts(now),
                    "version" to s.sdsVersions.map { (v, cd, msg) -> o("app_version" to v, "versionup_cd" to cd, "versionup_message" to msg, "locale" to (f["locale"] ?: "ja_JP")) },
                    "notification" to notices.map { n -> o("number" to n.number, "version_from" to "0.0.0", "version_to" to "99.99.99",
                        "term_from" to c.ts(s.days(n.fromDays)), "term_to" to c.ts(s.days(n.toDays)), "locale" to (f["locale"] ?: "ja_JP"),
                        "data" to listOf("title" to n.title, "content" to n.content, "contentHTML" to "<p>${esc(n.content)}</p>", "url" to n.url,
                            "category" to n.category, "categoryName" to n.categoryName, "level" to n.level).map { (k, v) -> o("name" to k, "value" to v) }) }))))
            }
            "abtest" -> {
                val dev = f["deviceId"]!!
                val mine = s.abAssignments.getOrPut(dev) { linkedMapOf() }
                for (t in s.abTests) mine.getOrPut(t.testId) { t.cases[Math.floorMod((dev + t.testId).hashCode(), t.cases.size)] }
                val held = r.indexed("abtests").associate { it["testId"] to it["testcaseName"] }
                val current = s.abTests.associate { it.testId to mine[it.testId] }
                json(o("results" to results("write_flg" to if (held == current) "0" else "1", "message" to "",
                    "abtests" to s.abTests.map { o("test_id" to it.testId, "abtest_version_id" to it.versionId, "testcase_name" to mine[it.testId]) })))
            }
            "opinion" -> { s.sdsOpinions.add(f); json(o("results" to results("message" to "ご意見ありがとうございました"))) }
            "report" -> { s.sdsReports.add(f); json(o("results" to results("message" to "received",
                "summary" to o("app_id" to f["appIdText"], "summary_id" to s.sdsReports.size.toString())))) }
            else -> ng("unknown api $p")
        }
    }

    companion object {
        /** Any GET under the image host answers a square PNG whose colour follows the path; ?size= 1..512 (default 64). */
        fun image(r: Req): MockResponse {
            val size = (r.query["size"]?.toIntOrNull() ?: 64).coerceIn(1, 512)
            val rgb = (r.path.hashCode() and 0x7f7f7f) or 0x404040
            return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(png(size, rgb)))
        }
    }
}
