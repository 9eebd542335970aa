/*
 * Gson model for the token refresh response; AuthCoreApiCallback reads refreshTokenInfo and treats
 * a null value or any empty required field as a failed refresh.
 */
package jp.co.solnevan.android.ponparemall.network.auth.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.network.ResponseBase
import jp.co.solnevan.android.ponparemall.network.auth.response.dto.AuthInfo

class RefreshTokenResponse : ResponseBase() {

    @Expose
    @SerializedName("refreshTokenInfo")
    var refreshTokenInfo: AuthInfo? = null
}
