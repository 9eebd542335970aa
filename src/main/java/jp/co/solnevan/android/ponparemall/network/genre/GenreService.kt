/*
 * Wraps the GenreApi search endpoint. callSearch builds the Retrofit call from optional filters
 * and the base class's commonParameter, then enqueues it through the default callback wrapper and
 * returns the live Call.
 */
package jp.co.solnevan.android.ponparemall.network.genre

import android.content.Context

import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.network.ApiServiceBase
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.genre.response.GenreSearchResponse
import jp.co.solnevan.android.ponparemall.network.interfaces.GenreApi

import retrofit2.Call

/**
 * ジャンル検索API
 */
class GenreService(context: Context): ApiServiceBase<GenreApi>(context, GenreApi::class.java) {
    override val hostName: String = "genre"


    /**
     * ジャンル検索API呼び出し
     */
    @JvmOverloads
    fun callSearch(
        genreId: String? = null,
        genreUrl: String? = null,
        childrenGenreFlg: ApiFlag? = null,
        siblingsGenreFlg: ApiFlag? = null,
        parentsGenreFlg: ApiFlag? = null,
        callback: ModelCallback<GenreSearchResponse>
    ): Call<GenreSearchResponse> {
        // Each ApiFlag filter is sent as its stringValue, and a null flag stays null.
        val call = service.search(
            genreId = genreId,
            genreUrl = genreUrl,
            childrenGenreFlg = childrenGenreFlg?.stringValue,
            siblingsGenreFlg = siblingsGenreFlg?.stringValue,
            parentsGenreFlg = parentsGenreFlg?.stringValue,
            commonParameter = commonParameter
        )
        // The call runs asynchronously and this returns at once. Results reach callback only
        // through the wrapper from getDefaultCoreCallback.
        call.enqueue(getDefaultCoreCallback(callback))
        // The call is already enqueued, so callers may cancel it but must not enqueue or execute
        // it again, because Retrofit rejects a second run.
        return call
    }
}
