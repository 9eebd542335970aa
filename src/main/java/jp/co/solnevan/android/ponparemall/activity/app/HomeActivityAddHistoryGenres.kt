/*
 * Tops up a caller's genre list in place, on the Default dispatcher, with distinct genres from the
 * search condition history database, stopping once the list holds maxCount entries.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import jp.co.solnevan.android.ponparemall.ds.db.AppDatabase
import jp.co.solnevan.android.ponparemall.ds.entity.SearchConditionHistoryEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun homeActivityAddHistoryGenres(
    activity: HomeActivity,
    result: MutableList<SearchConditionHistoryEntity>,
    maxCount: Int
) = withContext(Dispatchers.Default) {
    AppDatabase.getInstance(activity.applicationContext).searchConditionHistoryDao()
        .findGenreExists().forEach {
            // Adds genres not yet in the result until maxCount is reached
            if (!result.any { g -> g.genreId == it.genreId }) {
                result.add(it)

                if (result.size >= maxCount) {
                    return@withContext
                }
            }
        }
}
