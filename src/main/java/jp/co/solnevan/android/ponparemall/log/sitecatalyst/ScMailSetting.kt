package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

import jp.co.solnevan.android.ponparemall.util.SSOSettingUtil

/**
 * メール設定画面
 */
class ScMailSetting(context: Context): ScBase(context) {

    // 1. アクション
    internal enum class Action  {
        ShopMail,               // ショップからのメール（Allow mail push notifications from shop）
        PomMail,                // ポンパレモールからのメール（Allow mail push notifications from Pon Mall）
        RecruitNews,            // 株式会社リクルートからのメール（Allow mail push notifications from Recruit Co., Ltd.）
    }

    init {
        PAGE_NAME= "MailSetting"
        CHANNEL= "Native"
        SCREEN = ""
    }


    // 5. ステータス送信
    public override fun sendState(vos: String?){
        // Built with this screen's page name, channel and screen. prop43 then records account
        // permission as "1" only when the check returns true, and "2" for any other result.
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
