/*
 * Describes an item's SKU stock layout: the names of its two axes, a stock display kind, a display
 * border value, a list of axis entries and a list of per-SKU stock entries. Gson fills these
 * fields from the annotated keys, and the object moves between components as a Parcelable. The
 * parcel constructor must mirror writeToParcel exactly: three strings, one long, the axis list,
 * then the stock list.
 */
package jp.co.solnevan.android.ponparemall.network.item.response.dto

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * ＳＫＵ情報
 */
class SkuInfo() : Parcelable {

    /** 軸項目名Ｙ */
    @Expose
    @SerializedName("skuItemVaxisName")
    var skuItemVaxisName: String? = null
    /** 軸項目名Ｘ */
    @Expose
    @SerializedName("skuItemHaxisName")
    var skuItemHaxisName: String? = null
    /** 在庫反映状態 */
    @Expose
    @SerializedName("skuInvDispKind")
    var skuInvDispKind: String? = null
    /** 在庫表示境界値 */
    @Expose
    @SerializedName("skuMarkDispBorder")
    var skuMarkDispBorder: Long = 0
    /** SKU軸情報リスト */
    @Expose
    @SerializedName("itemSkuInvAxisInfoList")
    var itemSkuInvAxisInfoList: List<ItemSkuInvAxisInfo>? = ArrayList()
    /** SKU在庫情報 */
    @Expose
    @SerializedName("itemSkuInvInfoList")
    var itemSkuInvInfoList: List<ItemSkuInvInfo>? = ArrayList()

    /**
     * createTypedArrayList rebuilds each element through the CREATOR of that element's type. A
     * list that was written as null comes back as null, which replaces the empty default list.
     */
    constructor(parcel: Parcel) : this() {
        skuItemVaxisName = parcel.readString()
        skuItemHaxisName = parcel.readString()
        skuInvDispKind = parcel.readString()
        skuMarkDispBorder = parcel.readLong()
        itemSkuInvAxisInfoList = parcel.createTypedArrayList(ItemSkuInvAxisInfo.CREATOR)
        itemSkuInvInfoList = parcel.createTypedArrayList(ItemSkuInvInfo.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(skuItemVaxisName)
        parcel.writeString(skuItemHaxisName)
        parcel.writeString(skuInvDispKind)
        // skuMarkDispBorder is a non-null Long, so it goes through writeLong. When the JSON has no
        // value for it, it keeps its default of 0.
        parcel.writeLong(skuMarkDispBorder)
        parcel.writeTypedList(itemSkuInvAxisInfoList)
        parcel.writeTypedList(itemSkuInvInfoList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SkuInfo> {
        override fun createFromParcel(parcel: Parcel): SkuInfo {
            return SkuInfo(parcel)
        }

        override fun newArray(size: Int): Array<SkuInfo?> {
            return arrayOfNulls(size)
        }
    }
}
