/*
 * Declares a Retrofit interface with one GET call that sends a single query parameter and yields
 * an ad-click response.
 */
package jp.co.solnevan.android.ponparemall.network.external.ss

import jp.co.solnevan.android.ponparemall.network.external.ss.response.SuperShipAdClickResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface SuperShipApi {
    @GET("e")
    fun adClick(
            @Query("p") ev_param: String
    ): Call<SuperShipAdClickResponse>

}
