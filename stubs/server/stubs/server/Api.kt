package stubs.server

import java.util.Locale
import kotlin.math.min
import okhttp3.mockwebserver.MockResponse

/**
 * The app API hosts: `api.<env>mall.example` (advertise) and `<service>.api.<env>mall.example`.
 * Form fields follow the Retrofit interfaces; answers are HTTP 200 JSON with `errors:[{code,errCode,message}]`
 * on failure (codes E30-MAPI<nnnn>: 0003 invalid token, 1250 invalid token on cart, 1190 refresh needed;
 * a member-only call without a token is answered as one with an unknown token).
 */
internal class Api(private val s: State) {
    private val c = Calc(s)
    private val now = c.now

    fun handle(r: Req, service: String): MockResponse {
        val p = r.path.trim('/').replace(Regex("^\\d+_\\d+_\\d+/"), "")
        if (r["key"] == null) return json(err(e(1), "APIキーがありません"))
        val out: Any? = when (service) {
            "" -> advertise(r, p)
            "auth" -> auth(r, p)
            "purchase" -> cart(r, p)
            "coupon" -> coupon(r, p)
            "mypage" -> mypage(r, p)
            "footprint" -> footprint(r, p)
            "genre" -> if (p == "search") genre(r) else null
            "item" -> item(r, p)
            "itemsearch" -> if (p == "search") search(r) else null
            "presentadv" -> if (p == "list") present(r) else null
            "product" -> if (p == "search") product(r) else null
            "ranking" -> ranking(r, p)
            "store" -> store(r, p)
            else -> null
        }
        return if (out == null) json(err(e(2), "APIがありません: $service/$p"), 404) else json(out)
    }

    private fun e(n: Int) = "E30-MAPI%04d".format(n)
    private fun err(code: String, msg: String, extra: Map<String, Any?> = emptyMap()): J =
        LinkedHashMap(extra).apply { put("errors", listOf(o("code" to code, "errCode" to code, "message" to msg))) }

    /** Runs [f] for a member (or a guest when [guest]); token problems give the matching error with [empty]. */
    private fun who(r: Req, empty: Map<String, Any?> = emptyMap(), cart: Boolean = false, guest: Boolean = false, f: (Member?) -> Any?): Any? =
        when (val w = s.resolve(r["accessToken"], r["sCapMemberId"])) {
            is State.Who.M -> f(w.m)
            State.Who.Guest -> if (guest) f(null) else err(if (cart) e(1250) else e(3), "トークンが無効です", empty)
            State.Who.Refresh -> err(e(1190), "トークン期限切れ", empty)
            State.Who.Invalid -> err(if (cart) e(1250) else e(3), "トークンが無効です", empty)
        }

    private fun imgs(i: Item) = (1..2).map { o("itemImgUrl" to U.itemImg(i, it), "sortOrder" to it) }
    /** Fields many item rows share. Gson fills String fields from numbers and ignores keys a class lacks. */
    private fun base(i: Item, units: Int = 1): J = c.shop(i).let { sh -> o("itemId" to i.id, "itemName" to i.name, "itemUrl" to U.item(i),
        "itemManageId" to i.code, "itemImgUrl" to U.itemImg(i), "salePriceIncTax" to i.price, "pointRate" to i.pointRate, "pointCount" to c.points(i, units),
        "taxKind" to 2, "genreId" to i.genre, "janCode" to i.jan, "incShippingFlg" to i.flag('S'), "cardAvailableFlg" to i.flag('C'),
        "codAvailableFlg" to i.flag('D'), "giftAvailableFlg" to i.flag('G'), "nxdayDlvAvailableFlg" to i.flag('N'), "deferredPymntAvailableFlg" to i.flag('F'),
        "prchsStepDispFlg" to 0, "shopId" to sh.id, "shopName" to sh.name, "shopTopUrl" to U.shopTop(sh.url), "shopUrl" to sh.url) }
    private fun item(r: Req) = Catalog.item(r["shopUrl"], r["itemManageId"])
    private fun noItem() = err(e(1003), "商品がありません")
    private fun flag(b: Boolean) = if (b) "1" else "0"
    private fun campaignFor(i: Item) = Catalog.campaigns.firstOrNull { it.shop == i.shop && (it.items == null || i.code in it.items) && now in s.days(it.startDays)..s.days(it.endDays) }

    // ---- advertise (api.<env>mall.example) ----
    private fun advertise(r: Req, p: String): Any? = when (p) {
        "advertise/bestPriceDetail" -> {
            val all = deals(r, false)
            // The page cuts these as yyyyMMdd; the campaign covers every deal's week (Calc.saleStart).
            o("campaignFromDate" to State.fmt("yyyyMMdd", s.days(-3)), "campaignToDate" to State.fmt("yyyyMMdd", s.days(6)),
                "genreList" to all.groupBy { it.genre.take(2) }.map { (g, l) -> Catalog.genre(g)!!.let { o("genreId" to it.id, "genreName" to it.name, "genreUrl" to U.genre(it), "genreHitCnt" to l.size) } },
                "bestPriceItemList" to all.map { deal(it, all) }, "advItemList" to deals(r, true).map { deal(it, all) })
        }
        "advertise/campaign/campaignEntry" -> who(r, o("completeEntryFlg" to "0")) { m ->
            val cp = Catalog.campaign(r["campaignNo"])
            when {
                cp == null -> err(e(1075), "キャンペーンがありません", o("completeEntryFlg" to "0"))
                now !in s.days(cp.startDays)..s.days(cp.endDays) -> err(e(1076), "キャンペーン期間外です", o("completeEntryFlg" to "0"))
                s.entries.any { it.campaignId == cp.id && it.memberId == m!!.id } -> o("completeEntryFlg" to "1", "message" to "既にエントリー済みです")
                else -> { s.entries.add(Entry(cp.id, m!!.id, now)); o("completeEntryFlg" to "1", "message" to "エントリーが完了しました") }
            }
        }
        "advertise/campaign/campaignEntryList" -> who(r) { m ->
            val l = s.entries.filter { it.memberId == m!!.id }.sortedByDescending { it.time }.take(r.int("limit", 100))
            o("count" to l.size.toString(), "campaignEntryList" to l.map { en -> Catalog.campaign(en.campaignId)!!.let {
                o("campaignName" to it.name, "campaignStartTs" to c.ts(s.days(it.startDays)), "campaignEndTs" to c.ts(s.days(it.endDays)), "entryTs" to c.ts(en.time)) } })
        }
        "advertise/campaign/campaignEntrySearch" -> who(r, o("entryFlg" to "0", "message" to "")) { m ->
            val cp = Catalog.campaign(r["campaignNo"]) ?: return@who err(e(1075), "キャンペーンがありません", o("entryFlg" to "0", "message" to ""))
            val entered = s.entries.any { it.campaignId == cp.id && it.memberId == m!!.id }
            o("entryFlg" to flag(entered), "message" to if (entered) "エントリー済みです" else "")
        }
        "advertise/featurePlanList" -> {
            val fp = Catalog.featurePlans.firstOrNull { it.advId == r["advId"] }
            val head = o("advId" to (r["advId"] ?: ""), "adName" to (fp?.name ?: ""), "dispFrom" to c.ymd(s.days(-7)), "dispTo" to c.ymd(s.days(7)),
                "dispFromTs" to c.ts(s.days(-7)), "dispToTs" to c.ts(s.days(7)), "allCount" to (fp?.items?.size ?: 0), "demoMode" to "0", "list" to emptyList<Any>())
            if (fp == null) err(e(1203), "特集が見つかりません", head)
            else head.apply { put("list", fp.items.mapNotNull { Catalog.itemByCode(it) }.take(r.int("dispCount", 30)).mapIndexed { n, i -> feature(i, n + 1) }) }
        }
        else -> null
    }

    private fun salesRank(l: List<Item>): Map<String, Int> {
        val sold = c.sold(now - 86_400_000L, now)
        return l.sortedByDescending { it.seed + 10 * (sold[it.code] ?: 0) }.mapIndexed { n, i -> i.code to n + 1 }.toMap()
    }
    private fun deals(r: Req, ads: Boolean): List<Item> {
        val l = Catalog.items.filter { c.deal(it) && (!ads || it.has('A')) }
            .filter { r["publicationPlace"] == null || r["publicationPlace"] == "1" }.filter { r["bestPricePlanKind"] == null || r["bestPricePlanKind"] == "1" }
        val rank = salesRank(l)
        return when (r.int("sortType", 5)) { in 1..3 -> l.sortedBy { it.id }; 4 -> l.sortedBy { rank[it.code] }; else -> l.sortedByDescending { it.seed } }
    }
    private fun deal(i: Item, all: List<Item>) = base(i).apply { put("salePrice", i.price); put("point", c.points(i)); put("remainingCnt", s.stockOf(i))
        put("advItemFlg", i.flag('A')); put("itemImgInfoList", imgs(i)); put("saleStartTs", c.saleStart(i)); put("saleEndTs", c.saleEnd(i))
        put("genreInfo", Catalog.genre(i.genre.take(2))!!.let { o("genreId" to it.id, "genreName" to it.name) }); put("publicationPlace", "1")
        put("bestPricePlanKind", "1"); put("ranking", salesRank(all)[i.code] ?: 0) }
    private fun feature(i: Item, rank: Int): J {
        val path = Catalog.genrePath(i.genre); val (isc, icn) = c.itemScore(i); val (ssc, scn) = c.shopScore(i.shop)
        return o("iName" to i.name, "iUrl" to U.item(i), "imgUrl" to "/img/item/${i.id}_1.png", "shopName" to c.shop(i).name, "shopUrl" to i.shop,
            "shopId" to c.shop(i).id.toLong(), "priceTaxIn" to i.price.toString(), "pointRate" to i.pointRate.toString(), "point" to c.points(i).toString(),
            "shipping" to if (i.has('S')) "送料込" else "送料別", "genre" to i.genre, "publishRank" to rank.toLong(),
            "firstGenreName" to path[0].name, "firstGenreUrl" to U.genre(path[0]), "secondGenreName" to (path.getOrNull(1)?.name ?: ""),
            "secondGenreUrl" to (path.getOrNull(1)?.let { U.genre(it) } ?: ""), "itemRevwEvaluateAverage" to c.score(isc), "itemRevwEvaluateCount" to icn.toLong(),
            "shopRevwEvaluateAverage" to c.score(ssc), "shopRevwEvaluateCount" to scn.toLong(), "cardPymntAvalableFlg" to flag(i.has('C')),
            "salesPriceName" to "販売価格", "dualPriceName" to if (i.firstPrice != null) "通常価格" else "", "dualSalesPriceName" to (i.firstPrice?.toString() ?: ""),
            "openPriceName" to "", "openSalesPriceName" to "", "openPriceFlg" to "0", "nxdayDlvAvailableFlg" to flag(i.has('N')), "ranking" to rank.toLong())
    }

    // ---- auth.api ----
    private fun auth(r: Req, p: String): Any? = when (p) {
        "accessTokenIssueOidc" -> s.redeem(r["code"], r["codeVerifier"], null, null)
            ?.let { o("authInfo" to s.authInfo(s.issueToken(s.member(it.memberId)!!, r["deviceUUId"])), "lackMemberInfo" to "0") } ?: err(e(5), "認可コードが無効です")
        "refreshtoken" -> {
            val t = s.tokens[r["accessToken"]]
            val m = t?.let { s.member(it.memberId) }
            when {
                t == null || m == null || t.revoked || m.resigned || now > t.refreshExpiry || Crypto.decrypt(r["sCapMemberId"], m.rid) != m.secret ->
                    err(e(3), "リフレッシュできません")
                t.replacedBy != null -> if (now <= t.graceUntil) o("refreshTokenInfo" to s.authInfo(s.tokens[t.replacedBy]!!)) else err(e(3), "リフレッシュ済みのトークンです")
                else -> {
                    val n = s.issueToken(m, t.device)
                    t.replacedBy = n.token; t.graceUntil = now + s.graceMs
                    o("refreshTokenInfo" to s.authInfo(n))
                }
            }
        }
        "registerDevice" -> when (s.resolve(r["accessToken"], r["sCapMemberId"])) {
            State.Who.Invalid -> err(e(3), "トークンが無効です")
            else -> { s.apiDevices.add(r.form); o("registerDeviceInfoFlg" to "1") }
        }
        else -> null
    }

    // ---- purchase.api (cart) ----
    private fun cartKey(m: Member?, guestKey: String?) = if (m != null) "M:${m.id}" else guestKey?.let { "G:$it" }
    /** A member call that also carries a guest key takes over the guest's cart. */
    private fun mergeCart(m: Member?, guestKey: String?) {
        if (m == null || guestKey == null) return
        val g = s.carts.remove("G:$guestKey") ?: return
        s.carts.getOrPut("M:${m.id}") { Cart() }.apply { lines.addAll(g.lines); upd = now }
    }

    private fun cart(r: Req, p: String): Any? = when (p) {
        "cart/add" -> who(r, cart = true, guest = true) { m ->
            val shop = Catalog.shopById(r["shopId"])
            val i = Catalog.itemById(r["itemId"])?.takeIf { it.shop == shop?.url } ?: return@who noItem()
            val opts = r.indexed("itemOptGrpInfoList").mapNotNull { x -> x["itemOptGrpId"]?.toLongOrNull()?.let { it to (x["itemOptSubNo"]?.toIntOrNull() ?: 0) } }
            if (i.opts.any { g -> opts.none { it.first == g.id && it.second in 1..g.choices.size } }) return@who err(e(1082), "オプションを選択してください")
            val cell = i.sku?.let { sku -> sku.stock.indices.firstOrNull { sku.id(i, it) == r["itemSkuInvId"] } ?: return@who err(e(1244), "在庫の種類を選択してください") }
            if (i.permission.isNotEmpty() && r["checkPermissionFlg"] != "1") return@who o("successFlg" to "0", "requiredCheckPermissionFlg" to "1",
                "permissionKind" to i.permission, "shopContact" to shop!!.name,
                "ageLimitMessage" to if (i.permission == "1") "20歳未満の方はご購入いただけません。20歳以上ですか？" else "医薬品です。使用上の注意をお読みください。")
            mergeCart(m, r["cartKeyId"])
            val gk = if (m != null) null else r["cartKeyId"]?.takeIf { s.carts.containsKey("G:$it") } ?: s.random("ck-", 8)
            val cart = s.carts.getOrPut(cartKey(m, gk)!!) { Cart() }
            val n = r.int("purchaseCnt", 1).coerceAtLeast(1)
            val line = cart.lines.firstOrNull { it.item == i && it.skuIndex == cell && it.opts == opts }
            val units = (line?.units ?: 0) + n
            if (units > s.stockOf(i, cell)) return@who err(e(1077), "在庫が不足しています")
            if (units > 10) return@who err(e(1078), "購入できる数量を超えています")
            if (line != null) line.units = units else cart.lines.add(CartLine("u" + s.next(), i, cell, opts, n, now))
            cart.upd = now
            o("successFlg" to "1", "cartKeyId" to gk, "permissionKind" to i.permission, "requiredCheckPermissionFlg" to "0")
        }
        "cart/delete" -> who(r, cart = true, guest = true) { m ->
            mergeCart(m, r["cartKeyId"])
            val cart = cartKey(m, r["cartKeyId"])?.let { s.carts[it] }
            val shop = Catalog.shopById(r["shopId"])
            val removed = cart?.lines?.removeIf { it.item.shop == shop?.url && (r["shopDeleteFlg"] == "1" || it.uid == r["itemUId"]) } ?: false
            if (!removed) err(e(1079), "カートに該当する商品がありません") else { cart!!.upd = now; o("successFlg" to "1") }
        }
        "cart/list" -> who(r, cart = true, guest = true) { m ->
            mergeCart(m, r["cartKeyId"])
            val cart = cartKey(m, r["cartKeyId"])?.let { s.carts[it] } ?: Cart()
            val shops = cart.lines.groupBy { it.item.shop }.toList().take(r.int("shopDispCnt", 100))
            o("cartInfo" to o("cartUpdTs" to if (cart.upd > 0) c.ts(cart.upd) else "", "shopSum" to shops.size, "itemSum" to cart.lines.sumOf { it.units },
                "shopInfoList" to shops.map { (url, lines) -> cartShop(Catalog.shop(url)!!, lines.take(r.int("itemDispCnt", 100)), m) }))
        }
        else -> null
    }

    private fun cartShop(sh: Shop, lines: List<CartLine>, m: Member?): J {
        val avail = mutableListOf<J>(); val little = mutableListOf<J>(); val other = mutableListOf<J>()
        for (cp in c.usable(m).filter { it.shop == null || it.shop == sh.url }) {
            val matched = lines.filter { c.couponApplies(cp, it.item) }
            if (matched.isEmpty()) { if (cp.shop != null) other.add(cartCoupon(cp, "3", "")); continue }
            val amount = matched.sumOf { it.item.price * it.units }; val units = matched.sumOf { it.units }
            val miss = c.missing(cp, amount, units)
            when {
                miss == null -> avail.add(cartCoupon(cp, "", ""))
                (miss.first == "1" && amount * 2 >= cp.condValue) || (miss.first == "2" && miss.second <= 1) -> little.add(cartCoupon(cp, miss.first, miss.second.toString()))
                else -> other.add(cartCoupon(cp, miss.first, miss.second.toString()))
            }
        }
        return o("shopId" to sh.id, "shopName" to sh.name, "shopUrl" to sh.url, "shopTopUrl" to U.shopTop(sh.url), "shopUpdTs" to c.ts(lines.maxOf { it.added }),
            "itemCnt" to lines.size.toString(), "rCouponExcludeFlg" to "0", "itemInfoList" to lines.map { cartItem(it) },
            "availableCouponList" to avail, "littleMoreUsableCouponList" to little, "otherwiseCouponList" to other)
    }
    private fun cartCoupon(cp: Coupon, missItem: String, missParam: String) = c.couponRow(cp).apply {
        put("couponCapitalKind", get("couponCapitalKind").toString()); put("missingCondItem", missItem); put("missingCondParam", missParam)
        put("couponUseLabel", if (missItem.isEmpty()) "利用可能" else "条件未達"); put("priceCondKind", "1")
    }
    private fun cartItem(l: CartLine): J {
        val i = l.item; val sku = i.sku; val cell = l.skuIndex
        return base(i, l.units).apply { putAll(o("itemUid" to l.uid, "pointRate" to i.pointRate.toString(), "sepaShippingFee" to 0, "units" to l.units,
            "itemUpdTs" to c.ts(s.days(-i.days)), "maxPrchsCnt" to "10", "orderAcceptedCntKind" to "3",
            "skuHaxisName" to sku?.hName, "skuItemHaxisName" to if (sku != null && cell != null) sku.h[cell % sku.h.size] else null,
            "skuVaxisName" to sku?.vName, "skuItemVaxisName" to if (sku?.vName != null && cell != null) sku.v[cell / sku.h.size] else null,
            "discountFlg" to flag((i.firstPrice ?: 0) > i.price),
            "itemOptGrpInfoList" to l.opts.mapNotNull { (g, n) -> i.opts.firstOrNull { it.id == g }?.let { o("optGrpName" to it.name, "itemOptName" to it.choices[n - 1]) } },
            "itemTaxRateKind" to if (i.reduced) "02" else "01", "itemTaxRate" to c.taxRate(i).toString(),
            "itemTax" to (i.price - c.exTax(i)).toString(), "stockDispCnt" to s.stockOf(i, cell),
            "isShoppingCntGenreFlg" to flag(Catalog.genre(i.genre)!!.shoppingCnt))) }
    }

    // ---- coupon.api ----
    private fun coupon(r: Req, p: String): Any? = when (p) {
        "list" -> who(r) { m ->
            val mine = c.acquired(m).filter { it.usedOrder == null }.mapNotNull { a -> Catalog.coupon(a.couponId)?.takeIf { s.valid(it, now) }?.let { it to a.time } }
            val sorted = when (r.int("sortType", 0)) {
                1 -> mine.sortedBy { it.first.endDays }
                2 -> mine.sortedByDescending { if (it.first.kind == 2) it.first.value else 0 }
                3 -> mine.sortedByDescending { if (it.first.kind == 1) it.first.value else 0 }
                else -> mine.sortedByDescending { it.second }
            }.map { it.first }
            val (rows, meta) = c.paged(sorted, r.int("limit", 50), r.int("page", 1))
            val got = c.acquired(m).map { it.couponId }.toSet()
            meta.apply {
                put("couponInfoList", rows.map { c.couponRow(it) })
                put("presentCouponInfoList", Catalog.coupons.filter { it.present && it.id !in got && s.valid(it, now) && s.remaining(it) > 0 }
                    .map { c.couponRow(it) })
            }
        }
        "detail" -> who(r, guest = true) { m ->
            val cp = Catalog.coupon(r["couponId"]) ?: return@who err(e(1203), "クーポンがありません")
            o("couponDetailInfo" to couponDetail(cp, m))
        }
        "directGet" -> who(r) { m ->
            val cp = Catalog.coupon(r["couponId"])
            when {
                cp == null -> err(e(1203), "クーポンがありません")
                !s.valid(cp, now) -> err(e(1208), "配布期間外です")
                s.acquired.any { it.couponId == cp.id && it.memberId == m!!.id } -> o("successFlg" to "0", "message" to "獲得済みです")
                s.remaining(cp) <= 0 -> err(e(1209), "配布終了しました")
                else -> { s.acquired.add(Acquired(cp.id, m!!.id, now)); o("successFlg" to "1", "message" to "") }
            }
        }
        "ranking/daily", "ranking/genre/daily" -> who(r, guest = true) { _ ->
            val g = r["genreId"]
            val today = s.acquired.filter { now - it.time < 86_400_000L }.groupingBy { it.couponId }.eachCount()
            val l = Catalog.coupons.filter { s.valid(it, now) && (g == null || g.take(2) in c.couponGenres(it)) }
                .sortedByDescending { it.seed + 5 * (today[it.id] ?: 0) }
            val (f, t, meta) = c.page(l.size, r.int("limit", 20), r.int("page", 1))
            meta.apply {
                put("updTs", c.ts(now)); put("genreId", g)
                put("couponInfoList", l.subList(f, t).mapIndexed { n, cp -> c.couponRow(cp).apply {
                    put("ranking", (f + n + 1).toString()); put("couponDetailUrl", U.coupon(cp.id)); put("couponUseUrl", cp.shop?.let { U.shopTop(it) } ?: U.www("/"))
                    put("couponStockOutFlg", flag(s.remaining(cp) <= 0)) } })
            }
        }
        "available" -> who(r, guest = true) { m ->
            val i = item(r) ?: return@who noItem()
            val got = c.acquired(m).map { it.couponId }.toSet()
            o("couponInfoList" to Catalog.coupons.filter { s.valid(it, now) && s.remaining(it) > 0 && c.couponApplies(it, i) }.take(r.int("limit", 100)).map { cp ->
                c.couponRow(cp).apply { putAll(o("useDeviceList" to listOf(o("useDevice" to 0)), "totalNumAcquired" to s.acquired.count { it.couponId == cp.id },
                    "totalUsedCount" to s.acquired.count { it.couponId == cp.id && it.usedOrder != null }, "couponGotFlg" to (cp.id in got).toString())) }
            })
        }
        else -> null
    }

    private fun couponDetail(cp: Coupon, m: Member?): J {
        val sh = cp.shop?.let { Catalog.shop(it) }
        val items = Catalog.items.filter { c.couponApplies(cp, it) }
        fun ci(i: Item) = base(i).apply { put("shopImgVersion", 1); put("itemPrice", i.price) }
        return c.couponRow(cp).apply { putAll(o("dscntKind" to cp.kind, "targetType" to cp.target, "condKind" to cp.cond, "priceCondKind" to 1,
            "couponCd" to cp.id, "shopName" to (sh?.name ?: "モール"), "issueTs" to c.ts(s.days(cp.startDays)), "couponDescription" to cp.desc.ifEmpty { cp.name },
            "useDeviceList" to listOf(o("useDevice" to 0)), "useAvailableCount" to 1, "issueTotalCnt" to cp.issue,
            "couponItemList" to if (cp.target == 2) items.map { ci(it) } else null, "couponRepresentItemList" to items.take(4).map { ci(it) },
            "couponItemGenreList" to if (cp.target == 101) cp.targets.mapNotNull { Catalog.genre(it) }.map { g ->
                o("itemHierarchyGenreName" to Catalog.genrePath(g.id).joinToString(" > ") { it.name }, "itemGenreName" to g.name, "genreId" to g.id) } else null,
            "couponItemShopList" to listOfNotNull(sh).map { o("itemShopName" to it.name, "shopLogoUrl" to U.shopLogo(it.url),
                "shopReviewScore" to c.score(c.shopScore(it.url).first), "notificationDescription" to it.notice, "shopUrl" to it.url) },
            "couponGotFlg" to c.acquired(m).any { it.couponId == cp.id }.toString(), "totalNumAquired" to s.acquired.count { it.couponId == cp.id },
            "issueRemainingCnt" to s.remaining(cp), "maxUseCnt" to 1)) }
    }

    // ---- mypage.api: favorites, member, my page, purchase history and reviews ----
    private fun favKey(m: Member?, key: String?) = if (m != null) "M:${m.id}" else key?.let { "G:$it" }
    private fun mergeFav(m: Member?, key: String?) {
        if (m == null || key == null) return
        s.favorites.remove("G:$key")?.let { g -> val l = s.favorites.getOrPut("M:${m.id}") { mutableListOf() }; g.filter { f -> l.none { it.shop == f.shop && it.code == f.code } }.forEach { l.add(it) } }
        s.favoriteShops.remove("G:$key")?.let { g -> val l = s.favoriteShops.getOrPut("M:${m.id}") { mutableListOf() }; g.filter { f -> l.none { it.shop == f.shop } }.forEach { l.add(it) } }
    }
    private fun issueFavKey(m: Member?, r: Req): String? = if (m != null) null else r["favoriteKeyId"] ?: s.random("fk-", 8)
    private fun favCount(i: Item) = s.favorites.values.count { l -> l.any { it.shop == i.shop && it.code == i.code } }.toLong()
    private fun favShopCount(url: String) = s.favoriteShops.values.count { l -> l.any { it.shop == url } }.toLong()

    private fun mypage(r: Req, p: String): Any? = when (p) {
        "member/favorite/list" -> who(r, guest = true) { m ->
            mergeFav(m, r["favoriteKeyId"])
            val favs = favKey(m, r["favoriteKeyId"])?.let { s.favorites[it] }.orEmpty().mapNotNull { f -> Catalog.item(f.shop, f.code)?.let { it to f } }
            val sorted = when (r.int("sortOrder", 1)) { 2 -> favs.sortedBy { it.first.price }; 3 -> favs.sortedByDescending { it.first.price }
                4 -> favs.sortedByDescending { it.first.seed }; else -> favs.sortedByDescending { it.second.upd } }
            val (rows, meta) = c.paged(sorted, r.int("limit", 30), r.int("page", 1))
            meta.apply { put("itemInfoList", rows.map { (i, f) ->
                val top = Catalog.genre(i.genre.take(2))!!; val (sc, cn) = c.itemScore(i); val cp = campaignFor(i)
                base(i).apply { putAll(o("favoriteInsTs" to c.ts(f.ins), "favoriteUpdTs" to c.ts(f.upd), "itemReviewCount" to cn, "itemReviewScore" to c.score(sc),
                    "genreGroupId" to top.id, "genreGroupName" to top.name, "discountFlg" to flag((i.firstPrice ?: 0) > i.price),
                    "firstPrice" to i.firstPrice, "scCampaignFlg" to flag(cp != null), "scCampaignEndTs" to (cp?.let { c.ts(s.days(it.endDays)) } ?: ""))) }
            }) }
        }
        "member/favorite/add" -> who(r, guest = true) { m ->
            val i = item(r) ?: return@who noItem()
            mergeFav(m, r["favoriteKeyId"])
            val key = issueFavKey(m, r)
            val l = s.favorites.getOrPut(favKey(m, key)!!) { mutableListOf() }
            val f = l.firstOrNull { it.shop == i.shop && it.code == i.code }
            if (f != null) f.upd = now else if (l.size >= 200) return@who err(e(1119), "登録数の上限です") else l.add(Fav(i.shop, i.code, now, now))
            o("successFlg" to "1", "favoriteKeyId" to key, "favoriteCount" to favCount(i))
        }
        "member/favorite/delete" -> who(r, guest = true) { m ->
            val i = item(r) ?: return@who noItem()
            val removed = favKey(m, r["favoriteKeyId"])?.let { s.favorites[it] }?.removeIf { it.shop == i.shop && it.code == i.code } ?: false
            if (!removed) err(e(1080), "未登録です") else o("successFlg" to "1", "favoriteCount" to favCount(i))
        }
        "member/favorite/situation" -> who(r, guest = true) { m ->
            mergeFav(m, r["favoriteKeyId"])
            val key = favKey(m, r["favoriteKeyId"])
            val favs = key?.let { s.favorites[it] }.orEmpty(); val shops = key?.let { s.favoriteShops[it] }.orEmpty()
            val shopUrl = r["shopUrl"]; val code = r["itemManageId"]
            val items = when {
                code != null -> listOfNotNull(Catalog.item(shopUrl, code)).map { i -> i to favs.any { it.shop == i.shop && it.code == i.code } }
                shopUrl != null -> favs.filter { it.shop == shopUrl }.mapNotNull { Catalog.item(it.shop, it.code) }.map { it to true }
                else -> favs.mapNotNull { Catalog.item(it.shop, it.code) }.map { it to true }
            }
            val shopRows = if (shopUrl != null) listOf(shopUrl to shops.any { it.shop == shopUrl }) else shops.map { it.shop to true }
            o("successFlg" to "1", "favoriteKeyId" to r["favoriteKeyId"],
                "itemInfoList" to items.map { (i, f) -> o("itemManageId" to i.code, "shopUrl" to i.shop, "isFavorite" to flag(f), "favoriteCount" to favCount(i)) },
                "shopInfoList" to shopRows.map { (u, f) -> o("shopUrl" to u, "isFavorite" to flag(f), "favoriteCount" to favShopCount(u)) })
        }
        "member/favorite/shop/list" -> who(r, guest = true) { m ->
            mergeFav(m, r["favoriteKeyId"])
            val l = favKey(m, r["favoriteKeyId"])?.let { s.favoriteShops[it] }.orEmpty().mapNotNull { f -> Catalog.shop(f.shop)?.let { it to f } }
            val sorted = if (r.int("sortOrder", 1) == 2) l.sortedBy { it.first.name } else l.sortedByDescending { it.second.ins }
            val (rows, meta) = c.paged(sorted, r.int("limit", 30), r.int("page", 1))
            meta.apply { put("shopInfoList", rows.map { (sh, f) -> val (sc, cn) = c.shopScore(sh.url)
                o("shopName" to sh.name, "shopUrl" to sh.url, "shopTopUrl" to U.shopTop(sh.url), "shopLogoUrl" to U.shopLogo(sh.url),
                    "shopIntroDescription" to sh.intro, "notificationDescription" to sh.notice, "notificationUrl" to U.shopTop(sh.url),
                    "shopReviewScore" to c.score(sc), "shopReviewCount" to cn.toLong(), "favoriteInsTs" to c.ts(f.ins), "favoriteUpdTs" to c.ts(f.ins)) }) }
        }
        "member/favorite/shop/add" -> who(r, guest = true) { m ->
            val sh = Catalog.shop(r["shopUrl"]) ?: return@who err(e(1003), "ショップが見つかりません")
            mergeFav(m, r["favoriteKeyId"])
            val key = issueFavKey(m, r)
            val l = s.favoriteShops.getOrPut(favKey(m, key)!!) { mutableListOf() }
            if (l.none { it.shop == sh.url }) l.add(FavShop(sh.url, now))
            o("successFlg" to "1", "favoriteKeyId" to key)
        }
        "member/favorite/shop/delete" -> who(r, guest = true) { m ->
            val removed = favKey(m, r["favoriteKeyId"])?.let { s.favoriteShops[it] }?.removeIf { it.shop == r["shopUrl"] } ?: false
            if (!removed) err(e(1080), "未登録です") else o("successFlg" to "1")
        }
        "member/account" -> who(r) { m -> m!!.let {
            val (y, mo, d) = it.birth.split("-")
            o("rCapMemberId" to it.rid, "mailAddress" to it.loginId, "nmSei" to it.sei, "nmMei" to it.mei, "nmSeiKana" to it.seiKana, "nmMeiKana" to it.meiKana,
                "nickname" to it.nickname, "birthYear" to y, "birthMonth" to mo, "birthDay" to d, "sex" to it.sex, "zipParent" to it.zip.take(3),
                "zipBranch" to it.zip.drop(3), "todofukenCd" to it.pref, "todofukenName" to it.prefName, "address" to it.address,
                "tel" to it.tel, "siteMailPermissionFlg" to it.siteMail) } }
        "member/recruitpoint/list" -> who(r) { m -> m!!.let {
            o("totalPoint" to it.totalPoint, "useStopKbn" to "0", "docomoPoint" to 0, "mainPtShbts" to "1",
                "pontaPointInfo" to o("point" to it.ponta, "pointValidTermDt" to c.ymd(s.days(365))), "recruitComPoint" to 0,
                "comPointInfo" to o("point" to 0, "pointValidTermDt" to ""), "docomoQuitFlg" to "0",
                "limPointInfoList" to if (it.limited > 0) listOf(o("point" to it.limited, "pointValidTermDt" to c.ymd(s.days(30)))) else emptyList()) } }
        "member/recruitpoint/usableList" -> who(r) { m -> m!!.let {
            o("totalPoint" to it.totalPoint, "mainPtShbts" to "1", "pontaPoint" to it.ponta, "pontaPointValidTerm" to c.ymd(s.days(365)), "docomoPoint" to "0",
                "recruitComPoint" to 0, "recruitComPointValidTerm" to "", "useStopKbn" to "0", "docomoQuitFlg" to "0",
                "limPointInfoList" to if (it.limited > 0) listOf(o("limitPoint" to it.limited, "limitPointValidTerm" to c.ymd(s.days(30)))) else emptyList()) } }
        "cashless/shop" -> Catalog.shop(r["shopUrl"])?.let { o("reduceFlg" to (it.cashlessRate > 0), "pointRate" to it.cashlessRate) }
            ?: err(e(1003), "ショップが見つかりません")
        "permission/push/list" -> who(r, guest = true) { _ ->
            val dev = r["deviceUUId"] ?: return@who err(e(1081), "端末IDがありません")
            o("pushList" to pushOf(dev).map { (k, v) -> o("pushId" to k, "permissionFlg" to v) })
        }
        "permission/push/update" -> who(r, guest = true) { _ ->
            val dev = r["deviceUUId"] ?: return@who err(e(1081), "端末IDがありません")
            val upd = r.indexed("pushList")
            val perms = pushOf(dev)
            if (upd.isEmpty() || upd.any { it["pushId"] !in perms || it["permissionFlg"] !in setOf("0", "1") }) return@who err(e(1083), "設定値が不正です")
            upd.forEach { perms[it["pushId"]!!] = it["permissionFlg"]!! }
            o("successFlg" to "1")
        }
        "member/purchase/history/list" -> who(r) { m ->
            val from = r["startDt"] ?: "00000000"; val to = r["endDt"] ?: "99999999"
            val mine = s.orders.filter { it.memberId == m!!.id }.sortedByDescending { it.time }
            val l = mine.filter { State.fmt("yyyyMMdd", it.time) in from..to }
            val unpaid = mine.filter { !it.paid && it.status != "06" }
            val (rows, meta) = c.paged(l, r.int("limit", 20), r.int("page", 1))
            meta.mapValuesTo(linkedMapOf<String, Any?>()) { it.value.toString() }.apply {
                put("unpaidOrderCnt", unpaid.size.toString())
                put("unpaidOrderInfoList", unpaid.map { o("carrierName" to "コンビニ払い", "orderDetailUrl" to U.orderDetail(it.orderNo), "orderDt" to c.ymd(it.time), "orderNo" to it.orderNo) })
                put("orderHistoryInfoList", rows.map { orderRow(it) })
            }
        }
        "member/purchase/review/detail" -> who(r) { m ->
            val (od, line) = orderLine(m!!, r) ?: return@who err(e(1087), "注文が見つかりません")
            val sr = shopReview(od); val ir = line?.let { itemReview(od, it.item) }
            o("shopReviewCompFlg" to flag(sr != null), "shopName" to od.shop.name, "nicknameDispFlg" to flag(sr?.nicknameDisp ?: ir?.nicknameDisp ?: true),
                "shopEvalInfoList" to Catalog.evalAxes.mapIndexed { n, a -> o("evalItemId" to (n + 1).toString(), "evalItemName" to a, "evaluateValue" to (sr?.values?.getOrNull(n) ?: 0).toString()) },
                "shopEvaluateComment" to (sr?.comment ?: ""), "itemReviewCompFlg" to flag(ir != null), "itemName" to line?.item?.name, "itemUrl" to line?.item?.let { U.item(it) },
                "itemImageUrl" to line?.item?.let { U.itemImg(it) }, "salesPriceIncTax" to line?.price?.toString(),
                "itemEvaluateValue" to (ir?.evaluate ?: 0).toString(), "itemEvaluateComment" to (ir?.comment ?: ""))
        }
        "member/purchase/review/post" -> who(r, o("resultCd" to "1")) { m -> reviewPost(m!!, r) }
        "member/purchase/review/delete" -> who(r, o("resultCd" to "1")) { m ->
            val (od, line) = orderLine(m!!, r) ?: return@who err(e(1087), "注文が見つかりません", o("resultCd" to "1"))
            var n = 0
            if (r["itemReviewDeleteFlg"] == "1" && line != null) itemReview(od, line.item)?.let { s.reviews.remove(it); n++ }
            if (r["shopReviewDeleteFlg"] == "1") shopReview(od)?.let { s.reviews.remove(it); n++ }
            if (n == 0) err(e(1088), "削除するレビューがありません", o("resultCd" to "1")) else o("resultCd" to "0")
        }
        else -> null
    }

    private fun pushOf(dev: String) = s.pushPermissions.getOrPut(dev) { (1..11).associate { "%02d".format(it) to "1" }.toMutableMap() }
    private fun orderLine(m: Member, r: Req): Pair<Order, OrderLine?>? {
        // The shop review screen sends the shop alone: a member's shop review belongs to the shop, not one order.
        val od = s.orders.firstOrNull { it.memberId == m.id && (r["encOrderDt"] ?: it.encOrderDt) == it.encOrderDt && it.shop.id == r["shopId"] } ?: return null
        val id = r["itemId"] ?: return od to null
        return od to (od.lines.firstOrNull { it.item.id == id } ?: return null)
    }
    private fun shopReview(od: Order) = s.reviews.firstOrNull { it.memberId == od.memberId && it.shop == od.shop.url && it.item == null }
    private fun itemReview(od: Order, i: Item) = s.reviews.firstOrNull { it.orderNo == od.orderNo && it.item == i.code }
    private fun orderRow(od: Order): J {
        val sr = shopReview(od)
        return o("encOrderDt" to od.encOrderDt, "orderDetailUrl" to U.orderDetail(od.orderNo), "orderId" to od.orderId, "orderNo" to od.orderNo,
            "orderSts" to od.status, "orderTs" to c.ts(od.time), "procTs" to c.ts(od.time), "reviewDispSts" to if (od.status == "06") "03" else if (sr != null) "01" else "00",
            "reviewScore" to (sr?.values?.average()?.let { c.score(it) } ?: ""), "sendSts" to flag(od.status == "03" || od.status == "04"),
            "shopId" to od.shop.id, "shopName" to od.shop.name, "shopTopUrl" to U.shopTop(od.shop.url), "shopUrl" to od.shop.url,
            "itemInfoList" to od.lines.map { l -> val ir = itemReview(od, l.item)
                base(l.item).apply { putAll(o("purchaseCnt" to l.units.toString(), "reviewDispSts" to if (od.status == "06") "03" else if (ir != null) "01" else "00",
                    "reviewScore" to (ir?.evaluate?.toString() ?: ""), "salePriceIncTax" to l.price.toString())) } })
    }
    private fun reviewPost(m: Member, r: Req): Any {
        val (od, line) = orderLine(m, r) ?: return err(e(1087), "注文が見つかりません", o("resultCd" to "1"))
        val shopValues = r.indexed("shopEvaluateValues").mapNotNull { it[""]?.toIntOrNull() }
        val ng = Regex("https?://")
        val disp = r["nicknameDispFlg"] != "0"
        if (line != null && r["itemEvaluateValue"] != null) {
            val v = r.int("itemEvaluateValue", 0); val cm = r["itemEvaluateComment"] ?: ""
            if (v !in 1..5) return err("E11-MAPI1329", "商品の評価を選択してください", o("resultCd" to "1"))
            if (cm.length > 500) return err(e(1331), "500文字以内です", o("resultCd" to "1"))
            if (ng.containsMatchIn(cm)) return err(e(1333), "URLは書けません", o("resultCd" to "1"))
            itemReview(od, line.item)?.let { it.evaluate = v; it.comment = cm; it.nicknameDisp = disp; it.time = now }
                ?: s.reviews.add(Review(m.id, m.nickname, od.shop.url, line.item.code, od.orderNo, v, emptyList(), cm, disp, now))
        }
        if (shopValues.isNotEmpty() || r["shopEvaluateComment"] != null) {
            val cm = r["shopEvaluateComment"] ?: ""
            if (shopValues.size != Catalog.evalAxes.size || shopValues.any { it !in 1..5 }) return err("E11-MAPI1327", "ショップ評価を全て選んでください", o("resultCd" to "1"))
            if (cm.length > 500) return err(e(1330), "500文字以内です", o("resultCd" to "1"))
            if (ng.containsMatchIn(cm)) return err(e(1332), "URLは書けません", o("resultCd" to "1"))
            shopReview(od)?.let { it.values = shopValues; it.comment = cm; it.nicknameDisp = disp; it.time = now }
                ?: s.reviews.add(Review(m.id, m.nickname, od.shop.url, null, od.orderNo, 0, shopValues, cm, disp, now))
        }
        return o("resultCd" to "0")
    }

    // ---- footprint.api ----
    private fun footKey(m: Member?, key: String?) = if (m != null) "M:${m.id}" else key?.let { "G:$it" }
    private fun footprint(r: Req, p: String): Any? = when (p) {
        "add" -> who(r, guest = true) { m ->
            val x = r.indexed("footprintList").firstOrNull() ?: emptyMap()
            val i = Catalog.item(x["shopUrl"], x["itemManageId"]) ?: return@who noItem()
            val key = if (m != null) "-" else r["footprintKeyId"] ?: s.random("pk-", 8)
            if (m != null) r["footprintKeyId"]?.let { g -> s.footprints.remove("G:$g")?.let { s.footprints.getOrPut("M:${m.id}") { mutableListOf() }.addAll(0, it) } }
            val l = s.footprints.getOrPut(footKey(m, key)!!) { mutableListOf() }
            val old = l.firstOrNull { it.shop == i.shop && it.code == i.code }?.also { l.remove(it) }
            l.add(0, Foot(i.shop, i.code, old?.ins ?: now, now))
            while (l.size > 100) l.removeAt(l.size - 1)
            o("footprintKeyId" to key)
        }
        "delete" -> who(r, guest = true) { m ->
            val l = footKey(m, r["footprintKeyId"])?.let { s.footprints[it] } ?: return@who err(e(1080), "閲覧履歴がありません")
            if (r["isDeleteAll"] == "1") l.clear() else if (!l.removeIf { it.shop == r["shopUrl"] && it.code == r["itemManageId"] }) return@who err(e(1080), "閲覧履歴がありません")
            o("footprintKeyId" to if (m != null) "-" else r["footprintKeyId"])
        }
        "list" -> who(r, guest = true) { m ->
            val favs = favKey(m, r["favoriteKeyId"])?.let { s.favorites[it] }.orEmpty()
            val l = footKey(m, r["footprintKeyId"])?.let { s.footprints[it] }.orEmpty().mapNotNull { f -> Catalog.item(f.shop, f.code)?.let { it to f } }
            val (rows, meta) = c.paged(l, r.int("limit", 20), r.int("page", 1))
            meta.apply { put("itemInfoList", rows.map { (i, f) -> base(i).apply { putAll(o("footprintUpdTs" to c.ts(f.upd), "footprintInsTs" to c.ts(f.ins),
                "sepaShippingFee" to 0, "itemUid" to i.id, "itemReviewScore" to c.score(c.itemScore(i).first),
                "isShoppingCntGenreFlg" to flag(Catalog.genre(i.genre)!!.shoppingCnt), "isFavorite" to if (favs.any { it.shop == i.shop && it.code == i.code }) 1 else 0)) } }) }
        }
        else -> null
    }

    // ---- genre.api ----
    private fun gRow(g: Genre, n: Int) = o("genreId" to g.id, "genreName" to g.name, "genreUrl" to g.url, "genreLevel" to g.level, "genreOrder" to n.toString(),
        "lowestLayerFlg" to Catalog.children(g.id).isEmpty(), "isShoppingCntGenreFlg" to flag(g.shoppingCnt))
    private fun order(g: Genre) = g.parent?.let { p -> Catalog.children(p).indexOf(g) + 1 } ?: 0
    private fun genre(r: Req): Any {
        val g = r["genreId"]?.let { Catalog.genre(it) } ?: r["genreUrl"]?.let { u -> Catalog.genres.firstOrNull { it.url == u.trim('/') } }
            ?: return err(e(1003), "ジャンルが見つかりません")
        fun rows(l: List<Genre>) = l.map { gRow(it, order(it)) }
        return o("genreId" to g.id, "genreName" to g.name, "genreUrl" to g.url, "genreOrder" to order(g), "genreLevel" to g.level,
            "isShoppingCntGenreFlg" to flag(g.shoppingCnt),
            "childrenGenre" to if (r["getChildrenGenreFlg"] == "1") rows(Catalog.children(g.id)) else emptyList(),
            "siblingsGenre" to if (r["getSiblingsGenreFlg"] == "1") rows(Catalog.children(g.parent ?: "00")) else emptyList(),
            "parentsGenre" to if (r["getParentsGenreFlg"] == "1") rows(Catalog.genrePath(g.id).dropLast(1)) else emptyList())
    }

    // ---- item.api ----
    private fun item(r: Req, p: String): Any? { return when (p) {
        "campaign/checkGrantPoint" -> who(r, o("campaignKind" to "0"), guest = true) { m ->
            val i = item(r) ?: return@who err(e(1003), "商品がありません", o("campaignKind" to "0"))
            val cp = campaignFor(i) ?: return@who o("campaignKind" to "0")
            val pt = minOf(c.exTax(i) * cp.rate / 100 * r.int("purchaseCnt", 1), cp.limit)
            o("campaignKind" to cp.kind, "campaignId" to cp.id, "campaignPoint" to pt, "campaignPeriodGrantPoint" to pt.toString(),
                "campaignEntryFlg" to if (cp.kind == "2" || (m != null && s.entries.any { it.campaignId == cp.id && it.memberId == m.id })) 1 else 0,
                "campaignStartTs" to c.ts(s.days(cp.startDays)), "campaignEndTs" to c.ts(s.days(cp.endDays)), "campaignPointRate" to cp.rate,
                "campaignPointSourceKind" to "1", "campaignLimitPoint" to cp.limit)
        }
        "detail" -> item(r)?.let { o("itemInfo" to detail(it)) } ?: noItem()
        "itemDlvFeeList" -> {
            val i = item(r); val pref = r["prefCode"]?.padStart(2, '0')
            if (i == null || pref?.toIntOrNull() !in 1..47) err(e(1003), "商品または都道府県がありません")
            else { val sh = c.shop(i); val fee = c.shipping(sh, pref, i.price, listOf(i))
                o("itemDlvInfoList" to listOfNotNull(
                    o("dlvName" to "宅配便", "dlvFeeFixFlg" to "1", "dlvFee" to fee, "nxdayDlvFlg" to "0", "nxdayDlvLimitTime" to null),
                    if (sh.nxday && i.has('N')) o("dlvName" to "お急ぎ便", "dlvFeeFixFlg" to "1", "dlvFee" to fee + 300,
                        "nxdayDlvFlg" to flag(c.nxdayPref(pref)), "nxdayDlvLimitTime" to if (c.nxdayPref(pref)) "120000" else null) else null)) }
        }
        "review" -> {
            val i = item(r) ?: return noItem()
            var l = c.itemReviews(i)
            if (r["sortKey"] == "2") l = l.sortedByDescending { it.evaluate }
            if (r["sortOrder"] == "2") l = l.reversed()
            val (sc, _) = c.itemScore(i)
            val (rows, meta) = c.paged(l, r.int("limit", 20), r.int("page", 1))
            o("itemReviewInfo" to meta.apply { put("itemId", i.id); put("shopId", c.shop(i).id); put("evaluateAverage", c.score(sc))
                put("evaluateAverageCss", ((sc * 2).toInt() * 5).toString())
                put("reviewList", rows.map { o("evaluate" to it.evaluate.toString(), "evaluateComment" to it.comment, "nickname" to it.nickname, "reviewTs" to c.ts(it.time),
                    "replyShopName" to "", "replyUpdTs" to "", "replyComment" to "") }) })
        }
        "supership/eventnotify" -> { s.events.add(r.form); o("success" to true) }
        else -> null
    } }

    private fun detail(i: Item): J {
        val sh = c.shop(i); val (isc, icn) = c.itemScore(i); val (ssc, scn) = c.shopScore(sh.url); val sku = i.sku
        val cat = sh.cats.firstOrNull { it.code == i.ctgry }
        return base(i).apply { putAll(o("saleKind" to "1", "itemIdDisp" to i.code, "noshiFlg" to flag(i.has('G')), "saleStartTs" to c.saleStart(i), "saleEndTs" to c.saleEnd(i), "salePrice" to c.exTax(i), "saleSts" to if (s.stockOf(i) > 0) "1" else "2", "itemTaxRateKbn" to if (i.reduced) "02" else "01",
            "itemTaxRate" to (c.taxRate(i) / 100.0).toString(), "openPriceFlg" to "0", "orderAcceptedCntKind" to "3",
            "maxPrchsCnt" to 10, "sepaShippingFee" to 0, "itemDescriptionText" to i.desc.ifEmpty { i.name },
            "itemDescriptionSp" to "<p>${esc(i.desc.ifEmpty { i.name })}</p>", "catchCopy" to i.keywords.joinToString(" "),
            "orderEnableFlg" to "1", "inquiryEnableFlg" to "1", "invDispKind" to "1", "invKind" to if (sku != null) "2" else "1",
            "salesPriceName" to "販売価格", "dualPriceName" to if (i.firstPrice != null) "通常価格" else "", "dualSalesPriceName" to i.firstPrice?.toString(),
            "shopReviewScore" to c.score(ssc), "shopReviewCount" to scn, "shopReviewUrl" to U.shopTop(sh.url) + "review/", "itemUrl" to U.item(i),
            "itemReviewScore" to c.score(isc), "itemReviewCount" to icn, "itemReviewUrl" to U.item(i) + "review/",
            "permissionKind" to i.permission, "permissionMessage" to when (i.permission) { "1" -> "20歳以上限定"; "3" -> "医薬品"; else -> null },
            "ageLimit" to if (i.permission == "1") 20 else 0,
            "shopCtgryInfoList" to listOfNotNull(cat).map { o("shopCtgryId" to it.code, "shopCtgryUrl" to U.shopTop(sh.url) + "category/${it.code}/", "shopCtgryName" to it.name) },
            "invCnt" to s.stockOf(i), "cardPymntAvailableFlg" to i.flag('C'),
            "carrierPymntAvailableFlg" to i.flag('R'), "prchsStepDispFlg" to 0,
            "partialStockoutFlg" to flag(sku != null && sku.stock.indices.any { s.stockOf(i, it) == 0 } && s.stockOf(i) > 0),
            "itemOptGrpInfoList" to i.opts.map { g -> o("itemOptGrpId" to g.id, "optGrpName" to g.name,
                "itemOptSubInfoList" to g.choices.mapIndexed { n, ch -> o("itemOptSubNo" to n + 1, "itemOptName" to ch) }) },
            "skuInfo" to sku?.let { k -> o("skuItemHaxisName" to k.hName, "skuItemVaxisName" to k.vName, "skuInvDispKind" to "2", "skuMarkDispBorder" to 3,
                "itemSkuInvAxisInfoList" to k.h.mapIndexed { n, v -> o("skuItemId" to "H${n + 1}", "invAxisName" to v, "mtrxAxisKind" to "1", "skuInvAxisNo" to n + 1) } +
                    k.v.mapIndexed { n, v -> o("skuItemId" to "V${n + 1}", "invAxisName" to v, "mtrxAxisKind" to "2", "skuInvAxisNo" to n + 1) },
                "itemSkuInvInfoList" to k.stock.indices.map { n -> o("itemSkuInvId" to k.id(i, n), "haxisId" to "H${n % k.h.size + 1}",
                    "vaxisId" to if (k.v.isEmpty()) null else "V${n / k.h.size + 1}", "skuInvCnt" to s.stockOf(i, n)) }) },
            "medicineDescription" to if (i.permission == "3") i.desc else null, "nxdayDlvUseCondition" to if (i.has('N')) "12時までの注文で翌日着" else null,
            "nxdayDlvAreaList" to if (i.has('N')) listOf(o("regionName" to "関東", "prefNames" to "関東1都6県"), o("regionName" to "近畿", "prefNames" to "近畿2府5県")) else null,
            "itemImgInfoList" to imgs(i))) }
    }

    // ---- itemsearch.api ----
    private fun facet(g: Genre, count: Int) = o("count" to count.toString(), "genreId" to g.id, "genreLevel" to g.level.toString(), "genreName" to g.name,
        "genreOrder" to order(g).toString(), "genreUrl" to g.url, "isShoppingCntGenreFlg" to flag(g.shoppingCnt))

    private fun search(r: Req): Any {
        fun words(k: String) = r[k]?.lowercase()?.split(Regex("[\\s\u3000]+"))?.filter { it.isNotEmpty() }.orEmpty()
        val and = words("keywordAnd"); val or = words("keywordOr"); val ng = words("ngword")
        val nameOnly = r["searchByItemNameFlg"] == "1"
        fun text(i: Item) = (if (nameOnly) i.name else i.name + " " + i.keywords.joinToString(" ") + " " + i.desc + " " + c.shop(i).name + " " +
            Catalog.genrePath(i.genre).joinToString(" ") { it.name }).lowercase()
        val shops = r["shopUrl"]?.split(',')?.map { it.trim() }
        val cp = r["campaignId"]?.let { Catalog.campaign(it) }
        fun on(k: String) = r[k] == "1"
        val base = Catalog.items.filter { i ->
            val t = text(i)
            and.all { t.contains(it) } && (or.isEmpty() || or.any { t.contains(it) }) && ng.none { t.contains(it) } &&
                (shops == null || i.shop in shops) && (r["shopCtgryId"] == null || i.ctgry.startsWith(r["shopCtgryId"]!!)) &&
                (r["itemManageId"] == null || i.code == r["itemManageId"]) && (r["janCode"] == null || i.jan == r["janCode"]) &&
                (r["campaignId"] == null || (cp != null && cp.shop == i.shop && (cp.items == null || i.code in cp.items))) &&
                i.price >= r.int("minPrice", 0) && i.price <= r.int("maxPrice", Int.MAX_VALUE) && (!on("inStockFlg") || s.stockOf(i) > 0) &&
                // 3 is the standard rate the detailed search sends when no rate is chosen.
                (r.int("pointRate", 0) <= 3 || i.pointRate >= r.int("pointRate", 0)) && (!on("over4pointFlg") || i.pointRate >= 4) && FLAGS.all { (k, f) -> !on(k) || i.has(f) }
        }
        val g = (r["genreId"] ?: r["genreGroupId"])?.let { Catalog.genre(it) } ?: r["genreUrl"]?.let { u -> Catalog.genres.firstOrNull { it.url == u.trim('/') } }
        val genreId = g?.id ?: "00"
        val hits0 = base.filter { Catalog.under(it.genre, genreId) }
        val hits = when (r.int("sortType", 1)) {
            2 -> hits0.sortedBy { it.price }; 3 -> hits0.sortedByDescending { it.price }; 4 -> hits0.sortedBy { it.days }
            5 -> hits0.sortedByDescending { c.itemScore(it).first }; 6 -> hits0.sortedByDescending { c.itemScore(it).second }
            else -> hits0.sortedByDescending { it.seed + (if (s.stockOf(it) > 0) 100 else 0) }
        }
        val gen = Catalog.genre(genreId)!!
        fun count(x: Genre) = base.count { Catalog.under(it.genre, x.id) }
        val (rows, meta) = c.paged(hits, r.int("limit", 30), r.int("page", 1))
        val queryId = s.random("q", 6)
        val ads = if (r["returnAdsFlg"] == "1") hits.filter { it.has('A') && s.stockOf(it) > 0 }.take(6) else emptyList()
        return meta.apply {
            put("count", hits.size) // the app reads count as the total hit count (the detail form asks for limit 1)
            put("queryId", queryId)
            if (g != null) put("requestGenre", facet(gen, hits.size))   // none when the search names no genre
            put("childrenGenre", Catalog.children(gen.id).map { it to count(it) }.filter { it.second > 0 }.map { facet(it.first, it.second) })
            put("siblingsGenre", gen.parent?.let { p -> Catalog.children(p).map { facet(it, count(it)) } } ?: emptyList<Any>())
            put("parentsGenre", Catalog.genrePath(gen.id).dropLast(1).map { facet(it, count(it)) })
            put("itemInfoList", rows.map { searchRow(it, null) })
            put("adsList", ads.map { i -> val ev = "ev-" + queryId + "-" + i.id; s.adParams[ev] = i.id; searchRow(i, ev) })
        }
    }

    private val FLAGS = listOf("incShippingFlg" to 'S', "cardAvailableFlg" to 'C', "deferredPymntAvailableFlg" to 'F', "carrAvailableFlg" to 'R',
        "carrDcAvailableFlg" to 'R', "carrAuAvailableFlg" to 'R', "carrSbAvailableFlg" to 'R', "giftAvailableFlg" to 'G', "codAvailableFlg" to 'D',
        "nxdayDlvAvailableFlg" to 'N', "specifyDeliveryDateFlg" to 'N')

    private fun searchRow(i: Item, ev: String?): J {
        val (sc, cn) = c.itemScore(i)
        return base(i).apply { putAll(o("itemImgInfoList" to imgs(i), "shopReviewScore" to c.score(c.shopScore(i.shop).first),
            "genreInfoList" to Catalog.genrePath(i.genre).map { o("genreId" to it.id, "genreName" to it.name) },
            "inStockFlg" to if (s.stockOf(i) > 0) 1 else 0, "saleStartTs" to c.saleStart(i), "saleEndTs" to c.saleEnd(i),
            "reviewScore" to Math.round(sc * 100) / 100.0, "reviewCount" to cn, "itemDescriptionText" to i.desc, "noshiFlg" to i.flag('G'),
            "carrAvailableFlg" to i.flag('R'), "dispPrice" to "", "evParam" to ev)) }
    }

    // ---- presentadv.api ----
    private fun month(offset: Int) = java.util.Calendar.getInstance().apply { timeInMillis = now; set(5, 1); add(2, offset) }.timeInMillis
    private fun presentId(p: Present) = "prs" + State.fmt("yyMM", month(p.monthOffset)) + "01"
    private fun present(r: Req): Any? = who(r, guest = true) { _ ->
        val l = Catalog.presents.filter { p -> val id = presentId(p); (r["advId"] == null || id == r["advId"]) && (r["advIdPrefix"] == null || id.startsWith(r["advIdPrefix"]!!)) &&
            (r["periodChk"] != "1" || !p.ended) && (r["shopUrl"] == null || Catalog.itemByCode(p.item)?.shop == r["shopUrl"]) }
        val from = month(0); val to = month(1) - 86_400_000L
        o("advId" to (l.firstOrNull()?.let { presentId(it) } ?: r["advId"] ?: r["advIdPrefix"]), "adName" to "今月のプレゼント", "dispFrom" to c.ymd(from), "dispTo" to c.ymd(to),
            "dispFromTs" to c.ts(from), "dispToTs" to c.ts(to), "allCount" to l.size.toLong(),
            "list" to l.take(r.int("dispCount", 10)).map { p -> val i = Catalog.itemByCode(p.item)!!
                o("presentName" to p.name, "iUrl" to U.www("/present/"), "imgUrl" to U.itemImg(i), "imgUrlFull" to U.itemImg(i, 2), "shopName" to c.shop(i).name,
                    "shopUrl" to i.shop, "shopId" to c.shop(i).id.toLong(), "genre" to i.genre, "electionCnt" to p.elected, "applyEndFlg" to flag(p.ended)) })
    }

    // ---- product.api ----
    private fun product(r: Req): Any {
        val l = Catalog.items.filter { (r["janCode"] == null || it.jan == r["janCode"]) && (r["makerId"] == null || it.maker == r["makerId"]) &&
            (r["brandId"] == null || it.brand == r["brandId"]) }.takeIf { r["janCode"] != null || r["makerId"] != null || r["brandId"] != null }.orEmpty()
        val (rows, meta) = c.paged(l, r.int("limit", 30), r.int("page", 1))
        fun maker(id: String) = "メーカー" + id.drop(2)
        fun brand(id: String) = "ブランド" + id.drop(2)
        return meta.apply {
            put("productInfoList", rows.map { i -> val (sc, cn) = c.itemScore(i)
                base(i).apply { putAll(o("productName" to i.name, "productUrl" to U.www("/product/${i.jan}/"), "makerId" to i.maker, "makerName" to maker(i.maker),
                    "makerPageUrl" to U.www("/maker/${i.maker}/"), "brandId" to i.brand, "brandName" to brand(i.brand), "brandPageUrl" to U.www("/brand/${i.brand}/"),
                    "productReviewScore" to c.score(sc), "productReviewCount" to cn.toLong(), "releaseDt" to c.ymd(s.days(-i.days)),
                    "inStockFlg" to (s.stockOf(i) > 0), "itemImgFlg" to true, "productInfo" to i.desc, "authorName" to "")) } })
            put("makerInfoList", l.groupBy { it.maker }.map { (k, v) -> o("makerId" to k, "hitCount" to v.size.toString(), "makerName" to maker(k), "makerPageUrl" to U.www("/maker/$k/")) })
            put("brandInfoList", l.groupBy { it.brand }.map { (k, v) -> o("brandId" to k, "hitCount" to v.size.toString(), "brandName" to brand(k), "brandPageUrl" to U.www("/brand/$k/")) })
        }
    }

    // ---- ranking.api ----
    private fun ranking(r: Req, p: String): Any? {
        val weekly = p != "daily"
        if (p !in setOf("daily", "weekly", "genre/weekly", "segment")) return null
        val sex = when (r["segmentId"]) { "rt00000m" -> "1"; "rt00000f" -> "2"; null -> r["sex"] ?: "0"; else -> "0" }
        val gen = r.int("generation", 0)
        val genre = r["genreId"]
        if (p == "genre/weekly" && Catalog.genre(genre) == null) return err(e(1003), "ジャンルが見つかりません")
        val span = if (weekly) 7 * 86_400_000L else 86_400_000L
        val who = { m: Member -> (sex == "0" || m.sex == sex) && (gen == 0 || minOf(m.age(now) / 10, 6).coerceAtLeast(1) == gen) }
        fun rank(to: Long): List<Item> { val sold = c.sold(to - span, to, who)
            return Catalog.items.filter { genre == null || Catalog.under(it.genre, genre) }
                .sortedByDescending { (if (sex == "0" || it.sex == 0 || it.sex.toString() == sex) it.seed else it.seed / 4) + 10 * (sold[it.code] ?: 0) } }
        val cur = rank(now); val prev = rank(now - span).map { it.code }
        val (f, t, meta) = c.page(cur.size, r.int("limit", 20), r.int("page", 1))
        return meta.apply {
            put("count", (t - f).toString()); put("period", c.ymd(now - span + 1) + "-" + c.ymd(now)); put("sex", sex.toInt()); put("genreId", genre)
            put("updTs", c.ts(now))
            put("itemInfoList", cur.subList(f, t).mapIndexed { n, i -> val (sc, cn) = c.itemScore(i); val rk = f + n + 1; val old = prev.indexOf(i.code) + 1
                base(i).apply { putAll(o("ranking" to rk.toString(), "rankingFluctuate" to if (old == 0) "new" else (old - rk).toString(),
                    "evaluateAverage" to c.score(sc), "evaluateCount" to cn, "carrierPymntAvailableFlg" to i.flag('R'))) } })
        }
    }

    // ---- store.api ----
    private fun store(r: Req, p: String): Any? { return when (p) {
        "category/search" -> {
            val sh = Catalog.shop(r["shopUrl"]) ?: return err(e(1003), "ショップが見つかりません")
            val code = r["itemCtgryCode"]; val cat = sh.cats.firstOrNull { it.code == code }
            if (code != null && cat == null) return err(e(1003), "カテゴリが見つかりません")
            fun rows(parent: String?) = sh.cats.filter { it.parent == parent }.mapIndexed { n, x -> o("itemCtgryCode" to x.code, "itemCtgryName" to x.name, "sortOrder" to (n + 1).toString()) }
            val parents = generateSequence(cat?.parent?.let { p0 -> sh.cats.first { it.code == p0 } }) { x -> x.parent?.let { p0 -> sh.cats.first { it.code == p0 } } }.toList().reversed()
            o("shopUrl" to sh.url, "shopName" to sh.name, "itemCtgryCode" to (code ?: ""), "itemCtgryName" to (cat?.name ?: sh.name),
                "sortOrder" to (cat?.let { x -> sh.cats.filter { it.parent == x.parent }.indexOf(x) + 1 } ?: 0).toString(),
                "childrenCategoryList" to if (r["getChildrenCtgryFlg"] != "0") rows(cat?.code) else emptyList(),
                "parentsCategoryList" to if (r["getParentsCtgryFlg"] == "1") parents.map { o("itemCtgryCode" to it.code, "itemCtgryName" to it.name, "sortOrder" to "1") } else emptyList(),
                "siblingsCategoryList" to if (r["getSiblingsCtgryFlg"] == "1" && cat != null) rows(cat.parent) else emptyList())
        }
        "review" -> {
            val sh = Catalog.shop(r["shopUrl"]) ?: return err(e(1003), "ショップが見つかりません")
            val l = c.shopReviews(sh.url)
            val (rows, meta) = c.paged(if (r["sortOrder"] == "2") l.reversed() else l, r.int("limit", 20), r.int("page", 1))
            fun css(d: Double) = ((d * 2).toInt() * 5).toString()
            val avg = c.shopScore(sh.url).first
            o("shopReviewInfo" to meta.apply { put("shopId", sh.id); put("evaluateAverage", c.score(avg)); put("evaluateAverageCss", css(avg))
                put("evaluateAverageItemList", Catalog.evalAxes.mapIndexed { n, a -> val v = if (l.isEmpty()) 0.0 else l.map { it.values[n] }.average()
                    o("evalItemId" to (n + 1).toString(), "evalItemName" to a, "evaluateAverage" to c.score(v), "evaluateAverageCss" to css(v)) })
                put("reviewList", rows.map { rv -> o("evaluateAverage" to c.score(rv.values.average()), "evaluateAverageCss" to css(rv.values.average()),
                    "evaluateItemList" to Catalog.evalAxes.mapIndexed { n, a -> o("evalItemId" to (n + 1).toString(), "evalItemName" to a, "evaluateValue" to rv.values[n].toString()) },
                    "evaluateComment" to rv.comment, "nickname" to rv.nickname, "reviewTs" to c.ts(rv.time)) }) })
        }
        else -> null
    } }
}

internal typealias J = MutableMap<String, Any?>
internal fun o(vararg p: Pair<String, Any?>): J = linkedMapOf(*p)

/** Figures computed from the data set and the state, shared by the API and the web pages. */
internal class Calc(val s: State) {
    val now = s.now()
    fun ts(ms: Long) = State.ts(ms)
    fun ymd(ms: Long) = State.fmt("yyyy/MM/dd", ms)
    fun score(d: Double) = String.format(Locale.US, "%.2f", d)
    fun shop(i: Item) = Catalog.shop(i.shop)!!

    fun taxRate(i: Item) = if (i.reduced) 8 else 10
    fun exTax(i: Item) = i.price * 100 / (100 + taxRate(i))
    fun points(i: Item, units: Int = 1) = exTax(i) * i.pointRate / 100 * units
    fun deal(i: Item) = i.has('B')
    /** A deal runs a week; deals start one to three days ago (new arrivals by day). */
    fun saleStart(i: Item) = ts(if (deal(i)) s.days(-1 - i.days % 3) else s.days(-i.days))
    fun saleEnd(i: Item) = if (deal(i)) ts(s.days(6 - i.days % 3)) else ""

    class Rv(val evaluate: Int, val values: List<Int>, val comment: String, val nickname: String, val time: Long)
    fun itemReviews(i: Item): List<Rv> =
        (Catalog.itemReviews.filter { it.target == i.code }.map { Rv(it.values[0], emptyList(), it.comment, it.nickname, s.days(-it.days)) } +
            s.reviews.filter { it.item == i.code && it.shop == i.shop && it.evaluate > 0 }
                .map { Rv(it.evaluate, emptyList(), it.comment, if (it.nicknameDisp) it.nickname else "購入者さん", it.time) })
            .sortedByDescending { it.time }
    fun shopReviews(url: String): List<Rv> =
        (Catalog.shopReviews.filter { it.target == url }.map { Rv(0, it.values, it.comment, it.nickname, s.days(-it.days)) } +
            s.reviews.filter { it.item == null && it.shop == url }.map { Rv(0, it.values, it.comment, if (it.nicknameDisp) it.nickname else "購入者さん", it.time) })
            .sortedByDescending { it.time }
    fun itemScore(i: Item): Pair<Double, Int> = itemReviews(i).let { l -> (if (l.isEmpty()) 0.0 else l.map { it.evaluate }.average()) to l.size }
    fun shopScore(url: String): Pair<Double, Int> = shopReviews(url).let { l -> (if (l.isEmpty()) 0.0 else l.map { it.values.average() }.average()) to l.size }

    /** Shipping for one order of [shop] to prefecture [pref] ("01".."47"). */
    fun shipping(shop: Shop, pref: String?, subtotal: Long, items: List<Item>): Long = when {
        shop.shipFee == 0L || items.isNotEmpty() && items.all { it.has('S') } -> 0
        shop.freeOver > 0 && subtotal >= shop.freeOver -> 0
        else -> shop.shipFee + if (pref == "01" || pref == "47") 500 else 0
    }
    /** Next-day delivery reaches Kanto (08-14) and Kinki (24-30) prefectures. */
    fun nxdayPref(pref: String?) = pref?.toIntOrNull()?.let { it in 8..14 || it in 24..30 } ?: false

    fun couponApplies(c: Coupon, i: Item) = (c.shop == null || c.shop == i.shop) && when (c.target) {
        2 -> i.code in c.targets
        101 -> c.targets.any { Catalog.under(i.genre, it) }
        else -> true
    }
    /** Top genres of the items a coupon applies to. */
    fun couponGenres(c: Coupon) = Catalog.items.filter { couponApplies(c, it) }.map { it.genre.take(2) }.toSet()
    fun discount(c: Coupon, matched: Long, shipping: Long): Long = when (c.kind) {
        1 -> min(c.value, matched)
        2 -> (matched * c.value / 100).let { d -> c.max?.let { min(it, d) } ?: d }
        else -> shipping
    }
    /** Null when the condition holds, else (missingCondItem, missing amount): "1" price, "2" quantity. */
    fun missing(c: Coupon, matched: Long, units: Int): Pair<String, Long>? = when {
        c.cond == 2 && matched < c.condValue -> "1" to c.condValue - matched
        c.cond == 3 && units < c.condValue -> "2" to c.condValue - units
        else -> null
    }
    fun acquired(m: Member?) = if (m == null) emptyList() else s.acquired.filter { it.memberId == m.id }
    fun usable(m: Member?) = acquired(m).filter { it.usedOrder == null }.mapNotNull { Catalog.coupon(it.couponId) }.filter { s.valid(it, now) }

    /** Units sold per item code in orders between [from] and [to] by members passing [who]. */
    fun sold(from: Long, to: Long, who: (Member) -> Boolean = { true }): Map<String, Int> {
        val out = linkedMapOf<String, Int>()
        for (o in s.orders) if (o.time in from..to && o.status != "06" && s.member(o.memberId)?.let(who) == true)
            for (l in o.lines) out[l.item.code] = (out[l.item.code] ?: 0) + l.units
        return out
    }

    fun couponRow(c: Coupon): J {
        val sh = c.shop?.let { Catalog.shop(it) }
        return o("couponId" to c.id, "couponName" to c.name, "couponTransitUrl" to U.coupon(c.id), "couponImgUrl" to U.img("coupon/${c.id}"),
            "dscntKind" to c.kind, "dscntPrice" to if (c.kind == 1) c.value else 0, "dscntRate" to if (c.kind == 2) c.value else 0,
            "dscntMaxPrice" to c.max, "applyStartTs" to ts(s.days(c.startDays)), "applyEndTs" to ts(s.days(c.endDays)),
            "shopTopUrl" to (sh?.let { U.shopTop(it.url) } ?: U.www("/")), "shopUrl" to (sh?.url ?: ""), "seoShopName" to (sh?.name ?: "モール"),
            "remainingCnt" to s.remaining(c), "couponCapitalKind" to if (sh == null) 2 else 1, "targetType" to c.target.toString(),
            "condKind" to c.cond.toString(), "condAmount" to if (c.cond == 2) c.condValue else 0, "condCnt" to if (c.cond == 3) c.condValue else 0)
    }

    fun page(size: Int, limit: Int, page: Int): Triple<Int, Int, J> {
        val lim = limit.coerceIn(1, 1000); val p = page.coerceAtLeast(1)
        val from = min((p - 1) * lim, size); val to = min(from + lim, size)
        return Triple(from, to, o("count" to to - from, "page" to p, "first" to if (to > from) from + 1 else 0, "last" to to,
            "hits" to size, "pageCount" to (size + lim - 1) / lim))
    }
    fun <T> paged(list: List<T>, limit: Int, page: Int): Pair<List<T>, J> = page(list.size, limit, page).let { (f, t, m) -> list.subList(f, t) to m }
}
