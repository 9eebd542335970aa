/*
 * Maps the top-screen kangensai setting: an enabled switch that defaults to false when absent, and
 * an optional list of genre entries, each with an id, a display name and an image URL.
 */
package jp.co.solnevan.android.ponparemall.network.settingfile.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 *
 * 共通設定ファイルレスポンス
 *
 */
data class TopKangensaiResponse (

        @Expose
        @SerializedName("isEnabled")
        var isEnabled: Boolean = false,

        @Expose
        @SerializedName("genreList")
        var genreList: ArrayList<KangensaiGenreList>? = null

) {

    /**
     * Each element describes one genre despite the type's name; genreList is null, not empty, when
     * its key is missing.
     */
    inner class KangensaiGenreList(

            @Expose
            @SerializedName("genreId")
            var genreId: String? = null,

            @Expose
            @SerializedName("genreName")
            var genreName: String? = null,

            @Expose
            @SerializedName("imageUrl")
            var imageUrl: String? = null
    )
}
