package jp.co.solnevan.android.ponparemall.ds.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import jp.co.solnevan.android.ponparemall.ds.entity.SearchConditionHistoryEntity

/**
 * Operations on the search condition history table. Nothing here fixes the order of rows from
 * findAll or findGenreExists.
 */
@Dao
interface SearchConditionHistoryDao {
    /**
     * テーブルに保存
     *
     * @param entity 保存したいデータ
     */
    @Insert
    fun insertEntity(entity: SearchConditionHistoryEntity)

    /**
     * テーブルを更新
     *
     * @param entity 更新したいデータ
     */
    @Update
    fun updateEntity(entity: SearchConditionHistoryEntity)

    /**
     * テーブル情報を削除
     *
     * @param id 削除データのID
     */
    @Query("DELETE FROM searchConditionHistory WHERE id = :id")
    fun deleteId(id: Long)

    /**
     * テーブル情報を全削除
     */
    @Query("DELETE FROM searchConditionHistory")
    fun deleteAll()

    /**
     * [SearchConditionHistoryEntity]テーブルの全情報を返却
     *
     * @return [SearchConditionHistoryEntity] List
     */
    @Query("SELECT * FROM searchConditionHistory ORDER BY updateTime DESC LIMIT 20")
    fun findAll(): List<SearchConditionHistoryEntity>

    @Query("SELECT * FROM searchConditionHistory WHERE genreId IS NOT NULL ORDER BY updateTime DESC")
    fun findGenreExists(): List<SearchConditionHistoryEntity>

    /**
     * The table stores no search kind, so a row's kind (contentId, a SearchKind value) is
     * read from its conditions: shop category 103, shop 102, keyword 100, otherwise genre 101.
     * quotedGenreIds is bound as one value, for example "'01','02'"; a row matches when its
     * quoted genreId occurs in it.
     *
     * @return at most limit rows of kind contentId with one of those genres, newest first
     */
    @Query("SELECT * FROM searchConditionHistory WHERE (CASE WHEN ifnull(shopCtgryId, '') <> '' THEN 103 WHEN ifnull(shopURL, '') <> '' THEN 102 WHEN ifnull(keywordAnd, '') <> '' THEN 100 ELSE 101 END) = CAST(:contentId AS INTEGER) AND instr(:quotedGenreIds, '''' || genreId || '''') > 0 ORDER BY updateTime DESC LIMIT :limit")
    fun findLatestGenresByContent(contentId: String, quotedGenreIds: String, limit: Int): List<SearchConditionHistoryEntity>

    /**
     * Like [findLatestGenresByContent], but for the rows of every other kind.
     */
    @Query("SELECT * FROM searchConditionHistory WHERE (CASE WHEN ifnull(shopCtgryId, '') <> '' THEN 103 WHEN ifnull(shopURL, '') <> '' THEN 102 WHEN ifnull(keywordAnd, '') <> '' THEN 100 ELSE 101 END) <> CAST(:contentId AS INTEGER) AND instr(:quotedGenreIds, '''' || genreId || '''') > 0 ORDER BY updateTime DESC LIMIT :limit")
    fun findLatestGenresByGenreId(contentId: String, quotedGenreIds: String, limit: Int): List<SearchConditionHistoryEntity>

    /**
     * @return at most limit rows of kind contentId (see [findLatestGenresByContent]), newest first
     */
    @Query("SELECT * FROM searchConditionHistory WHERE (CASE WHEN ifnull(shopCtgryId, '') <> '' THEN 103 WHEN ifnull(shopURL, '') <> '' THEN 102 WHEN ifnull(keywordAnd, '') <> '' THEN 100 ELSE 101 END) = :contentId ORDER BY updateTime DESC LIMIT :limit")
    fun getAllSearchHistories(contentId: Int, limit: Int): List<SearchConditionHistoryEntity>
}
