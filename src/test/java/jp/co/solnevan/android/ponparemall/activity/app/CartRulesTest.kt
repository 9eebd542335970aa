/*
 * Checks cart rules with carts written straight into the stub server state and opened in
 * CartActivity. openCart() seeds the member's cart and waits until one row per line is drawn.
 * checkout() taps the first shop's purchase button and reads the form map the app passes to the
 * next screen. Each test acts on the screen (coupon dialog, unit spinner, help icon, delete
 * dialog, recreation) and then checks either that form or the stub's requests and stored cart.
 * Coupon setup changes the state under its monitor, the same lock SessionTest uses.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestLogin
import jp.co.solnevan.android.ponparemall.TestServers
import jp.co.solnevan.android.ponparemall.activity.item.AddCartActivity
import jp.co.solnevan.android.ponparemall.activity.item.ItemTesting.views
import jp.co.solnevan.android.ponparemall.activity.web.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.Acquired
import stubs.server.Cart
import stubs.server.CartLine
import stubs.server.Catalog
import stubs.server.StubServers

/** The cart's rules: the shop coupon chosen in the cart, unit limits, the cashless note. */
@RunWith(RobolectricTestRunner::class)
class CartRulesTest {
    /**
     * A getter, so it always reads the state made by the latest reset.
     */
    private val s get() = StubServers.state

    @Before fun member() {
        StubServers.reset()
        TestLogin.login(RuntimeEnvironment.getApplication())
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Lines are item code and unit count pairs; each becomes a cart line with the unit id "u" plus
     * its index, so ("chino-pants" to 2) is u0 with 2 units.
     */
    private fun openCart(vararg lines: Pair<String, Int>): CartActivity {
        // Replaces any cart held under that key, so each test sees only its own lines.
        s.carts["M:M0001"] = Cart(lines.mapIndexed { n, (code, units) -> CartLine("u$n", Catalog.itemByCode(code)!!, null, emptyList(), units, s.now()) }.toMutableList(), s.now())
        val activity = Robolectric.buildActivity(CartActivity::class.java).setup().get()
        // Idles the main looper on every poll so posted UI work runs, then counts the item-name
        // views across the whole window.
        TestServers.waitUntil("the cart rows") { idle(); views(activity.window.decorView, R.id.cart_item_name).size == lines.size }
        return activity
    }

    /** The checkout form the purchase button of the first shop would post. */
    @Suppress("UNCHECKED_CAST")
    private fun checkout(a: CartActivity): Map<String, String?> {
        views(a.window.decorView, R.id.footer_purchase_button).first().performClick()
        // The purchase button's form goes to the started activity as the serializable PARAMS
        // extra; the cast assumes a string map.
        return shadowOf(a).nextStartedActivityForResult.intent.getSerializableExtra("PARAMS") as Map<String, String?>
    }

    /**
     * single() requires exactly one view with the id in the window.
     */
    private fun text(a: CartActivity, id: Int) = (views(a.window.decorView, id).single() as TextView).text.toString()

    @Test
    fun couponChosenInTheDialogIsTheOneCheckoutUses() {
        // Gives the member two acquired coupons before the cart opens, so the cart loads them.
        synchronized(s) { listOf("CP0001", "CP0002").forEach { s.acquired.add(Acquired(it, "M0001", s.now())) } }
        val a = openCart("chino-pants" to 2)
        // The first usable coupon is preselected.
        assertEquals("モール全品5%OFFクーポン", text(a, R.id.usable_coupon_name))
        // The preselected coupon is the one checkout sends.
        assertEquals("CP0001", checkout(a)["useCouponId"])

        // Opens the coupon dialog from the visible change button, picks a row by index and
        // confirms with the dialog's own change button.
        fun choose(row: Int) {
            views(a.window.decorView, R.id.change_coupon_button).single { it.visibility == View.VISIBLE }.performClick()
            idle()
            // The dialog is found by its fragment tag, and requireView fails if it has no view
            // yet.
            val dialog = (a.supportFragmentManager.findFragmentByTag("cartCouponDialog") as CartCouponDialog).requireView()
            val rows = dialog.findViewById<ViewGroup>(R.id.available_coupon_area)
            assertEquals(3, rows.childCount) // two coupons and "don't use"
            rows.getChildAt(row).findViewById<View>(R.id.content_area).performClick()
            dialog.findViewById<View>(R.id.change_coupon_button).performClick()
            idle()
        }
        // Row 1 is the second coupon.
        choose(1)
        assertEquals("さくらファッション 300円OFF", text(a, R.id.usable_coupon_name))
        // The chosen coupon is sent together with a usable flag of "true".
        checkout(a).let { assertEquals("CP0002", it["useCouponId"]); assertEquals("true", it["usableCouponFlg"]) }
        // Row 2 is the third row, which uses no coupon.
        choose(2)
        assertEquals(View.VISIBLE, views(a.window.decorView, R.id.not_use_coupon_button).single().visibility)
        // With no coupon chosen, the key is left out of the form instead of being sent empty.
        assertFalse(checkout(a).containsKey("useCouponId"))
    }

    @Test
    fun unitChoiceIsLimitedToTheMaximumAndGoesIntoCheckout() {
        val a = openCart("chino-pants" to 2)
        val spinner = views(a.window.decorView, R.id.item_unit_spinner).single() as Spinner
        // Ten choices are offered, and the cart's 2 units are preselected.
        assertEquals(10, spinner.adapter.count)
        assertEquals("2", spinner.selectedItem)
        // Robolectric's setSelection(Int) reports a null row view; the two-argument form runs the real selection.
        spinner.setSelection(4, false)
        // Changing the unit count triggers a recalculation; the shown line price updates once the
        // answer arrives.
        TestServers.waitUntil("the new line price") { idle(); text(a, R.id.cart_price_include_tax) == "19,950" }
        // Index 4 is the fifth choice, so checkout sends 5 units.
        assertEquals("5", checkout(a)["cartItemList[0].units"])
    }

    @Test
    fun cashlessNoteOnlyForReducingShopsAndItsHelpOpensThePage() {
        // Two lines from different shops, so the cart has two shop sections.
        val a = openCart("chino-pants" to 1, "electric-kettle" to 1)
        // One cashless lookup per shop, in cart order.
        assertEquals(listOf("sakura-fashion", "denki-plaza"), s.requests("mypage", "cashless/shop").map { it["shopUrl"] })
        val areas = views(a.window.decorView, R.id.cashless_shop_area)
        // Only the first shop shows the cashless area; the second shop's area is hidden.
        assertEquals(listOf(View.VISIBLE, View.GONE), areas.map { it.visibility })
        // The icon is checked through the resource id the drawable was created from.
        assertEquals(R.drawable.cashless_5, shadowOf((views(areas[0], R.id.image_cashless_shop).single() as ImageView).drawable).createdFromResId)

        views(areas[0], R.id.image_cashless_shop_help).single().performClick()
        val web = shadowOf(a).nextStartedActivityForResult.intent
        // The help icon opens the in-app web view on a cashless page.
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        assertTrue(web.getStringExtra("URL")!!.contains("/cashless/"))
    }

    @Test
    fun deleteDialogButtonsSayWhatTheyDoAndDeleteOnlyAddsNoFavourite() {
        val a = openCart("chino-pants" to 1, "summer-dress" to 1)
        views(a.window.decorView, R.id.cart_delete).first().performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(listOf("お気に入りに追加して削除", "削除のみ"),
            listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE).map { dialog.getButton(it).text.toString() })
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Delete-only removes the line on the server and leaves favourites untouched.
        TestServers.waitUntil("the delete") { s.carts["M:M0001"]!!.lines.size == 1 }
        assertEquals("summer-dress", s.carts["M:M0001"]!!.lines.single().item.code)
        assertTrue(s.favorites["M:M0001"].isNullOrEmpty())
    }

    @Test
    fun afterRecreationALaterReloadShowsTheServersUnits() {
        val saved = Bundle()
        // Saves the state of a cart with two lines, as the system does before a rotation.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(openCart("chino-pants" to 2, "summer-dress" to 1), saved)
        val a = Robolectric.buildActivity(CartActivity::class.java).setup(saved).get()   // the cart after a rotation
        TestServers.waitUntil("the restored cart") { idle(); views(a.window.decorView, R.id.cart_item_name).size == 2 }
        // One more pair is added from the item page; then deleting the dress reloads the cart.
        Robolectric.buildActivity(AddCartActivity::class.java, AddCartActivity.getIntent(a, "sakura-fashion", "chino-pants")).setup()
        // The add has finished once its dialog offers the go-to-cart button.
        TestServers.waitUntil("the add") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.button_goto_cart) != null }
        // last() is the dress row, the second line; deleting it makes the cart reload from the
        // server.
        views(a.window.decorView, R.id.cart_delete).last().performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestServers.waitUntil("the reloaded cart") { idle(); views(a.window.decorView, R.id.cart_item_name).size == 1 }
        // After the reload the spinner shows the server's 3, not the 2 restored from the saved
        // state.
        assertEquals("3", (views(a.window.decorView, R.id.item_unit_spinner).single() as Spinner).selectedItem)
        assertEquals("3", checkout(a)["cartItemList[0].units"])
    }

    @Test
    fun couponDialogOpenWhenThePhoneTurnsClosesAndOpensAgainWithTheCoupons() {
        // Two coupons, so the dialog has three rows once reopened.
        synchronized(s) { listOf("CP0001", "CP0002").forEach { s.acquired.add(Acquired(it, "M0001", s.now())) } }
        val before = openCart("chino-pants" to 2)
        views(before.window.decorView, R.id.change_coupon_button).single { it.visibility == View.VISIBLE }.performClick()
        idle()
        val saved = Bundle()
        // The state is saved while the coupon dialog is showing.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(before, saved)
        val a = Robolectric.buildActivity(CartActivity::class.java).setup(saved).get()   // the cart after a rotation
        TestServers.waitUntil("the restored cart") { idle(); views(a.window.decorView, R.id.cart_item_name).size == 1 }
        // No empty coupon dialog is left over the cart, and the cart's button opens one with the coupons.
        assertNull(a.supportFragmentManager.findFragmentByTag("cartCouponDialog"))
        views(a.window.decorView, R.id.change_coupon_button).single { it.visibility == View.VISIBLE }.performClick()
        idle()
        val dialog = (a.supportFragmentManager.findFragmentByTag("cartCouponDialog") as CartCouponDialog).requireView()
        // Reopened by hand, it lists both coupons and the no-coupon row.
        assertEquals(3, dialog.findViewById<ViewGroup>(R.id.available_coupon_area).childCount)
    }
}
