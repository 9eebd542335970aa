/*
 * Tests the scan-to-compare flow and the results-screen compare button under Robolectric, against
 * stub servers whose request log is read back through `requests`. The first test starts at keyword
 * search, grants the camera permission by hand, reaches into the barcode reader's detector by
 * reflection and feeds it one detection. It then checks the comparison screen, the prefecture
 * picker and the free-shipping filter. The chosen prefecture is stored in default shared
 * preferences under `item_detail_prefecture`, and the second test writes `01` there before it
 * opens a compare screen from search results.
 */
package jp.co.solnevan.android.ponparemall.activity.search

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.Uri
import android.util.SparseArray
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import jp.co.solnevan.android.ponparemall.MyPageTesting
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestServers
import jp.co.solnevan.android.ponparemall.activity.app.BarcodeReaderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServers

/** A scanned JAN code, compared across the shops the server finds, with the shipping it computes. */
@RunWith(RobolectricTestRunner::class)
class ComparePriceTest {

    /**
     * A getter, so each use reads the Robolectric application again rather than holding one
     * captured when the test instance is built.
     */
    private val ctx get() = RuntimeEnvironment.getApplication()
    /**
     * Returns the parameter maps that the stub server recorded for `host`, narrowed by `path`; the
     * tests treat the last entry as the most recent call.
     */
    private fun requests(host: String, path: String = "") = StubServers.state.requests(host, path)

    /** Hands [reader]'s own detector processor a frame with one EAN-13 [jan], as the camera source does. */
    @Suppress("UNCHECKED_CAST")
    private fun detect(reader: BarcodeReaderActivity, jan: String, inFocus: Boolean) {
        // Walks the class and then each superclass, flattening their declared fields, and reads
        // the first field whose type passes `pick`. It throws NoSuchElementException if none
        // matches, and `isAccessible` is needed because these fields are private.
        fun field(o: Any, pick: (Class<*>) -> Boolean): Any = generateSequence<Class<*>>(o.javaClass) { it.superclass }
            .flatMap { it.declaredFields.asSequence() }.first { pick(it.type) }.apply { isAccessible = true }.get(o)
        val source = field(reader) { it.name.endsWith("CameraSource") }
        // Inside the camera source, picks the field whose type itself declares a Detector field,
        // which is the object that passes frames to the detector.
        val frames = field(source) { t -> t.declaredFields.any { Detector::class.java.isAssignableFrom(it.type) } }
        // Reads the detector out of that object, then the detector's Processor field; the cast is
        // unchecked, so a processor of another item type would fail only when it is used.
        val processor = field(field(frames) { Detector::class.java.isAssignableFrom(it) }) { it == Detector.Processor::class.java } as Detector.Processor<Barcode>
        val focus = reader.findViewById<View>(R.id.barcode_focus)
        // In focus, the code's top-left corner sits 10 px inside the focus view's top-left. For
        // example, a focus at x=120 gives corners at 130 and 330. Out of focus, the corner is at
        // the origin, outside the frame.
        val x = if (inFocus) focus.x.toInt() + 10 else 0
        val y = if (inFocus) focus.y.toInt() + 10 else 0
        val code = Barcode().apply { format = Barcode.EAN_13; rawValue = jan; displayValue = jan
            // Builds a 200 by 60 rectangle of corner points, clockwise from the top-left.
            cornerPoints = arrayOf(Point(x, y), Point(x + 200, y), Point(x + 200, y + 60), Point(x, y + 60)) }
        // One barcode under key 0 with empty frame metadata; the `true` marks the detector
        // operational, as the Detections constructor takes it.
        processor.receiveDetections(Detector.Detections(SparseArray<Barcode>().apply { put(0, code) }, Frame.Metadata(), true))
    }

    /**
     * Keeps only the rows that have a price label, so rows without one are never counted as
     * offers.
     */
    private fun compareRows(compare: Activity) = MyPageTesting.rows(compare.findViewById<RecyclerView>(R.id.list_compare_item))
        .filter { it.findViewById<View>(R.id.label_compare_item_price) != null }
    /**
     * Yields null for a hidden label, so a null in an expected list asserts that the label is
     * hidden rather than empty.
     */
    private fun shown(row: View, id: Int) = row.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else null }

    @Test fun scannedJanComparesPricesWithTheChosenPrefecturesShipping() {
        val host = MyPageTesting.open(Intent(ctx, KeywordSearchActivity::class.java))
        host.findViewById<View>(R.id.barcode_icon).performClick()
        // Tapping the barcode icon asks for the camera before anything else is started.
        assertEquals(Manifest.permission.CAMERA, shadowOf(host).lastRequestedPermission.requestedPermissions[0])
        shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA)
        // Robolectric does not deliver the permission result on its own, so the activity's
        // callback is called directly with a grant.
        host.onRequestPermissionsResult(100, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Window focus is given before the detection is fed in, as the camera screen would have it
        // once shown.
        val reader = Robolectric.buildActivity(BarcodeReaderActivity::class.java, shadowOf(host).nextStartedActivity).setup().windowFocusChanged(true).get()
        shadowOf(host).clearNextStartedActivities()   // the permission request

        // A code outside the focus frame is not taken; one inside opens the comparison for its raw value.
        detect(reader, "4901000400002", inFocus = false)
        // Null means the reader started nothing for the code outside the frame.
        assertNull(shadowOf(reader).nextStartedActivity)
        detect(reader, "4901000400002", inFocus = true)
        val compare = MyPageTesting.open(shadowOf(reader).nextStartedActivity)
        TestServers.waitUntil("the offers") { compareRows(compare).isNotEmpty() }
        assertEquals("4901000400002", requests("product.api").last()["janCode"])
        // The offer search asks by JAN with `inStockFlg` 1 and `sortType` 2.
        assertEquals(listOf("4901000400002", "1", "2"), requests("itemsearch").last().let { listOf(it["janCode"], it["inStockFlg"], it["sortType"]) })
        assertEquals(listOf("JANコード：4901000400002", "日焼け止めジェル SPF50+"),
            listOf(R.id.label_compare_item_jancode, R.id.label_compare_item_name).map { compare.findViewById<TextView>(it).text.toString() })
        // No prefecture yet: the price stands alone, marked shipping extra, and no offer is called the cheapest.
        val row = compareRows(compare).single()
        assertEquals(listOf("1,280", null, null, "きれいドラッグ"),
            listOf(R.id.label_compare_item_price, R.id.label_compare_item_shipping_cost, R.id.label_compare_item_price_lowest, R.id.label_compare_item_shop_name).map { shown(row, it) })
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.label_compare_item_exclude_shipping).visibility)
        // No shipping-fee request is made while no prefecture is chosen.
        assertEquals(0, requests("item.api", "itemDlvFeeList").size)

        // Okinawa (47): the shop's fee plus the remote surcharge is added to the price.
        compare.findViewById<View>(R.id.button_separate_prefecture).performClick()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        // A depth-first search through the dialog's views for the first NumberPicker.
        fun pickerIn(v: View): NumberPicker? = v as? NumberPicker ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { pickerIn(g.getChildAt(it)) } }
        pickerIn(picker.window!!.decorView)!!.value = 47
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for the total: 1,280 for the item plus a fee of 940 gives 2,220.
        TestServers.waitUntil("the shipping fee") { compareRows(compare).firstOrNull()?.let { shown(it, R.id.label_compare_item_price) } == "2,220" }
        assertEquals("47", requests("item.api", "itemDlvFeeList").last()["prefCode"])
        assertEquals(listOf("送料940円", "沖縄県"), listOf(shown(compareRows(compare)[0], R.id.label_compare_item_shipping_cost), compare.findViewById<TextView>(R.id.label_prefecture).text.toString()))
        assertEquals(View.VISIBLE, compareRows(compare)[0].findViewById<View>(R.id.label_compare_item_price_lowest).visibility)
        // The picked code is saved as a string, the same key the second test presets.
        assertEquals("47", PreferenceManager.getDefaultSharedPreferences(ctx).getString("item_detail_prefecture", null))

        // Free shipping only: this offer costs shipping, so none is left.
        compare.findViewById<View>(R.id.button_separate_filter_free_shipping).performClick()
        // Waits on the empty-list label, because turning the filter on starts a new search whose
        // result arrives later.
        TestServers.waitUntil("the empty filtered list") { compare.findViewById<View>(R.id.label_compare_item_none).visibility == View.VISIBLE }
        assertEquals(0, compareRows(compare).size)
    }

    @Test fun resultsCompareButtonOpensAShippingIncludedOfferWithoutAFeeCall() {
        // `commit` writes synchronously, so the compare screen reads `01` and shows 北海道.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("item_detail_prefecture", "01").commit()
        val result = MyPageTesting.open(SearchResultActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("mallapp://search-list?keywordAnd=" + Uri.encode("緑茶"))))
        // Waits until at least two result items are shown.
        SearchTests.shownItems(result, 2)
        // Takes the first row whose compare button is visible, skipping any row that hides it.
        val organic = MyPageTesting.rows(result.findViewById(R.id.search_result_list))
            .first { it.findViewById<View>(R.id.button_search_result_item_compare_price)?.visibility == View.VISIBLE }
        organic.findViewById<View>(R.id.button_search_result_item_compare_price).performClick()
        val compare = MyPageTesting.open(shadowOf(result).nextStartedActivity)
        TestServers.waitUntil("the offer") { compareRows(compare).isNotEmpty() }
        val row = compareRows(compare).single()
        // Shipping included: free even to Hokkaido, the cheapest, and still listed under "free shipping only".
        assertEquals(listOf("2,680", null), listOf(shown(row, R.id.label_compare_item_price), shown(row, R.id.label_compare_item_shipping_cost)))
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(R.id.label_compare_item_shipping_free, R.id.label_compare_item_price_lowest).map { row.findViewById<View>(it).visibility })
        assertEquals("北海道", compare.findViewById<TextView>(R.id.label_prefecture).text.toString())
        compare.findViewById<View>(R.id.button_separate_filter_free_shipping).performClick()
        // The filter tap adds another itemsearch request; the wait ends once at least three are
        // logged and one row is shown.
        TestServers.waitUntil("the filtered search") { requests("itemsearch").size >= 3 && compareRows(compare).size == 1 }
        // An offer with shipping included never asks for a fee, even after the filter search.
        assertEquals(0, requests("item.api", "itemDlvFeeList").size)
    }
}
