/*
 * Serves as the callback for a click event notification typed to SuperShipEventNotifyResponse;
 * onResponse receives the response and does nothing with it.
 */
package jp.co.solnevan.android.ponparemall.activity.search

import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.item.response.SuperShipEventNotifyResponse

class SearchResultSsEventClickCallback : ModelCallback<SuperShipEventNotifyResponse>() {

    override fun onResponse(response: SuperShipEventNotifyResponse) {
    }

}
