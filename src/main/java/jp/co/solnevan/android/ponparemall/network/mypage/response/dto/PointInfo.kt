/*
 * Gson model for a point balance, defaulting to 0 when the key is absent, and its nullable
 * validity-term string.
 */
package jp.co.solnevan.android.ponparemall.network.mypage.response.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PointInfo {
    @SerializedName("point")
    @Expose
    var point: Long = 0L              //int型のint64固定

    @SerializedName("pointValidTermDt")
    @Expose
    var pointValidTermDt: String? = null
}
