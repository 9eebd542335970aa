/*
 * Binds the ad-click interface to a fixed base URL through the shared service base class and
 * exposes one method that starts the request asynchronously.
 */
package jp.co.solnevan.android.ponparemall.network.external.ss

import android.content.Context
import jp.co.solnevan.android.ponparemall.network.ApiServiceBase
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.external.ss.response.SuperShipAdClickResponse
import retrofit2.Call

class SuperShipService(context: Context) : ApiServiceBase<SuperShipApi>(context, SuperShipApi::class.java) {

    override fun getBaseUrl(): String {
        return "https://e.s4p.jp"
    }

    override val hostName: String get() {
        return ""
    }

    /**
     * Enqueues the call with the default callback wrapper and returns it at once; results arrive
     * only through the callback, while the returned call can still be cancelled.
     */
    fun callAdClick(evParam: String, callback: ModelCallback<SuperShipAdClickResponse>): Call<SuperShipAdClickResponse> {
        val call = service.adClick(evParam)
        call.enqueue(getDefaultCoreCallback(callback))
        return call
    }
}
