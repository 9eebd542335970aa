/*
 * Holds one item's detail record, filled by Gson from JSON and passed between Android components
 * as a Parcelable. Gson matches each JSON key to the property named in its @SerializedName;
 * @Expose matters only when the Gson instance excludes fields without it. The Parcel constructor
 * and writeToParcel copy the same fields in one fixed order. That order must stay identical on
 * both sides, because a Parcel stores values with no field names. Nested lists and the SKU object
 * are written and read through their own Parcelable implementations.
 */
package jp.co.solnevan.android.ponparemall.network.item.response.dto

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The empty primary constructor lets Gson create a blank instance and then set fields by
 * reflection. Every property has a default, so a JSON object with missing keys still gives a
 * usable object.
 */
class ItemInfo() : Parcelable {
    @Expose
    @SerializedName("itemId")
    var itemId: String? = null

    @Expose
    @SerializedName("shopId")
    var shopId: String? = null

    @Expose
    @SerializedName("genreId")
    var genreId: String? = null

    @Expose
    @SerializedName("itemName")
    var itemName: String? = null

    @Expose
    @SerializedName("janCode")
    var janCode: String? = null

    @Expose
    @SerializedName("saleKind")
    var saleKind: String? = null

    @Expose
    @SerializedName("itemManageId")
    var itemManageId: String? = null

    @Expose
    @SerializedName("itemIdDisp")
    var itemIdDisp: String? = null

    /**
     * Several flags, like this one, are kept as raw strings while others are Ints. Their values
     * are only copied here, never interpreted, so any text the server sends is kept as it is.
     */
    @Expose
    @SerializedName("noshiFlg")
    var noshiFlg: String? = null

    @Expose
    @SerializedName("saleStartTs")
    var saleStartTs: String? = null

    @Expose
    @SerializedName("saleEndTs")
    var saleEndTs: String? = null

    /**
     * Numeric fields are non-null primitives defaulting to 0, so a missing key and an explicit 0
     * look the same after parsing.
     */
    @Expose
    @SerializedName("salePrice")
    var salePrice: Long = 0

    @Expose
    @SerializedName("salePriceIncTax")
    var salePriceIncTax: Int = 0

    /**
     * A Short is stored in the Parcel as a full int and narrowed back with toShort when read. Any
     * value within Short range comes back unchanged.
     */
    @Expose
    @SerializedName("pointRate")
    var pointRate: Short = 0

    @Expose
    @SerializedName("pointCount")
    var pointCount: Long = 0

    @Expose
    @SerializedName("pointBonusStartTs")
    var pointBonusStartTs: String? = null

    @Expose
    @SerializedName("pointBonusEndTs")
    var pointBonusEndTs: String? = null

    @Expose
    @SerializedName("saleSts")
    var saleSts: String? = null

    @Expose
    @SerializedName("incShippingFlg")
    var incShippingFlg: String? = null

    @Expose
    @SerializedName("taxKind")
    var taxKind: String? = null

    @Expose
    @SerializedName("itemTaxRateKbn")
    var itemTaxRateKbn: String? = null

    @Expose
    @SerializedName("itemTaxRate")
    var itemTaxRate: String? = null

    /**
     * The display price is text, separate from the numeric salePrice. Nothing in this class keeps
     * the two in agreement.
     */
    @Expose
    @SerializedName("dispPrice")
    var dispPrice: String? = null

    @Expose
    @SerializedName("codAvailableFlg")
    var codAvailableFlg: Int = 0

    @Expose
    @SerializedName("openPriceFlg")
    var openPriceFlg: String? = null

    @Expose
    @SerializedName("orderAcceptedCntKind")
    var orderAcceptedCntKind: String? = null

    @Expose
    @SerializedName("maxPrchsCnt")
    var maxPrchsCnt: Short = 0

    @Expose
    @SerializedName("sepaShippingFee")
    var sepaShippingFee: Long = 0

    @Expose
    @SerializedName("itemDescription1")
    var itemDescription1: String? = null

    @Expose
    @SerializedName("itemDescription2")
    var itemDescription2: String? = null

    @Expose
    @SerializedName("itemDescriptionText")
    var itemDescriptionText: String? = null

    @Expose
    @SerializedName("itemDescriptionSp")
    var itemDescriptionSp: String? = null

    @Expose
    @SerializedName("catchCopy")
    var catchCopy: String? = null

    @Expose
    @SerializedName("orderEnableFlg")
    var orderEnableFlg: String? = null

    @Expose
    @SerializedName("inquiryEnableFlg")
    var inquiryEnableFlg: String? = null

    @Expose
    @SerializedName("invDispKind")
    var invDispKind: String? = null

    @Expose
    @SerializedName("invKind")
    var invKind: String? = null

    @Expose
    @SerializedName("salesPriceName")
    var salesPriceName: String? = null

    @Expose
    @SerializedName("dualPriceName")
    var dualPriceName: String? = null

    @Expose
    @SerializedName("dualSalesPriceName")
    var dualSalesPriceName: String? = null

    @Expose
    @SerializedName("openPriceName")
    var openPriceName: String? = null

    @Expose
    @SerializedName("openSalesPriceName")
    var openSalesPriceName: String? = null

    @Expose
    @SerializedName("shopName")
    var shopName: String? = null

    @Expose
    @SerializedName("shopTopUrl")
    var shopTopUrl: String? = null

    @Expose
    @SerializedName("shopUrl")
    var shopUrl: String? = null

    /**
     * The review score is kept as a string, while the review count is an Int.
     */
    @Expose
    @SerializedName("shopReviewScore")
    var shopReviewScore: String? = null

    @Expose
    @SerializedName("shopReviewCount")
    var shopReviewCount: Int = 0

    @Expose
    @SerializedName("shopReviewUrl")
    var shopReviewUrl: String? = null

    @Expose
    @SerializedName("itemUrl")
    var itemUrl: String? = null

    @Expose
    @SerializedName("giftAvailableFlg")
    var giftAvailableFlg: Int = 0

    @Expose
    @SerializedName("itemReviewScore")
    var itemReviewScore: String? = null

    @Expose
    @SerializedName("itemReviewCount")
    var itemReviewCount: Int = 0

    @Expose
    @SerializedName("itemReviewUrl")
    var itemReviewUrl: String? = null

    @Expose
    @SerializedName("permissionKind")
    var permissionKind: String? = null

    @Expose
    @SerializedName("permissionMessage")
    var permissionMessage: String? = null

    @Expose
    @SerializedName("ageLimit")
    var ageLimit: Int = 0

    /**
     * Stays null when the key is absent. After a parcel round trip, a null list comes back as null
     * rather than as an empty list.
     */
    @Expose
    @SerializedName("shopCtgryInfoList")
    var shopCtgryInfoList: List<ShopCategoryInfo>? = null

    /**
     * Unlike the other numbers, this one is a nullable Long, so a missing stock count stays
     * distinguishable from zero. That is why it is parceled with writeValue/readValue instead of
     * writeLong/readLong.
     */
    @Expose
    @SerializedName("invCnt")
    var invCnt: Long? = null

    @Expose
    @SerializedName("nxdayDlvAvailableFlg")
    var nxdayDlvAvailableFlg: Int = 0

    @Expose
    @SerializedName("cardPymntAvailableFlg")
    var cardPymntAvailableFlg: Int = 0

    @Expose
    @SerializedName("deferredPymntAvailableFlg")
    var deferredPymntAvailableFlg: Int = 0

    @Expose
    @SerializedName("carrierPymntAvailableFlg")
    var carrierPymntAvailableFlg: Int = 0

    @Expose
    @SerializedName("prchsStepDispFlg")
    var prchsStepDispFlg: Int = 0

    @Expose
    @SerializedName("partialStockoutFlg")
    var partialStockoutFlg: String? = null

    @Expose
    @SerializedName("itemOptGrpInfoList")
    var itemOptGrpInfoList: List<ItemOptGrpInfo>? = null

    @Expose
    @SerializedName("skuInfo")
    var skuInfo: SkuInfo? = null

    @Expose
    @SerializedName("medicineDescription")
    var medicineDescription: String? = null

    @Expose
    @SerializedName("nxdayDlvUseCondition")
    var nxdayDlvUseCondition: String? = null

    @Expose
    @SerializedName("nxdayDlvAreaList")
    var nxdayDlvAreaList: List<RegionInfo>? = null

    /**
     * Starts as an empty list, so an instance built without this key can be iterated without a
     * null check. Gson still sets it to null if the JSON gives an explicit null.
     */
    @Expose
    @SerializedName("itemImgInfoList")
    var itemImgInfoList: List<ItemImgInfo>? = ArrayList()

    @Expose
    @SerializedName("msgDescription")
    var msgDescription: String? = null

    @Expose
    @SerializedName("linkUrl")
    var linkUrl: String? = null


    /**
     * Naming the companion CREATOR is what gives the class the static CREATOR field that Android's
     * Parcel looks up when it rebuilds an ItemInfo.
     */
    companion object CREATOR : Parcelable.Creator<ItemInfo> {
        override fun createFromParcel(parcel: Parcel): ItemInfo {
            return ItemInfo(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null, for the framework to fill
         * when unparceling arrays of this type.
         */
        override fun newArray(size: Int): Array<ItemInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads each field in exactly the order writeToParcel wrote it. Inserting, removing or
     * swapping a read without the matching write shifts every later value. Later strings would
     * then read bytes meant for ints or lists, giving wrong data or an exception.
     */
    constructor(parcel: Parcel) : this() {
        itemId = parcel.readString()
        shopId = parcel.readString()
        genreId = parcel.readString()
        itemName = parcel.readString()
        janCode = parcel.readString()
        saleKind = parcel.readString()
        itemManageId = parcel.readString()
        itemIdDisp = parcel.readString()
        noshiFlg = parcel.readString()
        saleStartTs = parcel.readString()
        saleEndTs = parcel.readString()
        salePrice = parcel.readLong()
        salePriceIncTax = parcel.readInt()
        // Reverses writeInt(pointRate.toInt()). For example, 5 is written as the int 5 and read
        // back as the Short 5.
        pointRate = parcel.readInt().toShort()
        pointCount = parcel.readLong()
        pointBonusStartTs = parcel.readString()
        pointBonusEndTs = parcel.readString()
        saleSts = parcel.readString()
        incShippingFlg = parcel.readString()
        taxKind = parcel.readString()
        itemTaxRateKbn = parcel.readString()
        itemTaxRate = parcel.readString()
        dispPrice = parcel.readString()
        codAvailableFlg = parcel.readInt()
        openPriceFlg = parcel.readString()
        orderAcceptedCntKind = parcel.readString()
        // Same int-to-Short narrowing as pointRate, matching the widened write of maxPrchsCnt.
        maxPrchsCnt = parcel.readInt().toShort()
        sepaShippingFee = parcel.readLong()
        itemDescription1 = parcel.readString()
        itemDescription2 = parcel.readString()
        itemDescriptionText = parcel.readString()
        itemDescriptionSp = parcel.readString()
        catchCopy = parcel.readString()
        orderEnableFlg = parcel.readString()
        inquiryEnableFlg = parcel.readString()
        invDispKind = parcel.readString()
        invKind = parcel.readString()
        salesPriceName = parcel.readString()
        dualPriceName = parcel.readString()
        dualSalesPriceName = parcel.readString()
        openPriceName = parcel.readString()
        openSalesPriceName = parcel.readString()
        shopName = parcel.readString()
        shopTopUrl = parcel.readString()
        shopUrl = parcel.readString()
        shopReviewScore = parcel.readString()
        shopReviewCount = parcel.readInt()
        shopReviewUrl = parcel.readString()
        itemUrl = parcel.readString()
        giftAvailableFlg = parcel.readInt()
        itemReviewScore = parcel.readString()
        itemReviewCount = parcel.readInt()
        itemReviewUrl = parcel.readString()
        permissionKind = parcel.readString()
        permissionMessage = parcel.readString()
        ageLimit = parcel.readInt()
        // Each nested type's companion is passed as its Parcelable.Creator. The call returns null
        // when writeTypedList was given null, and otherwise a new list with one element per
        // written entry.
        shopCtgryInfoList = parcel.createTypedArrayList(ShopCategoryInfo)
        // readValue returns whatever boxed value writeValue recorded, or null. The safe cast turns
        // any non-Long result into null instead of throwing.
        invCnt = parcel.readValue(Long::class.java.classLoader) as? Long
        nxdayDlvAvailableFlg = parcel.readInt()
        cardPymntAvailableFlg = parcel.readInt()
        deferredPymntAvailableFlg = parcel.readInt()
        carrierPymntAvailableFlg = parcel.readInt()
        prchsStepDispFlg = parcel.readInt()
        partialStockoutFlg = parcel.readString()
        itemOptGrpInfoList = parcel.createTypedArrayList(ItemOptGrpInfo)
        // writeParcelable stores the concrete class name before the data, so a class loader is
        // needed to resolve it. The result is null when skuInfo was null at write time.
        skuInfo = parcel.readParcelable(SkuInfo::class.java.classLoader)
        medicineDescription = parcel.readString()
        nxdayDlvUseCondition = parcel.readString()
        nxdayDlvAreaList = parcel.createTypedArrayList(RegionInfo)
        // Even though this list starts out empty, it becomes null here if null was written.
        // Callers cannot rely on it being non-null after unparceling.
        itemImgInfoList = parcel.createTypedArrayList(ItemImgInfo)
        msgDescription = parcel.readString()
        linkUrl = parcel.readString()
    }

    /**
     * Writes fields in the same sequence the Parcel constructor reads them. Any new property must
     * be added at the same position in both methods.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(itemId)
        parcel.writeString(shopId)
        parcel.writeString(genreId)
        parcel.writeString(itemName)
        parcel.writeString(janCode)
        parcel.writeString(saleKind)
        parcel.writeString(itemManageId)
        parcel.writeString(itemIdDisp)
        parcel.writeString(noshiFlg)
        parcel.writeString(saleStartTs)
        parcel.writeString(saleEndTs)
        parcel.writeLong(salePrice)
        parcel.writeInt(salePriceIncTax)
        // Parcel's writeInt takes an Int, so the Short is widened before writing. The constructor
        // narrows it back.
        parcel.writeInt(pointRate.toInt())
        parcel.writeLong(pointCount)
        parcel.writeString(pointBonusStartTs)
        parcel.writeString(pointBonusEndTs)
        parcel.writeString(saleSts)
        parcel.writeString(incShippingFlg)
        parcel.writeString(taxKind)
        parcel.writeString(itemTaxRateKbn)
        parcel.writeString(itemTaxRate)
        parcel.writeString(dispPrice)
        parcel.writeInt(codAvailableFlg)
        parcel.writeString(openPriceFlg)
        parcel.writeString(orderAcceptedCntKind)
        parcel.writeInt(maxPrchsCnt.toInt())
        parcel.writeLong(sepaShippingFee)
        parcel.writeString(itemDescription1)
        parcel.writeString(itemDescription2)
        parcel.writeString(itemDescriptionText)
        parcel.writeString(itemDescriptionSp)
        parcel.writeString(catchCopy)
        parcel.writeString(orderEnableFlg)
        parcel.writeString(inquiryEnableFlg)
        parcel.writeString(invDispKind)
        parcel.writeString(invKind)
        parcel.writeString(salesPriceName)
        parcel.writeString(dualPriceName)
        parcel.writeString(dualSalesPriceName)
        parcel.writeString(openPriceName)
        parcel.writeString(openSalesPriceName)
        parcel.writeString(shopName)
        parcel.writeString(shopTopUrl)
        parcel.writeString(shopUrl)
        parcel.writeString(shopReviewScore)
        parcel.writeInt(shopReviewCount)
        parcel.writeString(shopReviewUrl)
        parcel.writeString(itemUrl)
        parcel.writeInt(giftAvailableFlg)
        parcel.writeString(itemReviewScore)
        parcel.writeInt(itemReviewCount)
        parcel.writeString(itemReviewUrl)
        parcel.writeString(permissionKind)
        parcel.writeString(permissionMessage)
        parcel.writeInt(ageLimit)
        // writeTypedList writes the list size followed by each element's own writeToParcel output,
        // or a null marker when the list is null.
        parcel.writeTypedList(shopCtgryInfoList)
        // writeValue writes a type tag before the value, which lets a null invCnt survive the
        // round trip, unlike writeLong.
        parcel.writeValue(invCnt)
        parcel.writeInt(nxdayDlvAvailableFlg)
        parcel.writeInt(cardPymntAvailableFlg)
        parcel.writeInt(deferredPymntAvailableFlg)
        parcel.writeInt(carrierPymntAvailableFlg)
        parcel.writeInt(prchsStepDispFlg)
        parcel.writeString(partialStockoutFlg)
        parcel.writeTypedList(itemOptGrpInfoList)
        // The flags received here are passed on only to the nested SKU object. Every other field
        // ignores them.
        parcel.writeParcelable(skuInfo, flags)
        parcel.writeString(medicineDescription)
        parcel.writeString(nxdayDlvUseCondition)
        parcel.writeTypedList(nxdayDlvAreaList)
        parcel.writeTypedList(itemImgInfoList)
        parcel.writeString(msgDescription)
        parcel.writeString(linkUrl)
    }

    /**
     * Returning 0 declares that the written data holds no file descriptors. Nested objects'
     * describeContents results are not combined into this value.
     */
    override fun describeContents(): Int {
        return 0
    }
}
