package jp.co.solnevan.android.ponparemall.activity.search

import android.content.Context
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.solnevan.android.ponparemall.MyPageTesting
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServers

/** A keyword with 130 hits (60 a page); flinging at the list's end appends the next page until the last. */
@RunWith(RobolectricTestRunner::class)
class SearchResultPagingTest {

    private fun pages() = StubServers.state.requests("itemsearch", "/search").map { it["page"] }

    @Test fun flingAtTheEndAppendsTheNextPagesAndStopsAtTheLast() {
        val keyword = MyPageTesting.open(KeywordSearchActivity::class.java)
        val input = keyword.findViewById<EditText>(R.id.keyword_input)
        input.setText("ピローケース")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val result = MyPageTesting.open(shadowOf(keyword).nextStartedActivity)
        val list = result.findViewById<RecyclerView>(R.id.search_result_list)
        TestServers.waitUntil("page 1") { (list.adapter?.itemCount ?: 0) > 60 }
        assertEquals("ピローケース No.001", SearchTests.shownItems(result, 60).first())
        val first = list.adapter!!.itemCount
        assertEquals(61, first) // the head row and page 1
        assertEquals(listOf("1"), pages())
        assertEquals("60", StubServers.state.requests("itemsearch", "/search").last()["limit"])

        // Each round lays the last row out and flings; the app may ask for a page ahead while it scrolls.
        repeat(3) { round ->
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            BrowseTesting.waitFor("the last row") { (list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() == list.adapter!!.itemCount - 1 }
            list.fling(0, 8000)
            BrowseTesting.waitFor("the rows of every page asked for") {
                pages().size >= minOf(round + 2, 3) && list.scrollState == RecyclerView.SCROLL_STATE_IDLE && list.adapter!!.itemCount == first - 60 + minOf(130, 60 * pages().size)
            }
        }
        // Pages 2 and 3 were asked for once each, none after the last.
        assertEquals(listOf("1", "2", "3"), pages())
        assertEquals(first + 70, list.adapter!!.itemCount)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        BrowseTesting.waitFor("the last item") { MyPageTesting.texts(list).contains("ピローケース No.130") }
        // The count panel shows the server's total hit count.
        val count = result.findViewById<TextView>(R.id.result_count).text.toString()
        assertTrue(count, count.endsWith(" / 130件"))
    }

    @Test fun aPageCutOffByLeavingTheScreenIsShownAfterReturning() {
        StubServers.reset()
        val keyword = MyPageTesting.open(KeywordSearchActivity::class.java)
        keyword.findViewById<EditText>(R.id.keyword_input).apply { setText("ピローケース"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        val screen = Robolectric.buildActivity(SearchResultActivity::class.java, shadowOf(keyword).nextStartedActivity).setup().visible()
        val list = screen.get().findViewById<RecyclerView>(R.id.search_result_list)
        TestServers.waitUntil("page 1") { list.adapter?.itemCount == 61 }

        // The user flings at the end and leaves the screen as page 2 is asked for, then comes back.
        list.scrollToPosition(60)
        BrowseTesting.waitFor("the last row") { (list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() == 60 }
        // The screen stamps each search in its preferences as it sends it; the looper runs one task at a time up to that.
        val stamps = screen.get().getSharedPreferences("itemSearch", Context.MODE_PRIVATE)
        val sent = stamps.getLong("itemSearch", 0)
        list.fling(0, 8000)
        repeat(5000) { if (stamps.getLong("itemSearch", 0) == sent) shadowOf(Looper.getMainLooper()).runOneTask() }
        list.stopScroll()
        screen.pause().stop().restart().resume()

        // Scrolling on shows every page the server has, none skipped.
        repeat(2) {
            list.scrollBy(0, -300)
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            BrowseTesting.waitFor("the last row") { (list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() == list.adapter!!.itemCount - 1 }
            list.fling(0, 8000)
            BrowseTesting.waitFor("the rows of the pages asked for") { list.scrollState == RecyclerView.SCROLL_STATE_IDLE && list.adapter!!.itemCount == 1 + minOf(130, 60 * pages().toSet().size) }
        }
        assertEquals(131, list.adapter!!.itemCount)
    }
}
