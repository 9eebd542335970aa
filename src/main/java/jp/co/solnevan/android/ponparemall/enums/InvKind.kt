/*
 * Maps inventory management string codes "1" to "3" to kinds; from returns null for null or any
 * other string.
 */
package jp.co.solnevan.android.ponparemall.enums

/**
 * 在庫管理種類
 */
enum class InvKind(val value: String) {
    /**
     * 通常在庫
     */
    Normal("1"),
    /**
     * SKU在庫
     */
    Sku("2"),
    /**
     * 管理しない
     */
    None("3");

    companion object {
        fun from(value: String?): InvKind? = InvKind.values().firstOrNull { value == it.value }
    }
}
