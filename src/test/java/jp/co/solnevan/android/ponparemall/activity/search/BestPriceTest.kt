/*
 * Checks the best-price campaign page built from the stub servers' deals, feature plan and
 * banners, and the Home banner that leads to it. The names helper reads either an item name or a
 * section header from each row, so lists that mix headers and items compare as flat name lists.
 * The first test walks the page top to bottom: the requests it made, its lists, the countdown, the
 * periods, the banner and the item detail it opens. The second test reaches the page from Home's
 * last top banner.
 */
package jp.co.solnevan.android.ponparemall.activity.search

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.time.Duration
import jp.co.solnevan.android.ponparemall.MyPageTesting
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestServers
import jp.co.solnevan.android.ponparemall.activity.app.HomeActivity
import jp.co.solnevan.android.ponparemall.activity.app.layOut
import jp.co.solnevan.android.ponparemall.activity.item.ItemDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.Catalog
import stubs.server.StubServers

/** The best-price campaign page, from the deals, feature plan and banners the servers hold. */
@RunWith(RobolectricTestRunner::class)
class BestPriceTest {

    /** Per row the item name, or a header's title. */
    private fun names(list: RecyclerView, id: Int = R.id.label_best_price_item_name) = MyPageTesting.rows(list)
        .map { (it.findViewById<TextView>(id) ?: it.findViewById(R.id.label_best_price_item_header_title)).text.toString() }

    @Test fun campaignPageShowsDealsByDayWithCountdownAndRecommendations() {
        // What Home starts for a banner whose URL names best_price.
        val page = MyPageTesting.open(Intent(RuntimeEnvironment.getApplication(), BestPriceActivity::class.java))
        val ads = page.findViewById<RecyclerView>(R.id.list_ad_item)
        val recommend = page.findViewById<RecyclerView>(R.id.list_recommend_item)
        // The deals and the feature plan come from separate calls, so the test waits for both
        // lists.
        TestServers.waitUntil("the deals and the feature plan") { (ads.adapter?.itemCount ?: 0) > 0 && (recommend.adapter?.itemCount ?: 0) > 0 }
        assertEquals("5", StubServers.state.requests("api.", "bestPriceDetail").last()["sortType"])
        assertEquals("fp001", StubServers.state.requests("api.", "featurePlanList").last()["advId"])

        // Advertised deals (shuffled), then the day that started first under "ending soon", then each later day.
        assertEquals(setOf("サマーワンピース", "Bluetoothスピーカー 防水"), names(ads).toSet())
        // The list opens with its header row, followed by that day's items.
        assertEquals(listOf("まもなく終了", "濃厚チーズケーキ 5号", "日焼け止めジェル SPF50+"), names(page.findViewById(R.id.list_end_soon_item)))
        // The new-arrivals day is two days before the stub server's now, formatted as the header
        // shows it.
        val day = SimpleDateFormat("MM/dd").format(StubServers.state.days(-2))
        // The frame holds the day's list as its first child.
        val newArrivals = page.findViewById<ViewGroup>(R.id.frame_list_new_arrivals).getChildAt(0) as RecyclerView
        assertEquals(listOf("${day}の新着商品", "クラフトビール 飲み比べ6本セット"), names(newArrivals))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.group_force_scroll_button).visibility)

        // Hours are not capped at a day: the first ending deal ends in four days.
        val countdown = page.findViewById<TextView>(R.id.label_countdown_remaining_time).text.toString()
        // Shows 95 hours and fifty-some minutes, so hours count past 24. The minutes are matched
        // loosely because the clock moves between load and read.
        assertTrue(countdown, countdown.matches(Regex("終了まであと95時間5\\d分")))
        val ymd = SimpleDateFormat("yyyy年MM月dd日")
        val from = ymd.format(StubServers.state.days(-3))
        // The sale period runs from three days back to six days ahead. The point period has the
        // same start and ends nine days ahead.
        assertEquals("$from〜${ymd.format(StubServers.state.days(6))}", page.findViewById<TextView>(R.id.best_price_period).text.toString())
        assertEquals("$from〜${ymd.format(StubServers.state.days(9))}", page.findViewById<TextView>(R.id.best_price_point_period).text.toString())

        // Recommended items come in the feature plan's order.
        assertEquals(listOf("サマーワンピース", "濃厚チーズケーキ 5号", "Bluetoothスピーカー 防水", "日焼け止めジェル SPF50+", "クラフトビール 飲み比べ6本セット"),
            names(recommend, R.id.label_best_price_recommend_item_name))
        TestServers.waitUntil("the client banner") { page.findViewById<View>(R.id.best_price_banner).visibility == View.VISIBLE }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))   // the detail screen opens at most once a second
        // Row 0 is the header, so row 1 is the first ending deal, the cheesecake.
        MyPageTesting.rows(page.findViewById(R.id.list_end_soon_item))[1].findViewById<View>(R.id.cassette_best_price_item).performClick()
        val detail = shadowOf(page).nextStartedActivity
        assertEquals(ItemDetailActivity::class.java.name, detail.component?.className)
        // Only the extras' values are checked, not their keys; both the shop and the item code
        // must be among them.
        assertTrue(detail.extras.toString(), detail.extras!!.keySet().map { detail.extras!!.get(it) }.containsAll(listOf("umami-market", "cheesecake")))
    }

    @Test fun homeBannerOpensTheCampaignPage() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val banners = home.findViewById<RecyclerView>(R.id.content_banner)
        val last = Catalog.topBanners.size - 1   // the server's last top banner links to the best-price page
        TestServers.waitUntil("the home banners") { banners.adapter?.itemCount == Catalog.topBanners.size }
        banners.scrollToPosition(last)
        // Lays Home out on each poll until the scrolled-to banner has a bound view holder.
        TestServers.waitUntil("the last banner's row") { layOut(home); banners.findViewHolderForAdapterPosition(last) != null }
        banners.findViewHolderForAdapterPosition(last)!!.itemView.findViewById<View>(R.id.recycler_image).performClick()
        val page = MyPageTesting.open(shadowOf(home).nextStartedActivity)
        // The tap must have started the best-price page itself.
        assertTrue(page is BestPriceActivity)
        TestServers.waitUntil("the deals") { (page.findViewById<RecyclerView>(R.id.list_ad_item).adapter?.itemCount ?: 0) > 0 }
    }
}
