/*
 * Carries one shop category's ID, URL and name, filled by Gson from the annotated keys and passed
 * between Android components through a Parcel. writeToParcel and the parcel constructor are a
 * matched pair and must keep the same field order: ID, URL, name.
 */
package jp.co.solnevan.android.ponparemall.network.item.response.dto

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * ショップカテゴリ情報
 */
class ShopCategoryInfo() : Parcelable {
    /** ショップカテゴリID */
    @Expose
    @SerializedName("shopCtgryId")
    var shopCtgryId: String? = null

    /** ショップカテゴリURL */
    @Expose
    @SerializedName("shopCtgryUrl")
    var shopCtgryUrl: String? = null

    /** ショップカテゴリ名 */
    @Expose
    @SerializedName("shopCtgryName")
    var shopCtgryName: String? = null

    /**
     * All three are nullable strings. A null written by writeString is read back here as null, not
     * as an empty string, so callers still need null checks after unparcelling.
     */
    constructor(parcel: Parcel) : this() {
        shopCtgryId = parcel.readString()
        shopCtgryUrl = parcel.readString()
        shopCtgryName = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(shopCtgryId)
        parcel.writeString(shopCtgryUrl)
        parcel.writeString(shopCtgryName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShopCategoryInfo> {
        override fun createFromParcel(parcel: Parcel): ShopCategoryInfo {
            return ShopCategoryInfo(parcel)
        }

        override fun newArray(size: Int): Array<ShopCategoryInfo?> {
            return arrayOfNulls(size)
        }
    }
}
