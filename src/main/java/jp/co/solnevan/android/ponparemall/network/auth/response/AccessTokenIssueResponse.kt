/*
 * Gson model for the access-token issue response: adds the issued authInfo and a lackMemberInfo
 * string to the ResponseBase fields, each left null when absent from the JSON.
 */
package jp.co.solnevan.android.ponparemall.network.auth.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.network.ResponseBase
import jp.co.solnevan.android.ponparemall.network.auth.response.dto.AuthInfo

class AccessTokenIssueResponse : ResponseBase() {

    @Expose
    @SerializedName("authInfo")
    var authInfo: AuthInfo? = null
    @Expose
    @SerializedName("lackMemberInfo")
    var lackMemberInfo: String? = null
}
