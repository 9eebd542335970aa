/*
 * Carries the result code returned after a review is posted.
 */
package jp.co.solnevan.android.ponparemall.network.purchase.response

import jp.co.solnevan.android.ponparemall.network.ResponseBase

data class ReviewPostResponse(
        val resultCd: String
): ResponseBase()
