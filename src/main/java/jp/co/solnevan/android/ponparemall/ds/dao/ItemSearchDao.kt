/*
 * Converts ItemSearch objects to and from rows of an item search table, one column per field. It
 * has no database access of its own: callers supply the cursor and use the returned ContentValues.
 * The two methods share one column list, so a column added to one must be added to the other for
 * values to round-trip.
 */
package jp.co.solnevan.android.ponparemall.ds.dao

import android.content.ContentValues
import android.database.Cursor
import jp.co.solnevan.android.ponparemall.ds.entity.ItemSearch

class ItemSearchDao {
    /**
     * The caller must have moved the cursor onto a row, since every field is read by column name
     * from the current position.
     */
    fun createDto(c: Cursor) = ItemSearch().apply {
        id = c.getLong(c.getColumnIndex("_id"))
        objectId = c.getInt(c.getColumnIndex("OBJECT_ID"))
        indexNo = c.getLong(c.getColumnIndex("INDEX_NO"))
        itemName = c.getString(c.getColumnIndex("ITEM_NAME"))
        itemUrl = c.getString(c.getColumnIndex("ITEM_URL"))
        itemId = c.getString(c.getColumnIndex("ITEM_ID"))
        itemManageId = c.getString(c.getColumnIndex("ITEM_MANAGE_ID"))
        itemImgUrl = c.getString(c.getColumnIndex("ITEM_IMG_URL"))
        salePriceIncTax = c.getLong(c.getColumnIndex("SALE_PRICE_INC_TAX"))
        pointRate = c.getLong(c.getColumnIndex("POINT_RATE"))
        pointCount = c.getLong(c.getColumnIndex("POINT_COUNT"))
        // Flags are stored as integers; any nonzero value reads as true and 0 as false.
        incShippingFlg = c.getLong(c.getColumnIndex("INC_SHIPPING_FLG")) != 0L
        shopName = c.getString(c.getColumnIndex("SHOP_NAME"))
        shopUrl = c.getString(c.getColumnIndex("SHOP_URL"))
        shopId = c.getString(c.getColumnIndex("SHOP_ID"))
        genreId = c.getString(c.getColumnIndex("GENRE_ID"))
        janCode = c.getString(c.getColumnIndex("JAN_CODE"))
        cardAvailableFlg = c.getLong(c.getColumnIndex("CARD_AVAILABLE_FLG")) != 0L
        inStockFlg = c.getLong(c.getColumnIndex("IN_STOCK_FLG")) != 0L
        // These flags are read with getInt rather than getLong, but they use the same nonzero
        // test.
        codAvailableFlg = c.getInt(c.getColumnIndex("COD_AVAILABLE_FLG")) != 0
        giftAvailableFlg = c.getInt(c.getColumnIndex("GIFT_AVAILABLE_FLG")) != 0
        prchsStepDispFlg = c.getInt(c.getColumnIndex("PRCHS_STEP_DISP_FLG")) != 0
        nxdayDlvAvailableFlg = c.getInt(c.getColumnIndex("NXDAY_DLV_AVAILABLE_FLG")) != 0
        deferredPymntAvailableFlg = c.getInt(c.getColumnIndex("DEFERRED_PYMNT_AVAILABLE_FLG")) != 0
        // The column name CARRIER_PYMNT_AVAILABLE_FLG differs from the property name
        // carrAvailableFlg, and the two methods must keep this pairing.
        carrAvailableFlg = c.getInt(c.getColumnIndex("CARRIER_PYMNT_AVAILABLE_FLG")) != 0
        reviewScore = c.getString(c.getColumnIndex("ITEM_REVIEW_SCORE"))
        evParam = c.getString(c.getColumnIndex("EV_PARAM"))
        queryId = c.getString(c.getColumnIndex("QUERY_ID"))
    }

    /**
     * _id is left out of the values when dto.id is negative.
     */
    fun createContentValues(dto: ItemSearch) = ContentValues().apply {
        if (dto.id >= 0) {
            put("_id", dto.id)
        }
        put("OBJECT_ID", dto.objectId)
        put("INDEX_NO", dto.indexNo)
        put("ITEM_NAME", dto.itemName)
        put("ITEM_URL", dto.itemUrl)
        put("ITEM_ID", dto.itemId)
        put("ITEM_MANAGE_ID", dto.itemManageId)
        put("ITEM_IMG_URL", dto.itemImgUrl)
        put("SALE_PRICE_INC_TAX", dto.salePriceIncTax)
        put("POINT_RATE", dto.pointRate)
        put("POINT_COUNT", dto.pointCount)
        // SQLite stores a Boolean put this way as 1 or 0, which createDto turns back into true or
        // false.
        put("INC_SHIPPING_FLG", dto.incShippingFlg)
        put("SHOP_NAME", dto.shopName)
        put("SHOP_URL", dto.shopUrl)
        put("SHOP_ID", dto.shopId)
        put("GENRE_ID", dto.genreId)
        put("JAN_CODE", dto.janCode)
        put("CARD_AVAILABLE_FLG", dto.cardAvailableFlg)
        put("IN_STOCK_FLG", dto.inStockFlg)
        put("COD_AVAILABLE_FLG", dto.codAvailableFlg)
        put("GIFT_AVAILABLE_FLG", dto.giftAvailableFlg)
        put("PRCHS_STEP_DISP_FLG", dto.prchsStepDispFlg)
        put("NXDAY_DLV_AVAILABLE_FLG", dto.nxdayDlvAvailableFlg)
        put("DEFERRED_PYMNT_AVAILABLE_FLG", dto.deferredPymntAvailableFlg)
        put("CARRIER_PYMNT_AVAILABLE_FLG", dto.carrAvailableFlg)
        put("ITEM_REVIEW_SCORE", dto.reviewScore)
        put("EV_PARAM", dto.evParam)
        put("QUERY_ID", dto.queryId)
    }
}
