/*
 * Maps the top-screen display-control setting into one object per platform, ios and android, each
 * grouping optional section entries for banners, best price, present, item-detail banner and
 * genre. Every section keeps its raw isDisplayed string private and answers through an
 * isDisplayed() function that passes the string to ApiUtils.canDisplayed, so callers get a Boolean
 * and the string-to-flag rule lives in one place. The two platform classes share all section types
 * except for the autoShowPage key, which each reads into a different shape. A platform or section
 * missing from the input stays null, so callers check for null before calling isDisplayed().
 */
package jp.co.solnevan.android.ponparemall.network.settingfile.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.util.ApiUtils

class TopDisplayControlResponse(
        @Expose
        @SerializedName("ios")
        var ios: Ios? = null,

        @Expose
        @SerializedName("android")
        var android: Android? = null

) {

    /**
     * The autoShowPage object is read here as a SubBanner, so only isDisplayed, imageUrl and
     * linkUrl are kept; an id inside it, which Android's AutoShowPage holds, is ignored.
     */
    inner class Ios(

        @Expose
        @SerializedName("subBanner1")
        var subBanner1: SubBanner? = null,

        // Read from the "autoShowPage" key
        @Expose
        @SerializedName("autoShowPage")
        var subBanner2: SubBanner? = null,

        @Expose
        @SerializedName("mainBanner")
        var mainBanner: MainBanner? = null,

        @Expose
        @SerializedName("bestPrice")
        var bestPrice: BestPrice? = null,

        @Expose
        @SerializedName("present")
        var present: Present? = null,

        @Expose
        @SerializedName("itemDetailBanner")
        var itemDetailBanner: ItemDetailBanner? = null,

        @Expose
        @SerializedName("genre")
        var top10PercentsGenre: Top10PercentsGenre? = null
    )

    /**
     * Android reads autoShowPage as AutoShowPage, which has linkUrl and id but no imageUrl; on
     * both platforms the JSON key genre fills top10PercentsGenre.
     */
    inner class Android(

        @Expose
        @SerializedName("subBanner1")
        var subBanner1: SubBanner? = null,

        @Expose
        @SerializedName("autoShowPage")
        var autoShowPage: AutoShowPage? = null,

        @Expose
        @SerializedName("mainBanner")
        var mainBanner: MainBanner? = null,

        @Expose
        @SerializedName("bestPrice")
        var bestPrice: BestPrice? = null,

        @Expose
        @SerializedName("present")
        var present: Present? = null,

        @Expose
        @SerializedName("itemDetailBanner")
        var itemDetailBanner: ItemDetailBanner? = null,

        @Expose
        @SerializedName("genre")
        var top10PercentsGenre: Top10PercentsGenre? = null
    )

    inner class MainBanner(

        @Expose
        @SerializedName("isDisplayed")
        private var isDisplayed: String? = null
    ) {

        // Delegates the raw string to ApiUtils.canDisplayed; every section class below repeats
        // this delegation, so a change to how the flag is read is made in ApiUtils rather than in
        // each section.
        fun isDisplayed(): Boolean {
            return ApiUtils.canDisplayed(this.isDisplayed)
        }
    }

    inner class BestPrice(

        @Expose
        @SerializedName("isDisplayed")
        private var isDisplayed: String? = null
    ) {

        fun isDisplayed(): Boolean {
            return ApiUtils.canDisplayed(this.isDisplayed)
        }
    }

    inner class Present(

        @Expose
        @SerializedName("isDisplayed")
        private var isDisplayed: String? = null
    ) {

        fun isDisplayed(): Boolean {
            return ApiUtils.canDisplayed(this.isDisplayed)
        }
    }

    /**
     * Has the same three keys as SubBanner but is a distinct type, so a value of one cannot be
     * passed where the other is expected.
     */
    inner class ItemDetailBanner(

        @Expose
        @SerializedName("isDisplayed")
        private var isDisplayed: String? = null,

        @Expose
        @SerializedName("imageUrl")
        var imageUrl: String? = null,

        @Expose
        @SerializedName("linkUrl")
        var linkUrl: String? = null
    ) {

        fun isDisplayed(): Boolean {
            return ApiUtils.canDisplayed(this.isDisplayed)
        }
    }

    inner class SubBanner(

        @Expose
        @SerializedName("isDisplayed")
        private var isDisplayed: String? = null,

        @Expose
        @SerializedName("imageUrl")
        var imageUrl: String? = null,

        @Expose
        @SerializedName("linkUrl")
        var linkUrl: String? = null
    ) {

        fun isDisplayed(): Boolean {
            return ApiUtils.canDisplayed(this.isDisplayed)
        }
    }

    inner class AutoShowPage(

        @Expose
        @SerializedName("isDisplayed")
        private var isDisplayed: String? = null,

        @Expose
        @SerializedName("linkUrl")
        var linkUrl: String? = null,

        @Expose
        @SerializedName("id")
        var id: String? = null
    ) {

        fun isDisplayed(): Boolean {
            return ApiUtils.canDisplayed(this.isDisplayed)
        }
    }

    inner class Top10PercentsGenre(

        @Expose
        @SerializedName("isDisplayed")
        private var isDisplayed: String? = null
    ) {

        /**
         * When the isDisplayed key is absent, the private field stays null and canDisplayed
         * receives null; this holds for every section.
         */
        fun isDisplayed(): Boolean {
            return ApiUtils.canDisplayed(this.isDisplayed)
        }
    }
}
