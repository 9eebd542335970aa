/*
 * Checks the daily coupon ranking screen in two cases. With all genres, the rows must follow the
 * order the stub server ranks in. After a genre is picked in a separate picker screen, a genre
 * request must go out and only that genre's coupons may show. The picker is a second activity
 * started for result. The test opens it from the started intent, taps a genre and feeds the
 * picker's result back to the ranking screen with receiveResult, since Robolectric does not
 * deliver results between activities on its own.
 */
package jp.co.solnevan.android.ponparemall.activity.mypage

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.solnevan.android.ponparemall.ui.view.LabelCheckBox
import jp.co.solnevan.android.ponparemall.MyPageTesting
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestLogin
import jp.co.solnevan.android.ponparemall.TestServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.Acquired
import stubs.server.StubServers

/** The daily coupon ranking, in the server's order, for all genres or the genre chosen. */
@RunWith(RobolectricTestRunner::class)
class CouponRankingActivityTest {

    @Test fun rankingInTheServersOrder() {
        val ctx = RuntimeEnvironment.getApplication()
        val s = StubServers.state
        TestLogin.login(ctx)
        // Five acquisitions of CP0005 today, one each by M0000 to M0004, push it ahead in the
        // daily ranking. The first row must then be that coupon and the second the mall-wide one.
        synchronized(s) { repeat(5) { s.acquired.add(Acquired("CP0005", "M000$it", s.now())) } }   // today's favourite
        val activity = MyPageTesting.open(CouponRankingActivity.getIntent(ctx))   // Home's "more" link
        val list = activity.findViewById<RecyclerView>(R.id.coupon_ranking_recycler)
        TestServers.waitUntil("the ranking") { (list.adapter?.itemCount ?: 0) > 0 }
        val rows = MyPageTesting.rows(list).map { MyPageTesting.texts(it) }
        assertTrue(rows.toString(), rows[0].contains("スキンケア10%OFF") && rows[1].contains("モール全品5%OFFクーポン"))
        assertTrue(s.failures.isEmpty())
    }

    /**
     * Collects every LabelCheckBox under a view, depth first. A LabelCheckBox is returned without
     * looking inside it, and a view that is neither a LabelCheckBox nor a group gives an empty
     * list.
     */
    private fun checkBoxes(v: View): List<LabelCheckBox> = (v as? LabelCheckBox)?.let { listOf(it) }
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { checkBoxes(g.getChildAt(it)) } } ?: emptyList()

    @Test fun choosingAGenreRanksThatGenresCoupons() {
        val ctx = RuntimeEnvironment.getApplication()
        val s = StubServers.state
        TestLogin.login(ctx)
        val activity = MyPageTesting.open(CouponRankingActivity.getIntent(ctx))
        val list = activity.findViewById<RecyclerView>(R.id.coupon_ranking_recycler)
        TestServers.waitUntil("the ranking") { (list.adapter?.itemCount ?: 0) > 0 }

        activity.findViewById<View>(R.id.coupon_genre_group).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        val picker = MyPageTesting.open(started.intent)
        val genres = picker.findViewById<RecyclerView>(R.id.list_genre_accordion)
        TestServers.waitUntil("the genre list") { (genres.adapter?.itemCount ?: 0) > 1 }
        // Picks the check box whose text view reads exactly スキンケア. first throws if no genre row
        // has it.
        val skincare = MyPageTesting.rows(genres).flatMap { checkBoxes(it) }.first { MyPageTesting.texts(it.findViewById<View>(R.id.text_view)) == listOf("スキンケア") }
        skincare.findViewById<View>(R.id.label_check).performClick()
        // Tapping the label ends the picker at once, with no separate confirm step.
        assertTrue(picker.isFinishing)
        // Hands the picker's result code and intent back as the answer to the request the ranking
        // screen started.
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        // Both conditions are needed. The genre request must have gone out and the list must be
        // refilled, or the rows read below could still be the all-genre ones.
        TestServers.waitUntil("the genre's ranking") { s.requests("coupon", "ranking/genre/daily").isNotEmpty() && (list.adapter?.itemCount ?: 0) > 0 }
        // The genre id is the one the picker returns for スキンケア, sent as the request's genreId.
        assertEquals("0401", s.requests("coupon", "ranking/genre/daily").last()["genreId"])
        assertEquals("スキンケア", activity.findViewById<TextView>(R.id.coupon_genre).text.toString())
        val rows = MyPageTesting.rows(list).map { MyPageTesting.texts(it) }
        // The さくらファッション coupon must drop out, which shows the rows come from the genre ranking.
        assertTrue(rows.toString(), rows.any { "スキンケア10%OFF" in it } && rows.none { "さくらファッション 300円OFF" in it })
        assertTrue(s.failures.isEmpty())
    }
}
