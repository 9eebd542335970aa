/*
 * Sends the push-permission, cashless-shop, discount-item and low-inventory requests through the
 * MyPageApi proxy that ApiServiceBase exposes as service. Every method builds its arguments,
 * enqueues the Retrofit Call asynchronously with the caller's callback wrapped by a base-class
 * adapter, and returns that Call, which can be cancelled but not enqueued again. All methods
 * except callCashlessShop send commonParameterWithAuth and take an AuthModelCallback;
 * callCashlessShop sends paramFormatValue and paramKeyValue with a plain ModelCallback. The
 * shorter callDiscountItem and callFewInventory overloads only fill in nulls and forward to the
 * full versions.
 */
package jp.co.solnevan.android.ponparemall.network.mypage

import android.content.Context

import jp.co.solnevan.android.ponparemall.enums.ImageSize
import jp.co.solnevan.android.ponparemall.enums.WatchNotifyKind
import jp.co.solnevan.android.ponparemall.network.ApiServiceBase
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.interfaces.MyPageApi
import jp.co.solnevan.android.ponparemall.network.mypage.response.CashlessShopResponse
import jp.co.solnevan.android.ponparemall.network.mypage.response.DiscountItemResponse
import jp.co.solnevan.android.ponparemall.network.mypage.response.FewInventoryResponse
import jp.co.solnevan.android.ponparemall.network.mypage.response.PushPermissionListResponse
import jp.co.solnevan.android.ponparemall.network.mypage.response.PushPermissionUpdateResponse
import jp.co.solnevan.android.ponparemall.util.ApplicationUtils

import retrofit2.Call

class MyPageService(context: Context) :
    ApiServiceBase<MyPageApi>(context, MyPageApi::class.java) {
    override val hostName: String = "mypage"


    /**
     * Push許諾設定一覧取得
     */
    fun callPushPermissionList(
        callback: AuthModelCallback<PushPermissionListResponse>
    ): Call<PushPermissionListResponse> {
        // Here context resolves to the base class's member, because the constructor parameter is
        // not a property; the getCapUUID value goes first, ahead of the common parameters.
        val call = service.permissionPushList(
            ApplicationUtils.getCapUUID(context),
            commonParameterWithAuth
        )
        call.enqueue(getDefaultAuthCoreCallback(callback))
        return call
    }

    /**
     * Push許諾設定一覧更新
     */
    fun callPushPermissionUpdate(
        pushList: List<PushPermissionListResponse.PushInfo>,
        callback: AuthModelCallback<PushPermissionUpdateResponse>
    ): Call<PushPermissionUpdateResponse> {
        // Flattens the list into form fields, two per entry, keyed by getParameterName with the
        // entry's index; two entries give four fields for indices 0 and 1. An empty list still
        // sends the request with an empty map, and a repeated key keeps only its last value.
        val paramsFieldMap = mutableMapOf<String, String>()
        pushList.forEachIndexed { i, push ->
            paramsFieldMap[getParameterName("pushList", i, "pushId")] = push.pushId
            paramsFieldMap[getParameterName("pushList", i, "permissionFlg")] = push.permissionFlg
        }

        val call = service.permissionPushUpdate(
            ApplicationUtils.getCapUUID(context),
            paramsFieldMap,
            commonParameterWithAuth
        )
        call.enqueue(getDefaultAuthCoreCallback(callback))
        return call
    }

    /**
     * 自社カートスキャナ対象店舗判定
     */
    fun callCashlessShop(
            shopUrl: String,
            callback: ModelCallback<CashlessShopResponse>
    ): Call<CashlessShopResponse> {
        // No auth parameters are sent here, so the result goes through getDefaultCoreCallback
        // rather than the auth variant.
        val call = service.cashlessShop(
                paramFormatValue,
                paramKeyValue,
                shopUrl
        )
        call.enqueue(getDefaultCoreCallback(callback))
        return call
    }

    /**
     * 特価お知らせ品API
     * 未指定のパラメータはnullのまま渡す
     */
    @Deprecated("no longer in use")
    fun callDiscountItem(
            watchNotifyKind: WatchNotifyKind,
            itemDispCnt: Int? = null,
            discountPrice: Int? = null,
            imageSize: ImageSize? = null,
            callback: AuthModelCallback<DiscountItemResponse>
    ): Call<DiscountItemResponse> {
        // Arguments follow discountList's declared order, not this method's: discountPrice comes
        // before imageSize and itemDispCnt goes last. Because both counts are Int?, a swap would
        // still compile.
        val call = service.discountList(
                watchNotifyKind.value,
                discountPrice,
                imageSize?.value,
                itemDispCnt,
                commonParameterWithAuth
        )
        call.enqueue(getDefaultAuthCoreCallback(callback))
        return call
    }

    /**
     * 在庫数わずかライン割れ Api
     * 未指定のパラメータはnullのまま渡す
     */
    @Deprecated("no longer in use")
    fun callFewInventory(
            watchNotifyKind: WatchNotifyKind,
            itemDispCnt: Int? = null,
            imageSize: ImageSize? = null,
            callback: AuthModelCallback<FewInventoryResponse>
    ): Call<FewInventoryResponse> {
        // Same ordering rule as discountList: imageSize is placed before itemDispCnt.
        val call = service.fewInvList(
                watchNotifyKind.value,
                imageSize?.value,
                itemDispCnt,
                commonParameterWithAuth
        )
        call.enqueue(getDefaultAuthCoreCallback(callback))
        return call
    }

    // Method overloading
    @Deprecated("no longer in use")
    fun callDiscountItem(
            watchNotifyKind: WatchNotifyKind,
            itemDispCnt: Int?,
            discountPrice: Int?,
            callback: AuthModelCallback<DiscountItemResponse>
    ) = callDiscountItem(watchNotifyKind, itemDispCnt, discountPrice, null, callback)

    /**
     * These overloads let callers pass the callback positionally after fewer arguments. Each one
     * fills the omitted values with null and delegates to the full version, so (kind, 5, cb) sends
     * itemDispCnt 5 with discountPrice and imageSize null.
     */
    @Deprecated("no longer in use")
    fun callDiscountItem(
            watchNotifyKind: WatchNotifyKind,
            itemDispCnt: Int?,
            callback: AuthModelCallback<DiscountItemResponse>
    ) = callDiscountItem(watchNotifyKind, itemDispCnt, null, null, callback)

    @Deprecated("no longer in use")
    fun callDiscountItem(
            watchNotifyKind: WatchNotifyKind,
            callback: AuthModelCallback<DiscountItemResponse>
    ) = callDiscountItem(watchNotifyKind, null, null, null, callback)

    /**
     * Same pattern: (kind, 3, cb) sends itemDispCnt 3 with imageSize null, and the two-argument
     * form below sends both as null.
     */
    @Deprecated("no longer in use")
    fun callFewInventory(
            watchNotifyKind: WatchNotifyKind,
            itemDispCnt: Int?,
            callback: AuthModelCallback<FewInventoryResponse>
    ) = callFewInventory(watchNotifyKind, itemDispCnt, null, callback)

    @Deprecated("no longer in use")
    fun callFewInventory(
            watchNotifyKind: WatchNotifyKind,
            callback: AuthModelCallback<FewInventoryResponse>
    ) = callFewInventory(watchNotifyKind, null, null, callback)
}
