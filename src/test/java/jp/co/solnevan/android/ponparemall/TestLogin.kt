package jp.co.solnevan.android.ponparemall

import android.content.Context
import android.util.Base64
import java.security.MessageDigest
import jp.co.solnevan.android.ponparemall.network.auth.AuthService
import jp.co.solnevan.android.ponparemall.network.auth.response.AccessTokenIssueResponse
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Logs a member in for tests that need one: the browser's part (the login provider's form,
 * with PKCE) is played over HTTP, then the app's own code exchange (AuthService.callIssueToken)
 * and storage (AccountUtil.saveAuthInfo, saveCodeVerifier) run as LoginAuthPromotionActivity runs
 * them after its login flow.
 */
object TestLogin {
    const val MEMBER1 = "member1@example.com"
    const val PASSWORD1 = "Passw0rd!1"

    fun login(context: Context, loginId: String = MEMBER1, password: String = PASSWORD1) {
        val res = context.resources
        val verifier = "test-verifier-" + System.nanoTime() + "-0123456789abcdefghijklmnop"
        val challenge = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()),
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        val url = (res.getStringArray(R.array.oidc_authorization_uri)[0] + "/member/OIDCLogin/").toHttpUrl()
        val form = FormBody.Builder()
            .add("client_id", res.getStringArray(R.array.oidc_client_id)[0])
            .add("redirect_uri", res.getStringArray(R.array.oidc_redirect_uri)[0])
            .add("response_type", "code").add("state", "test-state")
            .add("code_challenge", challenge).add("code_challenge_method", "S256")
            .add("loginId", loginId).add("password", password).build()
        // The browser's request runs on its own thread while the main looper keeps running.
        var sent: Result<okhttp3.Response>? = null
        Thread { sent = runCatching { OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(url).post(form).build()).execute() } }.start()
        TestServers.waitUntil("the login form") { sent != null }
        val response = sent!!.getOrThrow()
        val code = response.header("Location")!!.toHttpUrl().queryParameter("code")!!
        response.close()

        var done = false
        AuthService(context).callIssueToken(code, verifier, object : ModelCallback<AccessTokenIssueResponse>() {
            override fun onResponse(response: AccessTokenIssueResponse) {
                AccountUtil.saveAuthInfo(context, response.authInfo!!, null)
                AccountUtil.saveCodeVerifier(context, verifier)
                done = true
            }
        })
        TestServers.waitUntil("the token exchange") { done }
    }
}
