/*
 * Defines a Room table row that records one set of search conditions: keyword, excluded word,
 * genre, price range, delivery and payment options, shop filters and an update time. The option
 * flags are stored as Int columns.
 */
package jp.co.solnevan.android.ponparemall.ds.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "searchConditionHistory")
data class SearchConditionHistoryEntity(
    var sortOrder: Int = 0,
    var keywordAnd:String?,
    var ngword:String?,
    var searchByItemNameFlg: Int = 0,
    var genreId:String?,
    var genreName:String?,
    var genreChain:String?,
    var minPrice:Int?,
    var maxPrice:Int?,
    var isNextDayDelivery:Int,
    var isSpecifyDeliveryDate:Int,
    var isGiftWrapping:Int,
    var isCreditCard:Int,
    var isCOD:Int,
    var isDeferredPayment:Int,
    var isDocomoPayment:Int,
    var isAuPayment:Int,
    var isSoftBankPayment:Int,
    @Deprecated("ポイント還元率(pointRate)を使用する")
    var isOverNormalPoints:Int,
    var pointRate:Int?,
    var shopName:String?,
    var shopURL:String?,
    var shopCtgryName:String?,
    var shopCtgryId:String?,
    var isFreeShipping:Int,
    var isInStock:Int,
    var updateTime:Date
) {

    /**
     * Because id is declared in the class body, it is left out of the data class's equals,
     * hashCode, copy and toString. With autoGenerate, the default 0 lets Room assign a new row id
     * on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id:Long = 0

    companion object {
        /**
         * ジャンル検索のコンテンツID. Numeric text, the same number as SearchKind.Genre.
         */
        const val GENRE_CONTENT_ID: String = "101"
    }
}
