package jp.co.solnevan.android.ponparemall.network.cart.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.network.ResponseBase

/**
 * カート商品削除時のレスポンス
 */
class CartDeleteResponse : ResponseBase() {
    /** リクエスト成功フラグ */
    @SerializedName("successFlg") @Expose
    var successFlg: String? = null
}
