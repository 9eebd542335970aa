/*
 * Holds the Gson-parsed category reply for one shop: the requested category and, when the matching
 * flags were sent, its child, parent and sibling lists. Every outer field is nullable, so absent
 * parts stay null.
 */
package jp.co.solnevan.android.ponparemall.network.store.response

import com.google.gson.annotations.SerializedName
import jp.co.solnevan.android.ponparemall.network.ResponseBase

data class ItemCategoryListResponse(
        val shopUrl: String?,
        val shopName: String?,
        @SerializedName("itemCtgryCode") val itemCategoryCode: String?,
        @SerializedName("itemCtgryName") val itemCategoryName: String?,
        val sortOrder: String?,
        val childrenCategoryList: List<ItemCategoryInfo>?,
        val parentsCategoryList: List<ItemCategoryInfo>?,
        val siblingsCategoryList: List<ItemCategoryInfo>?)
    : ResponseBase() {

    /**
     * Each related category entry; code and name map to the same JSON keys as the outer category
     * fields.
     */
    data class ItemCategoryInfo(
            @SerializedName("itemCtgryCode") val code: String,
            @SerializedName("itemCtgryName") val name: String,
            val sortOrder: String?)
}
