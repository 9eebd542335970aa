/*
 * Tests the detailed search form, its live hit count and the saved-condition history, all against
 * stub servers. Each change to the form sends an itemsearch request with `limit` 1, and the count
 * label shows the server's hits. Running a search stores a condition row in the Room database,
 * which the tests read through `db` on a worker thread. `BrowseTesting.waitFor` moves the main
 * looper on until each asynchronous result shows. History rows are read from the second tab, and
 * tapping one starts a new results screen.
 */
package jp.co.solnevan.android.ponparemall.activity.search

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import jp.co.solnevan.android.ponparemall.MyPageTesting
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.app.dto.SearchCondition
import jp.co.solnevan.android.ponparemall.ds.db.AppDatabase
import jp.co.solnevan.android.ponparemall.ds.entity.SearchConditionHistoryEntity
import jp.co.solnevan.android.ponparemall.enums.SearchKind
import jp.co.solnevan.android.ponparemall.widget.RangeBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServers

/** The detailed-condition search with its live count, and the saved-condition history. */
@RunWith(RobolectricTestRunner::class)
class DetailSearchTest {

    /**
     * Fetches the DAO again on each use from the app's database singleton.
     */
    private val dao get() = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).searchConditionHistoryDao()
    /** Room keeps its queries off the main thread, as the app does. */
    private fun <T> db(block: () -> T): T = Executors.newSingleThreadExecutor().submit(Callable(block)).get()
    /**
     * The hit count as the label shows it.
     */
    private fun count(a: Activity) = a.findViewById<TextView>(R.id.price_count).text.toString()
    private fun lastSearch() = StubServers.state.requests("itemsearch", "/search").last()

    /**
     * Selects tab 1 first, so that the history list is the one on screen before it is returned.
     */
    private fun historyTab(search: Activity): RecyclerView {
        search.findViewById<TabLayout>(R.id.search_tab).getTabAt(1)!!.select()
        return search.findViewById(R.id.history_list)
    }

    @Test
    fun conditionsCountTheServersHitsSearchAndAreRunAgainFromHistory() {
        val screen = Robolectric.buildActivity(SearchActivity::class.java).setup().visible() // the toolbar's search button
        val search = screen.get()
        search.findViewById<EditText>(R.id.keyword_input).setText("キッチン")
        // Typing the keyword alone starts a count, and in stock only is ticked by default, so one
        // hit is shown.
        BrowseTesting.waitFor("the in-stock count") { count(search) == "1" }
        // Unticking "in stock" lets sold-out items count; an upper price drops the rice cooker.
        search.findViewById<View>(R.id.in_stock_search).findViewById<CheckBox>(R.id.checkbox).performClick()
        BrowseTesting.waitFor("the count with sold-out items") { count(search) == "2" }
        search.findViewById<EditText>(R.id.price_to).setText("10000")
        // Waits on both conditions so that the request read next is the one that carried the new
        // upper price, not an earlier one.
        BrowseTesting.waitFor("the count up to 10,000 yen") { count(search) == "1" && lastSearch()["maxPrice"] == "10000" }
        val counted = lastSearch()
        // The count request asks for one item on page 1, with `inStockFlg` 0 now that the box is
        // unticked.
        assertEquals(listOf("1", "1", "キッチン", "0"), listOf(counted["limit"], counted["page"], counted["keywordAnd"], counted["inStockFlg"]))

        search.findViewById<TextView>(R.id.search_done).performClick()
        val result = MyPageTesting.open(shadowOf(search).nextStartedActivity)
        assertEquals(listOf("電気ケトル 1.0L"), SearchTests.shownItems(result, 1))
        // The condition is saved after the search starts, so the test waits for the row.
        BrowseTesting.waitFor("the saved condition") { db { dao.findAll() }.isNotEmpty() }

        screen.pause().stop().restart().start().resume() // back from the results
        val history = historyTab(search)
        // One history row, for the single search run above.
        BrowseTesting.waitFor("the history row") { (history.adapter?.itemCount ?: 0) == 1 }
        val row = BrowseTesting.rowTexts(history).single()
        assertEquals("キッチン", row[0])
        // The second text sums up the conditions; the upper price appears as 〜10,000円.
        assertTrue(row[1].contains("〜10,000円"))
        BrowseTesting.tap(history, "キッチン")
        val again = shadowOf(search).nextStartedActivity
        // The rerun intent carries the keyword kind, and 0 is only the read's default.
        assertEquals(SearchKind.Keyword.value, again.getIntExtra("searchKind", 0))
        assertEquals(listOf("電気ケトル 1.0L"), SearchTests.shownItems(MyPageTesting.open(again), 1))
        // The rerun sends the saved upper price again.
        assertEquals("10000", lastSearch()["maxPrice"])
    }

    @Test
    fun aTurnedScreenStillCountsAndShowsItsHistory() {
        val screen = Robolectric.buildActivity(SearchActivity::class.java).setup().visible()
        screen.recreate() // the phone is turned
        val search = screen.get()
        search.findViewById<EditText>(R.id.keyword_input).setText("キッチン")
        BrowseTesting.waitFor("the in-stock count") { count(search) == "1" }
        // After recreation the history tab still has an adapter attached.
        assertNotNull(historyTab(search).adapter)
    }

    @Test
    fun historyShowsTheNewestTwentyAndARerunUpdatesItsRow() {
        // Milliseconds in a day.
        val day = 86_400_000L
        val now = System.currentTimeMillis()
        db {
            (1..21).forEach { n ->
                val word = if (n == 2) "イヤホン" else "kw$n"
                // Row n is dated 30−n days ago. n=1 is 29 days old and n=21 is 9 days old, and row
                // 2, イヤホン, is 28 days old.
                dao.insertEntity(SearchConditionHistoryEntity(1, word, null, 0, null, null, null, null, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, null,
                    null, null, null, null, 0, 0, Date(now - (30 - n) * day)))
            }
        }
        val search = MyPageTesting.open(SearchActivity::class.java)
        val history = historyTab(search)
        BrowseTesting.waitFor("the history rows") { (history.adapter?.itemCount ?: 0) > 0 }
        // The newest twenty, newest first: kw21 down to kw3, then イヤホン (row 2). kw1, the oldest,
        // is left out.
        assertEquals((21 downTo 3).map { "kw$it" } + "イヤホン", BrowseTesting.rowTexts(history).map { it[0] })

        BrowseTesting.tap(history, "イヤホン")
        val again = shadowOf(search).nextStartedActivity
        val id = db { dao.findAll() }.last().id
        // The rerun intent names the history row to update by its id.
        assertEquals(id, again.getLongExtra("searchConditionHistoryId", 0))
        assertEquals(listOf("ワイヤレスイヤホン ノイズキャンセリング"), SearchTests.shownItems(MyPageTesting.open(again), 1))
        // The run moves its own row to the top; no row is added.
        BrowseTesting.waitFor("the updated row") { db { dao.findAll() }.first().id == id }
        // All 21 rows remain under a limit of 30, so the rerun added none.
        assertEquals(21, db { dao.getAllSearchHistories(SearchKind.Keyword.value, 30) }.size)
    }

    @Test
    fun aPriceDragThatTheSystemCancelsStillSetsTheLowerPrice() {
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().visible().get()
        val bar = search.findViewById<RangeBar>(R.id.range_bar)
        // The lower thumb is dragged to a third of the bar, then the system takes the gesture.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL)) {
            // Each event lands at a third of the bar's width and half its height, with zero down
            // and event times and no meta state.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.width / 3f, bar.height / 2f, 0))
        }
        val shown = search.findViewById<TextView>(R.id.display_price_from).text.toString()
        assertTrue(shown.endsWith("円"))
        // The digits of the shown lower price match the digits put into the lower-price field, so
        // the cancelled drag still set the value.
        assertEquals(shown.filter { it.isDigit() }, search.findViewById<EditText>(R.id.price_from).text.toString().filter { it.isDigit() })
    }

    @Test
    fun theConditionScreenTurnedWithAKeywordStillCountsAndHandsItBack() {
        val ctx = RuntimeEnvironment.getApplication()
        val condition = SearchCondition().apply { keywordAnd = "キッチン" }
        val screen = Robolectric.buildActivity(SettingConditionActivity::class.java,
            Intent(ctx, SettingConditionActivity::class.java).putExtra(SearchCondition::class.java.name, condition)).setup().visible()
        screen.recreate() // the phone is turned: the system makes the condition fragment again
        val setting = screen.get()
        BrowseTesting.waitFor("the in-stock count") { count(setting) == "1" }
        setting.findViewById<TextView>(R.id.search_done).performClick()
        assertTrue(setting.isFinishing)
        // Done finishes the screen with RESULT_OK, handing the condition back to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(setting).resultCode)
    }
}
