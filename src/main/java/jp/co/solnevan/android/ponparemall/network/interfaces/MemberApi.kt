package jp.co.solnevan.android.ponparemall.network.interfaces

import jp.co.solnevan.android.ponparemall.network.mypage.response.MemberAccountResponse
import jp.co.solnevan.android.ponparemall.network.mypage.response.PointListResponse
import jp.co.solnevan.android.ponparemall.network.mypage.response.UsablePointListResponse
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/* 会員 */
interface MemberApi {

    /* アカウント確認 */
    @FormUrlEncoded
    @POST("1_0_0/member/account/")
    fun account(
        @FieldMap commonParameter: Map<String, String>
    ): Call<MemberAccountResponse>

    /* リクルートポイント 一覧 */
    @FormUrlEncoded
    @POST("1_0_0/member/recruitpoint/list/")
    fun pointList(
        @FieldMap commonParameter: Map<String, String>
    ): Call<PointListResponse>

    /* リクルートポイント 利用可能一覧取得 */
    @FormUrlEncoded
    @POST("1_0_0/member/recruitpoint/usableList/")
    fun usablePointList(
        @FieldMap commonParameter: Map<String, String>
    ): Call<UsablePointListResponse>

}
