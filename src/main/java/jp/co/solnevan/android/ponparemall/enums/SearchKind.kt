/*
 * Looks up search kinds by integer codes 100 to 103, giving null when unmatched.
 */
package jp.co.solnevan.android.ponparemall.enums

enum class SearchKind(val value: Int) {
    Keyword(100),
    Genre(101),
    Shop(102),
    ShopCategory(103);

    companion object {
        fun from(value: Int?): SearchKind? = SearchKind.values().firstOrNull { value == it.value }
    }
}
