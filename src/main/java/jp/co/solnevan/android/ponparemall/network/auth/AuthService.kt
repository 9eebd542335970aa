/*
 * Wraps three authentication requests: issuing the first access token, refreshing a token and
 * registering the device. Each method takes the AuthApi service from ApiServiceBase and builds a
 * Retrofit call that ends with the shared commonParameter. It enqueues that call asynchronously,
 * with a callback built from the caller's ModelCallback, and returns the Call. No state is kept
 * between these methods beyond what the base class holds.
 */
package jp.co.solnevan.android.ponparemall.network.auth

import android.content.Context
import android.os.Build

import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.network.ApiServiceBase
import jp.co.solnevan.android.ponparemall.network.auth.response.AccessTokenIssueResponse
import jp.co.solnevan.android.ponparemall.network.auth.response.RefreshTokenResponse
import jp.co.solnevan.android.ponparemall.network.auth.response.RegisterDeviceResponse
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.interfaces.AuthApi
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.ApplicationUtils

import calvizo.core.internal.util.IdUtil

import retrofit2.Call
import retrofit2.Callback

class AuthService (context: Context) :
    ApiServiceBase<AuthApi>(context, AuthApi::class.java)
{
    override val hostName: String = "auth"

    /**
     * 初回アクセストークン取得
     * @param code コード
     * @param codeVerifier コードベリファイア
     * @param callback コールバック
     * @return AccessTokenIssueResponse
     */
    fun callIssueToken(
        code: String,
        codeVerifier: String,
        callback: ModelCallback<AccessTokenIssueResponse>
    ): Call<AccessTokenIssueResponse> {
        val service: AuthApi = this.service
        // The !! throws NullPointerException before any request is built if no UUID is returned.
        val pDeviceId: String = IdUtil.getUuid(context)!!
        // Arguments are positional, so their order must match AuthApi.issueToken; appCd is the
        // companion constant, and ApiFlag.On is sent as its string value.
        val call: Call<AccessTokenIssueResponse> = service.issueToken(
            code, codeVerifier, appCd, pDeviceId,
            ApiFlag.On.stringValue, commonParameter
        )
        // enqueue returns at once and the result arrives through the callback, so the returned
        // Call can be used to cancel the request.
        call.enqueue(getDefaultCoreCallback(callback) as Callback<AccessTokenIssueResponse>)
        return call
    }

    /**
     * トークンリフレッシュ
     * @param accessToken アクセストークン
     * @param callback コールバック
     * @return RefreshTokenResponse
     */
    fun callRefreshToken(
        accessToken: String,
        sCapMemberId: String,
        callback: ModelCallback<RefreshTokenResponse>
    ): Call<RefreshTokenResponse> {
        val call: Call<RefreshTokenResponse> = service.refreshToken(
            accessToken, sCapMemberId, commonParameter
        )
        call.enqueue(getDefaultCoreCallback(callback) as Callback<RefreshTokenResponse>)
        return call
    }

    /**
     * デバイス登録処理
     * @param appVersion アプリバージョン
     * @param callback コールバック
     * @return RegisterDeviceResponse
     */
    fun callRegisterDevice(
        appVersion: String,
        callback: ModelCallback<RegisterDeviceResponse>
    ): Call<RegisterDeviceResponse> {
        val service: AuthApi = this.service
        // A missing access token or member ID is sent as an empty string, so the registration
        // request is still made when none is stored.
        val accessToken = AccountUtil.getAccessToken(context)
            ?: ""
        val capMemberId = AccountUtil.getCapMemberId(context)
            ?: ""
        // This device ID comes from ApplicationUtils.getCapUUID, not from the IdUtil UUID sent
        // when the token is issued.
        val deviceId = ApplicationUtils.getCapUUID(context)
        val osKind = "2"
        // The API level is sent, not the release name: on Android 13 SDK_INT is 33, so "33" is
        // sent.
        val osVersion = Build.VERSION.SDK_INT.toString()
        val call: Call<RegisterDeviceResponse> = service.registerDevice(
            accessToken, capMemberId, deviceId, osKind, osVersion, appVersion,
            commonParameter
        )
        call.enqueue(getDefaultCoreCallback(callback) as Callback<RegisterDeviceResponse>)
        return call
    }

    companion object {
        /** アプリコード 3: ポンパレ */
        private const val appCd = "3"

        /** OS種別 2: Android */
        private const val osKind = "2"
    }
}
