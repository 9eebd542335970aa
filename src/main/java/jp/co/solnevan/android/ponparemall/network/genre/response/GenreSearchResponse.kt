/*
 * Describes one genre plus its sibling, child and parent genres as GenreInfo lists, extending
 * ResponseBase.
 */
package jp.co.solnevan.android.ponparemall.network.genre.response

import jp.co.solnevan.android.ponparemall.network.ResponseBase
import jp.co.solnevan.android.ponparemall.network.genre.response.dto.GenreInfo

/**
 * Every parameter has a default, so it can be built with no arguments, leaving empty strings,
 * zeros and empty lists.
 */
data class GenreSearchResponse(
    val genreId: String = "",
    val genreName: String = "",
    val genreUrl: String = "",
    val genreOrder: Int = 0,
    val genreLevel: Int = 0,
    val siblingsGenre: List<GenreInfo> = listOf(),
    val childrenGenre: List<GenreInfo> = listOf(),
    val parentsGenre: List<GenreInfo> = listOf(),
    val isShoppingCntGenreFlg: String = ""
) : ResponseBase()
