/*
 * Wraps the item API for product detail, reviews, shipping costs and campaign points, plus event
 * reports to SuperShip. Each public method builds a Retrofit call through the base class's
 * `service` proxy, enqueues it with a wrapped callback, and returns the same `Call` so the caller
 * can cancel it. Results arrive only through that callback. The four SuperShip methods all go
 * through one private core method. That method flattens search conditions and search results into
 * dotted-key string maps and sends them with the event type, `SuperShipUtil.getUid`, and a Unix
 * time in seconds.
 */
package jp.co.solnevan.android.ponparemall.network.item

import android.content.Context

import jp.co.solnevan.android.ponparemall.activity.app.dto.SearchCondition
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.enums.ImageSize
import jp.co.solnevan.android.ponparemall.network.ApiServiceBase
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.interfaces.ItemApi
import jp.co.solnevan.android.ponparemall.network.item.response.CampaignPointResponse
import jp.co.solnevan.android.ponparemall.network.item.response.ItemDetailResponse
import jp.co.solnevan.android.ponparemall.network.item.response.ItemReviewResponse
import jp.co.solnevan.android.ponparemall.network.item.response.ShippingCostResponse
import jp.co.solnevan.android.ponparemall.network.item.response.SuperShipEventNotifyResponse
import jp.co.solnevan.android.ponparemall.network.itemsearch.response.ItemSearchResponse
import jp.co.solnevan.android.ponparemall.util.SuperShipUtil

import retrofit2.Call

class ItemService(context: Context) : ApiServiceBase<ItemApi>(context, ItemApi::class.java) {
    override val hostName = "item"

    // キャンペーンポイント
    fun callCampaignPoint(
        shopUrl: String,
        itemManageId: String,
        callback: AuthModelCallback<CampaignPointResponse>
    ): Call<CampaignPointResponse> {
        // Only this endpoint sends `commonParameterWithAuth` and wraps its callback with
        // `getDefaultAuthCoreCallback`; every other call here uses `commonParameter` with
        // `getDefaultCoreCallback`.
        val call = service.campaignPoint(shopUrl, itemManageId, 1, commonParameterWithAuth)
        call.enqueue(getDefaultAuthCoreCallback(callback))
        return call
    }

    // 商品詳細
    fun callDetail(
        shopUrl: String,
        itemManageId: String,
        imageSize: ImageSize,
        callback: ModelCallback<ItemDetailResponse>
    ): Call<ItemDetailResponse> {
        // The `ImageSize` enum is sent as its raw `value`, not its name.
        val call = service.detail(shopUrl, itemManageId, imageSize.value, commonParameter)
        call.enqueue(getDefaultCoreCallback(callback))
        return call
    }

    // 商品レビュー
    fun callReview(
        shopUrl: String,
        itemManageId: String,
        limit: Int? = null,
        page: Int? = null,
        callback: ModelCallback<ItemReviewResponse>
    ): Call<ItemReviewResponse> {
        // The two arguments before `limit` are always sent as null. `limit` and `page` default to
        // null when the caller omits them.
        val call = service.review(shopUrl, itemManageId, null, null, limit, page, commonParameter)
        call.enqueue(getDefaultCoreCallback(callback))
        return call
    }

    // 配送料リスト
    fun callShippingCost(
        shopUrl: String,
        itemManageId: String,
        prefCode: String,
        callback: ModelCallback<ShippingCostResponse>
    ): Call<ShippingCostResponse> {
        val call = service.dlvFeeList(shopUrl, itemManageId, prefCode, commonParameter)
        call.enqueue(getDefaultCoreCallback(callback))
        return call
    }

    // SuperShip.商品リスト表示イベント
    fun callSsImpressionEventNotify(
        searchCondition: SearchCondition,
        searchResult: ItemSearchResponse,
        adCount: Int = 0,
        callback: ModelCallback<SuperShipEventNotifyResponse>
    ): Call<SuperShipEventNotifyResponse> {
        // `adCount` shifts the overall rank written for each listed item. On page 1 it is forced
        // to 0, so with `first` = 1 the items are ranked 1, 2, 3… whatever the caller passed. On
        // page 2, with `first` = 41 and `adCount` = 3, ranking starts at 44.
        return callSsEventNotifyCore(
            eventType = SsEventType.Impression,
            queryId = searchResult.queryId,
            searchCondition = searchCondition,
            searchResult = searchResult,
            adCount = if (searchResult.page == 1) 0 else adCount, // 1ページ目は常に広告数０
            callback = callback
        )
    }

    // SuperShip.商品クリック
    fun callSsClickEventNotify(
        queryId: String,
        itemId: String,
        genreId: String,
        shopId: String,
        no: Int,
        isAd: Boolean,
        callback: ModelCallback<SuperShipEventNotifyResponse>
    ): Call<SuperShipEventNotifyResponse> {
        // No search condition or result is passed here, so both parameter maps are empty, and the
        // keyword, count and response flag are sent as null.
        return callSsEventNotifyCore(
            eventType = SsEventType.Click,
            queryId = queryId,
            itemId = itemId,
            genreId = genreId,
            shopId = shopId,
            no = no,
            isAd = isAd,
            callback = callback
        )
    }

    // SuperShip.商品参照
    fun callSsAccessEventNotify(
        itemId: String,
        genreId: String,
        shopId: String,
        isAd: Boolean,
        callback: ModelCallback<SuperShipEventNotifyResponse>
    ): Call<SuperShipEventNotifyResponse> {
        // Unlike click and cart-in, this event carries no `queryId` and no display rank.
        return callSsEventNotifyCore(
            eventType = SsEventType.Access,
            itemId = itemId,
            genreId = genreId,
            shopId = shopId,
            isAd = isAd,
            callback = callback
        )
    }

    // SuperShip.カート投入
    fun callSsCartInEventNotify(
        queryId: String?,
        itemId: String,
        genreId: String,
        shopId: String,
        isAd: Boolean,
        callback: ModelCallback<SuperShipEventNotifyResponse>
    ): Call<SuperShipEventNotifyResponse> {
        // `queryId` is nullable here, so a cart-in not reached from a search result can still be
        // reported.
        return callSsEventNotifyCore(
            eventType = SsEventType.CartIn,
            queryId = queryId,
            itemId = itemId,
            genreId = genreId,
            shopId = shopId,
            isAd = isAd,
            callback = callback
        )
    }

    // SuperShipイベント通知の共通処理
    private fun callSsEventNotifyCore(
        eventType: SsEventType,             // 1.イベント種別
        queryId: String? = null,            // 2.ライドキーID
        itemId: String? = null,             // 3.商品ID
        genreId: String? = null,            // 4.ジャンルID
        shopId: String? = null,             // 5.ショップID
        no: Int? = null,                    // 6.商品表示順位
        isAd: Boolean? = null,              // 7.商品種別(広告,organic)
        searchCondition: SearchCondition? = null,   // 8-1.リクエストパラメータ
        searchResult: ItemSearchResponse? = null,   // 8-2.レスポンスパラメータ
        adCount: Int = 0,                   // 8-2.レスポンスパラメータ用広告数
        callback: ModelCallback<SuperShipEventNotifyResponse>
    ): Call<SuperShipEventNotifyResponse> {
        // `keywordAnd` and `count` come straight from the condition and the result; each is null
        // when its source is null.
        val keywordAnd = searchCondition?.keywordAnd
        val count = searchResult?.count
        val paramRequests = createSsParamRequests("params.requests", searchCondition)
        // Null when there is no search condition. Otherwise it is `true` only if at least one
        // request parameter was added, e.g. a condition with only `minPrice` = 0 and no string
        // fields set gives `false`.
        val paramResponse = searchCondition?.let { paramRequests.isNotEmpty() }
        // Items are numbered from `searchResult.first`, offset by `adCount`; see
        // `createSsParamItems`.
        val paramItems = createSsParamItems("params.items", searchResult, adCount)

        // Arguments are positional and must follow the order of `ItemApi.ssEventNotify`. The
        // platform is fixed to `"android_app"`, the fourth argument is always null, and the
        // timestamp is whole seconds (milliseconds divided by 1000).
        val call = service.ssEventNotify(
            eventType.value,
            "android_app",
            SuperShipUtil.getUid(context),
            null,
            (System.currentTimeMillis() / 1000).toString(),
            queryId,
            itemId,
            genreId,
            shopId,
            no?.toString(),
            getSsItemType(isAd),
            keywordAnd,
            paramResponse?.toString(),
            count?.toString(),
            paramRequests,
            paramItems,
            commonParameter
        )
        call.enqueue(getDefaultCoreCallback(callback))
        return call
    }

    /**
     * Maps `true` to `"PR"` and `false` to `"organic"`. Null stays null, so events without an ad
     * flag send no item type.
     */
    private fun getSsItemType(isAd: Boolean?): String? {
        return when (isAd) {
            true -> "PR"
            false -> "organic"
            null -> null
        }
    }

    private fun createSsParamRequests(
        mapName: String,
        searchCondition: SearchCondition?
    ): MutableMap<String, String> {
        val map = mutableMapOf<String, String>()
        // A null condition returns an empty map. The stock flag is inverted: a stored value equal
        // to `ApiFlag.Off.value` is sent as `On`, and any other value, including null, is sent as
        // `Off`. Because of this, the `inStockFlg` key is always present when a condition exists.
        searchCondition?.let { searchCondition ->
            val isInStockFlg = when (searchCondition.inStockFlg) {
                ApiFlag.Off.value -> ApiFlag.On
                else -> ApiFlag.Off
            }

            putSsMapParam(map, "$mapName.keywordOr", searchCondition.keywordOr)
            putSsMapParam(map, "$mapName.genreId", searchCondition.genreId)
            putSsMapParam(map, "$mapName.genreUrl", searchCondition.genreUrl)
            putSsMapParam(map, "$mapName.shopCtgryId", searchCondition.shopCtgryId)
            putSsMapParam(map, "$mapName.campaignId", searchCondition.campaignId)
            putSsMapParam(map, "$mapName.shopUrl", searchCondition.shopUrl)
            putSsMapParam(map, "$mapName.itemManageId", searchCondition.itemManageId)
            putSsMapParam(map, "$mapName.searchByItemNameFlg", searchCondition.searchByItemNameFlg)
            putSsMapParam(map, "$mapName.minPrice", searchCondition.minPrice)
            putSsMapParam(map, "$mapName.maxPrice", searchCondition.maxPrice)
            putSsMapParam(map, "$mapName.inStockFlg", isInStockFlg.value)   // 表示フラグを反転させたりするので上書き
            putSsMapParam(map, "$mapName.incShippingFlg", searchCondition.incShippingFlg)
            putSsMapParam(map, "$mapName.pointRate", searchCondition.pointRate)
            putSsMapParam(map, "$mapName.cardAvailableFlg", searchCondition.cardAvailableFlg)
            putSsMapParam(map, "$mapName.deferredPymntAvailableFlg", searchCondition.deferredPymntAvailableFlg)
            putSsMapParam(map, "$mapName.carrAvailableFlg", searchCondition.carrierPymntAvailableFlg)
            putSsMapParam(map, "$mapName.carrDcAvailableFlg", searchCondition.carrierDcAvailableFlg)
            putSsMapParam(map, "$mapName.carrAuAvailableFlg", searchCondition.carrierAuAvailableFlg)
            putSsMapParam(map, "$mapName.carrSbAvailableFlg", searchCondition.carrierSbAvailableFlg)
            putSsMapParam(map, "$mapName.giftAvailableFlg", searchCondition.giftAvailableFlg)
            putSsMapParam(map, "$mapName.codAvailableFlg", searchCondition.codAvailableFlg)
            putSsMapParam(map, "$mapName.specifyDeliveryDateFlg", searchCondition.specifyDeliveryDateFlg)
            putSsMapParam(map, "$mapName.nxdayDlvAvailableFlg", searchCondition.nxdayDlvFlg)
            putSsMapParam(map, "$mapName.janCode", searchCondition.janCode)
            putSsMapParam(map, "$mapName.ngword", searchCondition.ngword)
        }
        return map
    }

    /**
     * Null values add no key, so the map holds only parameters that are actually set.
     */
    private fun putSsMapParam(map: MutableMap<String, String>, paramName: String, value: String?) {
        value?.let { map.put(paramName, it) }
    }

    /**
     * Zero is treated like null. A `minPrice` of 0 adds nothing, while 500 adds `"500"`.
     */
    private fun putSsMapParam(map: MutableMap<String, String>, paramName: String, value: Int?) {
        value?.takeIf { it != 0 }?.let { putSsMapParam(map, paramName, it.toString()) }
    }

    private fun createSsParamItems(
        listName: String,
        searchResult: ItemSearchResponse?,
        adCount: Int
    ): MutableMap<String, String> {
        val map = mutableMapOf<String, String>()
        // A null result, or a null or empty merged item list, returns an empty map.
        searchResult?.let { searchResult ->
            var i = 0
            // `i` is the zero-based position in the merged list and is used in the key for every
            // field of that item. The `no` field is the overall rank, not the API's own `no`. For
            // example, with `first` = 21 and `adCount` = 2, entries 0 and 1 get ranks 23 and 24.
            searchResult.mergeItemList()?.takeIf { it.isNotEmpty() }?.forEach { item ->
                map[getParameterName(listName, i, "no")] =
                    (searchResult.first + adCount + i).toString()     // 全体順位を指定する(APIレスポンスのnoとは同じではない)
                // Null item fields are skipped, and so is the `type` key when `isAd` is null. Only
                // `no` is written for every item.
                putSsMapParam(map, getParameterName(listName, i, "item_id"), item.itemId)
                putSsMapParam(map, getParameterName(listName, i, "category_id"), item.genreId)
                putSsMapParam(map, getParameterName(listName, i, "shop_id"), item.shopId)
                putSsMapParam(map, getParameterName(listName, i, "type"), getSsItemType(item.isAd))
                i++
            }
        }
        return map
    }

    /**
     * `value` is the string sent as the event type, the first argument of `ssEventNotify`.
     */
    private enum class SsEventType(val value: String) {
        Impression("impression"),   // 商品リスト表示
        Click("click"),             // 商品クリック
        Access("access"),           // 商品参照
        CartIn("cart_in")           // カート投入
    }
}
