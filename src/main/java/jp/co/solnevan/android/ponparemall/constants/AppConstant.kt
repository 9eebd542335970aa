/*
 * Holds shared constants: a URL pattern string and the default point rate.
 */
package jp.co.solnevan.android.ponparemall.constants

object AppConstant {
    const val URL_PATTERN_PONPARE = ".ponparemall.com"

    // デフォルトポイント倍率
    const val DEFAULT_POINT_RATE = 3

}
