/*
 * Maps the alert settings JSON through Gson: a top-level ios list and android list, where each
 * platform entry holds lists of point-expiry and review alert conditions. Every condition is a
 * nullable String, so callers must convert numbers themselves. @Expose only takes effect when Gson
 * is built to exclude fields without it.
 */
package jp.co.solnevan.android.ponparemall.network.settingfile.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * アラート関連設定のレスポンスJSONの定義
 *
 */
class AlertSettingResponse {
    /**
     * Keeps the remaining-days condition as a raw string. If the key is missing from the JSON, the
     * field stays null.
     */
    inner class PointExpireAlert {
        /** アラート表示条件 */
        @SerializedName("pointRemainingDays")
        @Expose
        var pointRemainingDays: String? = null
    }

    /**
     * Each threshold, including the enable flag, arrives as an optional string. Any key missing
     * from the payload leaves its field null.
     */
    inner class ReviewAlert {
        /** アラート有効性 */
        @SerializedName("alertEnable")
        @Expose
        var alertEnable: String? = null

        /** 足あと件数条件 */
        @SerializedName("footprintCntMin")
        @Expose
        var footprintCntMin: String? = null

        /** お気に入り件数条件 */
        @SerializedName("favoriteCntMin")
        @Expose
        var favoriteCntMin: String? = null

        /** TOP表示回数条件 */
        @SerializedName("topDispCntMin")
        @Expose
        var topDispCntMin: String? = null

        /** クラッシュ件数条件 */
        @SerializedName("crashCntMax")
        @Expose
        var crashCntMax: String? = null
    }

    /**
     * Both alert kinds are lists, so one platform entry can carry several condition sets.
     */
    inner class Android {
        /** ポイント期限切れアラート */
        @SerializedName("pointExpireAlert")
        @Expose
        var pointExpireAlert: List<PointExpireAlert>? = null

        /** レビューアラート */
        @SerializedName("reviewAlert")
        @Expose
        var reviewAlert: List<ReviewAlert>? = null
    }

    /**
     * Has the same fields and JSON keys as Android, but is a separate type bound to the ios key.
     */
    inner class Ios {
        /** ポイント期限切れアラート */
        @SerializedName("pointExpireAlert")
        @Expose
        var pointExpireAlert: List<PointExpireAlert>? = null

        /** レビューアラート */
        @SerializedName("reviewAlert")
        @Expose
        var reviewAlert: List<ReviewAlert>? = null
    }

    /** IOSデータリスト */
    @SerializedName("ios")
    @Expose
    var ios: List<Ios>? = null

    /** ANDROIDデータリスト */
    @SerializedName("android")
    @Expose
    var android: List<Android>? = null
}
