/*
 * Provides generic access to one SQLite table. Subclasses supply the table name, the primary key,
 * the cursor-to-DTO and DTO-to-values mappings, and the open helper. The base class runs queries,
 * counts, upserts and deletes on the helper's writable database. save calls findCount and then
 * chooses update or insert, so both paths depend on getPrimaryKeyValue matching the stored key.
 * Every operation that touches the database catches exceptions, logs them and returns a fallback
 * value instead of throwing.
 */
package jp.co.solnevan.android.ponparemall.ds.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import jp.co.solnevan.android.ponparemall.util.LogUtil

import calvizo.core.util.DbUtil

abstract class AbstractDao<T>(
        protected var context: Context) {

    /**
     * @return primary key column name
     */
    protected abstract fun getPrimaryKeyColumnName(): String

    /**
     * @param dto
     * @return The value of primary key column.
     */
    protected abstract fun getPrimaryKeyValue(dto: T): String

    /**
     * @param c
     * @return DTO
     */
    protected abstract fun createDto(c: Cursor): T

    /**
     * Builds the values that both insert and update write. save passes the same dto to it on
     * either path.
     */
    protected abstract fun createContentValues(dto: T): ContentValues

    /**
     * @param context
     * @return SQLiteOpenHelper
     */
    protected abstract fun getSqliteOpenHelper(context: Context): SQLiteOpenHelper

    /**
     * @return table name
     */
    protected abstract fun getTableName(): String

    /**
     * Updates the row with the same primary key if one exists, otherwise inserts a new row.
     */
    fun save(dto: T): Long {
        // The key is bound as a selection argument, never concatenated into the SQL text.
        val selection = getPrimaryKeyColumnName() + "=?"
        val selectionArgs = arrayOf(getPrimaryKeyValue(dto))

        // A count of 1 or more updates every matching row in place. Zero, or -1 from a failed
        // count, falls through to insert. The returned Long is the number of rows changed on the
        // update path, but the new row id on the insert path.
        return if (findCount(selection, selectionArgs) > 0) {
            update(selection, selectionArgs, dto)

        } else {
            insert(dto)
        }
    }

    /**
     * @param selection
     * @param selectionArgs
     * @param groupBy
     * @param having
     * @param orderBy
     * @param limit
     * @return ArrayList
     */

    @JvmOverloads
    fun findAll(selection: String? = null, selectionArgs: Array<String>? = null, groupBy: String? = null, having: String? = null, orderBy: String? = null, limit: String? = null): ArrayList<T> {
        var c: Cursor? = null
        var results: java.util.ArrayList<T>
        try {
            // A null column list selects every column, so createDto sees the full row.
            c = getWritableDatabase(context).query(
                    getTableName(),
                    null,
                    selection,
                    selectionArgs,
                    groupBy,
                    having,
                    orderBy,
                    limit)
            // The list is presized to the row count, then filled in cursor order. Any orderBy
            // argument therefore fixes the list order.
            results = ArrayList<T>(c!!.count)
            while (c!!.moveToNext()) {
                results.add(createDto(c))
            }
        } catch (e: Exception) {
            LogUtil.e(e)
            results = java.util.ArrayList()
        } finally {
            // Runs on success and failure alike, so the cursor is never left open.
            DbUtil.closeQuietly(c)
        }

        return results
    }

    /**
     * Returns -1 when the query fails.
     */
    @JvmOverloads
    fun findCount(selection: String? = null, selectionArgs: Array<String>? = null): Int {
        var c: Cursor? = null
        try {
            c = getWritableDatabase(context).query(
                    getTableName(),
                    null,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null)

            // Counting fetches every matching row with all columns; the count comes from the
            // cursor size.
            return c!!.count

        } catch (e: Exception) {
            LogUtil.e(e)
            return -1

        } finally {
            DbUtil.closeQuietly(c)
        }
    }

    /**
     * Exceptions map to 0. SQLiteDatabase.insert itself returns -1 on a failed insert without
     * throwing, so a caller may see either value.
     */
    private fun insert(dto: T): Long {
        try {
            return getWritableDatabase(context).insert(getTableName(), null, createContentValues(dto))

        } catch (e: Exception) {
            LogUtil.e(e)
            return 0
        }

    }

    /**
     * A null selection matches every row. The result is the number of rows removed, or 0 if an
     * exception occurred.
     */
    fun deleteAll(): Int {
        return delete(null, null)
    }

    private fun update(selection: String?, selectionArgs: Array<String>?, dto: T): Long {
        try {
            return getWritableDatabase(context).update(getTableName(), createContentValues(dto), selection, selectionArgs).toLong()
        } catch (e: Exception) {
            LogUtil.e(e)
            return 0
        }

    }

    /**
     * Subclasses call this for filtered deletes; the return is the deleted row count, or 0 when
     * the call throws.
     */
    protected fun delete(selection: String?, selectionArgs: Array<String>?): Int {
        try {
            return getWritableDatabase(context).delete(getTableName(), selection, selectionArgs)
        } catch (e: Exception) {
            LogUtil.e(e)
            return 0
        }

    }

    /**
     * @param context
     * @return SQLiteDatabase
     */
    protected fun getWritableDatabase(context: Context): SQLiteDatabase {
        // SQLiteOpenHelper caches its open database, so calling this on each operation reuses one
        // connection rather than reopening.
        return getSqliteOpenHelper(context).writableDatabase
    }

    /**
     * @param val
     * @return int
     */
    protected fun toInt(`val`: Boolean): Int {
        // Booleans are stored as integers: true becomes 1 and false becomes 0.
        return if (`val`) 1 else 0
    }

    /**
     * @param val
     * @return boolean
     */
    protected fun toBoolean(`val`: Int): Boolean {
        // Any nonzero value counts as true, so 1, 2 and -1 all give true; only 0 gives false.
        return 0 != `val`
    }
}
