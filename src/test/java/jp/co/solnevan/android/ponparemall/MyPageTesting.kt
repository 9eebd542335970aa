package jp.co.solnevan.android.ponparemall

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.web.WebViewActivity
import jp.co.solnevan.android.ponparemall.constants.WebUrl
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.server.Cart
import stubs.server.CartLine
import stubs.server.Catalog
import stubs.server.Order
import stubs.server.StubServers

/** Helpers of the my-page tests (favourites, footprints, purchases, reviews, coupons). */
object MyPageTesting {
    /** Opens [type] with [intent] as Android would: created, started, resumed and laid out. */
    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().visible().get()

    @Suppress("UNCHECKED_CAST")
    fun open(intent: Intent): AppCompatActivity = open(Class.forName(intent.component!!.className) as Class<AppCompatActivity>, intent)

    /** Picks the drawer item [menuId] on [host] and opens the screen it starts. */
    fun fromDrawer(host: AbstractDrawerActivity, menuId: Int): AppCompatActivity {
        val nav = host.findViewById<NavigationView>(R.id.navigation_view)
        host.onNavigationItemSelected(nav.menu.findItem(menuId))
        return open(shadowOf(host).nextStartedActivity)
    }

    /** The texts a user sees under [view]. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)

    /** Lays out [list] tall enough to bind every row, and returns the rows. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 100000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private val http = OkHttpClient.Builder().followRedirects(false).build()

    /** Posts [fields] to [url] as a web view's form does and returns the page. */
    fun post(url: HttpUrl, fields: Map<String, String?>): String = http.newCall(Request.Builder().url(url)
        .post(FormBody.Builder().apply { fields.forEach { (k, v) -> if (v != null) add(k, v) } }.build()).build()).execute().use { it.body!!.string() }

    /** The value of the form field [name] on [page]. */
    fun field(page: String, name: String) = Regex("name=\"$name\" value=\"([^\"]*)\"").find(page)?.groupValues?.get(1) ?: error("no $name on $page")

    /**
     * Orders one [code] as the logged-in member does: the item is in the member's cart on the
     * server, the web view posts the cart to the checkout and the order form is sent with [payment].
     */
    fun order(ctx: Context, code: String, payment: String = "card"): Order {
        val s = StubServers.state
        val auth = WebViewActivity.WebViewParams().also { AccountUtil.setWebViewParams(ctx, it) }
        val item = Catalog.itemByCode(code)!!
        val uid = "t" + s.next()
        synchronized(s) { s.carts.getOrPut("M:" + s.tokens[auth["accessToken"]]!!.memberId) { Cart() }.lines.add(CartLine(uid, item, null, emptyList(), 1, s.now())) }
        val begin = WebUrl.getCartBegin(ctx).toHttpUrl()
        val confirm = post(begin, auth + mapOf("s" to Catalog.shop(item.shop)!!.id, "cartItemList[0].i" to uid, "cartItemList[0].units" to "1"))
        post(begin.resolve("/purchase/order/")!!, mapOf("checkoutId" to field(confirm, "checkoutId"), "payment" to payment))
        return s.orders.last()
    }
}
