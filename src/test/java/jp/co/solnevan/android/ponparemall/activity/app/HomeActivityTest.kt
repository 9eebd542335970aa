/*
 * Drives HomeActivity against the stub servers for a member and for a guest. The member test waits
 * until the banner, ranking, coupon and point sections match the stub catalog and account, then
 * taps the first banner. It retries the tap as time passes until an item detail start is seen. The
 * guest test follows the login prompt. The back test checks that leaving asks for confirmation
 * only when just one home has been built. The last test checks that the top-genre pages show
 * genres both before and after the activity is recreated.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import android.app.AlertDialog
import android.view.View
import android.widget.GridView
import androidx.recyclerview.widget.RecyclerView
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestLogin
import jp.co.solnevan.android.ponparemall.TestServers
import jp.co.solnevan.android.ponparemall.activity.app.HomeShellTesting.nextStarted
import jp.co.solnevan.android.ponparemall.activity.app.HomeShellTesting.text
import jp.co.solnevan.android.ponparemall.activity.account.LoginAuthPromotionActivity
import jp.co.solnevan.android.ponparemall.activity.app.fragment.Top10PercentsGenreFragment
import jp.co.solnevan.android.ponparemall.activity.item.ItemDetailActivity
import jp.co.solnevan.android.ponparemall.util.EntityUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.server.Catalog
import stubs.server.StubServers

/** The home storefront, and the visit count that guards leaving it. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    @Before
    fun servers() {
        StubServers.reset()
    }

    @Test
    fun memberSeesServerSectionsAndABannerOpensItsItem() {
        val app = RuntimeEnvironment.getApplication()
        TestLogin.login(app)
        val member = StubServers.state.memberByLogin(TestLogin.MEMBER1)!!
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val banners = home.findViewById<RecyclerView>(R.id.content_banner)
        val ranking = home.findViewById<RecyclerView>(R.id.ranking_list)
        val coupons = home.findViewById<RecyclerView>(R.id.coupon_ranking_recycler)
        TestServers.waitUntil("the home sections") {
            // Counts alone can pass early; the point text, formatted with commas, also confirms
            // the member account answer was drawn.
            banners.adapter!!.itemCount == Catalog.topBanners.size && ranking.adapter!!.itemCount > 0 &&
                coupons.adapter!!.itemCount > 0 && text(home, R.id.login_point) == EntityUtil.numberFormatComma(member.totalPoint)
        }
        assertEquals(member.nickname, text(home, R.id.login_user_name))
        // An empty failure list means the stub answered every request it was sent.
        assertEquals(listOf<String>(), StubServers.state.failures)

        // The first banner is an item of the server's top banner list: it opens that item natively.
        TestServers.waitUntil("the first banner's row") { layOut(home); banners.findViewHolderForAdapterPosition(0) != null }
        // Item detail starts at most once a second (of uptime), so the tap is repeated as time passes.
        var started: android.content.Intent? = null
        TestServers.waitUntil("the item detail") {
            if (started == null) {
                banners.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.recycler_image).performClick()
                // If no start is seen, one second of main-looper time passes and started stays
                // null, so the next poll taps again.
                started = nextStarted(home) ?: HomeShellTesting.idle(1000).let { null }
            }
            started != null
        }
        val item = Catalog.itemByCode(Catalog.topBanners[0].first)!!
        val detail = started!!
        assertEquals(ItemDetailActivity::class.java.name, detail.component!!.className)
        // The started intent carries the item code under some extra key; any key holding it is
        // enough.
        assertTrue(detail.extras!!.keySet().any { detail.extras!!.get(it) == item.code })
    }

    @Test
    fun guestSeesTheGuestCassetteAndItsLoginPromptOpensLogin() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val guest = home.findViewById<View>(R.id.guest_cassette)
        TestServers.waitUntil("the guest cassette") { guest.visibility == View.VISIBLE }
        assertEquals(View.GONE, home.findViewById<View>(R.id.login_cassette).visibility)
        // isShown also needs every parent to be visible, not only the text view.
        assertTrue(findText(guest, "ログインしてポイントを確認")!!.isShown)

        guest.performClick()
        val login = shadowOf(home).nextStartedActivityForResult
        assertEquals(LoginAuthPromotionActivity::class.java.name, login.intent.component?.className)
        // The login screen is started for result with request code 4.
        assertEquals(4, login.requestCode)
    }

    @Test
    fun backOnTheLastHomeAsksBeforeLeavingAndAnEarlierHomeJustCloses() {
        val first = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        first.onBackPressed()
        HomeShellTesting.idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        // While the dialog shows, the home is not finishing yet; only the positive button closes
        // it.
        assertFalse(first.isFinishing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        HomeShellTesting.idle()
        assertTrue(first.isFinishing)

        // A second home on top of another one counts two visits: back leaves without asking.
        ShadowAlertDialog.reset()
        // This first home is left open, so the next one is the second home built.
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val second = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        second.onBackPressed()
        HomeShellTesting.idle()
        assertTrue(second.isFinishing)
        // No dialog was raised for the second home.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun theTopGenresStillShowAfterATurnOfThePhone() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup().visible()
        // The genre pages on screen, each with the genres of its grid.
        fun shownGenres(home: HomeActivity): Int {
            layOut(home)
            // Only fragments whose view is attached to the window count, so pages off screen or
            // left behind add nothing.
            return home.supportFragmentManager.fragments.filterIsInstance<Top10PercentsGenreFragment>()
                .mapNotNull { it.view?.takeIf { v -> v.isAttachedToWindow }?.findViewById<GridView>(R.id.genre_grid)?.adapter?.count }.sum()
        }
        TestServers.waitUntil("the top genres") { shownGenres(controller.get()) > 0 }

        // recreate() destroys and rebuilds the activity, so controller.get() returns the new
        // instance.
        controller.recreate()   // the phone is turned: the system makes the genre pages again
        TestServers.waitUntil("the top genres after the turn") { shownGenres(controller.get()) > 0 }
    }
}
