/*
 * Gson-mapped response that lists campaign entries: a count kept as a string, plus a list of
 * entries that each hold a campaign name, start and end timestamps, and an entry timestamp.
 */
package jp.co.solnevan.android.ponparemall.network.advertise.response

import com.google.gson.annotations.SerializedName
import jp.co.solnevan.android.ponparemall.network.ResponseBase

/**
 * Every parameter has a default, so keys missing from the JSON keep an empty string or an empty
 * list, while an explicit JSON null still yields null.
 */
data class CampaignEntryListResponse(
        @SerializedName("count")
        var count: String? = "",
        @SerializedName("campaignEntryList")
        var campaignEntryList: List<CampaignEntryInfo>? = ArrayList()
): ResponseBase() {
    /**
     * Timestamps stay unparsed strings, so callers must parse or format them themselves.
     */
    data class CampaignEntryInfo(
        @SerializedName("campaignName")
        var campaignName: String? = "",
        @SerializedName("campaignStartTs")
        var campaignStartTs: String? = "",
        @SerializedName("campaignEndTs")
        var campaignEndTs: String? = "",
        @SerializedName("entryTs")
        var entryTs: String? = ""
    )
}
