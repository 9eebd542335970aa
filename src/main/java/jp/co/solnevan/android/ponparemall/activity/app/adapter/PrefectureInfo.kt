package jp.co.solnevan.android.ponparemall.activity.app.adapter

import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.network.ResponseBase

/**
 * 都道府県情報
 *
 * @property recyclerType リサイクラーの種類
 * @property id ID
 * @property name 都道府県名
 */
data class PrefectureInfo(
        @SerializedName("recyclerType")
        var recyclerType: Int,
        @SerializedName("id")
        var id: String,
        @SerializedName("name")
        var name: String): ResponseBase()
