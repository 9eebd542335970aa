package jp.co.solnevan.android.ponparemall.network.cart.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.network.ResponseBase

/**
 * カートへ商品を追加時のレスポンス
 */
class CartAddResponse : ResponseBase() {
    /** 年齢制限のメッセージ */
    @SerializedName("ageLimitMessage") @Expose
    var ageLimitMessage: String? = null

    /** カートキー */
    @SerializedName("cartKeyId") @Expose
    var cartKeyId: String? = null

    /** リクエスト成功フラグ */
    @SerializedName("successFlg") @Expose
    var successFlg: String? = null

    /** 許可種別 */
    @SerializedName("permissionKind") @Expose
    var permissionKind: String? = null

    /** 必須確認フラグ */
    @SerializedName("requiredCheckPermissionFlg") @Expose
    var requiredCheckPermissionFlg: String? = null

    /** ショップ連絡先 */
    @SerializedName("shopContact") @Expose
    var shopContact: String? = null
}
