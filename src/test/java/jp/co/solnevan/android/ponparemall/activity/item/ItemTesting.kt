package jp.co.solnevan.android.ponparemall.activity.item

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestServers
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Helpers of the item tests (item detail, its dialogs and screens, cart rules). */
object ItemTesting {
    /** Item detail opened with the intent ItemDetailActivity.start builds, once the item is shown. */
    fun detail(shop: String, item: String): ItemDetailActivity {
        val a = Robolectric.buildActivity(ItemDetailActivity::class.java,
            ItemDetailActivity.getIntent(RuntimeEnvironment.getApplication(), shop, item)).setup().get()
        TestServers.waitUntil("the item detail") { a.findViewById<TextView>(R.id.text_item_detail_name).text.isNotEmpty() }
        return a
    }

    /** Views under [v] of type [type] (and id [id] when given), in tree order. */
    fun <T : View> all(v: View, type: Class<T>, id: Int = View.NO_ID): List<T> =
        (if (type.isInstance(v) && (id == View.NO_ID || v.id == id)) listOf(type.cast(v)) else emptyList()) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it), type, id) } } ?: emptyList())

    fun views(v: View, id: Int) = all(v, View::class.java, id)

    /** Turns the open number-picker dialog (prefecture, option) to [value] and confirms it. */
    fun pick(value: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        all(dialog.window!!.decorView, NumberPicker::class.java).single().value = value
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
