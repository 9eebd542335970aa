/*
 * Holds the review details for one purchase, in two groups: the shop review (completion flag, shop
 * name, rating items and comment) and the item review (item data, price, rating and comment).
 * Every field is nullable and defaults to null, so callers must null-check each one.
 */
package jp.co.solnevan.android.ponparemall.network.purchase.response

import jp.co.solnevan.android.ponparemall.network.ResponseBase
import jp.co.solnevan.android.ponparemall.network.purchase.response.dto.EvalInfo

/**
 * Fields are var, so they can be reassigned after the object is built.
 */
data class ReviewDetailResponse(
        var shopReviewCompFlg: String? = null,
        var shopName: String? = null,
        var shopEvalInfoList: List<EvalInfo>? = null,//ショップ評価項目のリスト
        var shopEvaluateComment: String? = null,
        var nicknameDispFlg: String? = null,//ニックネーム表示フラグ
        var itemReviewCompFlg: String? = null,
        var itemName: String? = null,//購入商品名
        var itemUrl: String? = null,//購入商品URL
        var itemImageUrl: String? = null,//購入商品画像URL
        var salesPriceIncTax: String? = null,//購入商品価格(税込)
        var itemEvaluateValue: String? = null,//商品評価
        var itemEvaluateComment: String? = null//商品評価コメント
) : ResponseBase()
