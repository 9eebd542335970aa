/*
 * Shared favorite item filter of genre and shop IDs; it stays null until init() sets both fields
 * to null.
 */
package jp.co.solnevan.android.ponparemall.ui.holder

class FavoriteFilterHolder {
    data class FavoriteItemFilterCondition(var genreId: String?, var shopId: String?)

    companion object {
        var itemFilterCondition : FavoriteItemFilterCondition? = null

        @JvmStatic
        fun init() {
            itemFilterCondition = FavoriteItemFilterCondition(null, null)
        }
    }
}
