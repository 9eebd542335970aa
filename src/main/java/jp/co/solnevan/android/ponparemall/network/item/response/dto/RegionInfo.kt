/*
 * Holds a region name and its prefecture names, filled by Gson from the annotated keys and passed
 * between Android components as a Parcelable. The parcel constructor must read the fields in the
 * same order that writeToParcel writes them: regionName, then prefNames.
 */
package jp.co.solnevan.android.ponparemall.network.item.response.dto

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * 地域情報
 */
class RegionInfo() : Parcelable {

    /** 地域名 */
    @Expose
    @SerializedName("regionName")
    var regionName: String? = null

    /** 都道府県名 */
    @Expose
    @SerializedName("prefNames")
    var prefNames: String? = null

    /**
     * The fields are read in the order writeToParcel wrote them. Swapping the two reads would
     * quietly exchange the region and prefecture values, because the parcel holds no field names.
     */
    constructor(parcel: Parcel) : this() {
        regionName = parcel.readString()
        prefNames = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(regionName)
        parcel.writeString(prefNames)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RegionInfo> {
        override fun createFromParcel(parcel: Parcel): RegionInfo {
            return RegionInfo(parcel)
        }

        override fun newArray(size: Int): Array<RegionInfo?> {
            return arrayOfNulls(size)
        }
    }
}
