/*
 * Maps two-digit tax rate codes to kinds; matching is exact, so "1" gives null while "01" gives
 * Normal.
 */
package jp.co.solnevan.android.ponparemall.enums

/**
 * 軽減税率適用フラグ
 */
enum class ItemTaxRateKbn(val value: String) {

    /**
     * 通常税率
     */
    Normal("01"),

    /**
     * 軽減税率
     */
    Discount("02");

    companion object {
        fun from(value: String?): ItemTaxRateKbn? = ItemTaxRateKbn.values().firstOrNull { value == it.value }
    }
}
