/*
 * Numeric filter kinds that are compared with FavoriteItemFilter.filterType.
 */
package jp.co.solnevan.android.ponparemall.activity.app.adapter

enum class FavoriteItemFilterType(val int: Int) {
    GENRE(0),
    SHOP(1),
}
