package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

/**
 * ナビゲーションドロワー
 */
class ScDrawer(context: Context): ScBase(context) {

    // 1. アクション
    internal enum class Action  {
        /**
         * internal, so only code in this module can refer to these constants.
         */
        Login,                      // ログインする（Login）
        MemberRegister,             // 会員登録する（Register as a member）
        PointDisplay,               // ポイント（Pon Point balance）
        Home,                       // ホーム（Home button）
        Favorite,                   // お気に入り（My Favorites button）
        Cart,                       // かご（Cart button）
        ItemHistory,                // 商品履歴（Viewed Items）
        PurchaseHistory,            // 購入履歴(Purchase History)
        EntryHistory,               // エントリー履歴（Pon Gift entry history button）
        HoldingCoupon,              // クーポン（PoN Presents button）
        Setting,                    // 設定（Setting button）
        Information,                // ポンパレモールについて（About Pon Mall）
    }

    /**
     * Set after ScBase is built; the drawer reports as "Drawer" with an empty SCREEN.
     */
    init {
        PAGE_NAME= "Drawer"
        CHANNEL= "Native"
        SCREEN=""
    }

}
