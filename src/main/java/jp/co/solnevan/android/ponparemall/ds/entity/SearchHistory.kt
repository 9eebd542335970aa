/*
 * Holds one search history entry, either a keyword search or a genre search, as chosen by kind.
 * The keyword and genre constructors set kind to match and stamp updated with the current time in
 * milliseconds.
 */
package jp.co.solnevan.android.ponparemall.ds.entity

import java.io.Serializable

/**
 * 検索履歴
 */
class SearchHistory : Serializable {

    companion object {

        /** [kind]:キーワード */
        const val KIND_KEYWORD = 1

        /** [kind]:ジャンル */
        const val KIND_GENRE = 2

        const val LIMIT_KEYWORD = 30
        const val LIMIT_GENRE = 10
        /**
         * A fixed serialVersionUID keeps saved instances readable as long as the fields stay
         * compatible.
         */
        private const val serialVersionUID = 1L
    }

    /** DBレコードID */
    var id: Long = -1

    /** 区分 1=キーワード, 2=カテゴリ */
    var kind = 0

    /** キーワード */
    var keyword: String? = null

    /** 更新日時(ミリ秒) */
    var updated: Long = 0

    /** ジャンルID */
    var genreId: String? = null
    /** ジャンル名 */
    var genreName: String? = null

    /**
     * Leaves kind at 0, which matches neither KIND constant, and updated at 0.
     */
    constructor()

    constructor(keyword: String?) {
        this.kind = KIND_KEYWORD
        this.keyword = keyword
        this.updated = System.currentTimeMillis()
    }

    constructor(genreId: String?, genreName: String?) {
        this.kind = KIND_GENRE
        this.genreId = genreId
        this.genreName = genreName
        this.updated = System.currentTimeMillis()
    }

}
