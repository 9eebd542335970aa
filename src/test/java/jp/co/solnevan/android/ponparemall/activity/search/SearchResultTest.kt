/*
 * Opens the result screen straight from a view intent carrying a custom-scheme link, checks the
 * search the link sends to the stub item-search server, then drives the sort popup. StubServers
 * records each request by host and path, so after every action the test reads the latest request's
 * parameters. SearchTests.shownItems waits for the rows and lays the list out before reading
 * names, so the order it returns is the on-screen order.
 */
package jp.co.solnevan.android.ponparemall.activity.search

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestServers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServers

/** Results opened by the custom-scheme link, sorted with the sort popup. */
@RunWith(RobolectricTestRunner::class)
class SearchResultTest {

    @Test
    fun customSchemeLinkSearchesAndSortPopupSearchesAgain() {
        // Uri.encode percent-encodes the Japanese keyword, so the link's query parses back to
        // exactly the string asserted in keywordAnd.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("mallapp://search-list?keywordAnd=" + Uri.encode("キッチン")))
        val result = Robolectric.buildActivity(SearchResultActivity::class.java, link).setup().get()
        // Without the stock parameter the link includes sold-out items; the server ranks in-stock ones first.
        assertEquals(listOf("IH炊飯器 5.5合", "電気ケトル 1.0L"), SearchTests.shownItems(result, 2))
        val first = StubServers.state.requests("itemsearch", "/search").last()
        assertEquals("キッチン", first["keywordAnd"])
        assertEquals("0", first["inStockFlg"])

        result.findViewById<View>(R.id.search_sort_area).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val rows = popup.contentView as ViewGroup
        // The popup must list the sort string array in order, so clicking child 1 picks that
        // array's second entry.
        assertEquals(result.resources.getStringArray(R.array.search_sort).toList(), (0 until rows.childCount).map { (rows.getChildAt(it) as TextView).text.toString() })
        rows.getChildAt(1).performClick() // price, low to high
        TestServers.waitUntil("the sorted search") { StubServers.state.requests("itemsearch", "/search").last()["sortType"] == "2" }
        TestServers.waitUntil("the rows in price order") { SearchTests.shownItems(result, 2) == listOf("電気ケトル 1.0L", "IH炊飯器 5.5合") }
        assertEquals(rows.getChildAt(1).let { (it as TextView).text }, result.findViewById<TextView>(R.id.search_sort).text)
    }
}
