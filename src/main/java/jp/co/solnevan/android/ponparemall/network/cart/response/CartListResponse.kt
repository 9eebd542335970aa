package jp.co.solnevan.android.ponparemall.network.cart.response

import jp.co.solnevan.android.ponparemall.network.ResponseBase
import jp.co.solnevan.android.ponparemall.network.cart.response.dto.CartInfo

/**
 * カートの一覧情報のレスポンス
 */
class CartListResponse : ResponseBase() {
    /** ショッピングカートの情報 */
    var cartInfo: CartInfo? = null
}
