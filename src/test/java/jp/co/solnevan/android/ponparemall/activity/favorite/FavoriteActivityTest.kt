/*
 * Runs FavoriteActivity with its item and shop fragments, the filter screen and
 * FavoriteShopActivity against the stub servers for a logged-in member. Each check reads both the
 * screens and the stub's record of requests and stored favourites. Before each test the member is
 * logged in and M:M0001 gets two favourite items and one favourite shop; after it, the static
 * filter in FavoriteFilterHolder is cleared so it cannot carry into the next test. Tests wait for
 * background loads with TestServers.waitUntil, then compare rows, counts, sort choices, follows
 * and deletes with the stub's state, including after the activity is recreated as on rotation.
 */
package jp.co.solnevan.android.ponparemall.activity.favorite

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import java.util.concurrent.atomic.AtomicInteger
import jp.co.solnevan.android.ponparemall.MyPageTesting
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestLogin
import jp.co.solnevan.android.ponparemall.TestServers
import jp.co.solnevan.android.ponparemall.activity.app.HomeActivity
import jp.co.solnevan.android.ponparemall.activity.app.dto.SearchCondition
import jp.co.solnevan.android.ponparemall.activity.app.fragment.FavoriteItemFragment
import jp.co.solnevan.android.ponparemall.activity.app.fragment.FavoriteShopFragment
import jp.co.solnevan.android.ponparemall.activity.search.SearchResultActivity
import jp.co.solnevan.android.ponparemall.ui.holder.FavoriteFilterHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.Fav
import stubs.server.FavShop
import stubs.server.StubServers

/** Favourite items (list, sort, filter, remove) and favourite shops of a logged-in member. */
@RunWith(RobolectricTestRunner::class)
class FavoriteActivityTest {

    /**
     * The application context serves for the login, for finding the latest popup window and for
     * reading preferences.
     */
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Shared with the stub server threads; every write to it below is made while holding its lock.
     */
    private val s = StubServers.state

    @Before fun member() {
        TestLogin.login(ctx)
        synchronized(s) {
            // The cheesecake entry is 1000 ms newer than the shirt, which is why it is listed
            // first.
            s.favorites["M:M0001"] = mutableListOf(Fav("sakura-fashion", "linen-shirt", s.now() - 2000, s.now() - 2000), Fav("umami-market", "cheesecake", s.now() - 1000, s.now() - 1000))
            s.favoriteShops["M:M0001"] = mutableListOf(FavShop("umami-market", s.now()))
        }
    }

    /**
     * itemFilterCondition is static, and the filter test sets it through the filter screen.
     */
    @After fun clearFilter() { FavoriteFilterHolder.itemFilterCondition = null }

    private fun names(list: RecyclerView) = MyPageTesting.rows(list).map { it.findViewById<TextView>(R.id.item_name).text.toString() }
    /**
     * Finds the row that shows name among any of its texts; first throws if no row shows it.
     */
    private fun row(list: RecyclerView, name: String) = MyPageTesting.rows(list).first { name in MyPageTesting.texts(it) }

    @Test fun favouriteItemsListSortAndRemove() {
        val controller = Robolectric.buildActivity(FavoriteActivity::class.java, Intent(ctx, FavoriteActivity::class.java)).setup().visible()
        val activity = controller.get()
        // single fails if the activity holds no FavoriteItemFragment or more than one.
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<FavoriteItemFragment>().single()
        val view = fragment.requireView()
        val list = view.findViewById<RecyclerView>(R.id.favorite_list)
        // The count only gets its text once the list has arrived, so a non-empty count marks the
        // end of loading.
        TestServers.waitUntil("the favourite items") { view.findViewById<TextView>(R.id.favorite_count).text.isNotEmpty() }
        assertEquals(listOf("濃厚チーズケーキ 5号", "リネンシャツ 長袖"), names(list))   // newest registration first
        assertEquals("2件", view.findViewById<TextView>(R.id.favorite_count).text.toString())

        // Sort by price, highest first: the server sorts, the choice is kept in preferences.
        view.findViewById<View>(R.id.sort_name).performClick()
        // The sort choices are TextView children of the latest popup window's content and are
        // picked by their label, not by position.
        val popup = shadowOf(ctx).latestPopupWindow.contentView as ViewGroup
        val high = ctx.getString(R.string.label_favorite_sort_expensive)
        (0 until popup.childCount).map { popup.getChildAt(it) as TextView }.first { it.text == high }.performClick()
        // The wait needs both the request with sortOrder "3" and a rebuilt list of two items; the
        // request alone could be seen before the old rows are replaced.
        TestServers.waitUntil("the list by price") { s.requests("mypage.api", "favorite/list").last()["sortOrder"] == "3" && list.adapter?.itemCount == 2 }
        assertEquals(listOf("リネンシャツ 長袖", "濃厚チーズケーキ 5号"), names(list))
        // The same value "3" that was sent to the server is kept under "favorite_item_sort".
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(ctx).getString("favorite_item_sort", null))
        assertEquals(high, view.findViewById<TextView>(R.id.sort_name).text.toString())

        // Remove: the heart on a row deletes the favourite on the server.
        row(list, "濃厚チーズケーキ 5号").findViewById<View>(R.id.favorite_button).performClick()
        // The wait ends once the stub's list for the member no longer holds the cheesecake.
        TestServers.waitUntil("the delete") { s.favorites["M:M0001"]!!.none { it.code == "cheesecake" } }
        assertEquals(listOf("linen-shirt"), s.favorites["M:M0001"]!!.map { it.code })
        // s.failures collects errors raised while answering requests; empty means each request of
        // this test was answered.
        assertTrue(s.failures.isEmpty())
    }

    @Test fun filterByShopKeepsThatShopsItems() {
        val controller = Robolectric.buildActivity(FavoriteActivity::class.java, Intent(ctx, FavoriteActivity::class.java)).setup().visible()
        val activity = controller.get()
        val view = activity.supportFragmentManager.fragments.filterIsInstance<FavoriteItemFragment>().single().requireView()
        val count = view.findViewById<TextView>(R.id.favorite_count)
        TestServers.waitUntil("the favourite items") { count.text.isNotEmpty() }

        // The filter screen offers the genres and shops of the list; the shop is picked and applied.
        view.findViewById<View>(R.id.favorite_filter).performClick()
        // Pausing plays the part of the filter screen covering the favourites, so the later resume
        // loads the list again with the chosen filter.
        controller.pause()
        val filter = MyPageTesting.open(shadowOf(activity).nextStartedActivity)
        val rows = MyPageTesting.rows(filter.findViewById(R.id.favorite_item_filter_list)).map { MyPageTesting.texts(it) to it }
        // The filter list is flattened: a genre header and "all genres" row, the two genres of the
        // favourites, then a shop header, "all shops" and the two shops.
        assertEquals(listOf("ジャンル", "すべてのジャンル", "ファッション", "食品・ドリンク", "ショップ", "すべてのショップ", "うまみマーケット", "さくらファッション"), rows.flatMap { it.first })
        // Picks the row whose only text is the shop's name and ticks its check.
        rows.first { it.first == listOf("うまみマーケット") }.second.findViewById<View>(R.id.label_check).performClick()
        filter.findViewById<View>(R.id.favorite_item_filter_done).performClick()
        assertTrue(filter.isFinishing)

        controller.resume()
        TestServers.waitUntil("the filtered list") { count.text.isNotEmpty() }
        assertEquals("1件", count.text.toString())
        assertEquals(listOf("濃厚チーズケーキ 5号"), names(view.findViewById(R.id.favorite_list)))
        assertEquals("うまみマーケット", view.findViewById<TextView>(R.id.selected_shop).text.toString())
    }

    @Test fun favouriteShopsFromTheSchemeLinkUnfollowAndFollowAgain() {
        val activity = MyPageTesting.open(FavoriteActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("mallapp://favorite-shop")))
        assertEquals(1, activity.findViewById<ViewPager>(R.id.favorite_fragment_viewpager).currentItem)
        val view = activity.supportFragmentManager.fragments.filterIsInstance<FavoriteShopFragment>().single().requireView()
        val list = view.findViewById<RecyclerView>(R.id.favorite_list)
        TestServers.waitUntil("the favourite shops") { list.adapter?.itemCount == 1 }
        val row = MyPageTesting.rows(list).single()
        assertTrue(MyPageTesting.texts(row).containsAll(listOf("うまみマーケット", "全国のおいしいものを産地直送。")))

        row.findViewById<View>(R.id.favorite_button).performClick()
        TestServers.waitUntil("the unfollow") { s.favoriteShops["M:M0001"]!!.isEmpty() }
        // After the stub drops the shop, the answer still has to reach the main looper so the row
        // knows it is unfollowed; the second tap then follows the shop again.
        Thread.sleep(500); shadowOf(Looper.getMainLooper()).idle()   // the answer reaches the row
        row.findViewById<View>(R.id.favorite_button).performClick()
        TestServers.waitUntil("the follow") { s.favoriteShops["M:M0001"]!!.map { it.shop } == listOf("umami-market") }
        assertTrue(s.failures.isEmpty())
    }

    @Test fun favouriteShopsSortedByShopName() {
        // Replaces the seeded shops with two, denki-plaza being 1000 ms newer than sakura-fashion.
        synchronized(s) { s.favoriteShops["M:M0001"] = mutableListOf(FavShop("sakura-fashion", s.now() - 2000), FavShop("denki-plaza", s.now() - 1000)) }
        val activity = MyPageTesting.open(FavoriteActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("mallapp://favorite-shop")))
        val view = activity.supportFragmentManager.fragments.filterIsInstance<FavoriteShopFragment>().single().requireView()
        val list = view.findViewById<RecyclerView>(R.id.favorite_list)
        fun shops() = MyPageTesting.rows(list).map { it.findViewById<TextView>(R.id.shop_name).text.toString() }
        TestServers.waitUntil("the favourite shops") { list.adapter?.itemCount == 2 }
        assertEquals(listOf("でんきプラザ", "さくらファッション"), shops())   // newest registration first

        view.findViewById<View>(R.id.sort_name).performClick()
        val popup = shadowOf(ctx).latestPopupWindow.contentView as ViewGroup
        val byName = ctx.getString(R.string.label_favorite_sort_name)
        (0 until popup.childCount).map { popup.getChildAt(it) as TextView }.first { it.text == byName }.performClick()
        // Sorting shops by name sends sortOrder "2" and must reverse the order shown by
        // registration.
        TestServers.waitUntil("the shops by name") { s.requests("mypage.api", "favorite/shop/list").last()["sortOrder"] == "2" && shops() == listOf("さくらファッション", "でんきプラザ") }
    }

    @Test fun theSearchButtonOfATurnedEmptyListOpensHome() {
        // An empty list makes the fragment show its empty state instead of rows.
        synchronized(s) { s.favorites["M:M0001"] = mutableListOf() }
        val controller = Robolectric.buildActivity(FavoriteActivity::class.java, Intent(ctx, FavoriteActivity::class.java)).setup().visible()
        // recreate destroys and rebuilds the activity and its fragments, so the fragment is looked
        // up again afterwards.
        controller.recreate()   // the phone is turned: the system makes the item list again
        val activity = controller.get()
        val view = activity.supportFragmentManager.fragments.filterIsInstance<FavoriteItemFragment>().single().requireView()
        TestServers.waitUntil("the empty list") { view.findViewById<View>(R.id.favorite_nothing).visibility == View.VISIBLE }

        // The search button of the empty state leads to HomeActivity.
        view.findViewById<View>(R.id.search_item).performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test fun aLaterPageThatFailsLeavesTheLoadedItemsListed() {
        // 51 favourites come in two pages of 50; the server answers the first and fails the second.
        val favs = (1..51).map { n -> if (n % 2 == 0) Fav("sakura-fashion", "linen-shirt", s.now() - n * 1000L, s.now() - n * 1000L) else Fav("umami-market", "cheesecake", s.now() - n * 1000L, s.now() - n * 1000L) }
        val answered = AtomicInteger()
        synchronized(s) {
            // The first call to iterator on this list works and each later call throws, so only
            // the first read the server makes of the member's favourites succeeds.
            s.favorites["M:M0001"] = object : ArrayList<Fav>(favs) {
                override fun iterator(): MutableIterator<Fav> = if (answered.getAndIncrement() == 0) super.iterator() else throw IllegalStateException("server error")
            }
        }
        // Counting earlier requests first lets drop(earlier) keep only the requests made by this
        // activity.
        val earlier = s.requests("mypage.api", "favorite/list").size
        val controller = Robolectric.buildActivity(FavoriteActivity::class.java, Intent(ctx, FavoriteActivity::class.java)).setup().visible()
        val activity = controller.get()
        val view = activity.supportFragmentManager.fragments.filterIsInstance<FavoriteItemFragment>().single().requireView()
        // Waits until the failure is recorded and the progress view is hidden, meaning the
        // fragment has finished handling the failed page.
        TestServers.waitUntil("the failed second page") { s.failures.isNotEmpty() && activity.findViewById<View>(R.id.progress_favorite_item).visibility == View.GONE }
        assertEquals(listOf("1", "2"), s.requests("mypage.api", "favorite/list").drop(earlier).map { it["page"] })
        s.failures.clear()   // the second page's failure was this test's own

        // The fifty items of the first page stay listed, counted and open to the filter.
        assertEquals(View.GONE, view.findViewById<View>(R.id.favorite_nothing).visibility)
        // 50 is the size of the first page, the only one that arrived.
        assertEquals(50, view.findViewById<RecyclerView>(R.id.favorite_list).adapter?.itemCount)
        assertEquals("50件", view.findViewById<TextView>(R.id.favorite_count).text.toString())
        assertTrue(view.findViewById<View>(R.id.favorite_filter).isEnabled)
    }

    @Test fun aTurnedFavouriteShopTabStillOpensATappedShop() {
        val controller = Robolectric.buildActivity(FavoriteActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("mallapp://favorite-shop"))).setup().visible()
        // The shop tab is rebuilt by the system as on rotation; tapping its row must still start
        // the shop's search result.
        controller.recreate()   // the phone is turned: the system makes the shop list again
        val activity = controller.get()
        val list = activity.supportFragmentManager.fragments.filterIsInstance<FavoriteShopFragment>().single().requireView().findViewById<RecyclerView>(R.id.favorite_list)
        TestServers.waitUntil("the favourite shops") { list.adapter?.itemCount == 1 }

        MyPageTesting.rows(list).single().findViewById<View>(R.id.favorite_shop_cassette).performClick()
        assertEquals(SearchResultActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
    }

    @Test fun theTurnedStandAloneShopListShowsOneListThatOpensAShop() {
        val controller = Robolectric.buildActivity(FavoriteShopActivity::class.java, Intent(ctx, FavoriteShopActivity::class.java)).setup().visible()
        controller.recreate()   // the phone is turned
        val activity = controller.get()
        val list = activity.supportFragmentManager.fragments.filterIsInstance<FavoriteShopFragment>().single().requireView().findViewById<RecyclerView>(R.id.favorite_list)
        TestServers.waitUntil("the favourite shops") { list.adapter?.itemCount == 1 }

        MyPageTesting.rows(list).single().findViewById<View>(R.id.favorite_shop_cassette).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SearchResultActivity::class.java.name, started.component?.className)
        // The shop's code reaches SearchResultActivity as shopUrl of a SearchCondition stored
        // under the class's own name.
        assertEquals("umami-market", (started.getSerializableExtra(SearchCondition::class.java.name) as SearchCondition).shopUrl)
    }
}
