/*
 * Holds the parsed top-banner setting as Gson-mapped objects: the response wraps an optional list
 * of ItemInfo entries, each carrying image, shop, item and link strings plus a campaign flag that
 * is exposed as a Boolean.
 */
package jp.co.solnevan.android.ponparemall.network.settingfile.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.enums.ApiFlag

data class TopBannerResponse (
        @Expose
        @SerializedName("itemInfoList")
        var itemInfoList: List<ItemInfo>? = null

) {
    data class ItemInfo(
            @Expose
            @SerializedName("itemImgUrl")
            var itemImgUrl: String? = null,

            @Expose
            @SerializedName("shopUrl")
            var shopUrl: String? = null,

            @Expose
            @SerializedName("itemManageId")
            var itemManageId: String? = null,

            @Expose
            @SerializedName("url")
            var url: String? = null,

            /**
             * キャンペーンフラグ
             */
            @Expose
            @SerializedName("campaignFlg")
            var campaignFlg: Int = 0
    ) {

        /**
         * True only when campaignFlg equals ApiFlag.On's value; a missing campaignFlg key keeps
         * the default 0.
         */
        val isCampaign: Boolean
            get() = campaignFlg == ApiFlag.On.value
    }
}
