package jp.co.solnevan.android.ponparemall.activity.mypage

import androidx.recyclerview.widget.RecyclerView
import jp.co.solnevan.android.ponparemall.MyPageTesting
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestLogin
import jp.co.solnevan.android.ponparemall.TestServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.Acquired
import stubs.server.StubServers

/** Job 35: the daily coupon ranking (all genres), in the server's order. */
@RunWith(RobolectricTestRunner::class)
class CouponRankingActivityTest {
    companion object { @BeforeClass @JvmStatic fun servers() = TestServers.start() }

    @Test fun rankingInTheServersOrder() {
        val ctx = RuntimeEnvironment.getApplication()
        val s = StubServers.state
        TestLogin.login(ctx)
        synchronized(s) { repeat(5) { s.acquired.add(Acquired("CP0005", "M000$it", s.now())) } }   // today's favourite
        val activity = MyPageTesting.open(CouponRankingActivity.getIntent(ctx))   // Home's "more" link
        val list = activity.findViewById<RecyclerView>(R.id.coupon_ranking_recycler)
        TestServers.waitUntil("the ranking") { (list.adapter?.itemCount ?: 0) > 0 }
        val rows = MyPageTesting.rows(list).map { MyPageTesting.texts(it) }
        assertTrue(rows.toString(), rows[0].contains("スキンケア10%OFF") && rows[1].contains("モール全品5%OFFクーポン"))
        assertTrue(s.failures.isEmpty())
    }
}
