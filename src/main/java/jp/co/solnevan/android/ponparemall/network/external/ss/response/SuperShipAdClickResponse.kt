/*
 * Holds a parsed ad-click result: a success flag and an optional message read from the
 * error_message JSON key.
 */
package jp.co.solnevan.android.ponparemall.network.external.ss.response

import com.google.gson.annotations.SerializedName
import jp.co.solnevan.android.ponparemall.network.ResponseBase

data class SuperShipAdClickResponse(
        var success: Boolean,
        @SerializedName("error_message")
        var errorMessage: String? = null
) : ResponseBase()
