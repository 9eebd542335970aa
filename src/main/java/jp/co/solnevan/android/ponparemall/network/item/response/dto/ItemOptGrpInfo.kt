/*
 * Describes one option group of an item with its id, its name and its nested option entries,
 * filled by Gson and sent through a Parcel. The constructor reads a Long, a String and then the
 * typed list, in the order that writeToParcel writes them.
 */
package jp.co.solnevan.android.ponparemall.network.item.response.dto

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemOptGrpInfo() : Parcelable {

    // オプショングループID
    @Expose
    @SerializedName("itemOptGrpId")
    var itemOptGrpId: Long = 0

    // オプショングループ名
    @Expose
    @SerializedName("optGrpName")
    var optGrpName: String? = null

    // 追加オプション情報
    @Expose
    @SerializedName("itemOptSubInfoList")
    var itemOptSubInfoList: List<ItemOptSubInfo>? = null

    constructor(parcel: Parcel) : this() {
        itemOptGrpId = parcel.readLong()
        optGrpName = parcel.readString()
        // createTypedArrayList rebuilds each entry through ItemOptSubInfo.CREATOR, matching
        // writeTypedList below; a null list written there comes back as null.
        itemOptSubInfoList = parcel.createTypedArrayList(ItemOptSubInfo.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(itemOptGrpId)
        parcel.writeString(optGrpName)
        parcel.writeTypedList(itemOptSubInfoList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemOptGrpInfo> {
        override fun createFromParcel(parcel: Parcel): ItemOptGrpInfo {
            return ItemOptGrpInfo(parcel)
        }

        /**
         * Lets the framework allocate arrays of this type, with every slot null until it is
         * filled.
         */
        override fun newArray(size: Int): Array<ItemOptGrpInfo?> {
            return arrayOfNulls(size)
        }
    }
}
