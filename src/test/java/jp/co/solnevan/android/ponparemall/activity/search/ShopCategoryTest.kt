/*
 * Opens one shop's category picker through its intent factory, either at the top level or at a
 * given category code, and checks the rows built from the stub server's answers. Below the top
 * level the list starts with an 上の階層へ戻る row, which is why rows accepts the expected name as the
 * first or second entry. Tapping a category without sub-categories finishes the picker and starts
 * a search scoped to the shop and that category. Opening at a deeper code puts one fragment on the
 * back stack and marks the chosen row.
 */
package jp.co.solnevan.android.ponparemall.activity.search

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import jp.co.solnevan.android.ponparemall.MyPageTesting
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.category.ItemCategorySelectActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServers

/** A shop's category tree, opened as the item page's shop link opens it, then searched. */
@RunWith(RobolectricTestRunner::class)
class ShopCategoryTest {

    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.category_search_list)

    /** The category rows once the list starts with [first] (after the "up" row, if any). */
    private fun rows(a: Activity, first: String): List<String> {
        var names = emptyList<String>()
        BrowseTesting.waitFor("the categories at $first") {
            // The names are taken inside the wait, so the snapshot that met the check is the one
            // returned. An empty adapter gives no names rather than reading an unfilled list. Each
            // row's first text is taken as its name.
            names = if ((list(a)?.adapter?.itemCount ?: 0) > 0) BrowseTesting.rowTexts(list(a)).map { it[0] } else emptyList()
            names.firstOrNull() == first || names.getOrNull(1) == first
        }
        return names
    }

    /**
     * With null the picker opens at the shop's top level. With a code such as c0102 it opens
     * directly at that category's level.
     */
    private fun open(code: String? = null) = MyPageTesting.open(ItemCategorySelectActivity.getIntent(
        RuntimeEnvironment.getApplication(), "sakura-fashion", "さくらファッション", code)) as AppCompatActivity

    @Test
    fun categoriesDrillDownAndSearchTheChosenCategory() {
        val categories = open()
        assertEquals(listOf("トップス", "ボトムス"), rows(categories, "トップス"))
        BrowseTesting.tap(list(categories), "トップス")
        assertEquals(listOf("上の階層へ戻る", "トップス", "Tシャツ", "シャツ"), rows(categories, "上の階層へ戻る"))
        BrowseTesting.tap(list(categories), "Tシャツ")
        // The server says "Tシャツ" has no sub-categories, so it is searched.
        BrowseTesting.waitFor("the search") { categories.isFinishing }
        val result = MyPageTesting.open(shadowOf(categories).nextStartedActivity)
        assertEquals(listOf("ベーシックTシャツ 半袖 綿100%"), SearchTests.shownItems(result, 1))
        val request = StubServers.state.requests("itemsearch", "/search").last()
        assertEquals("sakura-fashion" to "c0101", request["shopUrl"] to request["shopCtgryId"])
    }

    @Test
    fun openingAtACategoryStacksItsParentsAndUpGoesBackOneLevel() {
        val categories = open("c0102")
        assertEquals(listOf("上の階層へ戻る", "トップス", "Tシャツ", "シャツ"), rows(categories, "上の階層へ戻る"))
        // There is one boolean per row, the up row included. Only the fourth row, シャツ, the c0102
        // category the screen was opened at, shows its check mark.
        val checked = MyPageTesting.rows(list(categories)).map { it.findViewById<View>(R.id.check_image)?.visibility == View.VISIBLE }
        assertEquals(listOf(false, false, false, true), checked)
        assertEquals(1, categories.supportFragmentManager.backStackEntryCount)

        BrowseTesting.tap(list(categories), "上の階層へ戻る")
        assertEquals(listOf("トップス", "ボトムス"), rows(categories, "トップス"))
        assertTrue(MyPageTesting.rows(list(categories))[0].findViewById<View>(R.id.check_image).visibility == View.VISIBLE)
    }
}
