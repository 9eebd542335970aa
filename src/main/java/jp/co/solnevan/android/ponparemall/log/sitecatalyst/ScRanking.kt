package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

/**
 * ランキング画面
 */
class ScRanking(context: Context): ScBase(context) {

    // 1. アクション
    internal enum class Action  {
        /**
         * internal, so only code in this module can refer to these constants.
         */
        GenreSelect,                // ジャンル選択ボタン (Button that selects the genre)
        Period,                     // 期間選択ボタン (Button that switches the period of ranking displayed)
        Filter,                     // フィルターボタン (Filter button)
        ItemCassette,               // 商品カセット (Button that selects the item cassette)
        FavoriteAdd,                // お気に入り追加ボタン (Button that sets the item as a favorite)
        FavoriteDelete,             // お気に入り解除ボタン (Button that unsets the item as a favorite)
    }

    /**
     * Set after ScBase is built; reports as "Ranking" with an empty SCREEN.
     */
    init {
        PAGE_NAME = "Ranking"
        CHANNEL = "Native"
        SCREEN= ""
    }

}
