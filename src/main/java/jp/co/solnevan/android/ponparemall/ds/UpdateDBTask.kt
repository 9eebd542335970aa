package jp.co.solnevan.android.ponparemall.ds

import android.content.ContentResolver
import android.content.ContentValues
import android.os.AsyncTask

import jp.co.solnevan.android.ponparemall.ds.columns.ItemSearchColumns
import jp.co.solnevan.android.ponparemall.ds.dao.ItemSearchDao
import jp.co.solnevan.android.ponparemall.ds.entity.ItemSearch
import jp.co.solnevan.android.ponparemall.ds.provider.ItemSearchProvider
import jp.co.solnevan.android.ponparemall.network.itemsearch.response.ItemSearchResponse
import jp.co.solnevan.android.ponparemall.network.itemsearch.response.dto.ItemInfo

/**
 * 商品検索結果をDBに保存するタスク
 *
 * The items of a response, with its ads merged in (ItemSearchResponse.mergeItemList), are appended
 * to the rows already stored under objectId. Rows are numbered on from those: _id runs from 1 in
 * display order, which is also the item's adapter position behind the header row, and INDEX_NO is
 * the same order counted from 0. The listener is called on the main thread when the rows are in.
 *
 * @param resolver ContentResolver
 * @param objectId 検索結果画面の識別ID
 * @param listener 完了通知先
 */
class UpdateDBTask(
    private val resolver: ContentResolver,
    private val objectId: Int,
    private val listener: UpdateDbListener
) : AsyncTask<ItemSearchResponse, Void, Unit>() {

    /**
     * DB更新完了通知
     */
    interface UpdateDbListener {
        fun finish()
    }

    override fun doInBackground(vararg params: ItemSearchResponse?) {
        val dao = ItemSearchDao()
        for (response in params) {
            val itemList = response?.mergeItemList() ?: continue
            if (itemList.isEmpty()) continue

            val storedCount = countStoredRows()
            val values = ArrayList<ContentValues>()
            itemList.forEachIndexed { index, item ->
                val entity = createEntity(item, response.queryId)
                entity.id = (storedCount + index + 1).toLong()
                entity.indexNo = (storedCount + index).toLong()
                values.add(dao.createContentValues(entity))
            }
            resolver.bulkInsert(ItemSearchProvider.CONTENT_URI, values.toTypedArray())
        }
    }

    override fun onPostExecute(result: Unit?) {
        listener.finish()
    }

    private fun countStoredRows(): Int {
        val cursor = resolver.query(
            ItemSearchProvider.CONTENT_URI,
            arrayOf("_id"),
            ItemSearchColumns.OBJECT_ID + " = ?",
            arrayOf(objectId.toString()),
            null
        ) ?: return 0
        return cursor.use { it.count }
    }

    private fun createEntity(item: ItemInfo, queryId: String): ItemSearch {
        return ItemSearch(
            objectId = objectId,
            itemName = item.itemName,
            itemUrl = item.itemUrl,
            itemId = item.itemId,
            itemManageId = item.itemManageId,
            // The image with the lowest sort order is the item's main image.
            itemImgUrl = item.itemImgInfoList?.minByOrNull { it.sortOrder }?.itemImgUrl,
            salePriceIncTax = item.salePriceIncTax.toLong(),
            // The rate comes as text; a fraction is cut to its whole part, and text that is not a
            // number is stored as 0.
            pointRate = item.pointRate?.toDoubleOrNull()?.toLong() ?: 0L,
            pointCount = item.pointCount.toLong(),
            incShippingFlg = item.incShippingFlg != 0,
            shopName = item.shopName,
            shopUrl = item.shopUrl,
            shopId = item.shopId,
            // The last genre is the most specific; ItemInfo.genreId would throw on an empty list.
            genreId = item.genreInfoList?.lastOrNull()?.genreId,
            janCode = item.janCode,
            cardAvailableFlg = item.cardAvailableFlg != 0,
            inStockFlg = item.inStockFlg != 0,
            codAvailableFlg = item.codAvailableFlg != 0,
            giftAvailableFlg = item.giftAvailableFlg != 0,
            prchsStepDispFlg = item.prchsStepDispFlg != 0,
            nxdayDlvAvailableFlg = item.nxdayDlvAvailableFlg != 0,
            deferredPymntAvailableFlg = item.deferredPymntAvailableFlg != 0,
            carrAvailableFlg = item.carrAvailableFlg != 0,
            reviewScore = item.reviewScore.toString(),
            evParam = item.evParam,
            queryId = queryId
        )
    }
}
