/*
 * Checks where each row of the mail-magazine settings screen leads. The screen is reached as a
 * user reaches it: the test taps the settings hub's row and builds the next screen from the intent
 * that tap started. The mall row must open the web view as a POST carrying the member's access
 * token. The shop and group rows open plain pages under their own paths.
 */
package jp.co.solnevan.android.ponparemall.activity.mypage

import android.view.View
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestLogin
import jp.co.solnevan.android.ponparemall.activity.app.HomeShellTesting.nextStarted
import jp.co.solnevan.android.ponparemall.activity.app.SettingActivity
import jp.co.solnevan.android.ponparemall.activity.web.WebViewActivity
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServers
import org.robolectric.RuntimeEnvironment

/** The mail-magazine rows, from the settings hub. */
@RunWith(RobolectricTestRunner::class)
class MailMagazineSettingActivityTest {

    /**
     * Resets the stub servers before each test so state from other tests does not carry over.
     */
    @Before
    fun servers() {
        StubServers.reset()
    }

    @Test
    fun mallRowPostsTheLoginToItsPageAndTheOthersOpenTheirs() {
        val app = RuntimeEnvironment.getApplication()
        TestLogin.login(app)
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<View>(R.id.mail_permission).performClick()
        // Built from the intent the settings hub started, so the screen sees the extras the hub
        // passes.
        val mail = Robolectric.buildActivity(MailMagazineSettingActivity::class.java, nextStarted(setting)).setup().get()

        mail.findViewById<View>(R.id.text_receive_mall).performClick()
        val mall = nextStarted(mail)!!
        assertEquals(WebViewActivity::class.java.name, mall.component!!.className)
        // Only the URL prefix is checked, not the full address.
        assertTrue(mall.getStringExtra("URL")!!.startsWith("https://mypage.storefront.example/member/mailmagazine/mall/"))
        assertTrue(mall.getBooleanExtra("IS_POST_REQUEST", false))
        // The POST parameters travel as a serializable WebViewParams extra, and the access token
        // must be among its values.
        val params = mall.getSerializableExtra("PARAMS") as WebViewActivity.WebViewParams
        assertTrue(params.values.contains(AccountUtil.getAccessToken(app)))

        mail.findViewById<View>(R.id.text_receive_shop).performClick()
        val shop = nextStarted(mail)!!
        assertTrue(shop.getStringExtra("URL")!!.startsWith("https://mypage.storefront.example/member/mailmagazine/login/"))
        // The shop row is a plain page load. The flag reads false when it is absent.
        assertFalse(shop.getBooleanExtra("IS_POST_REQUEST", false))
        mail.findViewById<View>(R.id.text_receive_recruit).performClick()
        assertTrue(nextStarted(mail)!!.getStringExtra("URL")!!.startsWith("https://mypage.storefront.example/member/mailmagazine/group/"))
    }
}
