package jp.co.solnevan.android.ponparemall.network.interfaces

import jp.co.solnevan.android.ponparemall.network.cart.response.CartAddResponse
import jp.co.solnevan.android.ponparemall.network.cart.response.CartDeleteResponse
import jp.co.solnevan.android.ponparemall.network.cart.response.CartListResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * カート関連APIインターフェース
 *
 */
interface CartApi {

    /**
     * 商品情報追加API
     */
    @FormUrlEncoded
    @POST("1_0_0/cart/add/")
    fun add(
        @Field("itemId") itemId: String,
        @Field("shopId") shopId: String,
        @FieldMap itemOptGrpInfoList: Map<String, @JvmSuppressWildcards Any?>,
        @Field("purchaseCnt") purchaseCnt: Int? = null,
        @Field("itemSkuInvId") itemSkuInvId: String? = null,
        @Field("checkPermissionFlg") checkPermissionFlg: String,
        @Field("cartKeyId") cartKeyId: String? = null,
        @Field("registerCartFlg") registerCartFlg: String? = null,
        @FieldMap commonParameter: Map<String, String>
    ): Call<CartAddResponse>

    /**
     * 商品情報削除API
     */
    @FormUrlEncoded
    @POST("1_0_0/cart/delete/")
    fun delete(
        @Field("itemUId") itemUId: String,
        @Field("shopId") shopId: String,
        @Field("shopDeleteFlg") shopDeleteFlg: String? = null,
        @Field("cartKeyId") cartKeyId: String? = null,
        @FieldMap commonParameter: Map<String, String>
    ): Call<CartDeleteResponse>

    /**
     * カート情報一覧取得API
     */
    @FormUrlEncoded
    @POST("1_0_0/cart/list/")
    fun list(
        @Field("shopDispCnt") shopDispCnt: Int? = null,
        @Field("itemDispCnt") itemDispCnt: Int? = null,
        @Field("cartKeyId") cartKeyId: String? = null,
        @Field("imgSize") imgSize: Int? = null,
        @Field("couponTargetDevice") couponTargetDevice: String = "2",
        @FieldMap commonParameter: Map<String, String>
    ): Call<CartListResponse>

}
