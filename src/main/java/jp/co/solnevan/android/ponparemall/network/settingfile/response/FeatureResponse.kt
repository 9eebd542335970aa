package jp.co.solnevan.android.ponparemall.network.settingfile.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * 巻末特集のレスポンス
 */
data class FeatureResponse(
    /** 一覧 */
    @SerializedName("categoryList")
    @Expose
    var categoryList: List<CategoryList>? = ArrayList()
) {
    /**
     * カテゴリ一覧
     * @property categoryName カテゴリ名
     * @property featureList 特集一覧
     */
    data class CategoryList(
        /** カテゴリ名　*/
        @SerializedName("categoryName")
        @Expose
        var categoryName: String? = null,
        /** 特集一覧 */
        @SerializedName("featureList")
        @Expose
        var featureList: List<FeatureList>? = ArrayList()
    ) {
        /**
         * 特集情報
         * @property name 名前
         * @property lead リード文
         * @property imgUrl 画像
         * @property url リンク先URL
         */
        data class FeatureList(
            /** 名前 */
            @SerializedName("name")
            @Expose
            var name: String? = null,
            /** リード文 */
            @SerializedName("lead")
            @Expose
            var lead: String? = null,
            /** 画像URL */
            @SerializedName("imgUrl")
            @Expose
            var imgUrl: String? = null,
            /** リンク先URL */
            @SerializedName("url")
            @Expose
            var url: String? = null
        )
    }
}
