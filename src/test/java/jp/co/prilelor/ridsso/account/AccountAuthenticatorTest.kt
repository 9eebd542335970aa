/*
 * Robolectric tests of the SSO account library reached through AccountManager, with the
 * LoginAccountSystem shadow installed before each test so that the authenticator the manifest
 * declares answers. Commands go through RSOAccountRepository, whose callback results await turns
 * into a Result, and addAccount repeats the two steps of the add-account screen. A login is done
 * by LoginHost.submitLogin on the authorization URL the add-account WebView loaded, and the
 * redirect it returns is handed back to that WebView's client. Most tests reset the servers' state
 * first and then check the accounts, tokens and requests they recorded.
 */
package jp.co.prilelor.ridsso.account

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.OperationCanceledException
import android.app.Activity
import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.os.Bundle
import android.os.Looper
import android.util.Base64
import android.webkit.WebView
import java.math.BigInteger
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.RSAPublicKeySpec
import jp.co.prilelor.ridsso.R
import jp.co.prilelor.ridsso.account.delegator.AuthTokenDelegator
import jp.co.prilelor.ridsso.view.addaccount.RSOAddAccountActivity
import jp.co.prilelor.ridsso.view.biometric.RSOBiometricAuthorizationActivity
import jp.co.solnevan.android.ponparemall.LoginAccountSystem
import jp.co.solnevan.android.ponparemall.LoginHost
import jp.co.solnevan.android.ponparemall.TestLogin
import jp.co.solnevan.android.ponparemall.TestServers
import jp.co.solnevan.android.ponparemall.sso.SSOSetting
import jp.co.solnevan.android.ponparemall.util.AuthUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadow.api.Shadow
import stubs.server.StubServers

/** The SSO authenticator reached through AccountManager, as the system binds it from the manifest. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LoginAccountSystem::class])
class AccountAuthenticatorTest {

    /**
     * A getter, so the application is fetched at each use.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()
    private val type = RSOAccountProperties.ACCOUNT_TYPE
    /**
     * Commands that start screens or need an activity run against this host, which install builds
     * before each test.
     */
    private lateinit var host: Activity

    @Before
    fun install() {
        // Installed before the host is built, so the account system is in place before any command
        // runs.
        LoginAccountSystem.install()
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** Runs one repository call and waits for its answer (value or failure). */
    private fun <T> await(what: String, call: (RSOAccountRepository.Callbacks<T>) -> Unit): Result<T> {
        // Stays null until either callback fires, and waitUntil polls it, so callbacks may arrive
        // on any thread.
        var out: Result<T>? = null
        call(object : RSOAccountRepository.Callbacks<T> {
            override fun onSuccess(h: T) { out = Result.success(h) }
            override fun onFailure(e: Throwable) { out = Result.failure(e) }
        })
        TestServers.waitUntil(what) { out != null }
        // A failure is returned as Result.failure rather than thrown, so a test can check the
        // exception type; getOrThrow turns it back into a failure of the test.
        return out!!
    }

    /** What the add-account screen does for a member: the device key (made by the thumbprint command), then the explicit add. */
    private fun addAccount(name: String = TestLogin.MEMBER1) = Account(name, type).also { a ->
        await<Bundle>("device key") { RSOAccountRepository(app).requestThumbprint(host, it) }.getOrThrow()
        // The device key is requested first, so it exists when the account is added explicitly,
        // and the add must answer true.
        assertTrue(await<Boolean>("explicit add") { RSOAccountRepository(app).addAccountExplicitly(host, a, name, it) }.getOrThrow())
    }

    @Test
    fun addAccountScreenLogsInAndAddsTheMembersAccount() {
        val state = StubServers.reset()
        var added: Bundle? = null
        // The add-account request uses the app's own arguments: its standard client parameters and
        // the first page URL from SSOSetting.
        val param = AuthUtils.createClientParam(app, AuthUtils.Type.STANDARD)
        RSOAccountRepository(host).requestAddAccount(host, param, SSOSetting(app).firstPageUrl,
            object : RSOAccountRepository.Callbacks<Bundle> {
                override fun onSuccess(h: Bundle) { added = h }
                // Any failure fails the test at once by throwing.
                override fun onFailure(e: Throwable) = throw AssertionError(e)
            })
        // requestAddAccount opens the add-account screen from the host, which is seen here as the
        // next activity the host started.
        TestServers.waitUntil("the add-account screen") { shadowOf(host).peekNextStartedActivity() != null }
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(RSOAddAccountActivity::class.java.name, intent.component?.className)

        // The screen is built from that same intent, so it receives the request's extras.
        val screen = Robolectric.buildActivity(RSOAddAccountActivity::class.java, intent).setup().get()
        val web = screen.findViewById<WebView>(R.id.ridsso_add_account_webview)
        TestServers.waitUntil("the authorization request") { shadowOf(web).lastLoadedUrl != null }
        val authorize = shadowOf(web).lastLoadedUrl
        // The URL is also the assertion message, so a failure shows it; the request must carry a
        // thumbprint and a code_challenge.
        assertTrue(authorize, authorize.contains("thumbprint=") && authorize.contains("code_challenge="))

        val redirect = LoginHost.submitLogin(authorize)
        // The client must answer true for the redirect: it handles the redirect itself rather than
        // letting the WebView load it.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, LoginHost.request(redirect)))
        TestServers.waitUntil("the added account") { added != null }
        assertEquals(TestLogin.MEMBER1, added!!.getString(AccountManager.KEY_ACCOUNT_NAME))
        assertEquals(listOf(Account(TestLogin.MEMBER1, type)), AccountManager.get(app).getAccountsByType(type).toList())
        assertTrue(screen.isFinishing)
        // Exactly one /token request, so the code is exchanged once; the availability check is
        // made at least once, and no server failure is recorded.
        assertEquals(1, state.requests("sso-api", "/token").size)
        assertTrue(state.requests("sso-api", "/app/availability").isNotEmpty())
        assertTrue(state.failures.isEmpty())
    }

    @Test
    fun addAccountFromTheSystemSettingsAddsTheMembersAccount() {
        StubServers.reset()
        // Settings → Accounts → Add account: the system asks the authenticator with no options of the app.
        var added: Bundle? = null
        // No features, options or callback handler are passed, as the system settings would call
        // it; the callback reads the result bundle.
        AccountManager.get(app).addAccount(type, null, null, null, host, { added = it.result }, null)
        TestServers.waitUntil("the add-account screen") { shadowOf(host).peekNextStartedActivity() != null }
        // The same add-account screen opens as on the app's own path.
        val screen = Robolectric.buildActivity(RSOAddAccountActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val web = screen.findViewById<WebView>(R.id.ridsso_add_account_webview)
        TestServers.waitUntil("the authorization request") { shadowOf(web).lastLoadedUrl != null }

        val redirect = LoginHost.submitLogin(shadowOf(web).lastLoadedUrl)
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, LoginHost.request(redirect)))
        TestServers.waitUntil("the added account") { added != null }
        assertEquals(TestLogin.MEMBER1, added!!.getString(AccountManager.KEY_ACCOUNT_NAME))
        assertEquals(listOf(Account(TestLogin.MEMBER1, type)), AccountManager.get(app).getAccountsByType(type).toList())
    }

    @Test
    fun authenticatorCommandsKeepTheAccountItsHintAndItsKey() {
        StubServers.reset()
        val repo = RSOAccountRepository(app)
        // The authenticator reports its version as 30.
        assertEquals(30, await<Int>("version") { repo.requestAuthenticatorVersion(it) }.getOrThrow())
        val account = addAccount()
        assertEquals(TestLogin.MEMBER1, await<String>("login hint") { repo.requestLoginHint(account, it) }.getOrThrow())

        val thumbprint = await<String>("thumbprint") { repo.requestThumbprint(account, it) }.getOrThrow()
        val bundle = await<Bundle>("thumbprint command") { repo.requestThumbprint(host, it) }.getOrThrow()
        // The thumbprint read through the account equals the one the thumbprint command returns in
        // its bundle.
        assertEquals(thumbprint, bundle.getString(AuthTokenDelegator.OPTION_SSO_THUMBPRINT))
        assertTrue(bundle.getString(AuthTokenDelegator.OPTION_CODE_CHALLENGE)!!.isNotEmpty())
        await<Bundle>("refresh key") { repo.requestRefreshKey(host, it) }.getOrThrow()
        // After requestRefreshKey, the thumbprint differs, which shows that the device key was
        // replaced.
        assertNotEquals(thumbprint, await<String>("new thumbprint") { repo.requestThumbprint(account, it) }.getOrThrow())

        // Errors come back as the AccountManager exceptions the caller's callback receives.
        val unknown = Account("nobody@example.com", type)
        // An account that is not on the device fails with IllegalArgumentException rather than
        // giving an empty hint.
        assertTrue(await<String>("hint of an unknown account") { repo.requestLoginHint(unknown, it) }.exceptionOrNull() is IllegalArgumentException)

        assertTrue(await<Boolean>("remove") { repo.requestRemoveAccount(account, it) }.getOrThrow())
        assertEquals(0, AccountManager.get(app).getAccountsByType(type).size)
    }

    @Test
    fun idTokenNeedsTheBiometricPromptAndIsSignedWithTheDeviceKey() {
        StubServers.reset()
        val account = addAccount()
        // Biometrics are reported available, so requestIdToken opens the biometric authorization
        // screen instead of failing.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        // Builds the id-token options (audience, nonce and amrValues), with a fresh nonce for each
        // request.
        val param = { nonce: String -> Bundle().apply { putString("audience", "mallapp-prod"); putString("nonce", nonce); putString("amrValues", "urn:recruit:amr:biometric") } }

        var token: Result<String>? = null
        val callbacks = object : RSOAccountRepository.Callbacks<String> {
            override fun onSuccess(h: String) { token = Result.success(h) }
            override fun onFailure(e: Throwable) { token = Result.failure(e) }
        }
        RSOAccountRepository(app).requestIdToken(account, param("nonce-1"), host, callbacks)
        // The screen is started from the application, not from the host, so the application's
        // started activities are watched here.
        TestServers.waitUntil("the biometric screen") { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        val prompt = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(RSOBiometricAuthorizationActivity::class.java.name, prompt.component?.className)
        Robolectric.buildActivity(RSOBiometricAuthorizationActivity::class.java, prompt).setup()
        // The prompt is answered only after the screen has been set up, since the answer goes to
        // the session the screen began.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        TestServers.waitUntil("the id token") { token != null }

        // The token has three dot-separated parts, header.payload.signature, each URL-safe Base64.
        val parts = token!!.getOrThrow().split('.')
        val claims = JSONObject(String(Base64.decode(parts[1], Base64.URL_SAFE)))
        assertEquals("mallapp-prod", claims.getString("aud"))
        assertEquals("nonce-1", claims.getString("nonce"))
        val jwk = claims.getJSONObject("sub_jwk")
        // BigInteger(1, …) reads the bytes as an unsigned big-endian magnitude, so a leading high
        // bit does not make the modulus negative.
        val n = BigInteger(1, Base64.decode(jwk.getString("n"), Base64.URL_SAFE))
        val e = BigInteger(1, Base64.decode(jwk.getString("e"), Base64.URL_SAFE))
        val key = KeyFactory.getInstance("RSA").generatePublic(RSAPublicKeySpec(n, e))
        // The signature over the header and payload must verify with SHA256withRSA under the
        // sub_jwk key, which proves the token was signed with the device key.
        assertTrue(Signature.getInstance("SHA256withRSA").run { initVerify(key); update("${parts[0]}.${parts[1]}".toByteArray()); verify(Base64.decode(parts[2], Base64.URL_SAFE)) })
        // RFC 7638: sub is the thumbprint of the signing key, the one the authenticator reports.
        val canonical = """{"e":"${jwk.getString("e")}","kty":"RSA","n":"${jwk.getString("n")}"}"""
        // URL-safe alphabet with no padding and no line breaks, matching the form of sub.
        val thumb = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(canonical.toByteArray()), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        assertEquals(thumb, claims.getString("sub"))

        // A screen closed before the prompt answers reaches the caller as a failure, so the login flow goes on without the hint.
        token = null
        RSOAccountRepository(app).requestIdToken(account, param("nonce-2"), host, callbacks)
        TestServers.waitUntil("the second biometric screen") { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        // The screen is finished before any prompt answer arrives.
        Robolectric.buildActivity(RSOBiometricAuthorizationActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get().finish()
        TestServers.waitUntil("the closed screen's answer") { token != null }
        // Closing the screen is reported to the callback as OperationCanceledException.
        assertTrue(token!!.exceptionOrNull() is OperationCanceledException)
    }

    @Test
    fun promptScreenRotatedBeforeTheAnswerStillGivesTheBiometricToken() {
        StubServers.reset()
        val account = addAccount()
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        var token: Result<String>? = null
        RSOAccountRepository(app).requestIdToken(account, Bundle().apply { putString("audience", "mallapp-prod"); putString("nonce", "nonce-r"); putString("amrValues", "urn:recruit:amr:biometric") },
            host, object : RSOAccountRepository.Callbacks<String> {
                override fun onSuccess(h: String) { token = Result.success(h) }
                override fun onFailure(e: Throwable) { token = Result.failure(e) }
            })
        TestServers.waitUntil("the biometric screen") { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        // recreate() destroys and rebuilds the screen as a rotation does, and idling the looper
        // lets the rebuilt screen finish starting.
        Robolectric.buildActivity(RSOBiometricAuthorizationActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // The answer comes only after the rebuild, yet it must still reach the callback the
        // original request passed in.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        TestServers.waitUntil("the id token") { token != null }
        val claims = JSONObject(String(Base64.decode(token!!.getOrThrow().split('.')[1], Base64.URL_SAFE)))
        // The amr claim's first value equals the amrValues that were requested.
        assertEquals("urn:recruit:amr:biometric", claims.getJSONArray("amr").getString(0))
    }
}
