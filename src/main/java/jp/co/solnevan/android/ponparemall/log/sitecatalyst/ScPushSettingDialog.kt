package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

import jp.co.solnevan.android.ponparemall.util.SSOSettingUtil

/**
 * プッシュ設定画面へ誘導するダイアログ
 */
class ScPushSettingDialog(context: Context): ScBase(context) {

    // 1. アクション
    internal enum class Action  {
        PushSettingDialog,              // プッシュ設定誘導ダイアログ表示(Push Setting PR dialog)
        PushSettingClose,               // 閉じるボタン(Push Setting PR dialog close button)
        PushSetting,                    // プッシュ設定を変更しないボタン(Push Setting PR dialog no button)
        PushSettingTransition,          // プッシュ設定画面に遷移するボタン(Push Setting PR dialog ok button)
    }

    init {
        // Uses the shared "Common" page name with an empty channel, like ScLoginErrorLog.
        PAGE_NAME= "Common"
        CHANNEL= ""
        SCREEN=""
    }

    /**
     * Unlike ScPushSetting, the context comes from getScContext() and goes straight to
     * SiteCatalystUtil.trackState. prop43 holds the same "1"/"2" permission flag.
     */
    public override fun sendState(vos: String?){
        val context = getScContext()
        // アカウント権限の有無
        context.prop43 = if (true == SSOSettingUtil.checkGetAccountPermission(super.context))
            "1"
        else
            "2"

        // ここで実際の通知
        SiteCatalystUtil.trackState(context)
    }

}
