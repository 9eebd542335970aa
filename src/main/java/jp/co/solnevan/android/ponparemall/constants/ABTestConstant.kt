package jp.co.solnevan.android.ponparemall.constants

/**
 * ABTestで使用する固有の定数文字列
 */
object ABTestConstant {
}
