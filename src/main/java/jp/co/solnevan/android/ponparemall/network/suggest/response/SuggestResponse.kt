/*
 * Gson maps the suggestion response into two lists, category narrowing entries and plain keyword
 * strings, plus an error message. A helper flattens both lists into one GenreInfo list.
 */
package jp.co.solnevan.android.ponparemall.network.suggest.response

import com.google.gson.annotations.SerializedName
import java.util.ArrayList
import jp.co.solnevan.android.ponparemall.network.ResponseBase

data class SuggestResponse (
        @SerializedName("category_narrow")
        var genres: List<GenreInfo>? = null,

        @SerializedName("keyword")
        var keywords: List<String>? = null,

        @SerializedName("error_message")
        var errorMessage: String? = null
) : ResponseBase() {


    /**
     * Genres come first in their original order, then each keyword wrapped as a GenreInfo with
     * null id and name. For example, 2 genres and 3 keywords give 5 entries, and when both lists
     * are null the result is an empty list.
     */
    fun getMergedKeywords(): List<GenreInfo> {
        val keywordList: MutableList<GenreInfo> = ArrayList()
        genres?.let { keywordList.addAll(it) }
        keywords?.let { keywords ->
            keywords.forEach {
                keywordList.add(GenreInfo(null, null, it))
            }
        }
        return keywordList
    }

    data class GenreInfo(
            var id: String?,
            var name: String?,
            var query: String
    )

}
