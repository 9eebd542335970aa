/*
 * Serves as the callback for a request typed to SuperShipAdClickResponse; onResponse receives the
 * parsed response and does nothing with it.
 */
package jp.co.solnevan.android.ponparemall.activity.search

import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.external.ss.response.SuperShipAdClickResponse

class SearchResultCallSsAdClickCallback : ModelCallback<SuperShipAdClickResponse>() {

    override fun onResponse(response: SuperShipAdClickResponse) {
    }

}
