/*
 * Defers opening the item detail screen from an activity. invoke builds the intent from the
 * application context and the stored shop URL, manage id, query id and ad flag.
 */
package jp.co.solnevan.android.ponparemall.activity.item

import jp.co.solnevan.android.ponparemall.activity.AbstractActivity

internal class ItemDetailStartWithActivity(
        private val activity: AbstractActivity,
        private val shopUrl: String,
        private val itemManageId: String,
        private val queryId: String?,
        private val isAd: Boolean?,
        private val requestCode: Int?) : () -> Unit {

    override fun invoke() {

        val intent = ItemDetailActivity.getIntent(activity.applicationContext, shopUrl, itemManageId, queryId, isAd)

        // A request code gets the launch a result back to the activity. Without one, the activity
        // simply starts the screen.
        if (requestCode != null) {
            activity.startActivityForResult(intent, requestCode)
        } else {
            activity.startActivity(intent)
        }
    }
}
