/*
 * Gson model for one entry of PresentListResponse.list. It holds the present name, image and link
 * URLs, shop fields, genre, electionCnt and applyEndFlg. Every field is nullable, so absent JSON
 * keys stay null.
 */
package jp.co.solnevan.android.ponparemall.network.present.response.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Gson can build this without arguments. Equality compares all
 * ten fields.
 */
data class PresentInfo(
        @SerializedName("presentName")
        @Expose
        var presentName: String? = null,

        @SerializedName("iUrl")
        @Expose
        var iUrl: String? = null,

        @SerializedName("imgUrl")
        @Expose
        var imgUrl: String? = null,

        @SerializedName("imgUrlFull")
        @Expose
        var imgUrlFull: String? = null,

        @SerializedName("shopName")
        @Expose
        var shopName: String? = null,

        @SerializedName("shopUrl")
        @Expose
        var shopUrl: String? = null,

        @SerializedName("shopId")
        @Expose
        var shopId: Long? = null,

        @SerializedName("genre")
        @Expose
        var genre: String? = null,

        @SerializedName("electionCnt")
        @Expose
        var electionCnt: Long? = null,

        @SerializedName("applyEndFlg")
        @Expose
        var applyEndFlg: String? = null
)
