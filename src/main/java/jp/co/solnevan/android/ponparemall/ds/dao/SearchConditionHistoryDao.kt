package jp.co.solnevan.android.ponparemall.ds.dao

import jp.co.solnevan.android.ponparemall.ds.entity.SearchConditionHistoryEntity

/**
 * Operations on the search condition history table. Nothing here fixes the order of rows from
 * findAll or findGenreExists.
 */
interface SearchConditionHistoryDao {
    /**
     * テーブルに保存
     *
     * @param entity 保存したいデータ
     */
    fun insertEntity(entity: SearchConditionHistoryEntity)

    /**
     * テーブルを更新
     *
     * @param entity 更新したいデータ
     */
    fun updateEntity(entity: SearchConditionHistoryEntity)

    /**
     * テーブル情報を削除
     *
     * @param id 削除データのID
     */
    fun deleteId(id: Long)

    /**
     * テーブル情報を全削除
     */
    fun deleteAll()

    /**
     * [SearchConditionHistoryEntity]テーブルの全情報を返却
     *
     * @return [SearchConditionHistoryEntity] List
     */
    fun findAll(): List<SearchConditionHistoryEntity>

    fun findGenreExists(): List<SearchConditionHistoryEntity>
}
