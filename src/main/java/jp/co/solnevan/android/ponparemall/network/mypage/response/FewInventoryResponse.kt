/*
 * Models the JSON response for the list of items with few units left in stock: Gson fills the item
 * count and the item list by their serialized names, and every field is a nullable String that
 * defaults to empty. The filterList getter runs again on each access and builds a new mutable list
 * from itemInfoList, keeping only items whose stock kind and display codes match the enum values.
 * If itemInfoList is null, orEmpty makes filterList an empty list instead of null.
 */
package jp.co.solnevan.android.ponparemall.network.mypage.response

import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.enums.InvDispKind
import jp.co.solnevan.android.ponparemall.enums.InvKind
import jp.co.solnevan.android.ponparemall.enums.SkuInvDispKind
import jp.co.solnevan.android.ponparemall.network.ResponseBase

/**
 * 残り僅か商品一覧取得APIレスポンス
 */
data class FewInventoryResponse(
    /** 商品件数 */
    @SerializedName("itemCnt")
    var itemCnt: String? = "",
    /** 商品情報リスト  */
    @SerializedName("itemInfoList")
    var itemInfoList: List<FewInvItemInfo>? = listOf()
) : ResponseBase() {

    /**
     * 残り僅かなリスト用に絞り込まれた商品アイテムリストを取得
     */
    val filterList: MutableList<FewInvItemInfo>
        get() = itemInfoList?.filter {
            // An item is kept or dropped by its invKind first. A Normal item needs invDispKind
            // equal to InvDispKind.VISIBLE. An Sku item needs skuInvDispKind equal to VISIBLE or
            // MARK_VISIBLE, and its invDispKind is ignored. For example, an Sku item with
            // skuInvDispKind at the MARK_VISIBLE value passes whatever its invDispKind holds. Any
            // other invKind, including an empty string, falls to else and is dropped.
            when {
                // 通常在庫
                it.invKind == InvKind.Normal.value ->
                    it.invDispKind == InvDispKind.VISIBLE.value
                // SKU在庫
                it.invKind == InvKind.Sku.value ->
                    it.skuInvDispKind == SkuInvDispKind.VISIBLE.value ||
                            it.skuInvDispKind == SkuInvDispKind.MARK_VISIBLE.value
                else -> false
            }
        }.orEmpty().toMutableList()

    /**
     * 商品アイテム情報
     */
    data class FewInvItemInfo(
            /** 商品識別コード  */
        @SerializedName("itemManageId")
        var itemManageId: String? = "",
            /** ショップURL  */
        @SerializedName("shopUrl")
        var shopUrl: String? = "",
            /** 商品名称  */
        @SerializedName("itemName")
        var itemName: String? = "",
            /** 商品画像URL  */
        @SerializedName("itemImage1Url")
        var itemImage1Url: String? = "",
            /** 商品価格（税込）  */
        @SerializedName("salePriceIncTax")
        var salePriceIncTax: String? = "",
            /** ポイント率  */
        @SerializedName("pointRate")
        var pointRate: String? = "",
            /** 購入ポイント数  */
        @SerializedName("pointCount")
        var pointCount: String? = "",
            /** 在庫数  */
        @SerializedName("invCnt")
        var invCnt: String? = "",
            /** 在庫種別  */
        @SerializedName("invKind")
        var invKind: String? = "",
            /** 在庫表示区分  */
        @SerializedName("invDispKind")
        var invDispKind: String? = "",
            /** SKUID横軸  */
        @SerializedName("skuItemHaxisName")
        var skuItemHaxisName: String? = "",
            /** SKUID縦軸  */
        @SerializedName("skuItemVaxisName")
        var skuItemVaxisName: String? = "",
            /** SKU在庫表示区分  */
        @SerializedName("skuInvDispKind")
        var skuInvDispKind: String? = "",
            /** SKU在庫表示のしきい値  */
        @SerializedName("skuMarkDispBorder")
        var skuMarkDispBorder: String? = "",
            /** 選択肢SKUID横軸  */
        @SerializedName("choiceSkuItemHaxisName")
        var choiceSkuItemHaxisName: String? = "",
            /** 選択肢SKUID縦軸  */
        @SerializedName("choiceSkuItemVaxisName")
        var choiceSkuItemVaxisName: String? = ""
    )
}
