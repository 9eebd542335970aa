/*
 * Maps string codes to tax kinds; from scans every constant and returns null when the code is null
 * or matches none, such as "4".
 */
package jp.co.solnevan.android.ponparemall.enums

/**
 * 消費税
 */
enum class TaxKind(val value: String) {
    Excluding("1"),
    Including("2"),
    None("3");

    companion object {
        fun from(value: String?): TaxKind? {
            for (tax in TaxKind.values()) {
                if (tax.value == value) return tax
            }
            return null
        }
    }
}
