package jp.co.solnevan.android.ponparemall.activity.search

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import jp.co.solnevan.android.ponparemall.MyPageTesting
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestServers
import jp.co.solnevan.android.ponparemall.activity.genre.GenreSelectActivity
import jp.co.solnevan.android.ponparemall.activity.item.ItemDetailActivity
import jp.co.solnevan.android.ponparemall.activity.item.adapter.ItemGridCursorAdapter
import jp.co.solnevan.android.ponparemall.network.itemsearch.response.dto.FacetInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServers

/** A genre web link's results with the search ad, the grid view, the genre facets and a refined search. */
@RunWith(RobolectricTestRunner::class)
class SearchResultBrowseTest {

    private fun lastSearch() = StubServers.state.requests("itemsearch", "/search").last()
    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.search_result_list)

    @Test fun genreLinkShowsAdAndItemsThenGridFacetsAndRefine() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.storefront.example/genre/fashion/"))
        val result = MyPageTesting.open(SearchResultActivity::class.java, link)
        // The server's search ad (a stocked item with an ad) leads the page, then the stocked items in the server's order.
        val shown = listOf("サマーワンピース", "ベーシックTシャツ 半袖 綿100%", "サマーワンピース", "ストレッチチノパンツ メンズ", "リネンシャツ 長袖", "ソックス3足セット ギフト包装")
        assertEquals(shown, SearchTests.shownItems(result, 6))
        assertEquals(listOf("/fashion/", "1", "1"), lastSearch().let { listOf(it["genreUrl"], it["returnAdsFlg"], it["inStockFlg"]) })
        TestServers.waitUntil("the genre the server resolved") { SearchTests.texts(result.findViewById(R.id.search_genre_text)) == listOf("ファッション") }

        // The ad opens its item and reports the click with the ad's parameter.
        val rows = MyPageTesting.rows(list(result)).filter { it.findViewById<View>(R.id.label_search_result_item_name) != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))   // the detail screen opens at most once a second
        rows[0].findViewById<View>(R.id.cassette_search_result_list).performClick()
        assertEquals(ItemDetailActivity::class.java.name, shadowOf(result).nextStartedActivity.component?.className)
        TestServers.waitUntil("the ad click") { StubServers.state.adClicks.isNotEmpty() }
        assertEquals("100005", StubServers.state.adParams[StubServers.state.adClicks.last()])
        // Only the organic rows offer a price comparison.
        assertEquals(listOf(View.GONE) + List(5) { View.VISIBLE }, rows.map { it.findViewById<View>(R.id.button_search_result_item_compare_price).visibility })

        result.findViewById<View>(R.id.search_display).performClick()
        assertTrue(list(result).adapter is ItemGridCursorAdapter)
        assertEquals(shown, SearchTests.shownItems(result, 6))
        // The next results screen opens in the grid too (and shares the stored rows).
        val next = MyPageTesting.open(SearchResultActivity::class.java, link)
        assertTrue(list(next).adapter is ItemGridCursorAdapter)
        assertEquals(shown, SearchTests.shownItems(next, 6))

        // The genre facet opens the genre screen with the server's child genres.
        result.findViewById<View>(R.id.search_genre).performClick()
        val facets = shadowOf(result).nextStartedActivity
        assertEquals(GenreSelectActivity::class.java.name, facets.component?.className)
        @Suppress("UNCHECKED_CAST")
        val children = facets.getSerializableExtra("childrenGenre") as List<FacetInfo>
        assertEquals(listOf("レディース" to "3", "メンズ" to "2"), children.map { it.genreName to it.count })

        // Refine: free shipping on the condition screen; the new search keeps the genre.
        result.findViewById<View>(R.id.search_condition).performClick()
        val started = shadowOf(result).nextStartedActivity
        val condition = MyPageTesting.open(started)
        condition.findViewById<View>(R.id.free_search).findViewById<View>(R.id.checkbox).performClick()
        condition.findViewById<View>(R.id.search_done).performClick()
        shadowOf(result).receiveResult(started, shadowOf(condition).resultCode, shadowOf(condition).resultIntent)
        TestServers.waitUntil("the refined search") { lastSearch().let { it["incShippingFlg"] == "1" && it["limit"] == "60" } }
        assertEquals("01", lastSearch()["genreGroupId"])
        TestServers.waitUntil("the refined rows") { SearchTests.shownItems(result, 1) == listOf("ソックス3足セット ギフト包装") }
    }

    @Test fun genreFacetOfAKeywordSearchWithoutGenreListsTheGenres() {
        val keyword = MyPageTesting.open(KeywordSearchActivity::class.java)
        keyword.findViewById<EditText>(R.id.keyword_input).apply { setText("スキンケア") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val result = MyPageTesting.open(shadowOf(keyword).nextStartedActivity)
        SearchTests.shownItems(result, 1)
        result.findViewById<View>(R.id.search_genre).performClick()
        val genre = MyPageTesting.open(shadowOf(result).nextStartedActivity)
        BrowseTesting.waitFor("the genre list") { (genre.findViewById<RecyclerView>(R.id.genre_search_list).adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf("ファッション", "食品・ドリンク", "家電", "美容・健康", "インテリア"), BrowseTesting.rowTexts(genre.findViewById(R.id.genre_search_list)).map { it[0] })
        assertTrue(genre.findViewById<View>(R.id.ProgressOverlayRoot).visibility != View.VISIBLE)
    }
}
