package calvizo.sds.internal.data.persistence

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import calvizo.sds.internal.ext.over

@Entity(tableName = "feedback")
data class Feedback(
    @ColumnInfo(name = "opinion", index = true) var opinion: String?,
    @ColumnInfo(name = "rate", index = true) var rate: Int?,
    @ColumnInfo(name = "ext") var ext: Map<String, String>?

) {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    /**
     * Construction fails with IllegalArgumentException when `over` holds for the ext size and 5.
     */
    init {
        if (ext?.size over 5) {
            throw IllegalArgumentException("拡張項目は6以上設定できません。")
        }
    }
}
