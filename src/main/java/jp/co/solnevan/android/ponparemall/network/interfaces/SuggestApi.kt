/*
 * Builds a GET call to v1/suggest with a required query string that Retrofit URL-encodes. size and
 * cn_size are added only when non-null.
 */
package jp.co.solnevan.android.ponparemall.network.interfaces

import jp.co.solnevan.android.ponparemall.network.suggest.response.SuggestResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface SuggestApi {
    @GET("v1/suggest")
    fun query(
        @Query("query") query: String,
        @Query("size") size: Int? = null,
        @Query("cn_size") cnSize: Int? = null
    ): Call<SuggestResponse>
}
