package jp.co.solnevan.android.ponparemall.network.item.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.network.ResponseBase
import jp.co.solnevan.android.ponparemall.network.item.response.dto.ItemInfo

/**
 * 商品詳細レスポンス
 */
data class ItemDetailResponse(
        @Expose
        @SerializedName("itemInfo") var itemInfo: ItemInfo? = null
) : ResponseBase()
