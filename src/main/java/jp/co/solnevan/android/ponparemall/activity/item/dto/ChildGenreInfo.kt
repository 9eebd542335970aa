/*
 * Immutable value holding one child genre's ID, name, level, lowest-layer flag, hit count and an
 * optional string flag that defaults to empty.
 */
package jp.co.solnevan.android.ponparemall.activity.item.dto

data class ChildGenreInfo(val genreId: String,
                          val genreName: String,
                          val level: Int,
                          val lowestLayerFlg: Boolean,
                          val hit: Int,
                          val isShoppingCntGenreFlg: String = "")
