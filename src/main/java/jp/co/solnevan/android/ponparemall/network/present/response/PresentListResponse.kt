package jp.co.solnevan.android.ponparemall.network.present.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.network.ResponseBase
import jp.co.solnevan.android.ponparemall.network.present.response.dto.PresentInfo

/**
 * プレゼント情報一覧response
 * */
data class PresentListResponse(
        @SerializedName("advId")
        @Expose
        var advId: String? = null,

        @SerializedName("adName")
        @Expose
        var adName: String? = null,

        @SerializedName("dispFrom")
        @Expose
        var dispFrom: String? = null,

        @SerializedName("dispTo")
        @Expose
        var dispTo: String? = null,

        @SerializedName("dispFromTs")
        @Expose
        var dispFromTs: String? = null,

        @SerializedName("dispToTs")
        @Expose
        var dispToTs: String? = null,

        @SerializedName("allCount")
        @Expose
        var allCount: Long? = null,

        @SerializedName("list")
        @Expose
        var list: List<PresentInfo>? = null
) : ResponseBase()
