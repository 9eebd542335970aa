/*
 * Describes one SKU axis of an item, with its SKU id, axis name, matrix axis kind and axis number,
 * deserialised by Gson and moved between components as a Parcelable. The parcel constructor reads
 * three strings and an Int in exactly the order writeToParcel writes them, so adding a field means
 * changing both methods together.
 */
package jp.co.solnevan.android.ponparemall.network.item.response.dto

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemSkuInvAxisInfo() : Parcelable {

    // 商品SKU ID
    @Expose
    @SerializedName("skuItemId")
    var skuItemId: String? = null

    // SKU軸名
    @Expose
    @SerializedName("invAxisName")
    var invAxisName: String? = null

    // マトリクス軸種別
    @Expose
    @SerializedName("mtrxAxisKind")
    var mtrxAxisKind: String? = null

    // SKU軸NO.
    @Expose
    @SerializedName("skuInvAxisNo")
    var skuInvAxisNo: Int = 0

    constructor(parcel: Parcel) : this() {
        skuItemId = parcel.readString()
        invAxisName = parcel.readString()
        mtrxAxisKind = parcel.readString()
        skuInvAxisNo = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(skuItemId)
        parcel.writeString(invAxisName)
        parcel.writeString(mtrxAxisKind)
        parcel.writeInt(skuInvAxisNo)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemSkuInvAxisInfo> {
        override fun createFromParcel(parcel: Parcel): ItemSkuInvAxisInfo {
            return ItemSkuInvAxisInfo(parcel)
        }

        override fun newArray(size: Int): Array<ItemSkuInvAxisInfo?> {
            return arrayOfNulls(size)
        }
    }
}
