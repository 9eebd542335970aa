/*
 * Shows the settings screen, wires each row to another screen or URL, and shows or hides rows
 * according to login, account and SSO permission state. onCreate inflates the layout and runs
 * initialize, which attaches a PauseHandlerFragment, fills in the app version and registers every
 * click listener. onResume then recomputes row visibility, may open the push warning screen and
 * sends the page state, so each return to this screen reflects the current state. The logout row
 * opens a confirmation dialog through the pause handler, and the dialog's callback refreshes the
 * cart badge and the row visibility.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.PauseHandlerFragment
import jp.co.solnevan.android.ponparemall.activity.account.LoginAuthPromotionActivity
import jp.co.solnevan.android.ponparemall.activity.app.fragment.LogoutDialogFragment
import jp.co.solnevan.android.ponparemall.activity.mypage.MailMagazineSettingActivity
import jp.co.solnevan.android.ponparemall.activity.mypage.PushSettingActivity
import jp.co.solnevan.android.ponparemall.constants.WebUrl
import jp.co.solnevan.android.ponparemall.interfaces.FragmentRunnable
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScSetting
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.LogUtil
import jp.co.solnevan.android.ponparemall.util.SSOSettingUtil
import jp.co.solnevan.android.ponparemall.util.preferences.PreferencesUtil
import jp.co.prilelor.ridsso.account.RSOAccountRepository

class SettingActivity : AbstractDrawerActivity() {

    override val headerTitleId = R.string.activity_setting
    /**
     * A new ScSetting is built from the application context on every read, and its PAGE_NAME is
     * returned.
     */
    override val scPageName: String get() = ScSetting(applicationContext).PAGE_NAME
    override val isRootPage = true
    override val currentPageMenu = DrawerMenu.Setting

    // **************************************************
    // Variables
    // **************************************************
    private var pauseHandlerFragment: PauseHandlerFragment? = null

    // **************************************************
    // Android event override
    // **************************************************
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initialize runs, because initialize and the listeners look
        // views up by id.
        setContentView(R.layout.activity_setting)
        initialize()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the rows catch up with login or SSO changes made on screens
        // started from here.
        changeVisibility()
        // This check also runs on every resume, so the warning can open again each time the screen
        // resumes while its conditions still hold.
        showRecommendPermission()
        ScSetting(applicationContext).sendState()
    }

    // **************************************************
    // Initialize
    // **************************************************
    private fun initialize() {
        // Dialog Fragment
        pauseHandlerFragment = supportFragmentManager.findFragmentByTag(pauseHandlerFragmentTag) as? PauseHandlerFragment
        // After the activity is recreated, the fragment manager restores the fragment under the
        // same tag. A new one is created and added only when the lookup finds none, which keeps a
        // single instance.
        if (pauseHandlerFragment == null) {
            pauseHandlerFragment = PauseHandlerFragment().also {
                // commit only schedules the add, but the field already holds the instance, so the
                // logout click can use it right away.
                supportFragmentManager.beginTransaction().add(it, pauseHandlerFragmentTag).commit()
            }
        }

        try {
            // Flags of 0 ask for the basic package info only, and its versionName becomes the text
            // of the version row.
            packageManager.getPackageInfo(this.packageName, 0)
                    .let { pack -> findViewById<TextView>(R.id.about_version).text = pack.versionName }
        } catch (e: PackageManager.NameNotFoundException) {
            // If the app's own package is not found, the failure is only logged and the version
            // row keeps its text from the layout.
            LogUtil.e(e)
        }

        setEventListener()
    }

    /**
     * Every row listener keeps the same order: it first passes its ScSetting.Action name to
     * sendAction, then navigates.
     */
    private fun setEventListener() {

        // The SSO row and login_another both open LoginAuthPromotionActivity. They differ only in
        // the TransitionAction name, which is stored under the enum class's name as the extra key.
        findViewById<TextView>(R.id.sso_setting).setOnClickListener {
            ScSetting(applicationContext).sendAction(ScSetting.Action.SSOSetting.name)
            Intent(applicationContext, LoginAuthPromotionActivity::class.java).apply {
                putExtra(LoginAuthPromotionActivity.TransitionAction::class.java.name, LoginAuthPromotionActivity.TransitionAction.SSO.name)
                // The intent is handed to transitionLogin instead of being started here.
                transitionLogin(this)
            }
        }

        findViewById<TextView>(R.id.push_permission).setOnClickListener {
            ScSetting(applicationContext).sendAction(ScSetting.Action.PushSetting.name)
            startActivity(Intent(applicationContext, PushSettingActivity::class.java))
        }

        findViewById<TextView>(R.id.mail_permission).setOnClickListener {
            ScSetting(applicationContext).sendAction(ScSetting.Action.MailSetting.name)
            startActivity(Intent(applicationContext, MailMagazineSettingActivity::class.java))
        }

        findViewById<TextView>(R.id.member_info).setOnClickListener {
            ScSetting(applicationContext).sendAction(ScSetting.Action.MemberInformation.name)
            // Member info and unsubscribe go through postUrlByWebView with null and true. The card
            // and point rows use openUrlByBrowser, and the terms rows use openUrl.
            postUrlByWebView(WebUrl.getMemberAccount(applicationContext), null, true)
        }

        findViewById<TextView>(R.id.card_info).setOnClickListener {
            ScSetting(applicationContext).sendAction(ScSetting.Action.CardInformation.name)
            openUrlByBrowser(WebUrl.getEditCreditCard(applicationContext))
        }

        findViewById<TextView>(R.id.point_info).setOnClickListener {
            ScSetting(applicationContext).sendAction(ScSetting.Action.PointSetting.name)
            openUrlByBrowser(WebUrl.getEditMainPoint(applicationContext))
        }

        findViewById<TextView>(R.id.unsubscribe).setOnClickListener {
            ScSetting(applicationContext).sendAction(ScSetting.Action.Unsubscribe.name)
            postUrlByWebView(WebUrl.getMemberResign(applicationContext), null, true)
        }

        findViewById<TextView>(R.id.inquiry).setOnClickListener {
            ScSetting(applicationContext).sendAction(ScSetting.Action.Inquiry.name)
            openUrlByBrowser("https://support.example/s/")
        }

        findViewById<TextView>(R.id.agreement).setOnClickListener {
            ScSetting(applicationContext).sendAction(ScSetting.Action.ServiceRules.name)
            openUrl(WebUrl.getAboutMallTerms(applicationContext))
        }

        findViewById<TextView>(R.id.recruit_agreement).setOnClickListener {
            ScSetting(applicationContext).sendAction(ScSetting.Action.MemberAgreement.name)
            openUrl("https://common.example/terms/terms.html")
        }

        findViewById<TextView>(R.id.privacy_policy).setOnClickListener {
            ScSetting(applicationContext).sendAction(ScSetting.Action.PrivacyPolicy.name)
            openUrl("https://common.example/policy/privacy.html")
        }

        findViewById<TextView>(R.id.oss_license).setOnClickListener {
            ScSetting(applicationContext).sendAction(ScSetting.Action.License.name)
            // The title has to be set before the activity starts so that the license screen picks
            // up the localized title.
            OssLicensesMenuActivity.setActivityTitle(getString(R.string.activity_oss_license))
            startActivity(Intent(applicationContext, OssLicensesMenuActivity::class.java))
        }

        // The version row opens the debug settings.
        findViewById<TextView>(R.id.about_version).setOnClickListener(DebugSettingClickListener(this))

        findViewById<TextView>(R.id.login_another).setOnClickListener {
            ScSetting(applicationContext).sendAction(ScSetting.Action.LoginChange.name)
            Intent(applicationContext, LoginAuthPromotionActivity::class.java).apply {
                putExtra(LoginAuthPromotionActivity.TransitionAction::class.java.name, LoginAuthPromotionActivity.TransitionAction.Another.name)
                transitionLogin(this)
            }
        }

        findViewById<TextView>(R.id.logout).setOnClickListener {
            // runProtected receives a FragmentRunnable whose argument may be null. If the argument
            // or its fragment manager is null, no dialog is shown.
            pauseHandlerFragment?.runProtected(FragmentRunnable {
                it?.supportFragmentManager?.let { manager ->
                    LogoutDialogFragment.newInstance().also { fragment ->
                        fragment.setDialogClickListener(object : LogoutDialogFragment.DialogClickListener {
                            // Runs only when the dialog's listener fires. It sends the Logout
                            // action, then refreshes the cart badge and recomputes which rows are
                            // visible.
                            override fun onClickDialogFragment() {
                                ScSetting(applicationContext).sendAction(ScSetting.Action.Logout.name)
                                refreshCartBadge()
                                changeVisibility()
                            }
                        })
                    }.let {
                        manager.beginTransaction().add(it, "").commit()
                    }
                }
            })
        }
    }

    /**
     * Public, so it can be called after the logout dialog as well as on resume. It reads three
     * states once and derives every toggle from them. For example, logged in without SSO
     * permission shows receive, account, unsubscribe and logout, and hides sso_section and
     * login_another.
     */
    fun changeVisibility() {

        val isAdachiLogin = AccountUtil.isStatusLogin(applicationContext)
        // With no login but an RSO account, the receive, account and unsubscribe rows show while
        // logout stays hidden.
        val hasRSOAccount = RSOAccountRepository(applicationContext).hasAccount()
        // sso_section and login_another are never both visible, because one needs isAcceptSSO
        // false and the other needs it true. Both are hidden while logged in.
        val isAcceptSSO = SSOSettingUtil.checkGetAccountPermission(applicationContext)

        // SSO同意状態を設定
        findViewById<LinearLayout>(R.id.sso_section).visibility = getVisibility(!isAcceptSSO && !isAdachiLogin)

        // 受取方法を設定
        findViewById<LinearLayout>(R.id.receive_section).visibility = getVisibility(isAdachiLogin || hasRSOAccount)

        // アカウントを設定
        findViewById<LinearLayout>(R.id.account_section).visibility = getVisibility(isAdachiLogin || hasRSOAccount)

        // 退会を設定
        findViewById<TextView>(R.id.unsubscribe).visibility = getVisibility(isAdachiLogin || hasRSOAccount)

        // ログアウトを設定
        findViewById<TextView>(R.id.logout).visibility = getVisibility(isAdachiLogin)

        // 他のIDで利用する場合を設定
        findViewById<TextView>(R.id.login_another).visibility = getVisibility(isAcceptSSO && !isAdachiLogin)

        // ポイント情報を常時表示
        findViewById<TextView>(R.id.point_info).visibility = View.VISIBLE

    }

    /**
     * Opens PushWarningActivity only when all three hold: notifications are disabled, the user is
     * logged in, and the "push" preference still equals InComplete.
     */
    private fun showRecommendPermission() {
        val notificationManagerCompat = NotificationManagerCompat.from(applicationContext)
        // A missing "push" preference defaults to InComplete, so it counts as not yet completed.
        if (!notificationManagerCompat.areNotificationsEnabled()
                && AccountUtil.isStatusLogin(applicationContext)
                && PreferencesUtil.load(applicationContext, "push", PreferencesUtil.Status.InComplete.value) == PreferencesUtil.Status.InComplete.value) {
            startActivity(Intent(applicationContext, PushWarningActivity::class.java))
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden rows take up no space in the layout.
     */
    private fun getVisibility(isVisible: Boolean) = if (isVisible) View.VISIBLE else View.GONE

    companion object {
        /**
         * Tag under which the PauseHandlerFragment is added and later found again after
         * recreation.
         */
        private const val pauseHandlerFragmentTag = "dialog"
    }
}
