package jp.co.solnevan.android.ponparemall.activity.favorite.dto

import java.io.Serializable

/**
 * フィルター対象ジャンル
 *
 */
data class FilterGenreInfo(
        /** ジャンルID */
         var genreGroupId: String?,
        /** ジャンル名 */
         var genreGroupName: String?
): Serializable
