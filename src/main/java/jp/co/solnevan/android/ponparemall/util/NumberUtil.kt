/*
 * Adds extensions that format Int and Long with the default locale's grouping separators, and a
 * decrement that returns 0 for any value of 1 or below.
 */
package jp.co.solnevan.android.ponparemall.util

/**
 * Int型 のカンマ区切り文字列変換用拡張関数
 */
fun Int.toStringWithSeparator(): String {
    return "%,d".format(this)
}

/**
 * Long型 のカンマ区切り文字列変換用拡張関数
 */
fun Long.toStringWithSeparator(): String {
    return "%,d".format(this)
}

/**
 * Int型 リミット値を考慮して-1用拡張関数
 */
fun Int.decrement(): Int {
    return if (this - 1 > 0) this - 1 else 0
}
