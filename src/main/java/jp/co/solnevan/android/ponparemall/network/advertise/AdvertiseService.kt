/*
 * Calls the advertise API through the AdvertiseApi proxy, for best-price lists and details,
 * campaign entry, the entry list, entry status and feature plans. Each method reads the service
 * once, builds its parameters, enqueues the request asynchronously with a default callback and
 * returns the Retrofit Call so the caller can cancel it. The best-price and feature-plan calls use
 * commonParameter with a ModelCallback. The campaign calls use commonParameterWithAuth with an
 * AuthModelCallback, so they carry the token and member ID when logged in. An empty hostName makes
 * the base URL the bare API host.
 */
package jp.co.solnevan.android.ponparemall.network.advertise

import android.content.Context

import jp.co.solnevan.android.ponparemall.enums.ImageSize
import jp.co.solnevan.android.ponparemall.network.ApiServiceBase
import jp.co.solnevan.android.ponparemall.network.advertise.response.BestPriceDetailResponse
import jp.co.solnevan.android.ponparemall.network.advertise.response.BestPriceResponse
import jp.co.solnevan.android.ponparemall.network.advertise.response.CampaignEntryListResponse
import jp.co.solnevan.android.ponparemall.network.advertise.response.CampaignEntryResponse
import jp.co.solnevan.android.ponparemall.network.advertise.response.CampaignEntrySearchResponse
import jp.co.solnevan.android.ponparemall.network.advertise.response.FeaturePlanResponse
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.interfaces.AdvertiseApi

import retrofit2.Call

/**
 * AdvertiseApiに関する処理です。
 */
class AdvertiseService
/**
 * Constructor
 */
(context: Context) : ApiServiceBase<AdvertiseApi>(context, AdvertiseApi::class.java) {

    // ===========================================================
    // Fields
    // ===========================================================

    // ===========================================================
    // Constructors
    // ===========================================================

    // ===========================================================
    // Getters & Setters
    // ===========================================================


    override val hostName: String get() {
        // An empty value makes getBaseUrl add no subdomain prefix.
        return ""
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    // ===========================================================
    // Methods
    // ===========================================================

    /**
     * 本日のお得タブを取得します。
     */
    fun callBestPrice(callback: ModelCallback<BestPriceResponse>): Call<BestPriceResponse> {
        // The service property creates a new proxy on each read, so it is read once into a local.
        val service = service
        val params = commonParameter
        val call = service.bestPrice(params)
        // enqueue returns at once, and the result reaches the callback through the CoreApiCallback
        // wrapper rather than through the returned Call.
        call.enqueue(getDefaultCoreCallback(callback))
        return call
    }

    /**
     * 本日のお得詳細を取得します。
     */
    fun callBestPriceDetail(callback: ModelCallback<BestPriceDetailResponse>): Call<BestPriceDetailResponse> {
        val service = service
        val params = commonParameter
        // The image size and sort order are fixed here at S300 and Standard (5). The parameter map
        // is passed by name to match the interface's parameter.
        val call = service.bestPriceDetail(ImageSize.S300.value, SortType.Standard.value, commonParameter = params)
        call.enqueue(getDefaultCoreCallback(callback))
        return call
    }

    /**
     * 広告キャンペーンエントリーを行います。
     */
    fun callCampaignEntry(campaignNo: String, callback: AuthModelCallback<CampaignEntryResponse>): Call<CampaignEntryResponse> {
        val service = service
        // When logged out, this map holds only key and format, so the request goes out without
        // auth values.
        val params = commonParameterWithAuth
        val call = service.campaignEntry(campaignNo, params)
        call.enqueue(getDefaultAuthCoreCallback(callback))
        return call
    }

    /**
     * 広告キャンペーンエントリー一覧を取得します。
     */
    fun callCampaignEntryList(limit: Int, callback: AuthModelCallback<CampaignEntryListResponse>): Call<CampaignEntryListResponse> {
        val service = service
        val params = commonParameterWithAuth
        // limit is passed through unchecked, so any range rules are left to the server.
        val call = service.campaignEntryList(limit, params)
        call.enqueue(getDefaultAuthCoreCallback(callback))
        return call
    }

    /**
     * 広告キャンペーンのエントリー状態を取得します。
     */
    fun callCampaignEntrySearch(campaignNo: String, callback: AuthModelCallback<CampaignEntrySearchResponse>): Call<CampaignEntrySearchResponse> {
        val service = service
        val params = commonParameterWithAuth
        // This shares the campaignNo argument style of callCampaignEntry, but it reads the entry
        // status instead of creating an entry.
        val call = service.campaignEntrySearch(campaignNo, params)
        call.enqueue(getDefaultAuthCoreCallback(callback))
        return call
    }

    // Fetches feature plans for advId with no login. The same fixed string is passed for two
    // arguments, and dispCount is passed through unchanged.
    fun callFeaturePlanList(advId: String, dispCount: Int, callback: ModelCallback<FeaturePlanResponse>): Call<FeaturePlanResponse> {
        val service = service
        val params = commonParameter
        val call = service.featurePlanList(advId, "PPM", "PPM", dispCount, params)
        call.enqueue(getDefaultCoreCallback(callback))
        return call
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    enum class SortType(val value: Int) {
        /** 商品番号順  */
        ItemNo(1),
        /** お得期間(昇順)  */
        PeriodAsc(2),
        /** お得期間(降順)  */
        PeriodDesc(3),
        /**「本日の人気ランキング」日別支持数順  */
        DailyRanking(4),
        /** 標準設定  */
        Standard(5)
    }

}
