/*
 * Walks the login flows end to end under Robolectric, handing each started intent and each result
 * on by hand, as Android would between activities. The non-SSO path goes from the drawer's login
 * button to LoginAuthPromotionActivity, then to the web view of OIDCLoginNonSSOActivity, and back
 * with a code that the promotion screen exchanges for tokens. The SSO path first puts an account
 * on the device through RSOAccountRepository, then passes through the account chooser and
 * LoginFlowActivity. LoginHost submits the login form for the authorize URL the web view loaded
 * and returns the redirect that the web view client must intercept; tokens are then checked in the
 * stub server state.
 */
package jp.co.solnevan.android.ponparemall.activity.account

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import android.accounts.Account
import android.net.Uri
import android.os.Bundle
import jp.co.prilelor.ridsso.account.RSOAccountProperties
import jp.co.prilelor.ridsso.account.RSOAccountRepository
import jp.co.prilelor.ridsso.view.chooseaccount.RSOChooseAccountActivity
import jp.co.solnevan.android.ponparemall.LoginAccountSystem
import jp.co.solnevan.android.ponparemall.LoginHost
import jp.co.solnevan.android.ponparemall.activity.web.LoginFlowActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestLogin
import jp.co.solnevan.android.ponparemall.TestServers
import jp.co.solnevan.android.ponparemall.activity.app.HomeActivity
import jp.co.solnevan.android.ponparemall.activity.web.OIDCLoginNonSSOActivity
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServers

/** Drawer login → non-SSO OIDC, or with an SSO account the chooser → in-app SSO flow; then the token exchange. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Test
    fun drawerLoginRunsNonSsoOidcAndShowsTheMember() {
        // reset returns the fresh server state, which is kept to look up the member and the issued
        // tokens afterwards.
        val state = StubServers.reset()
        val homeController = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = homeController.get()
        val header = home.findViewById<NavigationView>(R.id.navigation_view).getHeaderView(0)
        header.findViewById<TextView>(R.id.login_button).performClick()
        // The login button starts the promotion screen for a result with request code 51; that
        // result is fed back to home near the end.
        val toPromotion = shadowOf(home).nextStartedActivityForResult
        assertEquals(51, toPromotion.requestCode)

        // No SSO authenticator on this device: the promotion screen goes straight to the non-SSO login.
        val promotion = Robolectric.buildActivity(LoginAuthPromotionActivity::class.java, toPromotion.intent).setup().get()
        val toLogin = shadowOf(promotion).nextStartedActivityForResult
        assertEquals(OIDCLoginNonSSOActivity::class.java.name, toLogin.intent.component?.className)

        val login = Robolectric.buildActivity(OIDCLoginNonSSOActivity::class.java, toLogin.intent).setup().get()
        val webView = login.findViewById<WebView>(R.id.app_client_sso_webview)
        val authorize = shadowOf(webView).lastLoadedUrl
        // The authorize URL must carry a PKCE challenge with method S256; the assertion message is
        // the URL itself.
        assertTrue(authorize, authorize.contains("code_challenge=") && authorize.contains("code_challenge_method=S256"))

        val redirect = LoginHost.submitLogin(authorize)
        // The redirect reaches the app only through the web view client: returning true means the
        // client took the URL over instead of loading it, and the login activity then finishes
        // with RESULT_OK.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, LoginHost.request(redirect)))
        assertTrue(login.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)

        // Handing the login result back makes the promotion screen start the token exchange, whose
        // answer comes on OkHttp threads; the wait pumps the main looper until the screen
        // finishes.
        shadowOf(promotion).receiveResult(toLogin.intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        TestServers.waitUntil("the token exchange") { promotion.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(promotion).resultCode)

        val member = state.memberByLogin(TestLogin.MEMBER1)!!
        // The stored access token must be one the server issued, and it must be issued to this
        // member.
        val token = state.tokens[AccountUtil.getAccessToken(promotion)]!!
        assertEquals(member.id, token.memberId)
        assertTrue(AccountUtil.isStatusLogin(promotion))

        shadowOf(home).receiveResult(toPromotion.intent, Activity.RESULT_OK, null)
        // Pausing and resuming home lets its resume path show the logged-in member, whose nickname
        // then comes from the server.
        homeController.pause().resume()
        TestServers.waitUntil("the member in the drawer") {
            home.findViewById<NavigationView>(R.id.navigation_view).getHeaderView(0).findViewById<TextView>(R.id.user_name)?.text == member.nickname
        }
        // No request to the stub servers may have failed anywhere in the flow.
        assertTrue(state.failures.isEmpty())
    }

    /**
     * LoginAccountSystem is given to Robolectric as a shadow and installed below, so that
     * RSOAccountRepository can add an account on this device.
     */
    @Test
    @Config(shadows = [LoginAccountSystem::class])
    fun ssoAccountOnTheDeviceLogsInThroughTheChooserAndTheInAppFlow() {
        val state = StubServers.reset()
        val app = RuntimeEnvironment.getApplication()
        LoginAccountSystem.install()
        // added stays null until the thumbprint callback sets it to false, and becomes true once
        // the account is added; each wait keys on one of these values.
        var added: Boolean? = null
        // As the add-account screen does: the device key first (thumbprint command), then the explicit add.
        RSOAccountRepository(app).requestThumbprint(null, object : RSOAccountRepository.Callbacks<Bundle> {
            override fun onSuccess(h: Bundle) { added = false }
            override fun onFailure(e: Throwable) = throw AssertionError(e)
        })
        TestServers.waitUntil("the device key") { added == false }
        // The explicit add runs only after the device key has come back, the order the comment
        // above gives.
        RSOAccountRepository(app).addAccountExplicitly(null, Account(TestLogin.MEMBER1, RSOAccountProperties.ACCOUNT_TYPE), TestLogin.MEMBER1,
            object : RSOAccountRepository.Callbacks<Boolean> {
                override fun onSuccess(h: Boolean) { added = h }
                override fun onFailure(e: Throwable) = throw AssertionError(e)
            })
        TestServers.waitUntil("the SSO account") { added == true }

        // A fresh install: no login of the app has stored its login start URL yet.
        val promotion = Robolectric.buildActivity(LoginAuthPromotionActivity::class.java).setup().get()
        // With an SSO account present and no login start URL stored yet, the promotion screen
        // opens the chooser with request code 1 instead of the non-SSO login.
        val toChooser = shadowOf(promotion).nextStartedActivityForResult
        assertEquals(1, toChooser.requestCode)
        val chooser = Robolectric.buildActivity(RSOChooseAccountActivity::class.java, toChooser.intent).setup().get()
        // The chooser's dialog lists the accounts; item 0 is taken, and the chooser's result is
        // passed back to the promotion screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        shadowOf(promotion).receiveResult(toChooser.intent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)

        val toFlow = shadowOf(promotion).nextStartedActivityForResult
        val flow = Robolectric.buildActivity(LoginFlowActivity::class.java, toFlow.intent).setup().get()
        val webView = flow.findViewById<WebView>(R.id.client_flow_webview)
        // The flow activity's authorize URL is loaded only after work that has to come back to the
        // main looper, so the test waits for it.
        TestServers.waitUntil("the authorization request") { shadowOf(webView).lastLoadedUrl != null }
        val authorize = Uri.parse(shadowOf(webView).lastLoadedUrl)
        assertEquals(TestLogin.MEMBER1, authorize.getQueryParameter("login_hint"))
        // The login hint must name the chosen account, and id_token_hint must split into three
        // dot-separated parts, the shape of a JWT.
        assertEquals(3, authorize.getQueryParameter("id_token_hint")!!.split('.').size)

        val redirect = LoginHost.submitLogin(authorize.toString())
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, LoginHost.request(redirect)))
        assertEquals(Activity.RESULT_OK, shadowOf(flow).resultCode)
        shadowOf(promotion).receiveResult(toFlow.intent, shadowOf(flow).resultCode, shadowOf(flow).resultIntent)
        TestServers.waitUntil("the token exchange") { promotion.isFinishing }
        // The exchange must store a token that the server issued to the member of the SSO account.
        assertEquals(state.memberByLogin(TestLogin.MEMBER1)!!.id, state.tokens[AccountUtil.getAccessToken(app)]!!.memberId)
    }

    @Test
    fun eachLoginStartSendsItsOwnState() {
        StubServers.reset()
        // Two promotion screens in a row each start a login; equal states would let a redirect
        // meant for one login pass for the other.
        val states = (1..2).map {
            val promotion = Robolectric.buildActivity(LoginAuthPromotionActivity::class.java).setup().get()
            val login = Robolectric.buildActivity(OIDCLoginNonSSOActivity::class.java, shadowOf(promotion).nextStartedActivityForResult.intent).setup().get()
            Uri.parse(shadowOf(login.findViewById<WebView>(R.id.app_client_sso_webview)).lastLoadedUrl).getQueryParameter("state")
        }
        assertNotEquals(states[0], states[1])
    }

    @Test
    fun wrongStateOrDeniedLoginEndsWithoutTokens() {
        StubServers.reset()
        val promotion = Robolectric.buildActivity(LoginAuthPromotionActivity::class.java).setup().get()
        val toLogin = shadowOf(promotion).nextStartedActivityForResult

        // Two tampered redirects: one with the state replaced by a forged value, and one with the
        // query replaced by error=access_denied. Each must be taken over by the web view client
        // yet end the login with RESULT_CANCELED and errorCode 102.
        for (tamper in listOf<(String) -> String>({ it.replace(Regex("state=[^&]+"), "state=forged") }, { it.substringBefore('?') + "?error=access_denied" })) {
            // A new login activity is built for each case, since each one finishes after its
            // redirect.
            val login = Robolectric.buildActivity(OIDCLoginNonSSOActivity::class.java, toLogin.intent).setup().get()
            val webView = login.findViewById<WebView>(R.id.app_client_sso_webview)
            val redirect = tamper(LoginHost.submitLogin(shadowOf(webView).lastLoadedUrl))
            assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, LoginHost.request(redirect)))
            assertEquals(Activity.RESULT_CANCELED, shadowOf(login).resultCode)
            assertEquals(102, shadowOf(login).resultIntent.getIntExtra("errorCode", 0))
        }
        // A code from a finished login is useless without the verifier the app kept (PKCE).
        val login = Robolectric.buildActivity(OIDCLoginNonSSOActivity::class.java, toLogin.intent).setup().get()
        val webView = login.findViewById<WebView>(R.id.app_client_sso_webview)
        // This login completes normally, so its result carries a real code from the server.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, LoginHost.request(LoginHost.submitLogin(shadowOf(webView).lastLoadedUrl)))
        // The verifier in the result is replaced, so the server gets a code together with a
        // verifier whose S256 hash does not match the challenge sent with that login, and it
        // refuses the exchange.
        val result = shadowOf(login).resultIntent.apply { putExtra("codeVerifier", "not-the-verifier-of-this-code-0123456789abcdef") }
        shadowOf(promotion).receiveResult(toLogin.intent, Activity.RESULT_OK, result)
        TestServers.waitUntil("the refused exchange") { promotion.isFinishing }
        // The refused exchange must leave neither an access token nor the login status behind.
        assertNull(AccountUtil.getAccessToken(promotion))
        assertFalse(AccountUtil.isStatusLogin(promotion))
        // A last idle runs whatever is still queued on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
