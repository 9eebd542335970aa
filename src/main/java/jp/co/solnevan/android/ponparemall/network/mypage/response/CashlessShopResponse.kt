/*
 * Holds a cashless-shop result: a reduction flag and an integer point rate, both null until set.
 */
package jp.co.solnevan.android.ponparemall.network.mypage.response

import jp.co.solnevan.android.ponparemall.network.ResponseBase

data class CashlessShopResponse(
        var reduceFlg: Boolean? = null,
        var pointRate: Int? = null
) : ResponseBase()
