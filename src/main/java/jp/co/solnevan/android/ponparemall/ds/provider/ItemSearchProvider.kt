/*
 * Gives read, insert and delete access to the SEARCH_ITEM table, addressed either as the whole
 * collection or as one row by numeric _id. Each operation matches the URI first, then takes the
 * database from the helper set in onCreate. When that helper is missing, delete returns 0 and
 * insert and query return null instead of throwing. Insert and delete notify the content resolver,
 * and query registers its cursor for those notifications so observers can reload after a change.
 */
package jp.co.solnevan.android.ponparemall.ds.provider

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import android.text.TextUtils

import jp.co.solnevan.android.ponparemall.ds.db.SearchSqliteOpenHelper

class ItemSearchProvider : ContentProvider() {
    private var itemSearchOpenHelper: SearchSqliteOpenHelper? = null

    companion object {
        private const val AUTHORITY = "jp.co.solnevan.android.ponparemall.ds.itemsearchprovider"
        private const val PATH = "items"
        val CONTENT_URI = Uri.parse("content://$AUTHORITY/$PATH")

        private const val PROVIDER_SPECIFIC_NAME = AUTHORITY

        private const val PROVIDER_SPECIFIC_TYPE = PATH
        const val CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd.$PROVIDER_SPECIFIC_NAME.$PROVIDER_SPECIFIC_TYPE"
        const val CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/vnd.$PROVIDER_SPECIFIC_NAME.$PROVIDER_SPECIFIC_TYPE"

        /**
         * Assigned once in the companion init. items matches the collection and items/# a single
         * numeric id; any other URI throws IllegalArgumentException in getType, query, insert and
         * delete.
         */
        private val uriMatcher: UriMatcher

        private const val SEARCH_ITEMS = 1
        private const val SEARCH_ITEM_ITEM = 2

        init {
            uriMatcher = UriMatcher(UriMatcher.NO_MATCH)
            uriMatcher.addURI(AUTHORITY, PATH, SEARCH_ITEMS)
            uriMatcher.addURI(AUTHORITY, PATH + "/#", SEARCH_ITEM_ITEM)
        }
    }

    override fun onCreate(): Boolean {
        context?.apply {
            itemSearchOpenHelper = SearchSqliteOpenHelper.getInstance(this)
        }
        return false
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val db = itemSearchOpenHelper?.writableDatabase ?: return 0

        val affectCount = when (uriMatcher.match(uri)) {
            SEARCH_ITEMS -> db.delete("SEARCH_ITEM", selection, selectionArgs)
            SEARCH_ITEM_ITEM -> {
                val key = uri.pathSegments[1]
                // Combines the id with any caller selection. For example, items/5 with selection
                // keyword=? deletes where _id=5 AND (keyword=?), and an empty or null selection
                // leaves just _id=5.
                db.delete(
                    "SEARCH_ITEM",
                    "_id=" + key + if (!TextUtils.isEmpty(selection)) " AND ($selection)" else "",
                    selectionArgs
                )
            }
            else -> throw IllegalArgumentException("Unknown URI $uri")
        }

        // Notifies on the URI that was passed in, once the delete has run; this step is skipped
        // when the database was unavailable.
        context?.contentResolver?.notifyChange(uri, null)
        return affectCount
    }

    override fun getType(uri: Uri): String? {
        return when (uriMatcher.match(uri)) {
            SEARCH_ITEMS -> CONTENT_TYPE
            SEARCH_ITEM_ITEM -> CONTENT_ITEM_TYPE
            else -> throw IllegalArgumentException("Unknown URI $uri")
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // Only the collection URI accepts inserts; an item URI such as items/5 throws.
        if (SEARCH_ITEMS != uriMatcher.match(uri)) {
            throw IllegalArgumentException("Unknown URI $uri")
        }
        val db = itemSearchOpenHelper?.writableDatabase ?: return null
        val rowID = db.insert("SEARCH_ITEM", null, values)
        // SQLiteDatabase.insert returns -1 on failure, which falls through to the SQLException
        // below. A new row id such as 12 yields items/12, which is notified and returned.
        if (rowID > 0) {
            val insertedItemUri = ContentUris.withAppendedId(CONTENT_URI, rowID)
            context?.contentResolver?.notifyChange(insertedItemUri, null)
            return insertedItemUri
        }
        throw SQLException("Failed to insert row into $uri")
    }

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?,
        selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor? {

        val builder = SQLiteQueryBuilder()
        when (uriMatcher.match(uri)) {
            SEARCH_ITEMS -> builder.tables = "SEARCH_ITEM"
            SEARCH_ITEM_ITEM -> {
                builder.tables = "SEARCH_ITEM"
                // The builder ANDs this id condition with any selection the caller passes, so
                // items/5 never returns rows other than _id 5.
                builder.appendWhere("_id=" + uri.pathSegments[1])
            }
            else -> throw IllegalArgumentException("Unknown URI $uri")
        }

        val db = itemSearchOpenHelper?.readableDatabase ?: return null
        val cursor: Cursor =
            builder
                .query(db, projection, selection, selectionArgs, null, null, sortOrder)
        cursor.setNotificationUri(context?.contentResolver, uri)
        return cursor
    }

    override fun update(
        uri: Uri, values: ContentValues?, selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        // Values are never written; every call reports zero rows.
        return 0
    }
}
