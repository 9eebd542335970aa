/*
 * Tests the item's buying rules on stub servers that are reset before each test: the SKU picker's
 * stock-based enabling, options, the stock states that choose between the sold-out and cart
 * buttons, and campaign entry after login. Most tests open the detail with ItemTesting.detail, go
 * to AddCartActivity through addCart(), which builds the screen from the intent the detail
 * actually started, and then check the member's cart in the stub state. Stock is changed directly
 * in the stub state while its lock is held, before a screen is opened.
 */
package jp.co.solnevan.android.ponparemall.activity.item

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestLogin
import jp.co.solnevan.android.ponparemall.TestServers
import jp.co.solnevan.android.ponparemall.activity.account.LoginAuthPromotionActivity
import jp.co.solnevan.android.ponparemall.activity.item.ItemTesting.all
import jp.co.solnevan.android.ponparemall.activity.item.ItemTesting.detail
import jp.co.solnevan.android.ponparemall.activity.item.ItemTesting.pick
import jp.co.solnevan.android.ponparemall.activity.item.ItemTesting.views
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
import stubs.server.StubServers

/** The item's rules: SKU and option choice, stock states, campaign entry after login. */
@RunWith(RobolectricTestRunner::class)
class ItemRulesTest {
    /**
     * A getter, so each use reads the state that the current reset created.
     */
    private val s get() = StubServers.state
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Returns an empty list when the member has no cart yet.
     */
    private fun cart() = s.carts["M:M0001"]?.lines.orEmpty()

    @Before fun servers() {
        StubServers.reset()
    }

    /** The cart button of [a] as the user taps it, and the add-to-cart screen it starts. */
    private fun addCart(a: ItemDetailActivity): AddCartActivity {
        a.findViewById<View>(R.id.button_item_add_cart).performClick()
        val add = Robolectric.buildActivity(AddCartActivity::class.java, shadowOf(a).nextStartedActivityForResult.intent).setup().get()
        // Runs the main looper, so the picker or notice that the add screen posts is shown before
        // the caller checks for it.
        shadowOf(Looper.getMainLooper()).idle()
        return add
    }

    @Test
    fun skuPickerDisablesSoldOutCellsOfTheChosenRowAndAddsTheChosenCell() {
        TestLogin.login(context)
        val add = addCart(detail("sakura-fashion", "tshirt-basic"))
        // The SKU picker is found by its tag, and its view holds both the size row and the colour
        // column.
        val dialog = (add.supportFragmentManager.findFragmentByTag("itemSkuDialog") as ItemSkuDialog).requireView()
        val sizes = all(dialog.findViewById<ViewGroup>(R.id.radiogroupHaxis), RadioButton::class.java)
        val colours = all(dialog.findViewById<ViewGroup>(R.id.radiogroupVaxis), RadioButton::class.java)
        val marks = views(dialog.findViewById(R.id.radiogroupHaxis), R.id.InvItem)
        val cartButton = dialog.findViewById<View>(R.id.button_item_add_cart)
        // White: S 3 left (at the mark border), M 5, L sold out.
        assertEquals(listOf(true, false), colours.map { it.isChecked })
        // L is sold out in white, so only its cell is disabled.
        assertEquals(listOf(true, true, false), sizes.map { it.isEnabled })
        // Only the first size shows the stock mark.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.INVISIBLE), marks.map { it.visibility })
        // With no size chosen yet, the cart button stays disabled.
        assertFalse(cartButton.isEnabled)
        // Navy: S 2, M sold out, L 4.
        colours[1].performClick()
        // In navy, M is the sold-out size instead.
        assertEquals(listOf(true, false, true), sizes.map { it.isEnabled })
        sizes[2].performClick()
        // Choosing L completes the choice, and that enables the cart button.
        assertTrue(cartButton.isEnabled)
        cartButton.performClick()
        TestServers.waitUntil("the cart line") { cart().isNotEmpty() }
        assertEquals(5, cart().single().skuIndex)
        // The cart line's index and the inventory id sent with the add must both name the navy L
        // cell.
        assertEquals("100001-3-2", s.requests("purchase.api", "cart/add").last()["itemSkuInvId"])
    }

    @Test
    fun skuPickerOpenWhenThePhoneTurnsClosesWithItsScreenAsACancel() {
        TestLogin.login(context)
        val a = detail("sakura-fashion", "tshirt-basic")
        a.findViewById<View>(R.id.button_item_add_cart).performClick()
        // The controller is kept, because recreate() is called on it.
        val add = Robolectric.buildActivity(AddCartActivity::class.java, shadowOf(a).nextStartedActivityForResult.intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(add.get().supportFragmentManager.findFragmentByTag("itemSkuDialog") is ItemSkuDialog)
        // recreate() stands in for turning the phone while the picker is open.
        add.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // No picker without an item is left open: the add-to-cart screen closes as on a cancel, and nothing is added.
        assertTrue(add.get().isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add.get()).resultCode)
        // The add screen finishes with RESULT_CANCELED and nothing reaches the cart.
        assertTrue(cart().isEmpty())
    }

    @Test
    fun chosenOptionGoesWithTheItemIntoTheCart() {
        TestLogin.login(context)
        val a = detail("sakura-fashion", "gift-socks")
        val choice = views(a.findViewById(R.id.layoutOptions), R.id.option_select_button).single() as TextView
        // The option starts at "なし" (none), and picker value 1 turns it to "あり" (with).
        assertEquals("なし", choice.text.toString())
        choice.performClick()
        pick(1)
        assertEquals("あり", choice.text.toString())
        addCart(a)
        TestServers.waitUntil("the cart line") { cart().isNotEmpty() }
        // The chosen option travels with the item into the cart line.
        assertEquals(listOf(1L to 2), cart().single().opts)
    }

    @Test
    fun stockStatesDecideSoldOutOrCartButtonAndTheSkuPicker() {
        val out = detail("kirei-drug", "mens-facewash")
        // With no stock, the sold-out button replaces the cart button.
        assertEquals(View.VISIBLE, out.findViewById<View>(R.id.button_item_sold_out).visibility)
        assertEquals(View.GONE, out.findViewById<View>(R.id.button_item_add_cart).visibility)

        // Giving the item stock in the stub makes a freshly opened detail show the cart button and
        // the count "在庫 4点" (4 in stock).
        synchronized(s) { s.stock["400004"] = 4 }
        val back = detail("kirei-drug", "mens-facewash")
        assertEquals(View.GONE, back.findViewById<View>(R.id.button_item_sold_out).visibility)
        assertEquals(View.VISIBLE, back.findViewById<View>(R.id.button_item_add_cart).visibility)
        assertEquals("在庫 4点", back.findViewById<TextView>(R.id.text_item_stock).text.toString())

        // An SKU item whose every cell is sold out gets no picker but the sold-out notice.
        synchronized(s) { s.stock["300001#0"] = 0; s.stock["300001#1"] = 0 }
        // With every cell of the SKU item sold out, the add screen must show the sold-out notice,
        // open no picker and send no add request.
        val add = Robolectric.buildActivity(AddCartActivity::class.java, AddCartActivity.getIntent(context, "denki-plaza", "bt-speaker")).setup().get()
        val soldOut = context.getString(R.string.msg_add_cart_sold_out)
        TestServers.waitUntil("the sold-out notice") { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message.toString() } == soldOut }
        assertTrue(add.supportFragmentManager.findFragmentByTag("itemSkuDialog") == null)
        assertTrue(s.requests("purchase.api", "cart/add").isEmpty())
    }

    @Test
    fun campaignEntryWhileLoggedOutAsksForLoginAndEntersAfterIt() {
        val a = detail("denki-plaza", "bt-speaker")
        TestServers.waitUntil("the campaign") { a.findViewById<View>(R.id.point_campaign_area).visibility == View.VISIBLE }
        // Logged out, tapping entry starts login with request code 4 and enters nothing.
        a.findViewById<View>(R.id.point_campaign_entry).performClick()
        val login = shadowOf(a).nextStartedActivityForResult
        assertEquals(LoginAuthPromotionActivity::class.java.name, login.intent.component?.className)
        assertEquals(4, login.requestCode)
        assertTrue(s.entries.isEmpty())

        TestLogin.login(context)
        // Logging in and then returning RESULT_OK completes the entry that was pending, for M0001
        // in CA0002.
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, null)
        TestServers.waitUntil("the entry") { s.entries.isNotEmpty() }
        assertEquals("CA0002" to "M0001", s.entries.single().let { it.campaignId to it.memberId })
    }
}
