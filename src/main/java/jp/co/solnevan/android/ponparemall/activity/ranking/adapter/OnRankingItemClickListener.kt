/*
 * Callback contract for ranking items: one method for choosing an item, one for toggling its
 * favorite.
 */
package jp.co.solnevan.android.ponparemall.activity.ranking.adapter

interface OnRankingItemClickListener {
    /**
     * 商品の選択時に実行されるメソッド
     */
    fun onClick(shopUrl: String, itemManageId: String, itemUrl: String)

    /**
     * お気に入りボタン押下時に実行されるメソッド
     */
    fun onClickFavorite(shopUrl: String, itemManageId: String, isFavorite: Boolean)
}
