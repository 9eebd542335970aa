/*
 * Tests AddCartActivity, started from a shop code and an item code, with member M0001 logged in on
 * freshly reset stub servers. The assertions read the shared stub state: the member's cart under
 * the key "M:M0001" and the requests recorded for the "cart/add" path. The cases are a plain add
 * that leads on to the cart, an age-restricted item that is sent again with the agreement flag,
 * revoked tokens that lead to the login screen, and a server answer that arrives while the screen
 * is stopped.
 */
package jp.co.solnevan.android.ponparemall.activity.item

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestLogin
import jp.co.solnevan.android.ponparemall.TestServers
import jp.co.solnevan.android.ponparemall.activity.account.LoginAuthPromotionActivity
import jp.co.solnevan.android.ponparemall.activity.app.CartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServers

/** AddCartActivity from shopUrl + itemManageId, with the age agreement and token branches. */
@RunWith(RobolectricTestRunner::class)
class AddCartTest {

    /**
     * A getter, so each use reads the application of the running test.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Returns an empty list when the member has no cart yet, so "nothing added" can be asserted as
     * an empty list.
     */
    private fun cart() = StubServers.state.carts["M:M0001"]?.lines.orEmpty()

    @Before fun login() {
        // The reset comes before the login, so each test starts from a fresh state with the member
        // logged in.
        StubServers.reset()
        TestLogin.login(context)
    }

    private fun start(shop: String, item: String) =
        Robolectric.buildActivity(AddCartActivity::class.java, AddCartActivity.getIntent(context, shop, item)).setup().get()

    @Test
    fun addsItemAndConfirmationLeadsToCart() {
        val activity = start("sakura-fashion", "chino-pants")
        TestServers.waitUntil("the confirmation") { ShadowDialog.getLatestDialog()?.findViewById<android.view.View>(R.id.button_goto_cart) != null }
        // Exactly one line, holding one unit of the item, must be in the cart before the
        // confirmation is used.
        assertEquals(listOf("chino-pants" to 1), cart().map { it.item.code to it.units })
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.button_goto_cart).performClick()
        // The cart button starts CartActivity, and the add screen reports RESULT_OK and finishes.
        assertEquals(CartActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun ageRestrictedItemIsAddedOnlyAfterAgreement() {
        start("umami-market", "craft-beer")
        TestServers.waitUntil("the age agreement") { ShadowDialog.getLatestDialog() is AlertDialog }
        // The first add is answered with the age agreement, not with a cart line.
        assertTrue(cart().isEmpty())
        // The first request carries no permission flag or "0", and the elvis treats a missing flag
        // as "0".
        assertEquals("0", StubServers.state.requests("purchase.api", "cart/add").last()["checkPermissionFlg"] ?: "0")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestServers.waitUntil("the second add") { cart().isNotEmpty() }
        // Agreeing sends a second add with the flag set to "1", and that add succeeds.
        assertEquals("1", StubServers.state.requests("purchase.api", "cart/add").last()["checkPermissionFlg"])
        assertEquals("craft-beer", cart().single().item.code)
    }

    @Test
    fun invalidTokenOnAddGoesToLogin() {
        // With M0001's tokens revoked, the add must end on the login screen with request code 4
        // and leave the cart empty.
        StubServers.state.revokeTokens("M0001")
        val activity = start("sakura-fashion", "chino-pants")
        TestServers.waitUntil("the login screen") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val next = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoginAuthPromotionActivity::class.java.name, next.intent.component?.className)
        assertEquals(4, next.requestCode)
        assertTrue(cart().isEmpty())
    }

    @Test
    fun addAnsweredWhileTheUserIsInAnotherAppGoesOnOnReturn() {
        // The servers answer only once the user has switched to another app.
        val away = synchronized(StubServers.state) {
            // The whole sequence of setup, pause, state saving and stop runs while the state's
            // lock is held, so an answer that needs that lock can only land after the screen has
            // saved its state and stopped.
            Robolectric.buildActivity(AddCartActivity::class.java, AddCartActivity.getIntent(context, "umami-market", "craft-beer"))
                .setup().pause().saveInstanceState(android.os.Bundle()).stop()
        }
        // The agreement is found as a fragment by its tag, which shows it was added while the
        // screen was stopped.
        TestServers.waitUntil("the age agreement") { away.get().supportFragmentManager.findFragmentByTag("ageAgreementDialog") != null }
        // After the screen returns to the foreground, the restored dialog can be confirmed and the
        // add goes on.
        away.restart().resume()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestServers.waitUntil("the add") { cart().isNotEmpty() }
        assertEquals("craft-beer", cart().single().item.code)
    }
}
