/*
 * Builds the Retrofit client for the suggestion API and sends suggestion queries. The host is
 * "suggest" in production builds and "dev-suggest" otherwise, based on the debug settings. Each
 * query is enqueued right away, and its result reaches the caller's ModelCallback through the base
 * class's default callback wrapper.
 */
package jp.co.solnevan.android.ponparemall.network.suggest

import android.content.Context
import jp.co.solnevan.android.ponparemall.network.ApiServiceBase
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.interfaces.SuggestApi
import jp.co.solnevan.android.ponparemall.network.suggest.response.SuggestResponse
import jp.co.solnevan.android.ponparemall.util.DebugSettingsUtil
import retrofit2.Call

class SuggestService(context: Context) : ApiServiceBase<SuggestApi>(context, SuggestApi::class.java) {

    override val hostName: String =
            if (DebugSettingsUtil.isProduct(context)) "suggest" else "dev-suggest"
    private val baseUrl = "https://$hostName.mall.example/"

    override fun getBaseUrl(): String {
        return baseUrl
    }

    /**
     * The request is already running when this returns; the Call is handed back so the caller can
     * cancel it or check on it.
     */
    fun callQuery(query : String, callback: ModelCallback<SuggestResponse>): Call<SuggestResponse> {
        val call = service.query(query)
        call.enqueue(getDefaultCoreCallback(callback))
        return call

    }
}
