/*
 * Room DAO over the feedback table that lists, inserts, counts and deletes rows by id.
 */
package calvizo.sds.internal.data.persistence

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FeedbackDao {
    @Query("SELECT * FROM feedback")
    fun all(): List<Feedback>

    /**
     * Returns the new row id, and a row whose id already exists is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(feedback: Feedback): Long

    @Query("SELECT COUNT(id) FROM feedback")
    fun count(): Int

    @Query("DELETE FROM feedback WHERE id = :id")
    fun deleteById(id: Int)
}
