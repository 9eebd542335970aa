/*
 * Serves as the callback for an impression event notification typed to
 * SuperShipEventNotifyResponse; onResponse receives the response and does nothing with it.
 */
package jp.co.solnevan.android.ponparemall.activity.search

import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.item.response.SuperShipEventNotifyResponse

class SearchResultSsEventImpressionCallback : ModelCallback<SuperShipEventNotifyResponse>() {

    override fun onResponse(response: SuperShipEventNotifyResponse) {
    }

}
