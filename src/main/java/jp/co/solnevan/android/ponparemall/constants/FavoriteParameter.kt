/*
 * Holds field parameter names for the favorites request.
 */
package jp.co.solnevan.android.ponparemall.constants

/**
 * お気に入り取得APIに用いられるフィールドパラメータ
 */
object FavoriteParameter {
    const val SORT_ORDER = "sortOrder"
}
