/*
 * Checks the cart that the stub server holds for a logged-in member, from rows on screen through
 * to an order. Setup seeds two lines: u1, two units of chino pants, and u2, one dress. openCart()
 * waits for both rows. The first test deletes a line to favourites. The second follows the
 * purchase button's form into the web view. There the test posts the form itself with OkHttp,
 * places the order, and feeds the done page's address to the web view client. A scripted answer
 * then brings up the app review dialog.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import jp.co.solnevan.android.ponparemall.activity.app.fragment.AppReviewDialog
import jp.co.solnevan.android.ponparemall.util.preferences.PreferencesUtil
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestLogin
import jp.co.solnevan.android.ponparemall.TestServers
import jp.co.solnevan.android.ponparemall.activity.web.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.Cart
import stubs.server.CartLine
import stubs.server.Catalog
import stubs.server.StubServers

/** The member's cart as the server holds it, delete to favourites, and the checkout POST. */
@RunWith(RobolectricTestRunner::class)
class CartTest {

    private val s get() = StubServers.state

    @Before fun memberWithCart() {
        StubServers.reset()
        TestLogin.login(RuntimeEnvironment.getApplication())
        s.carts["M:M0001"] = Cart(mutableListOf(
            CartLine("u1", Catalog.itemByCode("chino-pants")!!, null, emptyList(), 2, s.now()),
            CartLine("u2", Catalog.itemByCode("summer-dress")!!, null, emptyList(), 1, s.now())), s.now())
    }

    /**
     * Depth-first over the view tree: the view itself when its id matches, then each child in
     * order, so first() is the earliest match in layout order.
     */
    private fun views(v: View, id: Int): List<View> =
        (if (v.id == id) listOf(v) else emptyList()) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it), id) } } ?: emptyList())

    private fun openCart(): CartActivity {
        val activity = Robolectric.buildActivity(CartActivity::class.java).setup().get()
        // Idles the main looper on each poll so that posted adapter updates are drawn before the
        // rows are counted.
        TestServers.waitUntil("the cart rows") {
            shadowOf(Looper.getMainLooper()).idle()
            views(activity.window.decorView, R.id.cart_item_name).size == 2
        }
        return activity
    }

    @Test
    fun showsServerCartAndDeleteMovesItemToFavourites() {
        val activity = openCart()
        val root = activity.window.decorView
        assertEquals(listOf("ストレッチチノパンツ メンズ", "サマーワンピース"), views(root, R.id.cart_item_name).map { (it as TextView).text.toString() })
        // Both seeded lines belong to one shop, so there is one shop header.
        assertEquals("さくらファッション", (views(root, R.id.cart_shop_name).single() as TextView).text.toString())

        views(root, R.id.cart_delete).first().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for both effects, because the delete and the favourite may land at different
        // times.
        TestServers.waitUntil("the delete") { s.carts["M:M0001"]!!.lines.size == 1 && s.favorites["M:M0001"]?.isNotEmpty() == true }
        assertEquals("summer-dress", s.carts["M:M0001"]!!.lines.single().item.code)
        assertEquals("chino-pants", s.favorites["M:M0001"]!!.single().code)
        assertTrue(s.failures.isEmpty())
    }

    @Test
    fun purchaseButtonPostsTheShopsLinesToCheckoutAndDonePageAsksForReview() {
        val activity = openCart()
        views(activity.window.decorView, R.id.footer_purchase_button).single().performClick()
        val next = shadowOf(activity).nextStartedActivityForResult
        assertEquals(WebViewActivity::class.java.name, next.intent.component?.className)
        assertTrue(next.intent.getStringExtra("URL")!!.contains("/cart/begin/"))
        // The web view is told to POST the form instead of loading the address with GET.
        assertTrue(next.intent.getBooleanExtra("IS_POST_REQUEST", false))
        @Suppress("UNCHECKED_CAST")
        val params = next.intent.getSerializableExtra("PARAMS") as Map<String, String?>
        assertEquals("1001", params["s"])
        // One indexed pair per line in cart order: unit id and unit count.
        assertEquals(listOf("u1" to "2", "u2" to "1"), (0..1).map { params["cartItemList[$it].i"] to params["cartItemList[$it].units"] })
        // The token sent is the last key in the state's token map.
        assertEquals(s.tokens.keys.last(), params["accessToken"])

        // The WebView posts the form to the cart-begin page; the host plays the page's order form
        // and hands the done page's URL to the app's client, and the page script's answer.
        val url = next.intent.getStringExtra("URL")!!
        val web = Robolectric.buildActivity(WebViewActivity::class.java, next.intent).setup().get()
        val webView = firstWebView(web.window.decorView)!!
        // Redirects are not followed, so the order post's Location header can be read directly.
        val http = OkHttpClient.Builder().followRedirects(false).build()
        // Null values are dropped, because FormBody only takes strings.
        val confirm = http.newCall(Request.Builder().url(url).post(FormBody.Builder().apply { params.forEach { (k, v) -> if (v != null) add(k, v) } }.build()).build()).execute().body!!.string()
        // The confirm page carries the checkout id in a hidden input, which the regex takes from
        // its value attribute.
        val checkoutId = Regex("name=\"checkoutId\" value=\"([^\"]+)\"").find(confirm)!!.groupValues[1]
        val done = http.newCall(Request.Builder().url(url.toHttpUrl().resolve("/purchase/order/")!!)
            .post(FormBody.Builder().add("checkoutId", checkoutId).add("payment", "card").build()).build()).execute().header("Location")!!
        // The Location value is resolved against the cart-begin URL, giving an absolute address.
        val doneUrl = url.toHttpUrl().resolve(done)!!.toString()
        assertEquals(listOf("chino-pants" to 2, "summer-dress" to 1), s.orders.single().lines.map { it.item.code to it.units })
        // Placing the order empties the server cart.
        assertTrue(s.carts["M:M0001"]!!.lines.isEmpty())

        // Setting this preference to Complete is the state the test needs for the review prompt to
        // appear.
        PreferencesUtil.save(web, "REVIEW_ALERT_ENABLE_FLG", PreferencesUtil.Status.Complete.value)
        // Feeds the done page to the web view client as if the web view had started loading it.
        shadowOf(webView).webViewClient.onPageStarted(webView, doneUrl, null)
        // Advances the main looper clock three seconds, which runs work the client posted with a
        // delay within that time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        // Answers the client's last script evaluation with "true".
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("true")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(web.supportFragmentManager.fragments.any { it is AppReviewDialog })
    }

    /**
     * Depth-first search that returns the view itself when it is a WebView, otherwise the first
     * WebView among its children in order, or null.
     */
    private fun firstWebView(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { firstWebView(g.getChildAt(it)) } }
}
