/*
 * Builds the mail settings screen, where each of three labels opens its own page when tapped.
 * Every tap first reports an action through a new ScMailSetting built on the application context.
 * The shop and recruit labels only pass a URL to openUrl. The mall label posts a token parameter
 * object, filled by AccountUtil, through postUrlByWebView. onResume sends the page state each time
 * the screen comes back to the foreground.
 */
package jp.co.solnevan.android.ponparemall.activity.mypage

import android.os.Bundle
import android.view.View
import android.widget.TextView
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.web.WebViewActivity
import jp.co.solnevan.android.ponparemall.constants.WebUrl
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScMailSetting
import jp.co.solnevan.android.ponparemall.util.AccountUtil

class MailMagazineSettingActivity : AbstractDrawerActivity() {

    /**
     * A new ScMailSetting is built on every read, so nothing is held between reads.
     */
    override val scPageName: String
        get() = ScMailSetting(applicationContext).PAGE_NAME

    override val headerTitleId: Int? = R.string.activity_mail_permission


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mail_magazine_setting)
        setView()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not just on creation, so returning from one of the opened
        // pages sends the state again.
        ScMailSetting(applicationContext).sendState()
    }

    private fun setView() {

        // ===================================
        // アプリ内ラベルクリック
        // ===================================
        // ショップメールマガジン
        val textReceiveShop = findViewById<View>(R.id.text_receive_shop) as TextView
        textReceiveShop.setOnClickListener {
            ScMailSetting(applicationContext).sendAction(ScMailSetting.Action.ShopMail.name)
            openUrl(WebUrl.getLoginMailMagazine(applicationContext))
        }

        // モールメールマガジン
        val textReceiveMall = findViewById<View>(R.id.text_receive_mall) as TextView
        textReceiveMall.setOnClickListener {
            ScMailSetting(applicationContext).sendAction(ScMailSetting.Action.PomMail.name)
            // createTokenParams runs inside the listener, so each tap gets a fresh parameter
            // object with the account values current at that moment.
            postUrlByWebView(WebUrl.getMallMailMagazine(applicationContext), createTokenParams())
        }

        // recruitニュース
        val textReceiveRecruit = findViewById<View>(R.id.text_receive_recruit) as TextView
        textReceiveRecruit.setOnClickListener {
            ScMailSetting(applicationContext).sendAction(ScMailSetting.Action.RecruitNews.name)
            openUrl(WebUrl.getRecruitMailMagazine(applicationContext))
        }

    }

    /**
     * Builds an empty WebViewParams and lets AccountUtil fill it from the application context
     * before it is returned.
     */
    private fun createTokenParams(): WebViewActivity.WebViewParams {
        val params = WebViewActivity.WebViewParams()
        AccountUtil.setWebViewParams(applicationContext, params)
        return params
    }

}
