/*
 * Gson model of the token set returned by the auth API. After a refresh, AuthCoreApiCallback
 * requires accessToken, accessTokenRefreshExpireTs, secretToken and rCapMemberId to be non-empty
 * before saving them, while rUserDisplayName and rLoginHint are not checked there.
 */
package jp.co.solnevan.android.ponparemall.network.auth.response.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AuthInfo {

    @Expose
    @SerializedName("accessToken")
    var accessToken: String? = null
    @Expose
    @SerializedName("accessTokenRefreshExpireTs")
    var accessTokenRefreshExpireTs: String? = null
    @Expose
    @SerializedName("secretToken")
    var secretToken: String? = null
    @Expose
    @SerializedName("rCapMemberId")
    var rCapMemberId: String? = null
    @Expose
    @SerializedName("rUserDisplayName")
    var rUserDisplayName: String? = null
    @Expose
    @SerializedName("rLoginHint")
    var rLoginHint: String? = null

}
