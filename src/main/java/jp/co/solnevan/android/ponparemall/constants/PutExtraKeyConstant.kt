/*
 * Holds the extra keys for passing data between screens. Sender and receiver must use the same
 * constant, since a key with a typo reads back as absent.
 */
package jp.co.solnevan.android.ponparemall.constants

class PutExtraKeyConstant {
    companion object {
        const val PARAM_SPEECH = "request"
        /** プッシュ通知表示のダイアログ */
        const val PARAM_PUSH_DIALOG = "push"

        /**
         * These three keys carry the parent, child and sibling genres of the current genre.
         */
        const val PARAM_PARENTS_GENRE = "parentsGenre"
        const val PARAM_CHILDREN_GENRE = "childrenGenre"
        const val PARAM_SIBLINGS_GENRE = "siblingsGenre"
        const val PARAM_SEARCH_CONDITION_HISTORY_ID = "searchConditionHistoryId"

        /**
         * "genreId" and "searchGenreId" are separate keys, so a plain genre and a search genre can
         * travel in the same extras.
         */
        const val PARAM_GENRE = "genreId"
        const val PARAM_GENRE_SEARCH = "searchGenreId"
        const val PARAM_SEARCH_CONDITION_GENRE = "searchCondition"
        /** ジャンル検索の種類 */
        const val PARAM_SEARCH_KIND = "searchKind"
        /** 別ジャンル検索での呼び出しジャンル */
        const val PARAM_REQUEST_GENRE = "requestGenre"
        /** 別ジャンル検索での呼び出しジャンル名 */
        const val PARAM_REQUEST_GENRE_NAME = "requestGenreName"
    }

}
