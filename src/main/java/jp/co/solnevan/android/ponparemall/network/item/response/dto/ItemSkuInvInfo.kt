/*
 * Holds the stock for one SKU entry, keyed by its own id together with the vaxisId and haxisId
 * values, plus its stock count. Gson fills it from JSON and a Parcel carries it between
 * components. The reads in the parcel constructor mirror the write order: three strings, then a
 * Long.
 */
package jp.co.solnevan.android.ponparemall.network.item.response.dto

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemSkuInvInfo() : Parcelable {

    // 商品SKU在庫ID
    @Expose
    @SerializedName("itemSkuInvId")
    var itemSkuInvId: String? = null

    // VAXIS_ID
    @Expose
    @SerializedName("vaxisId")
    var vaxisId: String? = null

    // HAXIS_ID
    @Expose
    @SerializedName("haxisId")
    var haxisId: String? = null

    // SKU在庫数
    @Expose
    @SerializedName("skuInvCnt")
    var skuInvCnt: Long = 0

    constructor(parcel: Parcel) : this() {
        itemSkuInvId = parcel.readString()
        vaxisId = parcel.readString()
        haxisId = parcel.readString()
        skuInvCnt = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(itemSkuInvId)
        parcel.writeString(vaxisId)
        parcel.writeString(haxisId)
        parcel.writeLong(skuInvCnt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemSkuInvInfo> {
        override fun createFromParcel(parcel: Parcel): ItemSkuInvInfo {
            return ItemSkuInvInfo(parcel)
        }

        override fun newArray(size: Int): Array<ItemSkuInvInfo?> {
            return arrayOfNulls(size)
        }
    }
}
