package jp.co.solnevan.android.ponparemall

import android.net.Uri
import android.webkit.WebResourceRequest
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * The WebView host's part for the login tests: a WebView loads nothing under Robolectric,
 * so the pages the app opens are fetched here over HTTP and the URLs they lead to are handed back
 * to the app's WebViewClient callbacks.
 */
object LoginHost {
    private val http = OkHttpClient.Builder().followRedirects(false).build()

    /** What the WebView passes to shouldOverrideUrlLoading for a main-frame navigation. */
    fun request(url: String): WebResourceRequest = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    /** The member fills in and sends the login form of the authorization page at [authorizeUrl]; returns where the page redirects. */
    fun submitLogin(authorizeUrl: String, loginId: String = TestLogin.MEMBER1, password: String = TestLogin.PASSWORD1): String {
        val form = FormBody.Builder().add("loginId", loginId).add("password", password).build()
        return call(Request.Builder().url(authorizeUrl.toHttpUrl()).post(form).build()).use {
            it.header("Location") ?: error("login page answered ${it.code} without a redirect")
        }
    }

    /** A plain GET as the WebView would load it. */
    fun get(url: String): Response = call(Request.Builder().url(url).build())

    /** The WebView loads on its own thread while the app's main thread keeps running. */
    private fun call(request: Request): Response {
        var result: Result<Response>? = null
        Thread { result = runCatching { http.newCall(request).execute() } }.start()
        TestServers.waitUntil("the page ${request.url}") { result != null }
        return result!!.getOrThrow()
    }
}
