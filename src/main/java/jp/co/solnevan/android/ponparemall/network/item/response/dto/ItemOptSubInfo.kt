/*
 * Holds one option entry's number and name, filled from JSON by Gson and parcelled so that
 * ItemOptGrpInfo can carry a list of them. The reads in the constructor follow the same
 * Int-then-String order as the writes.
 */
package jp.co.solnevan.android.ponparemall.network.item.response.dto

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemOptSubInfo() : Parcelable {

    // 追加オプションNO.
    @Expose
    @SerializedName("itemOptSubNo")
    var itemOptSubNo: Int = 0

    // 追加オプション名
    @Expose
    @SerializedName("itemOptName")
    var itemOptName: String? = null

    constructor(parcel: Parcel) : this() {
        itemOptSubNo = parcel.readInt()
        itemOptName = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(itemOptSubNo)
        parcel.writeString(itemOptName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemOptSubInfo> {
        override fun createFromParcel(parcel: Parcel): ItemOptSubInfo {
            return ItemOptSubInfo(parcel)
        }

        override fun newArray(size: Int): Array<ItemOptSubInfo?> {
            return arrayOfNulls(size)
        }
    }
}
