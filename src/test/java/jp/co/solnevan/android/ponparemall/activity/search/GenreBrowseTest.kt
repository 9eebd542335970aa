/*
 * Tests genre browsing against the stub catalog. It covers the genre tree started from the root
 * intent, the search it starts at a low or top genre, and the accordion picker that returns a
 * genre to the detailed search form. `genreRows` waits until the list shows a given level and
 * returns that snapshot, and the tests tap rows through `BrowseTesting`. They check the itemsearch
 * request log to see whether a pick went out as `genreId` or as `genreGroupId`.
 */
package jp.co.solnevan.android.ponparemall.activity.search

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.solnevan.android.ponparemall.MyPageTesting
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.genre.GenreSelectActivity
import jp.co.solnevan.android.ponparemall.ui.view.LabelCheckBox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.Catalog
import stubs.server.StubServers

/** The genre tree from the toolbar, and the top-level genre picker of the detail search. */
@RunWith(RobolectricTestRunner::class)
class GenreBrowseTest {

    private fun lastSearch() = StubServers.state.requests("itemsearch", "/search").last()

    /** The genre list on screen once it shows rows whose first texts start with [first]. */
    private fun genreRows(genre: Activity, first: String): List<List<String>> {
        // Filled inside the wait lambda, so the last snapshot that met the condition is the one
        // returned.
        var rows = emptyList<List<String>>()
        BrowseTesting.waitFor("the genre list at $first") {
            val list = genre.findViewById<RecyclerView>(R.id.genre_search_list)
            rows = if ((list?.adapter?.itemCount ?: 0) > 0) BrowseTesting.rowTexts(list) else emptyList()
            // Checks row 0 or row 1 because a lower level starts with a 上の階層へ戻る row. After tapping
            // 家電, row 0 is that back row and row 1 is 家電.
            rows.getOrNull(0)?.getOrNull(0) == first || rows.getOrNull(1)?.getOrNull(0) == first
        }
        return rows
    }

    private fun tapGenre(genre: Activity, name: String) = BrowseTesting.tap(genre.findViewById(R.id.genre_search_list), name)

    @Test
    fun genreTreeDrillsDownToALowGenreWithItsCountAndSearchesIt() {
        val genre = MyPageTesting.open(GenreSelectActivity.getIntentForRoot(RuntimeEnvironment.getApplication())) // the toolbar's genre button
        // The server's top genres in the app's own display order.
        assertEquals(listOf("インテリア", "ファッション", "食品・ドリンク", "美容・健康", "家電"), genreRows(genre, "インテリア").map { it[0] })
        tapGenre(genre, "家電")
        // The level opens with the back row, then the tapped genre as a heading, then its
        // children.
        assertEquals(listOf("上の階層へ戻る", "家電", "オーディオ", "キッチン家電"), genreRows(genre, "家電").map { it[0] })
        tapGenre(genre, "キッチン家電")
        // The low level heads with the genre and the server's in-stock hit count.
        val low = genreRows(genre, "キッチン家電")
        // The heading row shows the genre name and the server's in-stock count, 1.
        assertEquals(listOf("キッチン家電", "1"), low[1].take(2))
        // Tapping the heading, rather than drilling further, starts the search and closes the
        // tree.
        tapGenre(genre, "キッチン家電")
        assertTrue(genre.isFinishing)
        val result = MyPageTesting.open(shadowOf(genre).nextStartedActivity)
        assertEquals(listOf("IH炊飯器 5.5合"), SearchTests.shownItems(result, 1))
        // The low genre goes out as `genreId` 0302.
        assertEquals("0302", lastSearch()["genreId"])
    }

    @Test
    fun topGenreRowSearchesTheWholeGroupByItsGroupId() {
        val genre = MyPageTesting.open(GenreSelectActivity.getIntentForRoot(RuntimeEnvironment.getApplication()))
        genreRows(genre, "インテリア")
        tapGenre(genre, "家電")
        // Waits for the level to load before tapping again; otherwise the tap could hit the
        // previous level's row.
        genreRows(genre, "家電")
        // On its own level, 家電 is the heading row, so this tap searches the whole group.
        tapGenre(genre, "家電")
        val result = MyPageTesting.open(shadowOf(genre).nextStartedActivity)
        assertEquals(listOf("Bluetoothスピーカー 防水", "ワイヤレスイヤホン ノイズキャンセリング", "Bluetoothスピーカー 防水", "IH炊飯器 5.5合"),
            SearchTests.shownItems(result, 4)) // the search ad first
        // A two-letter (top) genre goes to the server as the group id, not as the genre id.
        assertEquals("03" to null, lastSearch()["genreGroupId"] to lastSearch()["genreId"])
    }

    /**
     * Collects LabelCheckBox views depth-first without looking inside them.
     */
    private fun checkBoxes(root: View): List<LabelCheckBox> = when (root) {
        is LabelCheckBox -> listOf(root)
        is ViewGroup -> (0 until root.childCount).flatMap { checkBoxes(root.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun pickerListsTheServersGenresAndReturnsThePickToTheDetailForm() {
        val search = MyPageTesting.open(SearchActivity::class.java)
        // Set inside `openPicker` and read later, to route the picker's result back to the request
        // that started it.
        lateinit var request: Intent
        fun openPicker(): RecyclerView {
            search.findViewById<View>(R.id.group_search_genre).performClick()
            request = shadowOf(search).nextStartedActivityForResult.intent
            val list = MyPageTesting.open(request).findViewById<RecyclerView>(R.id.list_genre_accordion)
            // More than one row, so at least one genre group is listed beyond any single first
            // row.
            BrowseTesting.waitFor("the genre groups") { (list.adapter?.itemCount ?: 0) > 1 }
            return list
        }
        // Group rows show their name in the accordion label; rows without one, such as the
        // all-genres row, use `text_view`.
        fun groups(list: RecyclerView) = MyPageTesting.rows(list).map { r -> (r.findViewById(R.id.label_accordion_parent_name) ?: r.findViewById<TextView>(R.id.text_view)).text.toString() }
        // The app's own start asked the genre server for the top genres of its master.
        BrowseTesting.waitFor("the start-up genre fetch") { StubServers.state.requests("genre").any { it["genreId"] == "00" } }
        // The first opening lists every group with its sub-genres.
        val list = openPicker()
        // The expected groups come from the stub catalog's level-1 genres, after すべてのジャンル.
        assertEquals(listOf("すべてのジャンル") + Catalog.genres.filter { it.level == 1 }.map { it.name }, groups(list))
        // The picker activity is taken from the list's context.
        val picker = list.context as Activity
        val group = MyPageTesting.rows(list)[groups(list).indexOf("家電")]
        // Expands the group so its sub-genre check boxes are shown.
        group.findViewById<View>(R.id.cassette_accordion_parent).performClick()
        checkBoxes(group).first { it.findViewById<TextView>(R.id.text_view).text == "キッチン家電" }.findViewById<CheckBox>(R.id.checkbox).performClick()
        assertTrue(picker.isFinishing)
        // Hands the picker's result back to the search form by hand.
        shadowOf(search).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals("キッチン家電", search.findViewById<TextView>(R.id.search_genre).text.toString())
        // The pick starts a new count that sends `genreId` 0302.
        BrowseTesting.waitFor("the count of the picked genre") { StubServers.state.requests("itemsearch", "/search").lastOrNull()?.get("genreId") == "0302" }
        // No group id is sent together with the picked low genre.
        assertNull(lastSearch()["genreGroupId"])
    }
}
