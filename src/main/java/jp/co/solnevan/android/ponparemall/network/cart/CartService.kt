/*
 * Sends the cart list, add and delete requests through the Retrofit CartApi. Each request carries
 * the cart key stored by CartUtil and the authenticated common parameters. Each is enqueued
 * asynchronously, and the Call is returned so callers can cancel it. Adding an item also flattens
 * the selected option groups into indexed parameters. It saves the cart key from a successful add
 * before the caller's callback runs.
 */
package jp.co.solnevan.android.ponparemall.network.cart

import android.content.Context

import jp.co.solnevan.android.ponparemall.activity.item.dto.ItemOptGrpInfo
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.enums.ImageSize
import jp.co.solnevan.android.ponparemall.network.ApiServiceBase
import jp.co.solnevan.android.ponparemall.network.callback.core.AuthCoreApiCallback
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.cart.response.CartAddResponse
import jp.co.solnevan.android.ponparemall.network.cart.response.CartDeleteResponse
import jp.co.solnevan.android.ponparemall.network.cart.response.CartListResponse
import jp.co.solnevan.android.ponparemall.network.interfaces.CartApi
import jp.co.solnevan.android.ponparemall.util.CartUtil

import retrofit2.Call
import retrofit2.Response

/**
 * ショッピングカートのサービス
 */
class CartService(context: Context) : ApiServiceBase<CartApi>(context, CartApi::class.java) {
    override val hostName: String
        get() = "purchase"

    /**
     * Generates a Java overload without imageSize, because the defaulted parameter comes before
     * the required callback.
     */
    @JvmOverloads
    fun callList(imageSize: ImageSize? = null, callback: AuthModelCallback<CartListResponse>): Call<CartListResponse> {
        val call = service.list(cartKeyId = CartUtil.readCartKeyId(context), imgSize = imageSize?.value, commonParameter = commonParameterWithAuth)
        call.enqueue(getDefaultAuthCoreCallback(callback))
        return call
    }

    fun callAdd(itemId: String, shopId: String, itemOptGrpInfoList: List<ItemOptGrpInfo>?, itemSkuInvId: String?,
                checkPermissionFlg: String, callback: AuthModelCallback<CartAddResponse>): Call<CartAddResponse> {
        // A null key here means no cart key has been saved yet.
        val cartKeyId = CartUtil.readCartKeyId(context)
        // オプション情報をインデックス付きのリクエストパラメータに展開する
        val itemOptGrpList = mutableMapOf<String, Any?>()
        // A null option list leaves the map empty, so no option parameters are sent.
        if (itemOptGrpInfoList != null) {
            for ((index, optGrp) in itemOptGrpInfoList.withIndex()) {
                itemOptGrpList[getParameterName("itemOptGrpInfoList", index, "itemOptGrpId")] = optGrp.itemOptGrpId
                itemOptGrpList[getParameterName("itemOptGrpInfoList", index, "itemOptSubNo")] = optGrp.itemOptSubNo
            }
        }
        // registerCartFlg is On only when no cart key is stored; otherwise it is null.
        val call = service.add(itemId, shopId, cartKeyId =  cartKeyId, itemSkuInvId = itemSkuInvId,
                checkPermissionFlg = checkPermissionFlg,
                registerCartFlg = if (cartKeyId == null) ApiFlag.On.stringValue else null,
                itemOptGrpInfoList = itemOptGrpList, commonParameter = commonParameterWithAuth)
        call.enqueue(object : AuthCoreApiCallback<CartAddResponse>(context, callback) {
            override fun onResponse(call: Call<CartAddResponse>, response: Response<CartAddResponse>) {
                val cartKeyId = response.body()?.cartKeyId
                // The key is saved only when the HTTP call succeeded, hasError is exactly false
                // and the body has a key. A null hasError or a null body skips the save.
                if (response.isSuccessful && response.body()?.hasError == false && cartKeyId != null)
                    CartUtil.writeCartKeyId(context, cartKeyId)
                // Runs after the key is saved, so the callback and any cart call it starts read
                // the new key. It runs whether or not the save happened.
                super.onResponse(call, response)
            }
        })
        return call
    }

    fun callDelete(itemUid: String, shopId: String, callback: AuthModelCallback<CartDeleteResponse>): Call<CartDeleteResponse> {
        // The stored cart key may be null if no add has ever saved one.
        val call = service.delete(itemUid, shopId, cartKeyId =  CartUtil.readCartKeyId(context), commonParameter = commonParameterWithAuth)
        call.enqueue(getDefaultAuthCoreCallback(callback))
        return call
    }

}
