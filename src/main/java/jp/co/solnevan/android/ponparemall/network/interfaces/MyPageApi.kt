package jp.co.solnevan.android.ponparemall.network.interfaces

import jp.co.solnevan.android.ponparemall.network.mypage.response.CashlessShopResponse
import jp.co.solnevan.android.ponparemall.network.mypage.response.DiscountItemResponse
import jp.co.solnevan.android.ponparemall.network.mypage.response.FewInventoryResponse
import jp.co.solnevan.android.ponparemall.network.mypage.response.PushPermissionListResponse
import jp.co.solnevan.android.ponparemall.network.mypage.response.PushPermissionUpdateResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/* マイページ */
interface MyPageApi {

    /* キャッシュレス対応ショップ */
    @GET("1_0_0/cashless/shop/")
    fun cashlessShop(
        @Query("format") format: String,
        @Query("key") key: String,
        @Query("shopUrl") shopUrl: String
    ): Call<CashlessShopResponse>


    /* 値下がり通知リスト */
    @FormUrlEncoded
    @POST("1_0_0/watch/discountList/")
    fun discountList(
        @Field("watchNotifyKind") watchNotifyKind: String,
        @Field("discountPrice") discountPrice: Int? = null,
        @Field("imgSize") imgSize: Int? = null,
        @Field("itemDispCnt") itemDispCnt: Int? = null,
        @FieldMap commonParameter: Map<String, String>
    ): Call<DiscountItemResponse>


    /* 残りわずか通知リスト */
    @FormUrlEncoded
    @POST("1_0_0/watch/fewInvItemList/")
    fun fewInvList(
        @Field("watchNotifyKind") watchNotifyKind: String,
        @Field("imgSize") imgSize: Int? = null,
        @Field("itemDispCnt") itemDispCnt: Int? = null,
        @FieldMap commonParameter: Map<String, String>
    ): Call<FewInventoryResponse>


    /* Push通知設定取得 */
    @FormUrlEncoded
    @POST("1_0_0/permission/push/list/")
    fun permissionPushList(
        @Field("deviceUUId") deviceUUid: String,
        @FieldMap commonParameter: Map<String, String>
    ): Call<PushPermissionListResponse>


    /* Push通知設定更新 */
    @FormUrlEncoded
    @POST("1_0_0/permission/push/update/")
    fun permissionPushUpdate(
        @Field("deviceUUId") deviceUUid: String,
        @FieldMap pushListMap: Map<String, String>,
        @FieldMap commonParameter: Map<String, String>
    ): Call<PushPermissionUpdateResponse>

}
