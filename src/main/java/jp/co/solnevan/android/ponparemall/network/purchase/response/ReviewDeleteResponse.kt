/*
 * Carries the result code string returned by the review delete call.
 */
package jp.co.solnevan.android.ponparemall.network.purchase.response

import jp.co.solnevan.android.ponparemall.network.ResponseBase

data class ReviewDeleteResponse(
        val resultCd: String
) : ResponseBase()
