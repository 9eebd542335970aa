/*
 * Wraps the Retrofit FootprintApi to list, add and delete footprints for the signed-in user,
 * passing the shared authenticated parameters on every call. Each method builds a call that
 * carries the footprint key id stored through FootprintUtil, enqueues it asynchronously and
 * returns the Call so the caller can cancel it. Only callAdd writes the key id back, after a
 * successful response. List and delete calls made before any successful add therefore send a null
 * key id.
 */
package jp.co.solnevan.android.ponparemall.network.footprint

import android.content.Context

import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.enums.ImageSize
import jp.co.solnevan.android.ponparemall.network.ApiServiceBase
import jp.co.solnevan.android.ponparemall.network.callback.core.AuthCoreApiCallback
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.footprint.response.FootprintAddResponse
import jp.co.solnevan.android.ponparemall.network.footprint.response.FootprintDeleteResponse
import jp.co.solnevan.android.ponparemall.network.footprint.response.FootprintResponse
import jp.co.solnevan.android.ponparemall.network.interfaces.FootprintApi
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.FootprintUtil

import retrofit2.Call
import retrofit2.Response

/**
 * 足あとAPIサービス
 */
class FootprintService(context: Context) : ApiServiceBase<FootprintApi>(context, FootprintApi::class.java) {
    override val hostName: String = "footprint"

    /**
     * 足あと一覧を取得する
     */
    fun callList(limit: Int? = null, page: Int? = null, callback: AuthModelCallback<FootprintResponse>): Call<FootprintResponse> {
        // Using limit?.toString() keeps a null limit or page as null rather than the text "null".
        val call = service.list(
            limit?.toString(),
            page?.toString(),
            // 足あとキーID
            FootprintUtil.readFootprintKeyId(context),
            // お気に入りキーID
            AccountUtil.getFavoriteKeyId(context),
            ImageSize.S500.value.toString(),
            commonParameterWithAuth
        )
        // enqueue returns at once; the result reaches the caller only through the wrapped
        // callback.
        call.enqueue(getDefaultAuthCoreCallback(callback))
        return call
    }

    /**
     * 足あとを追加する
     */
    fun callAdd(shopUrl: String, itemManageId: String, callback: AuthModelCallback<FootprintAddResponse>): Call<FootprintAddResponse> {
        val footprintKeyId = FootprintUtil.readFootprintKeyId(context)
        // 足あとキーIDが未保存の場合のみフラグを立てる
        val firstAddFlg = if (footprintKeyId == null) ApiFlag.On.value.toString() else null
        val params = mutableMapOf<String, String>()
        // Names are built for index 0 of footprintList, so each call sends exactly one shop/item
        // pair.
        params[getParameterName("footprintList", 0, "shopUrl")] = shopUrl
        params[getParameterName("footprintList", 0, "itemManageId")] = itemManageId
        val call = service.add(footprintKeyId, firstAddFlg, params, commonParameterWithAuth)
        call.enqueue(object : AuthCoreApiCallback<FootprintAddResponse>(context, callback) {
            override fun onResponse(call: Call<FootprintAddResponse>, response: Response<FootprintAddResponse>) {
                // The new key is written only after the base handling returns, so code reached
                // from super.onResponse still reads the old key id.
                super.onResponse(call, response)
                val newFootprintKeyId = response.body()?.footprintKeyId
                // Comparing with == false treats a missing body or a null hasError as failure.
                val success = response.isSuccessful && response.body()?.hasError == false
                // A null or "-" key, or any failure, leaves the stored key unchanged. A failed
                // first add therefore repeats the first-add flag on the next try.
                if (success && newFootprintKeyId != null && newFootprintKeyId != "-") {
                    FootprintUtil.writeFootprintKeyId(context, newFootprintKeyId)
                }
            }
        })
        return call
    }

    /**
     * 足あとを削除する
     */
    fun callDelete(shopUrl: String, itemManageId: String, callback: AuthModelCallback<FootprintDeleteResponse>): Call<FootprintDeleteResponse> {
        // Deletes one footprint, identified by item and shop, with the all-delete flag left null.
        val call = service.delete(
            // アイテムマネジメントID
            itemManageId,
            // ショップURL
            shopUrl,
            // 全削除フラグ
            null,
            // 足あとキーID
            FootprintUtil.readFootprintKeyId(context),
            commonParameterWithAuth
        )
        call.enqueue(getDefaultAuthCoreCallback(callback))
        return call
    }

    /**
     * 足あとを全て削除する
     */
    fun callAllDelete(callback: AuthModelCallback<FootprintDeleteResponse>): Call<FootprintDeleteResponse> {
        // Deletes every footprint: item and shop are null and only the all-delete flag is set.
        val call = service.delete(
            // アイテムマネジメントID
            null,
            // ショップURL
            null,
            // 全削除フラグ
            ApiFlag.On.value,
            // 足あとキーID
            FootprintUtil.readFootprintKeyId(context),
            commonParameterWithAuth
        )
        call.enqueue(getDefaultAuthCoreCallback(callback))
        return call
    }

    /**
     * Shorter overloads delegate to the main callList, leaving page and, in the second form, limit
     * null.
     */
    fun callList(limit: Int?, callback: AuthModelCallback<FootprintResponse>): Call<FootprintResponse> =
        callList(limit, null, callback)

    fun callList(callback: AuthModelCallback<FootprintResponse>): Call<FootprintResponse> =
        callList(null, null, callback)
}
