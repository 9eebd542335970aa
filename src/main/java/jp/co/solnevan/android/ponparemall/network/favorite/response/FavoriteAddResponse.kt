package jp.co.solnevan.android.ponparemall.network.favorite.response

import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.network.ResponseBase

/**
 * Favorite add response
 *
 */
data class FavoriteAddResponse(
    @SerializedName("successFlg")
    var successFlg: String? = null,
    @SerializedName("favoriteKeyId")
    var favoriteKeyId: String? = null,
    @SerializedName("favoriteCount")
    var favoriteCount: Long? = null
) : ResponseBase()
