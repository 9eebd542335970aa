/*
 * Checks the drawer and toolbar shell of activities built on AbstractDrawerActivity against the
 * stub servers, whose state is reset before each test. The header and menu of the NavigationView
 * are read in three login states: no account on the device, an account there but no login in the
 * app, and a login made through TestLogin. Values on screen, such as points, nickname and the cart
 * badge, are compared with what the stub server state holds. Because those values arrive from
 * OkHttp threads, each check waits on the main looper through TestServers.waitUntil.
 */
package jp.co.solnevan.android.ponparemall.activity

import android.accounts.Account
import android.accounts.AccountManager
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestLogin
import jp.co.solnevan.android.ponparemall.TestServers
import jp.co.solnevan.android.ponparemall.activity.app.CartActivity
import jp.co.solnevan.android.ponparemall.activity.app.HomeActivity
import jp.co.solnevan.android.ponparemall.activity.app.HomeShellTesting.nextStarted
import jp.co.solnevan.android.ponparemall.activity.app.HomeShellTesting.text
import jp.co.solnevan.android.ponparemall.activity.app.NoticeListActivity
import jp.co.solnevan.android.ponparemall.activity.app.SettingActivity
import jp.co.solnevan.android.ponparemall.activity.app.layOut
import jp.co.solnevan.android.ponparemall.util.EntityUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.Cart
import stubs.server.CartLine
import stubs.server.Catalog
import stubs.server.StubServers

/** The drawer and toolbar shell (AbstractDrawerActivity). */
@RunWith(RobolectricTestRunner::class)
class DrawerTest {

    @Before
    fun servers() {
        // Resets the stub servers before each test; the checks below read members, carts and
        // logged requests through StubServers.state.
        StubServers.reset()
    }

    /**
     * The header at index 0 is where the login, register, show-points or member widgets looked up
     * below appear, depending on the login state.
     */
    private fun header(a: AbstractDrawerActivity): View = a.findViewById<NavigationView>(R.id.navigation_view).getHeaderView(0)
    /**
     * The purchase-history item is disabled for a guest and enabled once an account of the login
     * library exists on the device.
     */
    private fun purchaseHistoryEnabled(a: AbstractDrawerActivity) =
        a.findViewById<NavigationView>(R.id.navigation_view).menu.findItem(R.id.menu_purchase_history).isEnabled

    @Test
    fun headerAndMenuFollowTheThreeLoginStates() {
        val app = RuntimeEnvironment.getApplication()
        // No login and no account on the device: login and register, account-only items disabled.
        val guest = Robolectric.buildActivity(NoticeListActivity::class.java).setup().get()
        assertNotNull(header(guest).findViewById(R.id.login_button))
        assertNotNull(header(guest).findViewById(R.id.register_button))
        assertFalse(purchaseHistoryEnabled(guest))

        // An account of the login library on the device, but not logged in here: show-points header.
        shadowOf(AccountManager.get(app)).addAccount(Account(TestLogin.MEMBER1, "jp.co.solnevan"))
        // A new activity is built after the account is added, so that its header is set up with
        // the account present.
        val known = Robolectric.buildActivity(NoticeListActivity::class.java).setup().get()
        assertNotNull(header(known).findViewById(R.id.show_point_button))
        assertTrue(purchaseHistoryEnabled(known))

        // Logged in: the member's name and points as the server computes them.
        TestLogin.login(app)
        val member = StubServers.state.memberByLogin(TestLogin.MEMBER1)!!
        val page = Robolectric.buildActivity(NoticeListActivity::class.java).setup().get()
        layOut(page)
        // false opens the drawer without animation, so it is open at once and no animation has to
        // run first.
        page.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
        // Both parts must hold: the point list was requested from the server, and the drawer shows
        // that member's total point through numberFormatComma and the nickname.
        TestServers.waitUntil("the drawer's member info") {
            StubServers.state.requests(path = "member/recruitpoint/list").isNotEmpty() &&
                text(page, R.id.point) == EntityUtil.numberFormatComma(member.totalPoint) && text(page, R.id.user_name) == member.nickname
        }
    }

    @Test
    fun cartBadgeCountsTheServerCartAndMenuItemsOpenTheirPages() {
        TestLogin.login(RuntimeEnvironment.getApplication())
        val member = StubServers.state.memberByLogin(TestLogin.MEMBER1)!!
        // Two items without a sku are taken; the cart below holds them with quantities 2 and 1, so
        // the badge must read 3, the summed quantity, not 2, the number of lines.
        val items = Catalog.items.filter { it.sku == null }.take(2)
        // The cart is keyed by "M:" followed by the member id, and it is placed straight into the
        // server state before the home screen asks for it.
        StubServers.state.carts["M:${member.id}"] = Cart(mutableListOf(
            CartLine("l1", items[0], null, emptyList(), 2, StubServers.state.now()),
            CartLine("l2", items[1], null, emptyList(), 1, StubServers.state.now())), StubServers.state.now())

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val badge = home.findViewById<android.widget.TextView>(R.id.header_cart_count)
        // The badge is checked only once it is visible and its text matches, since the count comes
        // from the server after setup.
        TestServers.waitUntil("the cart badge") { badge.visibility == View.VISIBLE && badge.text == "3" }

        // The cart button and two drawer menu items are each checked right after their action
        // against the activity it started.
        home.findViewById<View>(R.id.header_cart_button).performClick()
        assertEquals(CartActivity::class.java.name, nextStarted(home)!!.component!!.className)
        val menu = home.findViewById<NavigationView>(R.id.navigation_view).menu
        menu.performIdentifierAction(R.id.menu_setting, 0)
        assertEquals(SettingActivity::class.java.name, nextStarted(home)!!.component!!.className)
        menu.performIdentifierAction(R.id.menu_notice, 0)
        assertEquals(NoticeListActivity::class.java.name, nextStarted(home)!!.component!!.className)
    }
}
