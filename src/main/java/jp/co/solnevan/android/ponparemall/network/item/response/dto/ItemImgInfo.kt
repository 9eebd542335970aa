/*
 * Carries one item image's URL and sort order, read from JSON by Gson and passed between Android
 * components as a Parcelable. The parcel constructor must read fields in the same order that
 * writeToParcel writes them.
 */
package jp.co.solnevan.android.ponparemall.network.item.response.dto

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemImgInfo() : Parcelable {

    // 画像URL
    @Expose
    @SerializedName("itemImgUrl")
    var itemImgUrl: String? = null

    // 商品画像のソート順
    @Expose
    @SerializedName("sortOrder")
    var sortOrder: Int? = null

    constructor(parcel: Parcel) : this() {
        itemImgUrl = parcel.readString()
        // sortOrder goes through readValue and writeValue so that a null Int survives the round
        // trip; the as? cast yields null if the stored value is not an Int.
        sortOrder = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(itemImgUrl)
        parcel.writeValue(sortOrder)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemImgInfo> {
        override fun createFromParcel(parcel: Parcel): ItemImgInfo {
            return ItemImgInfo(parcel)
        }

        override fun newArray(size: Int): Array<ItemImgInfo?> {
            return arrayOfNulls(size)
        }
    }
}
