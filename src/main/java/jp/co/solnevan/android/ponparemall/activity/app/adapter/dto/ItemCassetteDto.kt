package jp.co.solnevan.android.ponparemall.activity.app.adapter.dto

//  商品カセットのDTO。
data class ItemCassetteDto(
        var shopUrl: String? = null,
        var itemManageId: String? = null,
        var shopName: String? = null,
        var itemName: String? = null,
        var itemImageUrl: String? = null,
        var salePriceIncTax: Int? = null,
        var pointRate: Int? = null,
        var pointCount: Int? = null,
        var itemReviewScore: String? = null,
        //送料無料フラグ（真の場合は送料無料）
        var isIncludeShipping: Boolean = false,
        //お気に入りかどうか
        var isFavorite: Boolean = false,
        var discountFlg: String? = null,
        //変更前の商品価格
        var firstPrice: Long? = null,
        //ショップキャンペーンフラグ
        var isScCampaignFlg: String? = null
)
