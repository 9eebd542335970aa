/*
 * Gson model of one genre facet in search results, with every value kept as a nullable string; it
 * implements Serializable with an explicit serialVersionUID.
 */
package jp.co.solnevan.android.ponparemall.network.itemsearch.response.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class FacetInfo : Serializable {
    @SerializedName("count")
    @Expose
    var count: String? = null

    @SerializedName("genreId")
    @Expose
    var genreId: String? = null

    @SerializedName("genreLevel")
    @Expose
    var genreLevel: String? = null

    @SerializedName("genreName")
    @Expose
    var genreName: String? = null

    @SerializedName("genreOrder")
    @Expose
    var genreOrder: String? = null

    @SerializedName("genreUrl")
    @Expose
    var genreUrl: String? = null

    @SerializedName("isShoppingCntGenreFlg")
    @Expose
    var isShoppingCntGenreFlg: String? = null

    companion object {
        /**
         * Fixed at 1 so Java serialization does not derive the version from the class shape.
         */
        private const val serialVersionUID = 1L
    }
}
