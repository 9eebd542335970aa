/*
 * Room entity for the genreMaster table, with one row per genre, and Serializable so it can be
 * passed wherever a Serializable is required. Room fills rows through the no-argument constructor
 * and the mutable properties. The @Ignore constructor copies a network GenreInfo and adds a parent
 * id and an updated value supplied by the caller.
 */
package jp.co.solnevan.android.ponparemall.ds.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.io.Serializable

import jp.co.solnevan.android.ponparemall.network.genre.response.dto.GenreInfo

@Entity(tableName = "genreMaster")
class GenreMaster : Serializable{

    companion object {
        private const val serialVersionUID = 1L
    }

    /**
     * When this is left at 0, Room treats the key as unset on insert and SQLite assigns the next
     * rowid.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    @ColumnInfo(name = "genre_id")
    var genreId: String? = null
    @ColumnInfo(name = "genre_name")
    var genreName: String? = null
    @ColumnInfo(name = "genre_url")
    var genreUrl: String? = null
    @ColumnInfo(name = "genre_level")
    var genreLevel: String? = null
    @ColumnInfo(name = "genre_order")
    var genreOrder: String? = null
    @ColumnInfo(name = "parent_id")
    var parentId: String? = null
    /**
     * Stored as a plain Long column, without using DateTimeConverters.
     */
    @ColumnInfo(name = "updated")
    var updated: Long = 0

    constructor()
    @Ignore
    constructor(genreInfo: GenreInfo, parentId: String?, updated: Long) {
        this.id = -1
        this.genreId = genreInfo.genreId
        this.genreName = genreInfo.genreName
        this.genreUrl = genreInfo.genreUrl
        // Only genreLevel is converted with toString; the other GenreInfo fields are copied as
        // they are.
        this.genreLevel = genreInfo.genreLevel.toString()
        this.genreOrder = genreInfo.genreOrder
        this.parentId = parentId
        this.updated = updated
    }
}
