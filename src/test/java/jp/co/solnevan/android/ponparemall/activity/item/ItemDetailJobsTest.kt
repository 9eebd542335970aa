/*
 * Tests what the item detail screen does beyond its basic display: shipping fee and shipping types
 * by prefecture, the image pager and its full-screen viewer, item and shop reviews, coupons and
 * point-campaign entry. Each test resets the stub servers, opens the screen with detail() or
 * detailScreen(), and then waits with TestServers.waitUntil for the server answers before
 * asserting on views and on the requests recorded in the shared stub state. Screens that are
 * started for a result are built from the intent that was really started, and their outcome is fed
 * back with receiveResult. Some tests hold the state's lock while they step through the lifecycle,
 * so an answer can only arrive after a rotation or after the user has left.
 */
package jp.co.solnevan.android.ponparemall.activity.item

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import jp.co.solnevan.android.ponparemall.MyPageTesting
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestLogin
import jp.co.solnevan.android.ponparemall.TestServers
import jp.co.solnevan.android.ponparemall.activity.account.LoginAuthPromotionActivity
import jp.co.solnevan.android.ponparemall.activity.item.ItemTesting.detail
import jp.co.solnevan.android.ponparemall.activity.item.ItemTesting.pick
import jp.co.solnevan.android.ponparemall.activity.item.ItemTesting.views
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.Acquired
import stubs.server.StubServers

/** From item detail: shipping fee and types, images, reviews, coupons, campaign entry. */
@RunWith(RobolectricTestRunner::class)
class ItemDetailJobsTest {
    /**
     * A getter, so each use reads the state that the current reset created.
     */
    private val s get() = StubServers.state

    @Before fun servers() {
        StubServers.reset()
    }

    /**
     * Runs the tasks queued on the main looper, so that posted work such as dialogs, fragment
     * commits and adapter pages is finished before the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test
    fun prefectureChoiceShowsTheFeeAndShippingTypeListsTheMethods() {
        val a = detail("sakura-fashion", "tshirt-basic")
        a.findViewById<View>(R.id.button_shipping_area_none).performClick()
        // The "no area chosen" button opens the prefecture picker, and value 1 gives Hokkaido
        // (北海道).
        pick(1)
        val fee = a.findViewById<TextView>(R.id.text_lowest_shipping_price)
        TestServers.waitUntil("the fee") { fee.visibility == View.VISIBLE }
        assertEquals("1,050円", fee.text.toString())
        assertEquals("北海道", text(a.window.decorView, R.id.button_shipping_area))
        // The fee request carries the prefecture as a two-digit code, so picker value 1 is sent as
        // "01".
        assertEquals("01", s.requests("item.api", "itemDlvFeeList").last()["prefCode"])

        a.findViewById<View>(R.id.button_delivery_type).performClick()
        val next = shadowOf(a).nextStartedActivityForResult
        // The shipping-type screen is started for a result, with request code 46.
        assertEquals(46, next.requestCode)
        val ship = Robolectric.buildActivity(ShippingTypeActivity::class.java, next.intent).setup().get()
        val list = ship.findViewById<LinearLayout>(R.id.list_shipping_type)
        // Joins each row's method name and price with a space, for example "宅配便 1,050円".
        fun rows() = (0 until list.childCount).map { text(list.getChildAt(it), R.id.text_shipping_type_name) + " " + text(list.getChildAt(it), R.id.text_shipping_type_value) }
        TestServers.waitUntil("the methods") { rows() == listOf("宅配便 1,050円", "お急ぎ便 1,350円") }
        // The next-day time-limit group stays hidden for Hokkaido and appears for Tokyo further
        // down.
        assertEquals(View.GONE, ship.findViewById<View>(R.id.group_delivery_nextday_limit_time).visibility)

        ship.findViewById<View>(R.id.button_shipping_area).performClick()
        // Value 13 gives Tokyo (東京都), and both methods then come back cheaper.
        pick(13)
        TestServers.waitUntil("Tokyo's methods") { rows() == listOf("宅配便 550円", "お急ぎ便 850円") }
        assertEquals("12:00までの注文で翌日お届け", text(ship.window.decorView, R.id.text_delivery_nextday_limit_time))

        // Back on item detail, the saved prefecture is used again.
        shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, null)
        // The result carries no data, so the new fee shows that the detail screen read the
        // prefecture saved on the shipping screen and asked again for Tokyo.
        TestServers.waitUntil("the fee for Tokyo") { fee.text.toString() == "550円" }
        assertEquals("東京都", text(a.window.decorView, R.id.button_shipping_area))
    }

    @Test
    fun tappedImageOpensFullScreenAndTheLastPageComesBack() {
        val a = detail("sakura-fashion", "tshirt-basic")
        val pager = a.findViewById<ViewPager>(R.id.images_item_detail)
        // The looper runs inside the wait, so the pager's adapter can create its pages before the
        // wait checks again.
        TestServers.waitUntil("the pages") { idle(); views(pager, R.id.images_item_detail_adapter).isNotEmpty() }
        views(pager, R.id.images_item_detail_adapter).first().performClick()
        val next = shadowOf(a).nextStartedActivityForResult
        assertEquals(ItemImageActivity::class.java.name, next.intent.component?.className)
        assertEquals(19, next.requestCode)

        val images = Robolectric.buildActivity(ItemImageActivity::class.java, next.intent).setup().get()
        // The counter shows page one of two images.
        assertEquals("1 / 2", text(images.window.decorView, R.id.label_item_images_count))
        images.findViewById<View>(R.id.button_item_image_next).performClick()
        assertEquals(1, images.findViewById<ViewPager>(R.id.viewer_item_images).currentItem)
        images.findViewById<View>(R.id.button_item_images_close).performClick()
        assertTrue(images.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(images).resultCode)
        // The image screen's result intent is delivered back, and the detail pager moves to the
        // page last shown there, index 1.
        shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(images).resultIntent)
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun redrawMidSwipeKeepsTheSelectedIndicatorWhereTheSwipeHasTakenIt() {
        val a = detail("sakura-fashion", "tshirt-basic")
        val pager = a.findViewById<ViewPager>(R.id.images_item_detail)
        val indicator = a.findViewById<ViewGroup>(R.id.indicator_item_detail_images)
        TestServers.waitUntil("the laid-out indicator") {
            // Waits until the pager has a width and the indicator has two entries whose first
            // inner view is measured; before that, the translation would not reflect layout.
            idle(); pager.width > 0 && indicator.childCount == 2 && ((indicator.getChildAt(0) as ViewGroup).getChildAt(0)?.width ?: 0) > 0
        }
        val selected = indicator.getChildAt(1)
        // The 100×100 bitmap only gives draw() a target, and its pixels are never read.
        val canvas = Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888))
        selected.draw(canvas)
        // This is the translation with the pager settled on the first image.
        val atFirst = selected.translationX

        // Half-way to the second image, the screen redraws.
        pager.beginFakeDrag()
        // A negative drag of half the width moves toward the second image, so the followed
        // indicator has moved forward.
        pager.fakeDragBy(-pager.width / 2f)
        val midSwipe = selected.translationX
        assertTrue(midSwipe > atFirst)
        selected.draw(canvas)
        // Drawing again mid-swipe must keep the translation that the swipe produced, not reset it
        // to the settled page, within 0.01.
        assertEquals(midSwipe, selected.translationX, 0.01f)
        // Ends the fake drag, so the pager is not left in the middle of a drag.
        pager.endFakeDrag()
    }

    @Test
    fun reviewLinksShowTheItemsAndTheShopsReviews() {
        val a = detail("sakura-fashion", "tshirt-basic")
        a.findViewById<View>(R.id.text_item_review_link).performClick()
        idle()
        val item = a.supportFragmentManager.findFragmentByTag("itemReviewDialog") as ItemReviewDialog
        val items = item.requireView().findViewById<RecyclerView>(R.id.review_list)
        // The item's two reviews are expected, and the request must name the item by its manage
        // id.
        TestServers.waitUntil("the item reviews") { items.adapter?.itemCount == 2 }
        assertTrue(MyPageTesting.rows(items).flatMap { MyPageTesting.texts(it) }.containsAll(listOf("着心地が良いです。", "少し大きめでした。")))
        assertEquals("tshirt-basic", s.requests("item.api", "review").last()["itemManageId"])
        // Dismissed, so the shop reviews open with nothing else on top.
        item.dismiss()

        a.findViewById<View>(R.id.text_shop_review_link).performClick()
        idle()
        // Found by type rather than by tag, and .single() also asserts that only one of them is
        // open.
        val shop = a.supportFragmentManager.fragments.filterIsInstance<ShopReviewDialog>().single()
        val shops = shop.requireView().findViewById<RecyclerView>(R.id.review_list)
        TestServers.waitUntil("the shop reviews") { shops.adapter?.itemCount == 1 }
        assertTrue(MyPageTesting.texts(MyPageTesting.rows(shops).single()).contains("丁寧な梱包でした。"))
        // The count label shows one review.
        assertEquals("（1件）", text(shop.requireView(), R.id.review_count))
        assertEquals("sakura-fashion", s.requests("store.api", "review").last()["shopUrl"])
    }

    /** Item detail as [detail] opens it, with its controller for the lifecycle steps. */
    private fun detailScreen(shop: String, item: String) = Robolectric.buildActivity(ItemDetailActivity::class.java,
        ItemDetailActivity.getIntent(RuntimeEnvironment.getApplication(), shop, item)).setup().also { c ->
        TestServers.waitUntil("the item detail") { c.get().findViewById<TextView>(R.id.text_item_detail_name).text.isNotEmpty() }
    }

    @Test
    fun shopReviewsOpenWhenThePhoneTurnsAreShownAgain() {
        // The controller is kept, because this test drives recreate() on it.
        val screen = detailScreen("sakura-fashion", "tshirt-basic")
        screen.get().findViewById<View>(R.id.text_shop_review_link).performClick()
        idle()
        // recreate() stands in for turning the phone, and the shop reviews must be restored with
        // their data.
        screen.recreate()
        val shop = screen.get().supportFragmentManager.fragments.filterIsInstance<ShopReviewDialog>().single()
        val shops = shop.requireView().findViewById<RecyclerView>(R.id.review_list)
        TestServers.waitUntil("the shop reviews") { shops.adapter?.itemCount == 1 }
        assertEquals("さくらファッション", text(shop.requireView(), R.id.shop_name))
        assertEquals("（1件）", text(shop.requireView(), R.id.review_count))
        // After recreation the dialog window must still have a positive size, and the message
        // shows the actual size if it does not.
        shop.requireDialog().window!!.attributes.let { assertTrue("${it.width} x ${it.height}", it.width > 0 && it.height > 0) }
    }

    @Test
    fun shopReviewsLeftBeforeTheyArriveAreShownOnReturn() {
        val screen = detailScreen("sakura-fashion", "tshirt-basic")
        // While the lock is held, the reviews answer cannot arrive before the screen is stopped.
        synchronized(s) { // the server has not answered yet
            screen.get().findViewById<View>(R.id.text_shop_review_link).performClick()
            idle()
            screen.pause().stop() // the home button
        }
        // After returning, the dialog is present and fills in when the answer is delivered.
        screen.restart().resume() // and back
        val shop = screen.get().supportFragmentManager.fragments.filterIsInstance<ShopReviewDialog>().single()
        val shops = shop.requireView().findViewById<RecyclerView>(R.id.review_list)
        TestServers.waitUntil("the shop reviews") { shops.adapter?.itemCount == 1 }
        assertEquals("（1件）", text(shop.requireView(), R.id.review_count))
    }

    @Test
    fun usableCouponsMarkAcquiredOnesAndGetAcquiresInPlace() {
        TestLogin.login(RuntimeEnvironment.getApplication())
        // The second coupon is already acquired by M0001, so its row should show the acquired
        // mark.
        synchronized(s) { s.acquired.add(Acquired("CP0002", "M0001", s.now())) }
        val a = detail("sakura-fashion", "tshirt-basic")
        val list = a.findViewById<LinearLayout>(R.id.list_usable_coupon)
        TestServers.waitUntil("the coupons") { list.childCount == 3 }
        val rows = (0 until 3).map { list.getChildAt(it) }
        assertEquals(listOf("モール全品5%OFFクーポン", "さくらファッション 300円OFF", "先着1名 500円OFF"), rows.map { text(it, R.id.text_usable_coupon_name) })
        // Until "more" is tapped, only the first of the three rows is visible.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), rows.map { it.visibility })
        a.findViewById<View>(R.id.text_open_more_coupon).performClick()
        assertTrue(rows.all { it.visibility == View.VISIBLE })
        // Only the CP0002 row shows the acquired mark.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), rows.map { it.findViewById<View>(R.id.button_got_coupon_already).visibility })

        rows[2].findViewById<View>(R.id.button_get_coupon).performClick()
        TestServers.waitUntil("the acquired mark") { rows[2].findViewById<View>(R.id.button_got_coupon_already).visibility == View.VISIBLE }
        // The newly acquired coupon is added after the earlier one, in that order.
        assertEquals(listOf("CP0002", "CP0006"), s.acquired.filter { it.memberId == "M0001" }.map { it.couponId })
    }

    @Test
    fun guestCouponGetAsksForLoginAndAcquiresAfterIt() {
        val a = detail("sakura-fashion", "tshirt-basic")
        val list = a.findViewById<LinearLayout>(R.id.list_usable_coupon)
        TestServers.waitUntil("the coupons") { list.childCount == 3 }
        assertEquals("モール全品5%OFFクーポン", text(list.getChildAt(0), R.id.text_usable_coupon_name))
        list.getChildAt(0).findViewById<View>(R.id.button_get_coupon).performClick()
        // As a guest, tapping get starts the login screen and acquires nothing.
        TestServers.waitUntil("the login screen") { shadowOf(a).peekNextStartedActivityForResult() != null }
        val login = shadowOf(a).nextStartedActivityForResult
        assertEquals(LoginAuthPromotionActivity::class.java.name, login.intent.component?.className)
        assertTrue(s.acquired.isEmpty())

        TestLogin.login(RuntimeEnvironment.getApplication())
        // Logging in and then returning RESULT_OK completes the get that was pending, for the
        // first coupon.
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, null)
        TestServers.waitUntil("the acquired coupon") { s.acquired.isNotEmpty() }
        assertEquals(listOf("CP0001" to "M0001"), s.acquired.map { it.couponId to it.memberId })
    }

    @Test
    fun entryButtonEntersThePointCampaign() {
        TestLogin.login(RuntimeEnvironment.getApplication())
        val a = detail("denki-plaza", "bt-speaker")
        TestServers.waitUntil("the campaign") { a.findViewById<View>(R.id.point_campaign_area).visibility == View.VISIBLE }
        // The campaign area is shown only once the server has answered, with the sale figure
        // "349".
        assertEquals("349", text(a.window.decorView, R.id.point_campaign_sale))
        val entry = a.findViewById<Button>(R.id.point_campaign_entry)
        assertEquals(View.VISIBLE, entry.visibility)
        assertTrue(entry.isEnabled)
        entry.performClick()
        // The button turns disabled once the entry is done, and it then reads "エントリー済み" (entered).
        TestServers.waitUntil("the entered button") { !entry.isEnabled }
        assertEquals(listOf("CA0002" to "M0001"), s.entries.map { it.campaignId to it.memberId })
        assertEquals("エントリー済み", entry.text.toString())
    }
}
