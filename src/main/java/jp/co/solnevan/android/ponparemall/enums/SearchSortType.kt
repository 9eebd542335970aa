/*
 * Sort orders whose codes come from declaration position, from Standard as 1 through ReviewNumber
 * as 6.
 */
package jp.co.solnevan.android.ponparemall.enums

enum class SearchSortType {
    Standard, // デフォルト
    PriceLow, // 価格：安い順
    PriceHigh, // 価格：高い順
    New, // 新着
    ReviewScore, // レビュー評価順
    ReviewNumber, // レビュー件数順
    ;

    /**
     * Reordering constants shifts the codes; PriceHigh, at ordinal 2, gives 3.
     */
    val value: Int = ordinal + 1

    companion object {
        private val default = Standard
        fun getDefault(): SearchSortType = default

        fun from(value: Int?): SearchSortType?  = SearchSortType.values().firstOrNull { value == (it.value) }
    }
}
