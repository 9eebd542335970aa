/*
 * Keeps notification numbers in the NOTIFICATION table of NotificationSqliteHelper's database,
 * with the single column "number" serving as both data and key. Generic reads and writes come from
 * AbstractDao. getReadNumberList turns the base class's findAll result into a plain list of
 * numbers.
 */
package jp.co.solnevan.android.ponparemall.ds.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteOpenHelper
import jp.co.solnevan.android.ponparemall.ds.db.NotificationSqliteHelper
import jp.co.solnevan.android.ponparemall.ds.entity.Notification

/**
 * メッセージ通知Daoクラス
 */
class NotificationDao(context: Context) : AbstractDao<Notification>(context) {

    private val tableName = "NOTIFICATION"
    private val primaryKeyColumnName = "number"

    override fun getSqliteOpenHelper(context: Context): SQLiteOpenHelper {
        // Throws NullPointerException if getInstance returns null.
        return NotificationSqliteHelper.getInstance(context)!!
    }

    override fun createDto(c: Cursor) = Notification().apply {
        number = c.getString(c.getColumnIndex("number"))
    }

    override fun createContentValues(dto: Notification) = ContentValues().apply {
        put("number", dto.number)
    }

    override fun getTableName() = tableName

    override fun getPrimaryKeyColumnName() = primaryKeyColumnName

    /**
     * A null number is given to the base class as an empty key.
     */
    override fun getPrimaryKeyValue(dto: Notification): String = dto.number.orEmpty()

    /**
     * 保存済みの通知番号を取得
     *
     * @return number のリスト
     */
    fun getReadNumberList(): List<String> {
        val notificationList = findAll()
        val readNumberList = ArrayList<String>(notificationList.size)
        for (notification in notificationList) {
            // A null entry or null number becomes an empty string, so the list has one element per
            // row found.
            val number = notification?.number.orEmpty()
            readNumberList.add(number)
        }
        return readNumberList
    }
}
