package jp.co.solnevan.android.ponparemall.network.interfaces

import jp.co.solnevan.android.ponparemall.network.auth.response.AccessTokenIssueResponse
import jp.co.solnevan.android.ponparemall.network.auth.response.RefreshTokenResponse
import jp.co.solnevan.android.ponparemall.network.auth.response.RegisterDeviceResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 認証関連APIインターフェース
 *
 */
interface AuthApi {

    /**
     * トークン発行用API
     */
    @FormUrlEncoded
    @POST("1_1_0/accessTokenIssueOidc/")
    fun issueToken(
        @Field("code") code: String, @Field("codeVerifier") codeVerifier: String,
        @Field("appCd") appCd: String, @Field("deviceUUId") deviceUUId: String,
        @Field("autoLoginFlg") autoLoginFlg: String,
        @FieldMap commonParameter: Map<String, String>
    ): Call<AccessTokenIssueResponse>

    /**
     * トークン更新用API
     */
    @FormUrlEncoded
    @POST("1_1_0/refreshtoken/")
    fun refreshToken(
        @Field("accessToken") accessToken: String,
        @Field("sCapMemberId") sCapMemberId: String,
        @FieldMap commonParameter: Map<String, String>
    ): Call<RefreshTokenResponse>

    /**
     * アプリ端末情報登録用API
     */
    @FormUrlEncoded
    @POST("1_1_0/registerDevice/")
    fun registerDevice(
        @Field("accessToken") accessToken: String,
        @Field("sCapMemberId") sCapMemberId: String,
        @Field("deviceUUId") deviceUUId: String,
        @Field("osKind") osKind: String,
        @Field("osVersion") osVersion: String,
        @Field("appVersion") appVersion: String,
        @FieldMap commonParameter: Map<String, String>
    ): Call<RegisterDeviceResponse>

}
