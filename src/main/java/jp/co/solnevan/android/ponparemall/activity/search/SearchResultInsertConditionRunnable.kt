/*
 * Wraps one insert of a search-condition history entity in a Runnable, so the caller can choose
 * the thread or executor that performs the database write.
 */
package jp.co.solnevan.android.ponparemall.activity.search

import jp.co.solnevan.android.ponparemall.ds.db.AppDatabase
import jp.co.solnevan.android.ponparemall.ds.entity.SearchConditionHistoryEntity

/**
 * 検索条件をDB登録するRunnable
 */
class SearchResultInsertConditionRunnable(
    private val mdb: AppDatabase,
    private val entity: SearchConditionHistoryEntity
) : Runnable {
    override fun run() {
        mdb.searchConditionHistoryDao().insertEntity(entity)
    }
}
