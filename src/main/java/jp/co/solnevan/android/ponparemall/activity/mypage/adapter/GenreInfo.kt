/*
 * Holds one genre's parent name, child name and child ID as nullable strings, serializable so the
 * whole object can be passed along.
 */
package jp.co.solnevan.android.ponparemall.activity.mypage.adapter

import java.io.Serializable

class GenreInfo : Serializable {

    companion object {
        private const val serialVersionUID = 1L
    }

    //親ジャンル名
    var parentGenreName: String? = null
    //子ジャンル名
    var childGenreName: String? = null
    //子ジャンルID
    var childGenreId: String? = null
}
