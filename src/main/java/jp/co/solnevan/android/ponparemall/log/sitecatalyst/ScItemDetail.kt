package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

/**
 * 商品詳細画面
 */
class ScItemDetail(context: Context): ScBase(context) {

    // 1. アクション
    internal enum class Action  {
        ItemImage,                  // 商品画像（Item image）
        ItemReview,                 // 商品レビュー（Review of the item）
        EntryBtn,                   // エントリーボタン（Pon Gift entry button）
        PointHelp,                  // ポイントヘルプ(info icon)
        CampaignBanner,             // キャンペーンのバナー(Campaign banner)
        CouponCassette,             // クーポンカセット(PoN Presents how-to-get section)
        CouponGet,                  // クーポンの「ゲット」ボタン(get coupon button)
        CouponMore,                 // クーポンの 利用方法を見る ボタン(Information on PoN Presents how-to-get section)
        Prefectures,                // 配送エリア(Area/Prefecture select button)
        Delivery,                   // 配送方法(Method of delivery section)
        PurchaseOptions,            // オプション(Purchase options section)
        Inquiry,                    // 販売元へお問い合わせ(Make an inquiry with the sale company)
        ItemDescription,            // 商品説明(Item description)
        ShopReview,                 // ショップレビュー(Review of the shop)
        CategoryCassette,           // カテゴリカセット(Category cassette)
        ShopItem,                   // 他の商品はこちらボタン（More items from this shop button）
        ShopCategory,               // 取扱いカテゴリリストボタン（Categories handled button）
        ShopTop,                    // ショップTOPボタン（Shop menu button）
        CompanyProfile,             // 会社概要ボタン（Shop company profile button）
        Payment,                    // お支払い方法（Payment information button）
        /**
         * Shop favorites and item favorites are separate constants; FavoriteAdd/FavoriteDelete
         * below refer to the item.
         */
        FavoriteShopAdd,            // ショップお気に入り追加（「お気に入りに登録」のボタン）(Set the shop as a favorite button)
        FavoriteShopDelete,         // ショップお気に入り削除（「お気に入りを解除」のボタン）(Delete the shop from your favorites button)
        ItemHistoryCassette,        // 足あとカセット（Footprint item cassette）
        CartAdd,                    // カートに追加(Button that adds the item to cart)
        FavoriteAdd,                // お気に入りに追加(Button that sets the item as a favorite)
        FavoriteDelete,             // お気に入りを解除(Button that unsets the item as a favorite)
        /**
         * ItemSelect and ItemSelectCartAdd are the same button logged as two actions, the second
         * when it adds to cart.
         */
        ItemSelect,                 // 商品選択ボタン(Select item button / common)
        ItemSelectCartAdd,          // 商品選択ボタン(Select item button / add to cart)
    }

    /**
     * Set after ScBase is built; reports as "ItemDetail" with an empty SCREEN.
     */
    init {
        PAGE_NAME= "ItemDetail"
        CHANNEL= "Native"
        SCREEN=""
    }


}
