/*
 * Defers opening the item detail screen from a fragment, passing only the shop URL and manage id,
 * so the query and ad arguments are left out.
 */
package jp.co.solnevan.android.ponparemall.activity.item

import android.content.Context
import jp.co.solnevan.android.ponparemall.activity.AbstractFragment

internal class ItemDetailStartWithFragment(
        private val context: Context,
        private val shopUrl: String,
        private val itemManageId: String,
        private val requestCode: Int?,
        private val fragment: AbstractFragment) : () -> Unit {

    override fun invoke() {

        val intent = ItemDetailActivity.getIntent(context, shopUrl, itemManageId)

        // A request code sends the result back to the fragment, not to its host activity.
        if (requestCode != null) {
            fragment.startActivityForResult(intent, requestCode)
        } else {
            fragment.startActivity(intent)
        }
    }
}
