package jp.co.solnevan.android.ponparemall.network.favorite.response

import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.network.ResponseBase

/**
 * ショップのお気に入り削除（お気にいり登録）の結果.
 *
 * @property successFlg 処理結果フラグ
 */
data class FavoriteShopDeleteResponse(
    @SerializedName("successFlg")
    var successFlg: String? = null
) : ResponseBase()
