/*
 * Sets the settings screen's analytics page fields inherited from ScBase and overrides sendState
 * so each state report also carries the account permission result in prop43. The ScContext comes
 * from ScBase's getScContext, gets prop43 filled in, and is then sent through
 * SiteCatalystUtil.trackState.
 */
package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

import jp.co.solnevan.android.ponparemall.util.SSOSettingUtil

/**
 * 設定画面のSiteCatalyst情報
 */
class ScSetting(context: Context) : ScBase(context){

    /**
     * 設定画面のSiteCatalystアクション
     */
    enum class Action{
        SSOSetting,
        PushSetting,
        MailSetting,
        MemberInformation,
        CardInformation,
        PointSetting,
        Unsubscribe,
        Inquiry,
        ServiceRules,
        MemberAgreement,
        PrivacyPolicy,
        License,
        LoginChange,
        Logout
    }

    init {
        PAGE_NAME = "Setting"
        CHANNEL = "Native"
        SCREEN = ""
    }

    override fun sendState(vos : String?){
        //props
        val scContext = getScContext(vos)

        val accountPermission = SSOSettingUtil.checkGetAccountPermission(context)
        // prop43 is "1" when SSOSettingUtil reports the get-account permission as granted and "2"
        // otherwise.
        val prop43 = if(accountPermission){
            "1"
        }else{
            "2"
        }
        scContext.prop43 = prop43
        // trackState sends nothing if the context's pageName is null.
        SiteCatalystUtil.trackState(scContext)
    }
}
