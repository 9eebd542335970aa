package jp.co.solnevan.android.ponparemall.network.interfaces

import jp.co.solnevan.android.ponparemall.network.itemsearch.response.ItemSearchResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/* 商品検索 */
interface ItemSearchApi {

    /* 商品一覧 */
    @FormUrlEncoded
    @POST("1_0_0/search/")
    fun search(
        @Field("limit") limit: Int? = null,
        @Field("page") page: Int? = null,
        @Field("keywordAnd") keywordAnd: String? = null,
        @Field("keywordOr") keywordOr: String? = null,
        @Field("genreId") genreId: String? = null,
        @Field("genreUrl") genreUrl: String? = null,
        @Field("shopCtgryId") shopCtgryId: String? = null,
        @Field("campaignId") campaignId: String? = null,
        @Field("shopUrl") shopUrl: String? = null,
        @Field("itemManageId") itemManageId: String? = null,
        @Field("searchByItemNameFlg") searchByItemNameFlg: Int? = null,
        @Field("minPrice") minPrice: Int? = null,
        @Field("maxPrice") maxPrice: Int? = null,
        @Field("inStockFlg") inStockFlg: Int? = null,
        @Field("incShippingFlg") incShippingFlg: Int? = null,
        @Field("over4pointFlg") over4pointFlg: Int? = null,
        @Field("pointRate") pointRate: Int? = null,
        @Field("cardAvailableFlg") cardAvailableFlg: Int? = null,
        @Field("deferredPymntAvailableFlg") deferredPymntAvailableFlg: Int? = null,
        @Field("carrAvailableFlg") carrAvailableFlg: Int? = null,
        @Field("carrDcAvailableFlg") carrDcAvailableFlg: Int? = null,
        @Field("carrAuAvailableFlg") carrAuAvailableFlg: Int? = null,
        @Field("carrSbAvailableFlg") carrSbAvailableFlg: Int? = null,
        @Field("giftAvailableFlg") giftAvailableFlg: Int? = null,
        @Field("codAvailableFlg") codAvailableFlg: Int? = null,
        @Field("specifyDeliveryDateFlg") specifyDeliveryDateFlg: Int? = null,
        @Field("nxdayDlvAvailableFlg") nxdayDlvAvailableFlg: Int? = null,
        @Field("sortType") sortType: Int? = null,
        @Field("searchMode") searchMode: Int? = null,
        @Field("imgMaxCount") imgMaxCount: Int? = null,
        @Field("imgSize") imgSize: Int? = null,
        @Field("janCode") janCode: String? = null,
        @Field("facetResFlg") facetResFlg: Int? = null,
        @Field("accessToken") accessToken: String? = null,
        @Field("sCapMemberId") sCapMemberId: String? = null,
        @Field("device") device: String? = null,
        @Field("totalPoint") totalPoint: String? = null,
        @Field("repeatType") repeatType: String? = null,
        @Field("ngword") ngword: String? = null,
        @Field("engine") engine: String? = null,
        @Field("returnAdsFlg") returnAdsFlg: Int? = null,
        @Field("ssUid") ssUid: String? = null,
        @Field("genreGroupId") genreGroupId: String? = null,
        @FieldMap commonParameter: Map<String, String>
    ): Call<ItemSearchResponse>

}
