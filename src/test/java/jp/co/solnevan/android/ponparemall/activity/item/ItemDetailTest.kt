/*
 * Tests ItemDetailActivity opened from ACTION_VIEW intents, both web links and the custom
 * "mallapp" scheme, against the stub servers. The open() helper waits until the item name is
 * shown. The other cases check the error dialog for an item that cannot be bought or a link with
 * no item code, the add-to-cart hand-off, and a new link delivered to a screen that is already
 * open.
 */
package jp.co.solnevan.android.ponparemall.activity.item

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestServers
import jp.co.solnevan.android.ponparemall.network.item.response.dto.ItemInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServers

/** Item detail from the manifest's web link and custom scheme. */
@RunWith(RobolectricTestRunner::class)
class ItemDetailTest {

    /**
     * Builds the screen from a view intent as a link would, and returns it only once the server's
     * item has filled the name.
     */
    private fun open(uri: String): ItemDetailActivity {
        val activity = Robolectric.buildActivity(ItemDetailActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get()
        val name = activity.findViewById<TextView>(R.id.text_item_detail_name)
        TestServers.waitUntil("the item detail") { name.text.isNotEmpty() }
        return activity
    }

    @Test
    fun webLinkShowsServerItemAndCartButtonStartsAddCart() {
        // On a web link, the path gives the shop and then the item's manage id.
        val activity = open("https://www.storefront.example/sakura-fashion/item/tshirt-basic")
        assertEquals("ベーシックTシャツ 半袖 綿100%", activity.findViewById<TextView>(R.id.text_item_detail_name).text.toString())
        assertEquals("1,980", activity.findViewById<TextView>(R.id.text_item_detail_price).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.text_item_detail_price_kind).text.contains("10%"))
        assertEquals("さくらファッション", activity.findViewById<TextView>(R.id.text_item_detail_shop_name).text.toString())
        // The detail request is found by its path fragment and must name the item in the link.
        val detail = StubServers.state.requests("item.api", "/detail/").last()
        assertEquals("tshirt-basic", detail["itemManageId"])

        activity.findViewById<android.view.View>(R.id.button_item_add_cart).performClick()
        val next = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AddCartActivity::class.java.name, next.intent.component?.className)
        // The cart button starts AddCartActivity for a result with request code 6.
        assertEquals(6, next.requestCode)
        // The item is passed as a parcelable ItemInfo under its class name, and it carries the
        // item id "100001", not the manage id from the link.
        assertEquals("100001", next.intent.getParcelableExtra<ItemInfo>(ItemInfo::class.java.name)?.itemId)
        // The stub recorded no failures during the whole flow.
        assertTrue(StubServers.state.failures.isEmpty())
    }

    @Test
    fun customSchemeOpensTheNamedItem() {
        // On the custom scheme, the shop and the item come from the query parameters shopUrl and
        // itemManageId.
        val activity = open("mallapp://item-detail?shopUrl=umami-market&itemManageId=cheesecake")
        assertEquals("濃厚チーズケーキ 5号", activity.findViewById<TextView>(R.id.text_item_detail_name).text.toString())
        // 8% reduced rate for food
        assertTrue(activity.findViewById<TextView>(R.id.text_item_detail_price_kind).text.contains("8%"))
    }

    @Test
    fun itemThatCannotBeBoughtSaysSoInTheDialogBody() {
        val activity = Robolectric.buildActivity(ItemDetailActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("mallapp://item-detail?shopUrl=umami-market&itemManageId=no-such-item"))).setup().get()
        // An unknown item leads to the "alertDialog" fragment, not to a filled screen.
        TestServers.waitUntil("the error dialog") { activity.supportFragmentManager.findFragmentByTag("alertDialog") != null }
        val dialog = (activity.supportFragmentManager.findFragmentByTag("alertDialog") as DialogFragment).dialog as AlertDialog
        // The body says that the item cannot be bought at the moment, and the button reads "閉じる"
        // (close).
        assertEquals("この商品は現在ご購入いただけません", shadowOf(dialog).message.toString())
        assertEquals("閉じる", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
    }

    @Test
    fun linkToAnotherItemReachingTheOpenScreenShowsThatItem() {
        val controller = Robolectric.buildActivity(ItemDetailActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("mallapp://item-detail?shopUrl=sakura-fashion&itemManageId=gift-socks"))).setup()
        val name = controller.get().findViewById<TextView>(R.id.text_item_detail_name)
        TestServers.waitUntil("the first item") { name.text.isNotEmpty() }
        // As Android does for a new intent: pause, deliver, resume.
        controller.pause().newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("mallapp://item-detail?shopUrl=umami-market&itemManageId=cheesecake"))).resume()
        TestServers.waitUntil("the linked item") { name.text.toString() == "濃厚チーズケーキ 5号" }
        // The options show only the linked item's "のし", so nothing of the first item's options is
        // left on screen.
        val options = ItemTesting.views(controller.get().findViewById(R.id.layoutOptions), R.id.option_label)
        assertEquals(listOf("のし"), options.map { (it as TextView).text.toString() })
    }

    @Test
    fun webLinkEndingAtTheItemFolderOpensWithoutCrashing() {
        // The path stops at "item/" with no item code, and the screen must end on the error dialog
        // instead of crashing.
        val activity = Robolectric.buildActivity(ItemDetailActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://www.storefront.example/sakura-fashion/item/"))).setup().get()
        TestServers.waitUntil("the error dialog") { activity.supportFragmentManager.findFragmentByTag("alertDialog") != null }
    }
}
