/*
 * Holds one genre's ID and name, filled by Gson from the JSON keys genreId and genreName; either
 * stays null when its key is absent.
 */
package jp.co.solnevan.android.ponparemall.network.itemsearch.response.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class GenreInfo : Serializable {
    /**
     * ジャンルID
     */
    @Expose
    @SerializedName("genreId")
    var genreId: String? = null
    /**
     * ジャンル名
     */
    @Expose
    @SerializedName("genreName")
    var genreName: String? = null

    companion object {
        /**
         * As a const in the companion, this compiles to a static field on GenreInfo, which Java
         * serialization reads as its version.
         */
        private const val serialVersionUID = 1L
    }
}
