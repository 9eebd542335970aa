package stubs.server

// The data set the server computes from. Times are in days relative to the clock when a State is made.

/** Genre ids encode the tree: "01" top level, "0101" its child, "010101" a grandchild; "00" is the root. */
class Genre(val id: String, val name: String, val url: String, val shoppingCnt: Boolean = false) {
    val level get() = if (id == "00") 0 else id.length / 2
    val parent: String? get() = when { id == "00" -> null; id.length == 2 -> "00"; else -> id.dropLast(2) }
}

class Cat(val code: String, val name: String, val parent: String? = null)

/** Shipping: [shipFee] per order (+500 to prefectures 01 and 47), free from [freeOver] yen. */
class Shop(val id: String, val url: String, val name: String, val intro: String, val cats: List<Cat>,
           val shipFee: Long, val freeOver: Long, val nxday: Boolean, val cashlessRate: Int, val notice: String = "")

/** SKU matrix: horizontal values, optional vertical values, stock row-major (v rows x h columns). */
class Sku(val hName: String, val h: List<String>, val vName: String?, val v: List<String>, val stock: List<Int>) {
    fun id(item: Item, i: Int) = item.id + "-" + (i % h.size + 1) + "-" + (i / h.size + 1)
}

/** Every option group is required; choices are numbered from 1 (itemOptSubNo). */
class Opt(val id: Long, val name: String, val choices: List<String>)

/**
 * An item; its first id digit names the shop. [flags]: S shipping included, C card, D cash on delivery,
 * G gift, N next-day, F deferred payment, R carrier payment, A search ad, B best-price deal.
 * [permission] "1" age check, "3" medicine consent; [reduced] 8% tax; [seed] base sales for rankings.
 */
class Item(
    val id: String, val code: String, val name: String, val genre: String, val price: Long, val stock: Int,
    val pointRate: Int, kw: String, val ctgry: String, val flags: String, val days: Int, val seed: Int, val sex: Int = 0,
    val sku: Sku? = null, val opts: List<Opt> = emptyList(), val firstPrice: Long? = null,
    val permission: String = "", val reduced: Boolean = false, val desc: String = "",
) {
    val shop get() = Catalog.shops[id[0] - '1'].url
    val keywords = kw.split(' ')
    val jan get() = "4901000$id"
    val maker get() = "mk0" + id[0]
    val brand get() = "br" + id[0] + ctgry.take(3)
    fun has(f: Char) = flags.contains(f)
    fun flag(f: Char) = if (has(f)) 1 else 0
}

/**
 * [shop] null = mall coupon. kind 1 yen off, 2 percent off, 3 free shipping. cond 1 none, 2 minimum
 * price, 3 minimum quantity. target 1 all, 2 listed item codes, 101 listed genres, 102 the shop.
 */
class Coupon(
    val id: String, val name: String, val shop: String?, val kind: Int, val value: Long, val max: Long? = null,
    val cond: Int = 1, val condValue: Long = 0, val target: Int = 1, val targets: List<String> = emptyList(),
    val startDays: Int = -7, val endDays: Int = 30, val issue: Int = 1000, val present: Boolean = true, val desc: String = "", val seed: Int = 0,
)

/** kind "1" reduction (entry needed), "2" guerrilla (no entry); items null = the whole shop. */
class Campaign(val id: String, val name: String, val kind: String, val shop: String, val items: List<String>?,
               val rate: Int, val limit: Long, val startDays: Int, val endDays: Int)

class FeaturePlan(val advId: String, val name: String, val items: List<String>)
class Present(val monthOffset: Int, val name: String, val item: String, val elected: Long, val ended: Boolean)
class Feature(val id: String, val name: String, val lead: String, val keyword: String)
class Notice(val number: String, val title: String, val content: String, val url: String, val category: String,
             val categoryName: String, val level: String, val fromDays: Int, val toDays: Int)
class AbTestDef(val testId: String, val versionId: String, val cases: List<String>)
class SeedReview(val target: String, val values: List<Int>, val comment: String, val nickname: String, val days: Int)

/** A member; [rid] and [secret] are the plain rCapMemberId and sCapMemberId. Points: Ponta + time-limited. */
data class Member(
    val id: String, var loginId: String, var password: String, val rid: String, val secret: String, var nickname: String,
    var sei: String, var mei: String, var seiKana: String, var meiKana: String, var sex: String, var birth: String,
    var zip: String, var pref: String, var prefName: String, var address: String, var tel: String,
    var ponta: Long, var limited: Long, var siteMail: String = "1", var resigned: Boolean = false,
) {
    val totalPoint get() = ponta + limited
    fun age(now: Long): Int {
        val (y, m, d) = birth.split("-").map { it.toInt() }
        val (ny, nm, nd) = State.fmt("yyyy-MM-dd", now).split("-").map { it.toInt() }
        return ny - y - if (nm < m || (nm == m && nd < d)) 1 else 0
    }
}

object Catalog {
    /** OIDC clients (resource oidc_client_id) of every environment. */
    val clients = listOf("prod", "stg1", "stg2", "stg3", "it1", "it2", "dev", "local").map { "mallapp-$it" }
    /** The six shop review axes: slots 0..5 of shopEvalInfoList, evalItemId 1..6 as the app's ShopReviewItem numbers them. */
    val evalAxes = listOf("配送", "スタッフの対応", "品揃え", "梱包", "支払い手続き", "商品情報の正確さ")

    val genres = listOf(
        Genre("00", "すべてのジャンル", "all"), Genre("01", "ファッション", "fashion"), Genre("0101", "レディース", "ladies"),
        Genre("010101", "レディーストップス", "ladies-tops"), Genre("0102", "メンズ", "mens"),
        Genre("02", "食品・ドリンク", "food", true), Genre("0201", "スイーツ", "sweets", true), Genre("0202", "ドリンク・お酒", "drink", true),
        Genre("03", "家電", "electronics"), Genre("0301", "オーディオ", "audio"), Genre("0302", "キッチン家電", "kitchen"),
        Genre("04", "美容・健康", "beauty"), Genre("0401", "スキンケア", "skincare"), Genre("0402", "医薬品", "medicine"),
        Genre("05", "インテリア", "interior"), Genre("0501", "寝具", "bedding"), Genre("0502", "照明", "lighting"),
    )

    val shops = listOf(
        Shop("1001", "sakura-fashion", "さくらファッション", "毎日着たいベーシック服のお店です。",
            listOf(Cat("c01", "トップス"), Cat("c0101", "Tシャツ", "c01"), Cat("c0102", "シャツ", "c01"), Cat("c02", "ボトムス")),
            550, 5000, true, 5, "夏の新作入荷しました"),
        Shop("1002", "umami-market", "うまみマーケット", "全国のおいしいものを産地直送。",
            listOf(Cat("c01", "スイーツ"), Cat("c02", "飲料"), Cat("c03", "お酒")), 880, 8000, false, 2, "お中元ギフト受付中"),
        Shop("1003", "denki-plaza", "でんきプラザ", "家電とインテリアの専門店。",
            listOf(Cat("c01", "オーディオ"), Cat("c02", "キッチン家電"), Cat("c03", "インテリア"), Cat("c0301", "照明", "c03")), 0, 0, true, 0),
        Shop("1004", "kirei-drug", "きれいドラッグ", "コスメと医薬品のドラッグストア。",
            listOf(Cat("c01", "スキンケア"), Cat("c02", "医薬品")), 440, 3000, true, 5, "ポイント最大5倍"),
    )

    private fun sku1(name: String, vararg v: Pair<String, Int>) = Sku(name, v.map { it.first }, null, emptyList(), v.map { it.second })
    val items = listOf(
        Item("100001", "tshirt-basic", "ベーシックTシャツ 半袖 綿100%", "010101", 1980, 0, 2, "Tシャツ 半袖 綿", "c0101", "CDGN", 3, 40, 2,
            Sku("サイズ", listOf("S", "M", "L"), "カラー", listOf("ホワイト", "ネイビー"), listOf(3, 5, 0, 2, 0, 4)), firstPrice = 2480, desc = "定番の半袖Tシャツ。"),
        Item("100002", "linen-shirt", "リネンシャツ 長袖", "0101", 4980, 8, 1, "シャツ リネン", "c0102", "CG", 10, 15, 2, sku1("サイズ", "M" to 4, "L" to 4)),
        Item("100003", "chino-pants", "ストレッチチノパンツ メンズ", "0102", 3990, 12, 1, "パンツ チノ", "c02", "CDN", 45, 22, 1),
        Item("100004", "gift-socks", "ソックス3足セット ギフト包装", "0102", 1500, 30, 3, "靴下 ギフト", "c02", "SCG", 60, 8, 1,
            opts = listOf(Opt(1, "ラッピング", listOf("なし", "あり")))),
        Item("100005", "summer-dress", "サマーワンピース", "0101", 5980, 2, 2, "ワンピース 夏", "c01", "CAB", 1, 30, 2, firstPrice = 7980),
        Item("200001", "cheesecake", "濃厚チーズケーキ 5号", "0201", 3240, 15, 1, "ケーキ チーズケーキ スイーツ", "c01", "CGDB", 14, 55,
            opts = listOf(Opt(1, "のし", listOf("なし", "御中元", "御祝"))), reduced = true, desc = "北海道産クリームチーズを使用。"),
        Item("200002", "macaron-box", "マカロン12個入り", "0201", 2160, 0, 1, "マカロン スイーツ", "c01", "CG", 40, 12, 2, reduced = true),
        Item("200003", "green-tea", "静岡緑茶 ペットボトル 500ml×24本", "0202", 2680, 40, 1, "お茶 緑茶 ドリンク", "c02", "SCA", 90, 35, reduced = true),
        Item("200004", "craft-beer", "クラフトビール 飲み比べ6本セット", "0202", 3980, 10, 1, "ビール お酒", "c03", "CGB", 7, 28, 1, permission = "1"),
        Item("200005", "coffee-beans", "スペシャルティコーヒー豆 500g", "0202", 1880, 25, 2, "コーヒー 豆", "c02", "SC", 25, 18, reduced = true),
        Item("300001", "bt-speaker", "Bluetoothスピーカー 防水", "0301", 12800, 0, 1, "スピーカー Bluetooth 防水", "c01", "SCNFRAB", 5, 33,
            sku = sku1("カラー", "ブラック" to 4, "レッド" to 2), firstPrice = 14800),
        Item("300002", "wireless-earphone", "ワイヤレスイヤホン ノイズキャンセリング", "0301", 9800, 20, 1, "イヤホン ワイヤレス", "c01", "SCNF", 12, 48),
        Item("300003", "rice-cooker", "IH炊飯器 5.5合", "0302", 19800, 3, 2, "炊飯器 キッチン", "c02", "SCNDR", 70, 20),
        Item("300004", "electric-kettle", "電気ケトル 1.0L", "0302", 3480, 0, 1, "ケトル キッチン", "c02", "SC", 100, 9),
        Item("300005", "led-light", "LEDシーリングライト 8畳", "0502", 7980, 9, 1, "ライト 照明 LED", "c0301", "SCN", 30, 14),
        Item("300006", "down-comforter", "羽毛布団 シングル", "0501", 15800, 4, 3, "布団 寝具", "c03", "SCGF", 50, 11,
            opts = listOf(Opt(1, "カバー", listOf("なし", "無地", "花柄")))),
        Item("400001", "moist-lotion", "高保湿化粧水 200ml", "0401", 1650, 50, 5, "化粧水 スキンケア 保湿", "c01", "CA", 8, 60, 2),
        Item("400002", "sunscreen", "日焼け止めジェル SPF50+", "0401", 1280, 35, 5, "日焼け止め UV", "c01", "CB", 2, 25, 2),
        Item("400003", "cold-medicine", "かぜ薬 顆粒 12包", "0402", 1480, 20, 1, "かぜ薬 医薬品", "c02", "C", 35, 16, permission = "3",
            desc = "第2類医薬品。用法・用量を守ってください。"),
        Item("400004", "mens-facewash", "メンズ洗顔フォーム", "0401", 880, 0, 2, "洗顔 メンズ", "c01", "C", 20, 13, 1),
    ) + List(130) { n -> val no = "%03d".format(n + 1) // one keyword whose hits fill three result pages (60 a page), seed 0: last in rankings
        Item((310001 + n).toString(), "pillow-case-$no", "ピローケース No.$no", "0501", 980L + n * 10, 5, 1, "ピローケース", "c03", "C", n % 30 + 1, 0) }

    val coupons = listOf(
        Coupon("CP0001", "モール全品5%OFFクーポン", null, 2, 5, 500, 2, 3000, seed = 30, desc = "3,000円以上で5%OFF(上限500円)"),
        Coupon("CP0002", "さくらファッション 300円OFF", "sakura-fashion", 1, 300, null, 2, 2000, 102, seed = 12),
        Coupon("CP0003", "うまみマーケット 送料無料", "umami-market", 3, 0, null, 2, 2000, 102, seed = 18),
        Coupon("CP0004", "スピーカー1,000円OFF", "denki-plaza", 1, 1000, null, 2, 10000, 2, listOf("bt-speaker"), seed = 6),
        Coupon("CP0005", "スキンケア10%OFF", "kirei-drug", 2, 10, 300, 3, 2, 101, listOf("0401"), seed = 9),
        Coupon("CP0006", "先着1名 500円OFF", "sakura-fashion", 1, 500, target = 102, issue = 1, seed = 3),
        Coupon("CP0007", "終了した春のクーポン", null, 1, 200, startDays = -60, endDays = -1, present = false),
    )

    val campaigns = listOf(
        Campaign("CA0001", "うまみマーケット ポイント5倍", "2", "umami-market", null, 5, 1000, -3, 10),
        Campaign("CA0002", "まとめ買いでポイント3倍", "1", "denki-plaza", listOf("bt-speaker", "wireless-earphone"), 3, 2000, -1, 20),
    )
    val featurePlans = listOf(FeaturePlan("fp001", "今週のお買い得", listOf("summer-dress", "cheesecake", "bt-speaker", "sunscreen", "craft-beer")))
    val presents = listOf(Present(0, "チーズケーキ 抽選で10名様", "cheesecake", 10, false),
        Present(0, "ワイヤレスイヤホン 抽選で3名様", "wireless-earphone", 3, false), Present(-1, "先月のプレゼント", "green-tea", 5, true))
    val features = listOf(
        "季節の特集" to listOf(Feature("f001", "夏のおしゃれ特集", "涼しく着こなす", "夏"), Feature("f002", "お中元ギフト", "贈り物に", "ギフト")),
        "暮らし" to listOf(Feature("f003", "キッチン家電", "毎日の料理を楽に", "キッチン")),
        "グルメ" to listOf(Feature("f004", "スイーツ特集", "ご褒美に", "スイーツ")))
    /** Top banners: item code (or a storefront page's path) and campaignFlg. */
    val topBanners = listOf("summer-dress" to 0, "cheesecake" to 1, "bt-speaker" to 0, "/best_price/" to 0)
    val notices = listOf(
        Notice("1", "メンテナンスのお知らせ", "深夜2時から4時までメンテナンスを行います。", "https://www.storefront.example/info/maintenance/", "1", "お知らせ", "0", -2, 14),
        Notice("2", "夏のポイントキャンペーン", "対象ショップでポイント最大5倍。", "https://www.storefront.example/feature/f001/", "2", "キャンペーン", "1", -1, 30))
    val abTests = listOf(AbTestDef("T001", "1", listOf("A", "B")))
    /** Item reviews (target = item code, values = [evaluate]) and shop reviews (target = shop url, six axes). */
    val itemReviews = listOf(SeedReview("tshirt-basic", listOf(5), "着心地が良いです。", "はなこ", 20), SeedReview("tshirt-basic", listOf(4), "少し大きめでした。", "たろう", 12),
        SeedReview("cheesecake", listOf(5), "とても濃厚でおいしい。", "さとう", 9), SeedReview("bt-speaker", listOf(4), "音が良い。", "ゆうき", 4),
        SeedReview("moist-lotion", listOf(3), "普通です。", "みき", 30))
    val shopReviews = listOf(SeedReview("sakura-fashion", listOf(5, 4, 5, 4, 5, 4), "丁寧な梱包でした。", "はなこ", 20),
        SeedReview("umami-market", listOf(4, 4, 3, 5, 4, 3), "配送が少し遅かった。", "さとう", 9),
        SeedReview("denki-plaza", listOf(5, 5, 5, 5, 4, 5), "翌日届きました。", "ゆうき", 4))

    /** Test members (State copies them). Passwords are for the local login form only. */
    val members = listOf(
        Member("M0001", "member1@example.com", "Passw0rd!1", "RC0000000001", "SC-7f3a9d1e0001", "はなこ", "山田", "花子", "ヤマダ", "ハナコ",
            "2", "1990-04-12", "1500001", "13", "東京都", "渋谷区神宮前1-1-1", "0312345678", 1000, 500),
        Member("M0002", "member2@example.com", "Passw0rd!2", "RC0000000002", "SC-7f3a9d1e0002", "たろう", "佐藤", "太郎", "サトウ", "タロウ",
            "1", "1975-11-03", "5300001", "27", "大阪府", "大阪市北区梅田1-1-1", "0612345678", 300, 0),
    )

    fun genre(id: String?) = genres.firstOrNull { it.id == id }
    fun shop(url: String?) = shops.firstOrNull { it.url == url }
    fun shopById(id: String?) = shops.firstOrNull { it.id == id }
    fun item(shop: String?, code: String?) = items.firstOrNull { it.shop == shop && it.code == code }
    fun itemById(id: String?) = items.firstOrNull { it.id == id }
    fun itemByCode(code: String?) = items.firstOrNull { it.code == code }
    fun coupon(id: String?) = coupons.firstOrNull { it.id == id }
    fun campaign(id: String?) = campaigns.firstOrNull { it.id == id }
    /** The genre and its ancestors below the root, top first. */
    fun genrePath(id: String): List<Genre> = generateSequence(genre(id)) { g -> g.parent?.takeIf { it != "00" }?.let { genre(it) } }.toList().reversed()
    fun children(id: String) = genres.filter { it.parent == id }
    fun under(id: String, ancestor: String) = ancestor == "00" || id.startsWith(ancestor)
}
