/*
 * Tests the keyword path from typing to the results screen: the suggestions come from the stub
 * server, IME search starts the results screen, and the keyword is saved in the search history.
 */
package jp.co.solnevan.android.ponparemall.activity.search

import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestServers
import jp.co.solnevan.android.ponparemall.activity.app.dto.SearchCondition
import jp.co.solnevan.android.ponparemall.ds.dao.SearchHistoryDao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServers

/** A keyword typed with suggestions, searched, and shown from the search cache. */
@RunWith(RobolectricTestRunner::class)
class KeywordSearchTest {

    @Test
    fun typedKeywordShowsSuggestionsThenTheServersHits() {
        // Built directly with Robolectric, not through a started intent.
        val keyword = Robolectric.buildActivity(KeywordSearchActivity::class.java).setup().get()
        val input = keyword.findViewById<EditText>(R.id.keyword_input)
        input.setText("スイーツ")
        val suggest = keyword.findViewById<RecyclerView>(R.id.top_search_suggest)
        // Waits until the suggestion list fills from the server's reply.
        TestServers.waitUntil("suggestions") { (suggest.adapter?.itemCount ?: 0) > 0 }
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val next = shadowOf(keyword).nextStartedActivity
        assertEquals(SearchResultActivity::class.java.name, next.component?.className)
        // Searching closes the keyword screen as it starts the results.
        assertTrue(keyword.isFinishing)

        // The results screen is built from the intent the keyword screen started.
        val result = Robolectric.buildActivity(SearchResultActivity::class.java, next).setup().get()
        // A plain keyword search asks for items in stock only: the sold-out macarons stay out.
        assertEquals(listOf("濃厚チーズケーキ 5号"), SearchTests.shownItems(result, 1))
        assertEquals("1", StubServers.state.requests("itemsearch", "/search").last()["inStockFlg"])
        assertEquals("スイーツ", StubServers.state.requests("itemsearch", "/search").last()["keywordAnd"])
        // The keyword is saved under kind 1 in the history that SearchHistoryDao reads.
        assertEquals("スイーツ", SearchHistoryDao(result).findAllByKind(1).first().keyword)
    }
}
