/*
 * Exposes the cached GENRE_MASTER table as a read-only content provider that can also refresh that
 * table from the genre API on request. query maps the URI to the table and an optional _id filter
 * through the shared UriMatcher, then reads through the helper obtained in onCreate. For the
 * refresh URI, query first passes the path id to refreshMaster, which picks the root or the
 * children API call. That call's callback converts the returned GenreInfo list with
 * toGenreMasterList and writes it through GenreMasterRawDao. Insert always throws and delete and
 * update change nothing, so rows change only through that callback path.
 */
package jp.co.solnevan.android.ponparemall.ds.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri

import jp.co.solnevan.android.ponparemall.ds.dao.GenreMasterRawDao
import jp.co.solnevan.android.ponparemall.ds.db.MasterSqliteOpenHelper
import jp.co.solnevan.android.ponparemall.ds.entity.GenreMaster
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.genre.GenreService
import jp.co.solnevan.android.ponparemall.network.genre.response.GenreSearchResponse
import jp.co.solnevan.android.ponparemall.network.genre.response.dto.GenreInfo

class GenreMasterProvider : ContentProvider() {
    /**
     * Stays null until onCreate runs with a non-null context; while it is null, query throws
     * IllegalArgumentException instead of returning a cursor.
     */
    private var mGenreMasterOpenHelper: MasterSqliteOpenHelper? = null

    companion object {
        private const val AUTHORITY = "jp.co.solnevan.android.ponparemall.ds.genremasterprovider"
        private const val PATH = "genres"
        private const val REFRESH_PATH = "refresh_genres"
        @JvmField
        val CONTENT_URI = Uri.parse("content://$AUTHORITY/$PATH")
        /**
         * The refresh pattern needs a numeric segment after refresh_genres, so CONTENT_URI_UPDATE
         * alone matches nothing; callers append the parent id, as in refresh_genres/00.
         */
        @JvmField
        val CONTENT_URI_UPDATE = Uri.parse("content://$AUTHORITY/$REFRESH_PATH")

        private const val PROVIDER_SPECIFIC_NAME = AUTHORITY

        private const val PROVIDER_SPECIFIC_TYPE = PATH
        const val CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd.$PROVIDER_SPECIFIC_NAME.$PROVIDER_SPECIFIC_TYPE"
        const val CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/vnd.$PROVIDER_SPECIFIC_NAME.$PROVIDER_SPECIFIC_TYPE"

        /**
         * Built once in the companion init and shared by all instances; the # segments match
         * digits only, so a URI such as genres/abc gets NO_MATCH and both getType and query throw.
         */
        private var mUriMatcher: UriMatcher? = null

        private const val GENRE_MASTERS = 1
        private const val GENRE_MASTER_GENRE = 2
        private const val GENRE_MASTER_REFRESH = 3

        init {
            mUriMatcher = UriMatcher(UriMatcher.NO_MATCH)
            mUriMatcher?.addURI(AUTHORITY, PATH, GENRE_MASTERS)
            mUriMatcher?.addURI(AUTHORITY, PATH + "/#", GENRE_MASTER_GENRE)
            mUriMatcher?.addURI(AUTHORITY, REFRESH_PATH + "/#", GENRE_MASTER_REFRESH)
        }

        /**
         * Stamps every converted row with the same parentId and updated time, so one API response
         * is stored as one batch; an empty input gives an empty list.
         */
        private fun toGenreMasterList(
            resultList: List<GenreInfo>, parentId: String, updated: Long
        ): List<GenreMaster> {
            val genreMasterList = ArrayList<GenreMaster>(resultList.size)
            for (genreInfo in resultList) {
                genreMasterList.add(GenreMaster(genreInfo, parentId, updated))
            }
            return genreMasterList
        }
    }

    override fun onCreate(): Boolean {
        context?.apply {
            mGenreMasterOpenHelper = MasterSqliteOpenHelper.getInstance(this)
        }
        return false
    }

    override fun getType(uri: Uri): String? {
        // Both the single-genre URI and the refresh URI report the item MIME type; only the plain
        // collection URI reports the directory type.
        return when (mUriMatcher?.match(uri)) {
            GENRE_MASTERS -> CONTENT_TYPE
            GENRE_MASTER_GENRE, GENRE_MASTER_REFRESH -> CONTENT_ITEM_TYPE
            else -> throw IllegalArgumentException("Unknown URI $uri")
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // Throws for every URI, including ones the matcher knows.
        throw SQLException("Failed to insert row into $uri")
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor {
        val queryBuilder = SQLiteQueryBuilder()
        when (mUriMatcher?.match(uri)) {
            GENRE_MASTERS -> queryBuilder.tables = "GENRE_MASTER"
            GENRE_MASTER_GENRE -> {
                queryBuilder.tables = "GENRE_MASTER"
                queryBuilder.appendWhere("_id=" + uri.pathSegments[1])
            }
            GENRE_MASTER_REFRESH -> {
                // Starts an API refresh of the genre's entries before reading the cached rows
                val parentId = uri.pathSegments[1]
                refreshMaster(parentId)
                queryBuilder.tables = "GENRE_MASTER"
                queryBuilder.appendWhere("_id=" + uri.pathSegments[1])
            }
            else -> throw IllegalArgumentException("Unknown URI" + uri)
        }

        // The cursor is built from whatever GENRE_MASTER holds when this line runs, whether or not
        // the refresh callback has already written new rows.
        val db = mGenreMasterOpenHelper?.readableDatabase
            ?: throw IllegalArgumentException("Can not get Database")
        val cursor =
            queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder)
        val contentResolver = context?.contentResolver
            ?: throw IllegalArgumentException("Can not get ContentResolver")
        cursor.setNotificationUri(contentResolver, uri)
        return cursor
    }

    /**
     * Treats 00 as the root. The root call stores the response's siblingsGenre list, and any other
     * id stores the childrenGenre list of that parent.
     */
    private fun refreshMaster(parentId: String) {
        when (parentId) {
            "00" -> updateRoot()
            else -> updateChildren(parentId)
        }
    }

    /**
     * Does nothing when the provider has no context; otherwise it hands the DAO the whole batch
     * together with the parent id the batch belongs to.
     */
    private fun updateMaster(genreList: List<GenreMaster>, parentId: String) {
        context?.apply {
            GenreMasterRawDao(this).updateMaster(genreList, parentId)
        }
    }

    private fun updateRoot() {
        context?.apply {
            // Requests parent 00 with only the second flag On, and stores the result under parent
            // 00; an empty siblingsGenre list leaves the stored rows untouched.
            GenreService(this).callSearch(
                "00", null, ApiFlag.Off, ApiFlag.On, ApiFlag.Off, object : ModelCallback<GenreSearchResponse>() {
                    override fun onResponse(response: GenreSearchResponse) {
                        val resultList: List<GenreInfo> = response.siblingsGenre
                        if (resultList.isNotEmpty()) {
                            val updated = System.currentTimeMillis()

                            val genreList: List<GenreMaster> = toGenreMasterList(
                                resultList, "00", updated
                            )
                            updateMaster(
                                genreList,
                                "00"
                            )
                        }
                    }
                }
            )
        }
    }

    private fun updateChildren(parentId: String) {
        context?.apply {
            // Requests the given parent with only the first flag On, and stores childrenGenre
            // under that same parentId; an empty response writes nothing.
            GenreService(this).callSearch(parentId, null, ApiFlag.On, ApiFlag.Off, ApiFlag.Off, object : ModelCallback<GenreSearchResponse>() {
                override fun onResponse(response: GenreSearchResponse) {
                    val resultList: List<GenreInfo> = response.childrenGenre
                    if (resultList.isNotEmpty()) {
                        val updated = System.currentTimeMillis()

                        val genreList: List<GenreMaster> = toGenreMasterList(
                            resultList, parentId, updated
                        )
                        updateMaster(genreList, parentId)
                    }
                }
            })
        }
    }

    /**
     * Accepts any URI but removes nothing and reports zero rows, as update below also does.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?
    ): Int {
        return 0
    }

}
