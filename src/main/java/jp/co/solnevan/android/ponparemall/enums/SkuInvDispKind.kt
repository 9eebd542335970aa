/*
 * Maps SKU stock display codes "1" to "4" to modes; from returns null for null or unknown strings.
 */
package jp.co.solnevan.android.ponparemall.enums

enum class SkuInvDispKind(val value: String) {
    /**
     * 表示する(◎/×)
     */
    VISIBLE("1"),
    /**
     * 表示する(残数表示の場合のみ表示、‐の場合表示しない)
     */
    MARK_VISIBLE("2"),
    /**
     * 非表示
     */
    INVISIBLE("3"),
    /**
     * 在庫を管理しない
     */
    NONE("4");

    companion object {
        fun from(value: String?): SkuInvDispKind? = values().firstOrNull { value == it.value }
    }
}
