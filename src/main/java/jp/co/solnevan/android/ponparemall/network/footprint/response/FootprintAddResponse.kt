/*
 * Gson-mapped body for the footprint add call; it adds only a nullable footprintKeyId to what
 * ResponseBase carries.
 */
package jp.co.solnevan.android.ponparemall.network.footprint.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.network.ResponseBase

/**
 * 足あとのレスポンス
 */
class FootprintAddResponse: ResponseBase() {
    @Expose
    @SerializedName("footprintKeyId")
    var footprintKeyId: String? = null
}
