/*
 * Reads genre master rows through the content provider at GenreMasterProvider.CONTENT_URI and maps
 * each cursor row to a GenreMaster. The lookups by id, genre id and parent id compare the age of a
 * found row against EXPIRE. When a row is stale, or a parent has no children yet, they call
 * refresh, which queries the provider's update URI with the parent id appended. findById,
 * findByGenreId and findByParentId return what they read before that refresh, so refreshed data
 * appears only on a later read. findAll, findById and findByGenreId log query errors and return an
 * empty list or null instead.
 */
package jp.co.solnevan.android.ponparemall.ds.dao

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import jp.co.solnevan.android.ponparemall.ds.entity.GenreMaster
import jp.co.solnevan.android.ponparemall.ds.provider.GenreMasterProvider
import jp.co.solnevan.android.ponparemall.util.LogUtil
import calvizo.core.util.DbUtil

/**
 * ジャンルマスタのDao
 */
class GenreMasterDao(context: Context) {

    private val mContentResolver: ContentResolver = context.contentResolver

    /**
     * Reads the row the cursor is on, by column name, so the caller must first move the cursor
     * onto a row.
     */
    private fun createDto(c: Cursor) = GenreMaster().apply {
        id = c.getLong(c.getColumnIndex("_id"))
        genreId = c.getString(c.getColumnIndex("GENRE_ID"))
        genreName = c.getString(c.getColumnIndex("GENRE_NAME"))
        genreUrl = c.getString(c.getColumnIndex("GENRE_URL"))
        genreLevel = c.getString(c.getColumnIndex("GENRE_LEVEL"))
        genreOrder = c.getString(c.getColumnIndex("GENRE_ORDER"))
        parentId = c.getString(c.getColumnIndex("PARENT_ID"))
        updated = c.getLong(c.getColumnIndex("updated"))
    }

    /**
     * _id is put only when dto.id is zero or more, so a negative id leaves the column out of the
     * values.
     */
    fun createContentValues(dto: GenreMaster) = ContentValues().apply {
        if (dto.id >= 0) {
            put("_id", dto.id)
        }
        put("GENRE_ID", dto.genreId)
        put("GENRE_NAME", dto.genreName)
        put("GENRE_URL", dto.genreUrl)
        put("GENRE_LEVEL", dto.genreLevel)
        put("GENRE_ORDER", dto.genreOrder)
        put("PARENT_ID", dto.parentId)
        put("updated", dto.updated)
    }

    /**
     * A null projection asks for every column. The cursor may be null, and whoever receives it
     * must close it.
     */
    fun find(selection: String?, selectionArgs: Array<out String?>?, sortOrder: String?) = mContentResolver.query(
            GenreMasterProvider.CONTENT_URI,
            null,
            selection,
            selectionArgs,
            sortOrder)

    @Suppress("TooGenericExceptionCaught")
    fun findAll(selection: String?, selectionArgs: Array<out String?>?, sortOrder: String?): ArrayList<GenreMaster> {
        var c: Cursor? = null
        var list: ArrayList<GenreMaster>
        try {
            c = find(selection, selectionArgs, sortOrder)
            if (c == null) return ArrayList()
            // The list is sized from the cursor's row count to avoid regrowing.
            list = ArrayList(c.count)
            while (c.moveToNext()) {
                list.add(createDto(c))
            }
        } catch (e: Exception) {
            // An exception, even halfway through the loop, drops the rows read so far and yields
            // an empty list.
            LogUtil.e(e)
            list = ArrayList()
        } finally {
            // This runs on the early return above too, so the cursor is closed on every path.
            DbUtil.closeQuietly(c)
        }
        return list
    }

    @Suppress("TooGenericExceptionCaught")
    fun findById(id: Long): GenreMaster? {
        var genreMaster: GenreMaster? = null
        var c: Cursor? = null
        try {
            c = find("_id = ?", arrayOf(id.toString()), null)
            if (c == null) return null
            if (c.moveToFirst()) {
                genreMaster = createDto(c)
                // A stale row refreshes its parent's children at the row's own level. A null or
                // non-numeric level throws here; the catch logs it, and the row already assigned
                // is still returned.
                if (isExpired(genreMaster)) {
                    refresh(genreMaster.parentId, genreMaster.genreLevel!!.toInt())
                }
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        } finally {
            DbUtil.closeQuietly(c)
        }
        return genreMaster
    }

    @Suppress("TooGenericExceptionCaught")
    fun findByGenreId(genreId: String?): GenreMaster? {
        var genreMaster: GenreMaster? = null
        var c: Cursor? = null
        try {
            c = find("GENRE_ID = ?", arrayOf(genreId), null)
            if (c == null) return null
            if (c.moveToFirst()) {
                genreMaster = createDto(c)
                // Same staleness handling as findById, here matched on GENRE_ID.
                if (isExpired(genreMaster)) {
                    refresh(genreMaster.parentId, genreMaster.genreLevel!!.toInt())
                }
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        } finally {
            DbUtil.closeQuietly(c)
        }
        return genreMaster
    }

    fun findByParentId(parentId: String?): ArrayList<GenreMaster> {
        val genreMasterList = findAll("PARENT_ID=?", arrayOf(parentId), GENRE_ORDER_STMT)
        // With no children stored, the parent's own level plus one decides the refresh. For
        // example, parent level "1" gives refresh(parentId, 2), which runs, while level "2" gives
        // 3, which refresh skips. The findByGenreId call may itself refresh the parent's siblings
        // if the parent is stale.
        if (genreMasterList.isEmpty()) {
            val parentMaster = findByGenreId(parentId)
            if (parentMaster == null) {
                // ignore
            } else {
                val level = parentMaster.genreLevel!!.toInt() + 1
                refresh(parentId, level)
            }
        } else {
            // The first child's timestamp alone decides whether the whole group is stale.
            val firstMaster = genreMasterList[0]
            if (isExpired((firstMaster))) {
                val level = firstMaster.genreLevel!!.toInt()
                refresh(parentId, level)
            }
        }
        return genreMasterList
    }

    /**
     * Same refresh rules as findByParentId, but the open cursor is handed back and the caller must
     * close it.
     */
    fun getCursorByParentId(parentId: String?): Cursor? {
        val c = find("PARENT_ID=?", arrayOf(parentId), GENRE_ORDER_STMT)
        if (c == null) {
            return null
        } else if (c.count < 1) {
            val parentMaster = findByGenreId(parentId)
            if (parentMaster == null) {
                // ignore
            } else {
                val level = parentMaster.genreLevel!!.toInt() + 1
                refresh(parentId, level)
            }
        } else {
            // After this the returned cursor sits on its first row, not before it.
            c.moveToFirst()
            val firstMaster = createDto(c)
            if (isExpired((firstMaster))) {
                val level = firstMaster.genreLevel!!.toInt()
                refresh(parentId, level)
            }
        }
        return c
    }

    private fun refresh(parentId: String?, genreLevel: Int) {
        // Levels at or above REFRESH_LEVEL_LIMIT (3) are never refreshed. The query is issued only
        // for its effect on the provider, and its result is not read.
        if (genreLevel < REFRESH_LEVEL_LIMIT) {
            mContentResolver.query(
                    Uri.withAppendedPath(GenreMasterProvider.CONTENT_URI_UPDATE, parentId),
                    null, null, null, null)
        }
    }

    private fun isExpired(genreMaster: GenreMaster): Boolean {
        // With EXPIRE at 86,400,000 ms, a row updated at time 1,000 counts as expired once the
        // clock passes 86,401,000.
        val expired = genreMaster.updated + EXPIRE < System.currentTimeMillis()

        return expired
    }

    companion object {

        const val GENRE_CODE_FOR_ROOT = "00"
        const val REFRESH_LEVEL_LIMIT = 3
        const val EXPIRE = 24 * 60 * 60 * 1000 // 1日
        /**
         * The cast makes "10" sort after "9", whereas text order would put it before "2".
         */
        const val GENRE_ORDER_STMT = "cast (GENRE_ORDER as integer) ASC"
    }

}
