/*
 * Drives the in-app browser screen by calling its shadow WebView's client callbacks by hand, in
 * the order a WebView would call them, to check how URLs are routed. The login test walks an
 * authorization-code login through the stub login host and copies the landing page's cookies into
 * CookieManager. After the page-finished callback, the app must hold a token the stub server
 * issued for the member. The other tests check that item, search, cart and home URLs start native
 * screens, and that other hosts and the payment reference go to the system browser. A guest cart
 * cookie must be saved when the screen pauses.
 */
package jp.co.solnevan.android.ponparemall.activity.web

import android.content.Intent
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import jp.co.solnevan.android.ponparemall.LoginHost
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestLogin
import jp.co.solnevan.android.ponparemall.TestServers
import jp.co.solnevan.android.ponparemall.activity.app.CartActivity
import jp.co.solnevan.android.ponparemall.activity.app.HomeActivity
import jp.co.solnevan.android.ponparemall.activity.item.ItemDetailActivity
import jp.co.solnevan.android.ponparemall.activity.search.SearchResultActivity
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.CartUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.Catalog
import stubs.server.StubServers

/** The in-app browser opened from a screen, its login through the web and its hand-off to native screens. */
@RunWith(RobolectricTestRunner::class)
class WebViewTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** A screen opens a mall page the way every screen does (openUrl → request 22). */
    private fun open(url: String): Pair<WebViewActivity, WebView> {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.openUrl(url)
        // Robolectric only records the intent HomeActivity starts. That intent, asserted with
        // request code 22, is replayed into a fresh WebViewActivity, so the browser gets exactly
        // the extras openUrl built.
        val started = shadowOf(home).nextStartedActivityForResult
        assertEquals(22, started.requestCode)
        val web = Robolectric.buildActivity(WebViewActivity::class.java, started.intent).setup().get()
        return web to web.findViewById(R.id.webview)
    }

    @Test
    fun loginInsideTheWebViewHandsTheTokensToTheApp() {
        val state = StubServers.reset()
        val (activity, view) = open("https://www.storefront.example/point/link/")
        assertTrue(shadowOf(view).lastLoadedUrl.startsWith("https://www.storefront.example/point/link/"))
        val client = shadowOf(view).webViewClient

        // The page's login link: an authorization request of the mall's own client to the web login redirect.
        val res = app.resources
        // This builds the link a page would carry from the first entries of the app's own
        // authorization, client id and redirect arrays, with response type code and a fixed state.
        val loginStart = Uri.parse(res.getStringArray(R.array.oidc_authorization_uri)[0] + "/member/OIDCLogin/").buildUpon()
            .appendQueryParameter("client_id", res.getStringArray(R.array.oidc_client_id)[0])
            .appendQueryParameter("redirect_uri", res.getStringArray(R.array.oidc_redirect_uri)[0])
            .appendQueryParameter("response_type", "code").appendQueryParameter("state", "web-state").build().toString()
        // A true result means the client takes the URL over from the WebView. It then loads its
        // own authorization URL, which must carry a code_challenge as PKCE requires.
        assertTrue(client.shouldOverrideUrlLoading(view, LoginHost.request(loginStart)))
        val authorize = shadowOf(view).lastLoadedUrl
        assertTrue(authorize, authorize.contains("code_challenge="))

        // The submitted login's redirect is again taken over by the client. The page it loads
        // carries a code_verifier parameter.
        assertTrue(client.shouldOverrideUrlLoading(view, LoginHost.request(LoginHost.submitLogin(authorize))))
        val landing = shadowOf(view).lastLoadedUrl
        assertTrue(landing, landing.contains("code_verifier="))
        // The landing page is fetched outside the WebView, so its Set-Cookie headers are copied
        // into CookieManager by hand before onPageFinished is reported.
        LoginHost.get(landing).use { page ->
            assertEquals(200, page.code)
            page.headers("Set-Cookie").forEach { CookieManager.getInstance().setCookie(landing, it) }
        }
        client.onPageFinished(view, landing)

        val token = state.tokens[AccountUtil.getAccessToken(app)]!!
        assertEquals(state.memberByLogin(TestLogin.MEMBER1)!!.id, token.memberId)
        assertTrue(AccountUtil.isStatusLogin(app))
        assertFalse(activity.isFinishing)
        assertTrue(state.failures.isEmpty())
    }

    @Test
    fun itemAndKeywordLinksOfALoadedPageOpenTheNativeScreens() {
        StubServers.reset()
        val page = "https://www.storefront.example/feature/f001/"
        // The links are read from the page's HTML rather than written out. Unescaping &amp; keeps
        // the query strings as the WebView would see them.
        val links = LoginHost.get(page).use { Regex("href=\"([^\"]+)\"").findAll(it.body!!.string()).map { m -> m.groupValues[1].replace("&amp;", "&") }.toList() }
        val item = links.first { "/goods/" in it }
        val search = links.single { "/search/" in it }

        // Each link is tapped in the page the screen opened once it has loaded: the WebView's calls for the page, then for the link.
        val started = listOf(item, search).map { link ->
            val (activity, view) = open(page)
            val client = shadowOf(view).webViewClient
            client.onPageStarted(view, page, null)
            client.onPageFinished(view, page)
            // A false result keeps the link in the WebView. The native screen is started only once
            // onPageStarted reports the link.
            assertFalse(client.shouldOverrideUrlLoading(view, LoginHost.request(link)))
            client.onPageStarted(view, link, null)
            shadowOf(activity).nextStartedActivityForResult.intent
        }

        // In an item link the first path segment is the shop and the third is the item code.
        // Catalog looks these up for the expected name.
        val (shop, code) = Uri.parse(item).pathSegments.let { it[0] to it[2] }
        // The intent is retargeted by class so Robolectric can build the screen from it. The
        // resolve check ties the unmodified intent to the same activity.
        val toItem = Intent(started[0]).setClass(app, ItemDetailActivity::class.java)
        assertEquals(ItemDetailActivity::class.java.name, app.packageManager.resolveActivity(started[0], 0)!!.activityInfo.name)
        val detail = Robolectric.buildActivity(ItemDetailActivity::class.java, toItem).setup().get()
        TestServers.waitUntil("the item") { detail.findViewById<TextView>(R.id.text_item_detail_name).text.toString() == Catalog.item(shop, code)!!.name }

        assertEquals(SearchResultActivity::class.java.name, started[1].component?.className)
        Robolectric.buildActivity(SearchResultActivity::class.java, started[1]).setup()
        TestServers.waitUntil("the keyword search") { StubServers.state.requests("itemsearch", "/search").isNotEmpty() }
        assertEquals("夏", StubServers.state.requests("itemsearch", "/search").last()["keywordAnd"])
    }

    @Test
    fun mallPagesHandOffToNativeScreensAndOtherSitesToTheBrowser() {
        StubServers.reset()
        val (activity, view) = open("https://www.storefront.example/terms/")
        val client = shadowOf(view).webViewClient

        // Result code 0 is RESULT_CANCELED. Sending it back closes each round trip before the next
        // URL is reported.
        for ((url, screen) in listOf("https://purchase.storefront.example/cart/show/" to CartActivity::class.java, "https://www.storefront.example/" to HomeActivity::class.java)) {
            client.onPageStarted(view, url, null)
            val native = shadowOf(activity).nextStartedActivityForResult
            assertEquals(screen.name, native.intent.component?.className)
            shadowOf(activity).receiveResult(native.intent, 0, null)
        }

        // A page of the mall stays in the WebView; the payment reference and other sites open in the browser.
        shadowOf(activity).clearNextStartedActivities()
        // The queue was just emptied, so the null check shows that staying in the WebView started
        // nothing.
        assertFalse(client.shouldOverrideUrlLoading(view, LoginHost.request("https://www.storefront.example/feature/f001/")))
        assertNull(shadowOf(activity).nextStartedActivity)
        for (url in listOf("https://store.storefront.example/shop-a/order/1/paymentinfo/", "https://www.other.example/")) {
            assertTrue(client.shouldOverrideUrlLoading(view, LoginHost.request(url)))
            val browser = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, browser.action)
            assertEquals(url, browser.dataString)
        }

        // A guest's cart key set by the shop's pages is kept by the app when the page is left.
        CookieManager.getInstance().setCookie("https://www.storefront.example/terms/", "C_KEY=guest-cart-1; Path=/")
        // A second screen on the same intent is paused right after setup. The cart key read
        // afterwards must come from the cookie set just above.
        Robolectric.buildActivity(WebViewActivity::class.java, activity.intent).setup().pause()
        assertEquals("guest-cart-1", CartUtil.readCartKeyId(app))
    }
}
