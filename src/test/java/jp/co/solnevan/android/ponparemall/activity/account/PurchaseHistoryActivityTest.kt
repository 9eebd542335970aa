/*
 * Tests the purchase history screen against the stub servers, with a member logged in through
 * TestLogin before each test. Orders are placed through MyPageTesting, the screen is opened with
 * the drawer's intent, and the rows of its RecyclerView are read as order numbers. Requests logged
 * by the server state show which page and which period the screen asked for. One test pages
 * through twelve orders and pays the unpaid one in the web view; the other moves the server clock
 * to check which date range each period choice sends.
 */
package jp.co.solnevan.android.ponparemall.activity.account

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import jp.co.solnevan.android.ponparemall.MyPageTesting
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestLogin
import jp.co.solnevan.android.ponparemall.TestServers
import jp.co.solnevan.android.ponparemall.activity.web.WebViewActivity
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServers

/** The member's orders by period, page by page, and paying an unpaid order. */
@RunWith(RobolectricTestRunner::class)
class PurchaseHistoryActivityTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use reads StubServers.state at that moment, after the reset in member.
     */
    private val s get() = StubServers.state

    /**
     * Each test starts with fresh server state and a logged-in member, since the screen lists that
     * member's orders.
     */
    @Before fun member() {
        StubServers.reset()
        TestLogin.login(ctx)
    }

    /**
     * Opens the screen through MyPageTesting with the same intent the drawer sends, and returns
     * the activity together with its order list.
     */
    private fun open(): Pair<PurchaseHistoryActivity, RecyclerView> {
        val activity = MyPageTesting.open(PurchaseHistoryActivity::class.java, Intent(ctx, PurchaseHistoryActivity::class.java))   // the drawer's intent
        return activity to activity.findViewById(R.id.purchase_history_list)
    }

    /** Order numbers of the order rows, top to bottom. */
    private fun orderNos(list: RecyclerView) = MyPageTesting.rows(list).filter { it.findViewById<View>(R.id.go_to_order_detail) != null }
        .map { it.findViewById<TextView>(R.id.text_order_no).text.toString() }

    @Test fun ordersComePageByPageAndAnUnpaidOrderIsPaidInTheWebView() {
        val unpaid = MyPageTesting.order(ctx, "green-tea", "cvs")
        // One unpaid order with "cvs" and eleven others make twelve, more than the ten rows of the
        // first page, so the screen has to fetch page 2.
        val orders = listOf(unpaid) + (1..11).map { MyPageTesting.order(ctx, "moist-lotion") }
        val (activity, list) = open()
        TestServers.waitUntil("the first page") { orderNos(list).size == 10 }
        val header = MyPageTesting.rows(list)[0]
        // The header row shows the count of unpaid orders and the number of the unpaid order.
        assertEquals("お支払い待ちの注文が１件あります", header.findViewById<TextView>(R.id.text_unpaid_order_count).text.toString())
        assertEquals(unpaid.orderNo, header.findViewById<TextView>(R.id.text_order_no).text.toString())
        // The list laid out to its end asks for the next page.
        TestServers.waitUntil("the second page") { orderNos(list).size == 12 }
        assertEquals(orders.map { it.orderNo }.toSet(), orderNos(list).toSet())
        // Exactly two list requests must have been sent, for page 1 and then page 2.
        assertEquals(listOf("1", "2"), s.requests("mypage.api", "purchase/history/list").map { it["page"] })

        // Pay: the order page opens by POST in the web view, whose form the member sends.
        header.findViewById<View>(R.id.button_pay).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(WebViewActivity::class.java.name, started.intent.component!!.className)
        // The pay button starts WebViewActivity for a result, with the URL and the POST parameters
        // in its extras. The test posts them as the web view would, then sends the page's orderNo
        // field to the pay path.
        val url = started.intent.getStringExtra("URL")!!.toHttpUrl()
        @Suppress("UNCHECKED_CAST") val params = started.intent.getSerializableExtra("PARAMS") as Map<String, String?>
        val page = MyPageTesting.post(url, params)
        MyPageTesting.post(url.resolve("/member/purchase/pay/")!!, params + ("orderNo" to MyPageTesting.field(page, "orderNo")))
        assertTrue(unpaid.paid)
        // Returning from the web view, even with RESULT_CANCELED, reloads the list; the wait ends
        // once the first row's unpaid area is gone.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)   // back from the web view
        TestServers.waitUntil("the reload") { MyPageTesting.rows(list)[0].findViewById<View>(R.id.unpaid_order_area).visibility == View.GONE }
        assertTrue(s.failures.isEmpty())
    }

    /**
     * Searches the dialog's view tree depth first for the first NumberPicker, and returns null if
     * there is none.
     */
    private fun picker(v: View): NumberPicker? = v as? NumberPicker ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { picker(g.getChildAt(it)) } }

    @Test fun periodsAreCountedFromTheServersDate() {
        // Milliseconds in one day.
        val day = 86_400_000L
        val serverNow = Calendar.getInstance().apply { set(2016, Calendar.JUNE, 15, 12, 0, 0) }.timeInMillis
        // Each order is placed with the server clock offset so that the server's now is daysAgo
        // days before serverNow; the offset is set while holding the lock of the state object.
        fun orderAt(daysAgo: Int) = synchronized(s) { s.clockOffset = serverNow - daysAgo * day - System.currentTimeMillis() }.let { MyPageTesting.order(ctx, "moist-lotion").orderNo }
        val monthAgo = orderAt(30)     // 2016-05-16
        val dayBefore = orderAt(31)    // 2016-05-15
        val lastYear = orderAt(200)    // 2015-11-28
        // The clock is then set to serverNow itself, the day the periods are counted from.
        s.clockOffset = serverNow - System.currentTimeMillis()
        val (_, list) = open()
        TestServers.waitUntil("all orders") { orderNos(list).size == 3 }

        fun choose(label: String): List<String> {
            // Counting the requests before the choice lets the wait tell the new request apart
            // from earlier ones.
            val before = s.requests("mypage.api", "purchase/history/list").size
            MyPageTesting.rows(list)[0].findViewById<View>(R.id.button_select_period).performClick()
            val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            val picker = picker(dialog.window!!.decorView)!!
            // The years offered run from the server's year down to 2013.
            assertEquals(listOf("すべての期間", "過去1か月", "過去6か月", "2016年", "2015年", "2014年", "2013年"), picker.displayedValues.toList())
            // The picker's value is an index into its displayed labels, so the label is turned
            // into its position.
            picker.value = picker.displayedValues.indexOf(label)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            TestServers.waitUntil(label) { s.requests("mypage.api", "purchase/history/list").size > before && orderNos(list).isNotEmpty() }
            assertEquals(label, MyPageTesting.rows(list)[0].findViewById<TextView>(R.id.button_select_period).text.toString())
            val sent = s.requests("mypage.api", "purchase/history/list").last()
            // Returns the sent range as startDt-endDt, followed by the order numbers now listed.
            return listOf(sent["startDt"] + "-" + sent["endDt"]) + orderNos(list)
        }
        // The past month starts 30 days before the server's day, so the order placed 30 days ago
        // is listed and the one placed 31 days ago is not. Six months takes in both but not the
        // order placed 200 days ago, which only the choice of its whole year brings back.
        assertEquals(listOf("20160516-20160615", monthAgo), choose("過去1か月"))
        assertEquals(listOf("20151218-20160615", monthAgo, dayBefore), choose("過去6か月"))
        assertEquals(listOf("20150101-20151231", lastYear), choose("2015年"))
        assertTrue(s.failures.isEmpty())
    }
}
