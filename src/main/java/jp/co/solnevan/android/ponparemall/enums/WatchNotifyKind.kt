/*
 * Two string codes, "01" for the cart kind and "02" for the favorite kind.
 */
package jp.co.solnevan.android.ponparemall.enums

/**
 * カート/お気に入り
 */
enum class WatchNotifyKind(val value: String) {
    Cart("01"),
    Favorite("02")
}
