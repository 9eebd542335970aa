/*
 * Checks the item ranking screen against the requests it sends to the ranking server and the rows
 * it shows. The filter helper drives the separate filter screen and returns its result by hand,
 * pickTerm drives the term popup, and last reads the newest ranking request. Each step thereby
 * asserts both the parameters sent and the screen's labels. The term decides the call: realtime
 * sends a segment id and no generation, while daily and weekly send sex and generation on their
 * own paths. A genre from the genre picker switches the screen to that genre's weekly ranking.
 */
package jp.co.solnevan.android.ponparemall.activity.ranking

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.solnevan.android.ponparemall.MyPageTesting
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestServers
import jp.co.solnevan.android.ponparemall.activity.search.SelectionGenre
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.Req
import stubs.server.StubServers

/** Item rankings by term, sex and generation, as the ranking server computes them. */
@RunWith(RobolectricTestRunner::class)
class RankingTest {

    /**
     * Returns the newest request to the ranking server as the stub state recorded it.
     */
    private fun last(): Req = StubServers.state.requests("ranking.api").last()
    /**
     * Returns item names in row order. Rows without an item-name view are skipped.
     */
    private fun names(a: Activity) = MyPageTesting.rows(a.findViewById(R.id.search_result_list))
        .mapNotNull { it.findViewById<TextView>(R.id.ranking_item_name)?.text?.toString() }
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Opens the filter screen from [ranking], taps the rows labelled [labels] and hands its result back. */
    private fun filter(ranking: Activity, vararg labels: String): Activity {
        // The filter screen is started without a result request, so the test captures it with
        // nextStartedActivity and feeds its result back with receiveResult below.
        ranking.findViewById<View>(R.id.select_condition).performClick()
        val started = shadowOf(ranking).nextStartedActivity
        val filter = MyPageTesting.open(started)
        // Each label is looked for in the sex list, then the generation list, and the first row
        // whose only text equals the label is tapped. first throws when no row matches.
        for (label in labels) listOf(R.id.list_sex, R.id.list_generation).flatMap { MyPageTesting.rows(filter.findViewById<RecyclerView>(it)) }
            .first { MyPageTesting.texts(it) == listOf(label) }.performClick()
        filter.findViewById<View>(R.id.done_button).performClick()
        shadowOf(ranking).receiveResult(started, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        // Returns the finished filter screen so callers can inspect its views.
        return filter
    }

    /**
     * Taps the row-th item of the latest popup. The tests use row 0 for realtime, 1 for daily and
     * 2 for weekly.
     */
    private fun pickTerm(ranking: Activity, row: Int) {
        ranking.findViewById<View>(R.id.select_term).performClick()
        (shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ViewGroup).getChildAt(row).performClick()
    }

    @Test fun homesMoreLinkShowsTheRankingAndTheSexFilterReranksIt() {
        val ranking = MyPageTesting.open(Intent(RuntimeEnvironment.getApplication(), RankingActivity::class.java))   // Home's "ranking more"
        TestServers.waitUntil("the ranking") { names(ranking).isNotEmpty() }
        // The first load is the realtime ranking for everyone, sent with this segment id.
        assertEquals("rt00000a", last()["segmentId"])
        assertEquals(listOf("高保湿化粧水 200ml", "濃厚チーズケーキ 5号", "ワイヤレスイヤホン ノイズキャンセリング"), names(ranking).take(3))

        // Realtime takes no generation, so the filter screen hides that list.
        val filter = filter(ranking, "男性")
        assertEquals(View.GONE, filter.findViewById<View>(R.id.list_generation).visibility)
        // Waits on both the segment sent and the new top row, so the names read next belong to the
        // men's ranking.
        TestServers.waitUntil("the men's ranking") { last()["segmentId"] == "rt00000m" && names(ranking)[0] == "濃厚チーズケーキ 5号" }
        // Women's items count a quarter of their sales for men: the lotion drops out of the top.
        assertFalse(names(ranking).take(5).contains("高保湿化粧水 200ml"))
        assertEquals("男性", text(ranking, R.id.selected_sex))
    }

    @Test fun termsPickTheirCallAndRealtimeIgnoresTheGeneration() {
        val ranking = MyPageTesting.open(Intent(RuntimeEnvironment.getApplication(), RankingActivity::class.java))
        TestServers.waitUntil("the ranking") { names(ranking).isNotEmpty() }
        pickTerm(ranking, 1)   // daily
        TestServers.waitUntil("the daily ranking") { last().path.endsWith("/daily/") }
        assertEquals("デイリー", text(ranking, R.id.select_term))

        val filter = filter(ranking, "女性", "20代")
        assertEquals(View.VISIBLE, filter.findViewById<View>(R.id.list_generation).visibility)
        TestServers.waitUntil("the filtered daily ranking") { last()["generation"] == "2" }
        // Checks the daily call's path, sex, generation, limit and sort order. 女性 is sent as sex 2
        // and 20代 as generation 2, with 30 rows asked for.
        assertEquals(listOf("/1_0_0/daily/", "2", "2", "30", "1"), last().let { listOf(it.path, it["sex"], it["generation"], it["limit"], it["sortOrder"]) })
        assertEquals("20代", text(ranking, R.id.selected_age))

        pickTerm(ranking, 2)   // weekly keeps the filter
        TestServers.waitUntil("the weekly ranking") { last().path.endsWith("/weekly/") }
        // Switching the term keeps the sex and generation that were sent.
        assertEquals(listOf("2", "2"), listOf(last()["sex"], last()["generation"]))

        pickTerm(ranking, 0)   // realtime: the women's segment, no generation, and the label says so
        TestServers.waitUntil("the realtime ranking") { last()["segmentId"] == "rt00000f" }
        // The request carries no generation parameter at all.
        assertEquals(null, last()["generation"])
        assertEquals("すべての年代", text(ranking, R.id.selected_age))

        // A genre from the picker always loads that genre's weekly ranking and hides the term.
        ranking.findViewById<View>(R.id.search_genre_group).performClick()
        val picker = shadowOf(ranking).nextStartedActivity
        // The picker's result is delivered directly as an OK result carrying a SelectionGenre
        // under its class name, which is the key the screen reads.
        shadowOf(ranking).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra(SelectionGenre::class.java.name, SelectionGenre("0201", "スイーツ")))
        TestServers.waitUntil("the genre ranking") { last().path.endsWith("/genre/weekly/") }
        assertEquals("0201", last()["genreId"])
        // The genre's ranking holds exactly these two items, in any order.
        TestServers.waitUntil("the genre's rows") { names(ranking).toSet() == setOf("濃厚チーズケーキ 5号", "マカロン12個入り") }
        assertEquals(View.GONE, ranking.findViewById<View>(R.id.select_term).visibility)
        // The campaign mark shows for this genre once its data arrive.
        TestServers.waitUntil("the mark of a campaign genre") { ranking.findViewById<View>(R.id.cpKangensai_icon).visibility == View.VISIBLE }
    }

    @Test fun leavingBeforeTheRankingArrivesShowsItOnReturn() {
        // Holding the state's lock keeps the stub server from answering while the screen is set
        // up, paused and stopped. The answer can therefore come only after the screen has gone to
        // the background.
        val screen = synchronized(StubServers.state) { // the server has not answered yet
            Robolectric.buildActivity(RankingActivity::class.java).setup().pause().stop() // the home button
        }
        screen.restart().start().resume() // and back
        // The rows must appear after the screen returns, even though the answer came while the
        // screen was stopped.
        TestServers.waitUntil("the ranking") { names(screen.get()).isNotEmpty() }
    }
}
