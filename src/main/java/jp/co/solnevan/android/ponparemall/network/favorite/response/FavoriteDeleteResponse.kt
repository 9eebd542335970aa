package jp.co.solnevan.android.ponparemall.network.favorite.response

import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.network.ResponseBase

/**
 * Favorite delete response
 *
 */
data class FavoriteDeleteResponse(
    @SerializedName("successFlg")
    var successFlg: String? = null,
    @SerializedName("favoriteCount")
    var favoriteCount: Long? = null
) : ResponseBase()
