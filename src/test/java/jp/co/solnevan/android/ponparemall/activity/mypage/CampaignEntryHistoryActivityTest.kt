/*
 * Checks that the campaign-entry history lists only the logged-in member's entries, showing the
 * campaign's name, the entry time and a count. Entries are seeded straight into the stub server
 * state while holding its lock. The test polls until the list settles before it reads the single
 * row.
 */
package jp.co.solnevan.android.ponparemall.activity.mypage

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
import stubs.server.Entry
import stubs.server.State
import stubs.server.StubServers

/** The campaigns the member entered, as the server lists them. */
@RunWith(RobolectricTestRunner::class)
class CampaignEntryHistoryActivityTest {

    @Test fun entriesOfTheMemberAreListed() {
        val ctx = RuntimeEnvironment.getApplication()
        val s = StubServers.state
        TestLogin.login(ctx)
        val time = s.now() - 3_600_000L
        // Two entries share one time, one for M0001 and one for M0002. The wait below expects one
        // row, so the entry of the member who is not logged in must be left out.
        synchronized(s) { s.entries.add(Entry("CA0001", "M0001", time)); s.entries.add(Entry("CA0002", "M0002", time)) }
        val activity = MyPageTesting.open(Intent(ctx, CampaignEntryHistoryActivity::class.java))   // the drawer's intent
        val list = activity.findViewById<RecyclerView>(R.id.list_campaign_entry_history)
        // Waits for exactly one row rather than a non-empty list, because a list showing both
        // entries would never satisfy it.
        TestServers.waitUntil("the entry history") { list.adapter?.itemCount == 1 }
        val row = MyPageTesting.texts(MyPageTesting.rows(list).single())
        // State.ts gives the time in the form the row must show it. The row's texts are the
        // assertion message, so a failure prints them.
        assertTrue(row.toString(), row.contains("うまみマーケット ポイント5倍") && row.contains(State.ts(time)))
        assertEquals("1件", activity.findViewById<TextView>(R.id.label_campaign_entry_count).text.toString())
        assertTrue(s.failures.isEmpty())
    }
}
