/*
 * Builds and starts item search requests through the Retrofit interface supplied by
 * ApiServiceBase. Both public entry points lead into callSearchCore. That method turns a
 * SearchCondition into the long positional argument list of search, adds login details for a
 * logged-in user, and enqueues the call. The base class's default callback wrapper then delivers
 * the result to the ModelCallback asynchronously.
 */
package jp.co.solnevan.android.ponparemall.network.itemsearch

import android.content.Context

import jp.co.solnevan.android.ponparemall.activity.app.dto.SearchCondition
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.network.ApiServiceBase
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.interfaces.ItemSearchApi
import jp.co.solnevan.android.ponparemall.network.itemsearch.response.ItemSearchResponse
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.SuperShipUtil
import jp.co.solnevan.android.ponparemall.util.preferences.PreferencesUtil

import retrofit2.Call

/**
 * 商品検索でAPIを呼ぶときに使用する
 */
class ItemSearchService(context: Context) : ApiServiceBase<ItemSearchApi>(context, ItemSearchApi::class.java) {
    /**
     * Supplied to ApiServiceBase as this service's host name.
     */
    override val hostName: String = "itemsearch"

    /**
     * 商品検索 APIを呼び出す
     *
     * かなりパラメータが多いので、フィールドの埋め方注意
     *
     * @param searchCondition 商品検索項目
     * @param getAd 広告取得用か
     * @param callback コールバック
     * @return 実行中のコール
     */
    fun callSearch(searchCondition: SearchCondition, getAd: Boolean = false, callback: ModelCallback<ItemSearchResponse>): Call<ItemSearchResponse> {
        // Passing null for limit, page and genreId makes callSearchCore take those values from
        // searchCondition.
        return callSearchCore(null, null, null, searchCondition, getAd, callback)
    }

    /**
     * 商品検索 APIを呼び出す（商品件数表示用）
     *
     * @param searchCondition 商品検索項目
     * @param genreId ジャンルID
     * @param callback コールバック
     * @return 実行中のコール
     */
    fun callSearchForCount(searchCondition: SearchCondition, genreId: String? = null, callback: ModelCallback<ItemSearchResponse>): Call<ItemSearchResponse> {
        // Forces limit 1 and page 1 and turns the ad request off. A non-null genreId overrides the
        // genre in the condition.
        return callSearchCore(1, 1, genreId, searchCondition, false, callback)
    }

    /**
     * 商品検索 APIを呼び出す
     *
     * @param limit 取得件数
     * @param page ページ
     * @param genreId ジャンルID
     * @param searchCondition 商品検索項目
     * @param getAd 広告取得用か
     * @param callback コールバック
     * @return 実行中のコール
     */
    private fun callSearchCore(limit: Int?, page: Int?, genreId: String?, searchCondition: SearchCondition,
                               getAd: Boolean = false, callback: ModelCallback<ItemSearchResponse>): Call<ItemSearchResponse> {
        // The request flag is the inverse of inStockFlg. A condition of Off sends On, and any
        // other value, null included, sends Off.
        val inStockValue = if (searchCondition.inStockFlg == ApiFlag.Off.value) {
            ApiFlag.On.value
        } else {
            ApiFlag.Off.value
        }
        val accessToken: String?
        val capMemberId: String?
        val totalPoint: String?
        if (AccountUtil.isStatusLogin(context)) {
            accessToken = AccountUtil.getAccessToken(context)
            capMemberId = AccountUtil.getCapMemberId(context)
            totalPoint = PreferencesUtil.load(context, "TOTAL_POINT", null)
        } else {
            totalPoint = null
            capMemberId = null
            accessToken = null
        }
        // Arguments are positional and must stay in the order of ItemSearchApi.search. An explicit
        // limit or page wins over the condition's value. Most numeric values pass through
        // getSearchParamIntValue, so a zero is sent as null.
        return service.search(limit ?: getSearchParamIntValue(searchCondition.limit),
                page ?: getSearchParamIntValue(searchCondition.page),
                searchCondition.keywordAnd, searchCondition.keywordOr,
                when (genreId) {
                    // With no explicit genreId, a condition genre of exactly two characters is
                    // left out of this slot and sent in the last genre argument instead. For
                    // example, a two-character ID goes to the later slot, while a six-character ID
                    // stays here.
                    null -> {
                        if (searchCondition.genreId?.length == 2) {
                            null
                        } else {
                            searchCondition.genreId
                        }
                    }
                    else -> genreId
                }, searchCondition.genreUrl,
                searchCondition.shopCtgryId, searchCondition.campaignId,
                searchCondition.shopUrl, searchCondition.itemManageId,
                getSearchParamIntValue(searchCondition.searchByItemNameFlg),
                getSearchParamIntValue(searchCondition.minPrice), getSearchParamIntValue(searchCondition.maxPrice),
                inStockValue, getSearchParamIntValue(searchCondition.incShippingFlg),
                null, getSearchParamIntValue(searchCondition.pointRate),
                getSearchParamIntValue(searchCondition.cardAvailableFlg),
                getSearchParamIntValue(searchCondition.deferredPymntAvailableFlg),
                null, getSearchParamIntValue(searchCondition.carrierDcAvailableFlg), getSearchParamIntValue(searchCondition.carrierAuAvailableFlg),
                getSearchParamIntValue(searchCondition.carrierSbAvailableFlg), getSearchParamIntValue(searchCondition.giftAvailableFlg),
                getSearchParamIntValue(searchCondition.codAvailableFlg), getSearchParamIntValue(searchCondition.specifyDeliveryDateFlg),
                getSearchParamIntValue(searchCondition.nxdayDlvFlg), searchCondition.sortType.value,
                getSearchParamIntValue(searchCondition.searchMode), getSearchParamIntValue(searchCondition.imgMaxCount),
                getSearchParamIntValue(searchCondition.imgSize), searchCondition.janCode,
                ApiFlag.On.value, accessToken, capMemberId,
                searchCondition.device, totalPoint,
                null, searchCondition.ngword, "ss",
                if (getAd) ApiFlag.On.value else null, SuperShipUtil.getUid(context),
                if (genreId.isNullOrEmpty() && searchCondition.genreId?.length == 2) { searchCondition.genreId } else { null }, commonParameter).apply {
            // enqueue starts the request asynchronously. apply returns the same Call, so the
            // caller can cancel it.
            enqueue(getDefaultCoreCallback(callback))
        }
    }

    /**
     * Treats 0 as unset. Zero becomes null, and any other value, null included, passes through
     * unchanged; for example, maxPrice 0 is sent as null and 500 is sent as 500.
     */
    private fun getSearchParamIntValue(originValue: Int?): Int? {
        return if (originValue != null && originValue == 0) {
            null
        } else {
            originValue
        }
    }
}
