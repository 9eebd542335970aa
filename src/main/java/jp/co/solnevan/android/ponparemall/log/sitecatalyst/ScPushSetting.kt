package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

import jp.co.solnevan.android.ponparemall.util.SSOSettingUtil

/**
 * プッシュ設定画面
 */
class ScPushSetting(context: Context): ScBase(context) {

    // 1. アクション
    internal enum class Action  {
        /**
         * internal, so only code in this module can refer to these constants.
         */
        CartDiscount,           // お気に入り・カート割引お知らせ(トグルボタン)（Favorite and cart discounted item push notification enable/disable）
        CartStock,              // お気に入り・カート在庫復活お知らせ(トグルボタン)（Favorite and cart item in stock push notification enable/disable）
        PointFestival,          // ポイント大幅還元フェスタお知らせ(トグルボタン)（Pon Point festival push notification enable/disable）
        PointExpire,            // ポイント有効期限お知らせ(トグルボタン)（Pon Point expiration push notification enable/disable）
        Coupon,                 // クーポン取得お知らせ(トグルボタン)（PoN Presents push notification enable/disable）
        PointUp,                // ポイントアップキャンペーンお知らせ(トグルボタン)（Pon Point up campaign push notification enable/disable）
        PointEtcCp,             // その他ポイントキャンペーンお知らせ(トグルボタン)（Pon Point other campaign push notification enable/disable）
        Others,                 // その他お知らせ(トグルボタン)（Other push notification enable/disable）
    }

    /**
     * Set after ScBase is built; reports as "PushSetting" on the "Native" channel.
     */
    init {
        PAGE_NAME = "PushSetting"
        CHANNEL = "Native"
        SCREEN = ""
    }


    // 5. ステータス送信
    public override fun sendState(vos: String?){
        // Built with this screen's page name, channel and screen. prop43 is "1" only when the
        // permission check returns true, and "2" for any other result.
        val context = ScContext(super.context,PAGE_NAME, CHANNEL, SCREEN)
        // アカウント権限の有無
        context.prop43 = if (true == SSOSettingUtil.checkGetAccountPermission(super.context))
            "1"
        else
            "2"

        // ここで実際の通知
        sendState(context)
    }
}
