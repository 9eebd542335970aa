package jp.co.solnevan.android.ponparemall.enums

/**
 * ショップレビューの評価項目を扱う。以下は各項目のidと定義。
 * 1:配送速度
 * 2:店員対応
 * 3:品揃え
 * 4:梱包状況
 * 5:お支払方法
 * 6:情報掲載
 **/
enum class ShopReviewItem {
    // 配送速度
    Delivery,
    // 店員対応
    Staff,
    // 品揃え
    Assortment,
    // 梱包状況
    Package,
    // お支払方法
    Payment,
    // 情報掲載
    Information,
    ;

    /**
     * id is the ordinal plus one as a string, e.g. Delivery is "1", so reordering changes ids.
     */
    val id: String
        get() = (ordinal + 1).toString()

    companion object {
        fun from(id: String?): ShopReviewItem? = values().firstOrNull { id == it.id }
    }
}
