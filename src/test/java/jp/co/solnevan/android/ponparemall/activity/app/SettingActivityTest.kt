/*
 * Checks the settings hub SettingActivity under Robolectric: where its rows lead, that logging out
 * wipes the stored login and hides the account rows, and when it forwards a member to
 * PushWarningActivity. What the hub shows and starts depends on the login that TestLogin stores
 * before the activity is built. Started intents are read through nextStarted, which consumes each
 * one, so every assertion looks at the next start only.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestLogin
import jp.co.solnevan.android.ponparemall.activity.app.HomeShellTesting.idle
import jp.co.solnevan.android.ponparemall.activity.app.HomeShellTesting.nextStarted
import jp.co.solnevan.android.ponparemall.activity.debug.DebugSettingActivity
import jp.co.solnevan.android.ponparemall.activity.mypage.PushSettingActivity
import jp.co.solnevan.android.ponparemall.activity.web.WebViewActivity
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.preferences.PreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServers
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Log out, the settings hub and its push warning. */
@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    /**
     * Resets the stub servers before each test so no state carries over between them.
     */
    @Before
    fun servers() {
        StubServers.reset()
    }

    @Test
    fun hubRowsOpenTheirPagesAndLogoutClearsTheStoredLogin() {
        TestLogin.login(RuntimeEnvironment.getApplication())
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The account section is visible only because the login came first; after logout it must
        // turn GONE.
        assertEquals(View.VISIBLE, setting.findViewById<View>(R.id.account_section).visibility)

        setting.findViewById<View>(R.id.member_info).performClick()
        val member = nextStarted(setting)!!
        assertEquals(WebViewActivity::class.java.name, member.component!!.className)
        // Member info opens inside the app's WebView as a POST; only the URL's prefix is checked.
        assertTrue(member.getStringExtra("URL")!!.startsWith("https://mypage.storefront.example/member/account/"))
        assertTrue(member.getBooleanExtra("IS_POST_REQUEST", false))
        setting.findViewById<View>(R.id.card_info).performClick()
        val card = nextStarted(setting)!!
        // The card row instead leaves the app with an ACTION_VIEW intent on the card page.
        assertEquals(Intent.ACTION_VIEW, card.action)
        assertTrue(card.dataString!!.startsWith("https://mypage.storefront.example/member/creditcard/"))
        setting.findViewById<View>(R.id.about_version).performClick()
        // The version row starts its activity for a result, so it shows up in
        // nextStartedActivityForResult rather than in nextStarted.
        assertEquals(DebugSettingActivity::class.java.name, shadowOf(setting).nextStartedActivityForResult.intent.component!!.className)

        setting.findViewById<View>(R.id.logout).performClick()
        // The first idle lets the confirmation dialog appear before its positive button is taken;
        // the second lets the logout finish before the checks.
        idle()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(AccountUtil.isStatusLogin(setting))
        assertNull(AccountUtil.getAccessToken(setting))
        assertEquals(View.GONE, setting.findViewById<View>(R.id.logout).visibility)
        assertEquals(View.GONE, setting.findViewById<View>(R.id.account_section).visibility)
    }

    @Test
    fun pushWarningShowsWhileNotificationsAreOffUntilTheMemberAnswersIt() {
        val app = RuntimeEnvironment.getApplication()
        // With notifications turned off in the shadow notification manager, only the login decides
        // whether the warning is started.
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        // Not logged in: no warning.
        val guestSetting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The guest build of the hub starts nothing, so the warning needs a logged-in member.
        assertNull(nextStarted(guestSetting))

        TestLogin.login(app)
        // The controller is kept so that this same activity can be paused and resumed at the end.
        val controller = Robolectric.buildActivity(SettingActivity::class.java).setup()
        val warningIntent = nextStarted(controller.get())!!
        assertEquals(PushWarningActivity::class.java.name, warningIntent.component!!.className)
        val warning = Robolectric.buildActivity(PushWarningActivity::class.java, warningIntent).setup().get()
        warning.findViewById<View>(R.id.push_setting).performClick()
        val push = nextStarted(warning)!!
        assertEquals(PushSettingActivity::class.java.name, push.component!!.className)
        // The warning opens the push settings with the int extra "push" set to 1 and finishes
        // itself.
        assertEquals(1, push.getIntExtra("push", 0))
        assertTrue(warning.isFinishing)
        // Answering the warning saves Complete under "push"; InComplete is only the default that
        // load returns when nothing was saved.
        assertEquals(PreferencesUtil.Status.Complete.value, PreferencesUtil.load(app, "push", PreferencesUtil.Status.InComplete.value))

        // Pausing and resuming runs the hub's resume again; with "push" now Complete, no second
        // warning is started even though notifications are still off.
        controller.pause().resume()
        assertNull(nextStarted(controller.get()))
    }
}
