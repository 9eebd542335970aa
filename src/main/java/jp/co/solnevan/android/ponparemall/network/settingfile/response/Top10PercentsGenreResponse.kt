package jp.co.solnevan.android.ponparemall.network.settingfile.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * TOP 10%ジャンル一覧のレスポンス
 */
data class Top10PercentsGenreResponse(
    /** ジャンル一覧リスト */
    @SerializedName("genreList")
    @Expose
    var genreList: List<GenreList>? = null
) {
    /**
     * ジャンル情報
     * @param genreId ジャンルID
     * @param genreName ジャンル名
     * @param imageUrl 画像URL
     */
    data class GenreList(
        /** ジャンルID */
        @SerializedName("genreId")
        @Expose
        var genreId: String? = null,
        /** ジャンル名 */
        @SerializedName("genreName")
        @Expose
        var genreName: String? = null,
        /** 画像URL */
        @SerializedName("imageUrl")
        @Expose
        var imageUrl: String? = null
    )
}
