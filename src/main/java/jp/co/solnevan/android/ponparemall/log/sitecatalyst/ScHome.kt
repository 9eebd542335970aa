package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

/**
 * ホーム
 */
class ScHome(context: Context): ScBase(context) {
    // 1. アクション
    internal enum class Action {
        /**
         * Most home sections come as a cassette plus MORE pair; footprint and ranking cassettes
         * also carry favorite add/delete pairs.
         */
        Point,                              // ポイントゾーン(Point balance area)
        CampaignBanner,                     // キャンペーンバナー(Campaign banner)
        ContentBanner,                      // コンテンツバナー(Contents banner)
        ItemHistoryCassette,                // 足あとカセット(Footprint cassette)
        ItemHistoryMore,                    // 足あとMOREボタン(Footprint more button)
        ItemHistoryFavoriteAdd,             // 足あとお気に入り追加(Set the footprint product as a favorite button)
        ItemHistoryFavoriteDelete,          // 足あとお気に入り削除(Delete the footprint product from your favorites button)
        FavoriteCassette,                   // お気に入りカセット(Favorite cassette)
        FavoriteMore,                       // お気に入りMOREボタン(Favorite more button)
        PurchaseHistoryCassette,            // 購入履歴カセット(Purchase history cassette)
        PurchaseHistoryMore,                // 購入履歴MOREボタン(Purchase history more button)
        PresentCouponCassette,              // プレゼントクーポンカセット(PoN Presents cassette)
        PresentCouponMore,                  // プレゼントクーポンMOREボタン(PoN Presents more button)
        GenreImage,                         // ジャンル画像(Genre image)
        RankingCassette,                    // ランキングカセット(Ranking cassette)
        RankingMore,                        // ランキングMOREボタン(Ranking more button)
        RankingFavoriteAdd,                 // ランキングお気に入り追加(add to favorite)
        RankingFavoriteDelete,              // ランキングお気に入り削除(delete from favorite)
        CouponRankingCassette,              // クーポンランキングカセット(Coupon ranking cassette)
        CouponRankingMore,                  // クーポンランキングMOREボタン(Coupon ranking more button)
        PresentCassette,                    // プレゼントカセット(Present cassette)
        PresentMore,                        // プレゼントMOREボタン(Present more button)
        PointGenre,                         // ポイントジャンル(Point genre)
        PointSetting,                       // ポイント設定(Point setting)
        FeatureBanner,                      // 特集バナー(Feature banner)
        FeatureMore,                        // 特集MOREボタン(Feature more button)
    }

    /**
     * Set after ScBase is built; every action here reports under the page name "Home".
     */
    init {
        PAGE_NAME = "Home"
        CHANNEL = "Native"
        SCREEN= ""
    }
}
