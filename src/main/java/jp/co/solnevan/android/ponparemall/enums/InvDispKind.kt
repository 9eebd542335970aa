/*
 * Pairs inventory display visibility with the string codes "1" and "2".
 */
package jp.co.solnevan.android.ponparemall.enums

enum class InvDispKind(val value: String) {
    /**
     * 表示する
     */
    VISIBLE("1"),
    /**
     * 非表示
     */
    INVISIBLE("2"),
}
