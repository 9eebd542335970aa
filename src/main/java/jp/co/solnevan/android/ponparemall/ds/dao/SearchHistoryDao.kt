/*
 * Stores and reads the app's search history rows in the SEARCH_HISTORY table of the history
 * database, on top of the generic AbstractDao. The DAO maps rows to SearchHistory objects and
 * back. Callers record a search with saveOrUpdate, which refreshes the timestamp of a matching row
 * instead of adding a duplicate. findAllByKind lists a kind newest first. removeOld then trims
 * each kind to its newest rows, and all three depend on UPDATED being kept current.
 */
package jp.co.solnevan.android.ponparemall.ds.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteOpenHelper

import java.util.ArrayList

import jp.co.solnevan.android.ponparemall.ds.db.HistorySqliteOpenHelper
import jp.co.solnevan.android.ponparemall.ds.entity.SearchHistory

class SearchHistoryDao(context: Context) : AbstractDao<SearchHistory>(context) {
    private val tableName: String = "SEARCH_HISTORY"
    private val primaryKeyColumnName: String = "_id"

    override fun createDto(c: Cursor): SearchHistory {
        val history = SearchHistory()
        // Columns are looked up by name, so they must match the SEARCH_HISTORY DDL in
        // HistorySqliteOpenHelper.
        history.id = c.getLong(c.getColumnIndex("_id"))
        history.kind = c.getInt(c.getColumnIndex("KIND"))
        history.keyword = c.getString(c.getColumnIndex("KEYWORD"))
        history.genreId = c.getString(c.getColumnIndex("GENRE_ID"))
        history.genreName = c.getString(c.getColumnIndex("GENRE_NAME"))
        history.updated = c.getLong(c.getColumnIndex("UPDATED"))
        return history
    }

    override fun createContentValues(dto: SearchHistory): ContentValues {
        val values = ContentValues()
        // A negative id leaves _id out of the values, so on insert SQLite assigns the INTEGER
        // PRIMARY KEY itself. An id of 0 or more is written as the key.
        if (dto.id >= 0) {
            values.put("_id", dto.id)
        }
        values.put("KIND", dto.kind)
        values.put("KEYWORD", dto.keyword)
        values.put("GENRE_ID", dto.genreId)
        values.put("GENRE_NAME", dto.genreName)
        values.put("UPDATED", dto.updated)

        return values
    }

    override fun getTableName(): String {
        return tableName
    }

    override fun getSqliteOpenHelper(context: Context): SQLiteOpenHelper {
        return HistorySqliteOpenHelper.getInstance(context)
    }

    override fun getPrimaryKeyColumnName(): String {
        return primaryKeyColumnName
    }

    override fun getPrimaryKeyValue(dto: SearchHistory): String {
        return dto.id.toString()
    }

    fun findAllByKind(kind: Int): ArrayList<SearchHistory> {
        // The kind is bound as a string argument. Results come newest first by UPDATED.
        return findAll("KIND = ? ", arrayOf(kind.toString()), null, null, "UPDATED DESC", null)
    }

    fun saveOrUpdate(searchHistory: SearchHistory) {
        val sql: String
        val params: Array<String>
        // Kind 1 rows match on keyword and kind 2 rows on genre id plus name. Any other kind
        // matches every row of that kind. A null keyword or genre field is matched as an empty
        // string.
        when (searchHistory.kind) {
            1 -> {
                sql = "KIND = ? " + " AND KEYWORD = ? "
                params = arrayOf(searchHistory.kind.toString(), searchHistory.keyword ?: "")
            }
            2 -> {
                sql = "KIND = ? " + " AND GENRE_ID = ? AND GENRE_NAME = ? "
                params = arrayOf(searchHistory.kind.toString(), searchHistory.genreId ?: "", searchHistory.genreName ?: "")
            }
            else -> {
                sql = "KIND = ? "
                params = arrayOf(searchHistory.kind.toString())
            }
        }

        val histories = findAll(sql, params, null, null, null, null)
        // Each matching row gets its UPDATED refreshed, which moves it to the top of findAllByKind
        // and keeps it out of removeOld's cut.
        if (histories.isNotEmpty()) {
            for (history in histories) {
                history.updated = System.currentTimeMillis()
                this.save(history)
            }
        } else {
            searchHistory.updated = System.currentTimeMillis()
            this.save(searchHistory)
        }
    }

    fun removeOld(kindGenre: Int) {
        // genre history keeps 10 entries, other kinds keep 30
        val limit = if (kindGenre == 2)
            10
        else
            30
        delete(DELETE_WHERE, arrayOf(kindGenre.toString(), limit.toString(), kindGenre.toString()))
    }

    fun removeId(id: Long?) {
        // A null id deletes nothing.
        if (id != null)
            delete(DELETE_ID, arrayOf(id.toString()))
    }

    companion object {
        /**
         * The subquery picks the newest rows of the kind up to the limit. The outer KIND check
         * keeps the delete from touching rows of other kinds.
         */
        private const val DELETE_WHERE = "_id not in ( select _id from SEARCH_HISTORY where KIND = ? " + " order by UPDATED desc limit ? ) and KIND = ?"
        private const val DELETE_ID = "_id = ?"
    }

}
