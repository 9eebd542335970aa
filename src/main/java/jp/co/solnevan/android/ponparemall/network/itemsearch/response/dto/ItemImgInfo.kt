/*
 * Holds one item image's URL and its sort position, filled by Gson from itemImgUrl and sortOrder;
 * a missing sortOrder stays 0 and a missing URL stays null.
 */
package jp.co.solnevan.android.ponparemall.network.itemsearch.response.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ItemImgInfo : Serializable {
    /**
     * 画像URL
     */
    @Expose
    @SerializedName("itemImgUrl")
    var itemImgUrl: String? = null
    /**
     * 並び順
     */
    @Expose
    @SerializedName("sortOrder")
    var sortOrder: Int = 0

    companion object {
        private const val serialVersionUID = 1L
    }
}
