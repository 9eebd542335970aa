/*
 * Carries one page of item search results, genre facets and ads, and builds the display list by
 * putting ads 0–1 before the first item and ads 2–5 at a set position or, failing that, at the
 * end.
 */
package jp.co.solnevan.android.ponparemall.network.itemsearch.response

import jp.co.solnevan.android.ponparemall.network.ResponseBase
import jp.co.solnevan.android.ponparemall.network.itemsearch.response.dto.FacetInfo
import jp.co.solnevan.android.ponparemall.network.itemsearch.response.dto.ItemInfo

data class ItemSearchResponse(
        var count: Int = 0,
        var page: Int = 0,
        var first: Int = 0,
        var last: Int = 0,
        var hits: Int = 0,
        var pageCount: Int = 0,
        var queryId: String = "",
        var requestGenre: FacetInfo? = null,
        var childrenGenre: List<FacetInfo>? = null,
        var siblingsGenre: List<FacetInfo>? = null,
        var parentsGenre: List<FacetInfo>? = null,
        var itemInfoList: List<ItemInfo>? = null,
        var adsList: List<ItemInfo>? = null
) : ResponseBase() {
    fun mergeItemList(adInsertPos: Int = 30): List<ItemInfo>? {
        // With no item list there is nothing to merge, so null is returned even when ads exist.
        val itemList = itemInfoList ?: return null
        val mergeList = ArrayList<ItemInfo>()
        var insert2ndAds = false
        itemList.forEachIndexed { index, itemInfo ->
            if (index == 0) {
                // 1個目のアドを挿入
                mergeList.addAll(extract1stAdItems())
            }
            // With the default 30 this matches index 28, so the two first ads plus 28 items put
            // the second block at merged position 30; values below 2 never match.
            if (index == adInsertPos - 2) {
                // 30個目(ItemInfoの0始まりだと-1)のあとにアドを挿入
                mergeList.addAll(extract2ndAdItems())
                insert2ndAds = true
            }
            mergeList.add(itemInfo)
        }
        // Reached when the list is shorter than that position, including an empty list, so ads 2–5
        // go at the end.
        if (!insert2ndAds) {
            // リストが足りない場合は末尾にアドを挿入
            mergeList.addAll(extract2ndAdItems())
        }
        return mergeList
    }

    private fun extract1stAdItems(): List<ItemInfo> = extractAdItems(0, 1)
    private fun extract2ndAdItems(): List<ItemInfo> = extractAdItems(2, 5)
    private fun extractAdItems(first: Int, last: Int): List<ItemInfo> {
        val data = ArrayList<ItemInfo>()
        // The range is inclusive and stops at the first missing ad, so with three ads the second
        // block holds only ad 2, and a null adsList gives an empty list.
        for (i in first..last) {
            adsList?.getOrNull(i)?.let { data.add(it) } ?: return data
        }
        return data
    }
}
