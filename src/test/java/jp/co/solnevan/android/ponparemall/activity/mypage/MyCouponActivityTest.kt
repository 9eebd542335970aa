/*
 * Checks the My Coupon screen in four steps. The acquired tab lists the member's coupons newest
 * first, leaving out ended ones. The sort popup asks the server for a new order and stores the
 * choice in the default shared preferences. The coupon detail acquires a coupon on the server. The
 * present tab refills after the activity is recreated. Coupons are identified by the texts their
 * rows show, so the names helper, which filters those texts, ties server data to the assertions.
 */
package jp.co.solnevan.android.ponparemall.activity.mypage

import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.solnevan.android.ponparemall.MyPageTesting
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestLogin
import jp.co.solnevan.android.ponparemall.TestServers
import jp.co.solnevan.android.ponparemall.activity.mypage.fragment.CouponAcquiredFragment
import jp.co.solnevan.android.ponparemall.activity.mypage.fragment.CouponPresentFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.Acquired
import stubs.server.StubServers

/** My coupons (acquired tab, sort kept in preferences), coupon detail and acquiring. */
@RunWith(RobolectricTestRunner::class)
class MyCouponActivityTest {

    private val ctx = RuntimeEnvironment.getApplication()
    private val s = StubServers.state

    /**
     * Keeps only the texts that are coupon names: those starting with さくら and ending in OFF, or
     * exactly スキンケア10%OFF. The result keeps row order.
     */
    private fun names(list: RecyclerView) = MyPageTesting.rows(list).flatMap { MyPageTesting.texts(it) }.filter { it.startsWith("さくら") && it.endsWith("OFF") || it == "スキンケア10%OFF" }

    @Test fun acquiredCouponsSortedThenDetailAcquires() {
        TestLogin.login(ctx)
        synchronized(s) {
            // Acquisition times one second apart fix the order: CP0007 is newest, then CP0005,
            // then CP0002.
            s.acquired.add(Acquired("CP0002", "M0001", s.now() - 2000))
            s.acquired.add(Acquired("CP0005", "M0001", s.now() - 1000))
            s.acquired.add(Acquired("CP0007", "M0001", s.now()))   // ended yesterday by the server's date
        }
        val activity = MyPageTesting.open(MyCouponActivity.getIntentForAcquired(ctx))   // the drawer's intent
        val view = activity.supportFragmentManager.fragments.filterIsInstance<CouponAcquiredFragment>().single().requireView()
        val list = view.findViewById<RecyclerView>(R.id.coupon_acquired_recycler)
        // Two rows rather than three, because CP0007 has ended.
        TestServers.waitUntil("the acquired coupons") { list.adapter?.itemCount == 2 }
        assertEquals(listOf("スキンケア10%OFF", "さくらファッション 300円OFF"), names(list))   // newest first, the ended one left out

        // Sort by amount off: the server sorts, the choice is kept for the next visit.
        view.findViewById<View>(R.id.sort_name).performClick()
        // menu4 of the sort popup is the amount-off order, which is sent to the server as sortType
        // 3.
        val menu = shadowOf(ctx).latestPopupWindow.contentView.findViewById<TextView>(R.id.menu4)
        menu.performClick()
        val byAmount = listOf("さくらファッション 300円OFF", "スキンケア10%OFF")
        // Waits on both the last list request and the rows, so a list from before the sort cannot
        // pass.
        TestServers.waitUntil("the list by amount") { s.requests("coupon.api", "list").last()["sortType"] == "3" && names(list) == byAmount }
        // The choice is stored as the same string the request carried.
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(ctx).getString("my_coupon_acquired_sort", null))
        assertEquals(menu.text, view.findViewById<TextView>(R.id.sort_name).text)

        // Coupon detail (as Home and the lists open it) shows the server's terms; the button acquires it.
        val detail = MyPageTesting.open(CouponDetailActivity.getIntent(ctx, "CP0001"))
        TestServers.waitUntil("the coupon detail") { "モール全品5%OFFクーポン" in MyPageTesting.texts(detail) }
        // The detail shows the issued count with a thousands separator.
        assertTrue(MyPageTesting.texts(detail).contains("1,000枚"))
        detail.findViewById<View>(R.id.button_get_coupon).performClick()
        TestServers.waitUntil("the coupon acquired") { s.acquired.any { it.couponId == "CP0001" && it.memberId == "M0001" } }
        // Once the server records the acquisition, the get button gives way to the
        // already-acquired one.
        TestServers.waitUntil("the button turned") { detail.findViewById<View>(R.id.button_got_coupon_already).visibility == View.VISIBLE }
        assertTrue(s.failures.isEmpty())
    }

    @Test fun presentCouponsStillListedAfterRotation() {
        TestLogin.login(ctx)
        val screen = Robolectric.buildActivity(MyCouponActivity::class.java, MyCouponActivity.getIntentForPresent(ctx)).setup().visible()
        // Both helpers look up the activity and fragment afresh on every call. recreate below
        // replaces them, and views held from before would belong to the destroyed screen.
        fun list() = screen.get().supportFragmentManager.fragments.filterIsInstance<CouponPresentFragment>().single().requireView().findViewById<RecyclerView>(R.id.my_coupon_list)
        fun shown() = MyPageTesting.rows(list()).flatMap { MyPageTesting.texts(it) }
        TestServers.waitUntil("the present coupons") { "モール全品5%OFFクーポン" in shown() }

        screen.recreate()   // the phone is turned: the pager's fragments come back from saved state
        TestServers.waitUntil("the present coupons again") { "モール全品5%OFFクーポン" in shown() }
        assertTrue(s.failures.isEmpty())
    }
}
