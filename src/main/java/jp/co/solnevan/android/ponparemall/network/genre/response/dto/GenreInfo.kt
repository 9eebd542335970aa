/*
 * One genre entry; every field defaults to empty, zero or false when not passed.
 */
package jp.co.solnevan.android.ponparemall.network.genre.response.dto

data class GenreInfo(
    val genreId: String = "",
    val genreName: String = "",
    val genreUrl: String = "",
    val genreLevel: Int = 0,
    val genreOrder: String = "",
    val lowestLayerFlg: Boolean = false,
    val isShoppingCntGenreFlg: String = ""
)
