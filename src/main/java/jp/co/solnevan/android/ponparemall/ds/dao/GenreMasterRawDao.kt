/*
 * Reads and writes the GENRE_MASTER table directly through the database from
 * MasterSqliteOpenHelper, leaving the generic operations to AbstractDao with GENRE_ID as the key
 * column. Its column mapping in createDto and createContentValues matches GenreMasterDao's.
 * updateMaster replaces all children of one parent in a single transaction.
 */
package jp.co.solnevan.android.ponparemall.ds.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteOpenHelper
import jp.co.solnevan.android.ponparemall.ds.db.MasterSqliteOpenHelper
import jp.co.solnevan.android.ponparemall.ds.entity.GenreMaster
import jp.co.solnevan.android.ponparemall.util.LogUtil

/**
 * ジャンルマスタのDao
 */
class GenreMasterRawDao(context: Context) : AbstractDao<GenreMaster>(context) {

    private val tableName = "GENRE_MASTER"
    private val primaryKeyColumnName = "GENRE_ID"

    override fun getSqliteOpenHelper(context: Context): SQLiteOpenHelper {
        return MasterSqliteOpenHelper.getInstance(context)
    }

    public override fun createDto(c: Cursor) = GenreMaster().apply {
        id = c.getLong(c.getColumnIndex("_id"))
        genreId = c.getString(c.getColumnIndex("GENRE_ID"))
        genreName = c.getString(c.getColumnIndex("GENRE_NAME"))
        genreUrl = c.getString(c.getColumnIndex("GENRE_URL"))
        genreLevel = c.getString(c.getColumnIndex("GENRE_LEVEL"))
        genreOrder = c.getString(c.getColumnIndex("GENRE_ORDER"))
        parentId = c.getString(c.getColumnIndex("PARENT_ID"))
        updated = c.getLong(c.getColumnIndex("updated"))
    }

    override fun createContentValues(dto: GenreMaster) = ContentValues().apply {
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

    override fun getTableName() = tableName

    override fun getPrimaryKeyColumnName() = primaryKeyColumnName

    /**
     * A null genreId is given to the base class as an empty key.
     */
    override fun getPrimaryKeyValue(dto: GenreMaster): String = dto.genreId.orEmpty()

    /**
     * An empty genreList simply deletes the parent's existing children.
     */
    fun updateMaster(genreList: List<GenreMaster>, parentId: String) {
        val db = getWritableDatabase(context)
        db.beginTransaction()
        try {
            db.delete(tableName, "PARENT_ID=?", arrayOf(parentId))
            for (genre in genreList) {
                db.insert(tableName, null, createContentValues(genre))
                LogUtil.d("inserted:${genre.genreName}")
            }
            // If the delete or an insert throws, this is skipped, so endTransaction rolls back and
            // the old rows stay. SQLiteDatabase.insert reports a failed row by returning -1 rather
            // than throwing, so such a row is skipped without a rollback.
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            LogUtil.e(e)
        } finally {
            // Runs on every path, so the transaction opened above is always ended.
            db.endTransaction()
        }
    }
}
