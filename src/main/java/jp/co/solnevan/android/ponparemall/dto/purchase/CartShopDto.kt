/*
 * Groups one shop's cart items with its totals and coupon lists. refresh derives the totals from
 * itemList, getCouponStatus ranks the two coupon lists, and selectedCouponIndex picks the coupon
 * that getUseCoupon returns.
 */
package jp.co.solnevan.android.ponparemall.dto.purchase

import jp.co.solnevan.android.ponparemall.network.cart.response.dto.ShopInfo.CouponInfo

data class CartShopDto(
        var shopId: String? = null,
        var shopUrl: String? = null,
        var shopName: String? = null,
        var totalPrice: Long = 0,
        var totalPoint: Long = 0,
        var rCouponExcludeFlg: String? = null,
        var cashlessPointRate: Int? = null,
        var itemList: List<CartItemDto>? = null,
        var availableCouponList: List<CouponInfo>? = null,
        var littleMoreUsableCouponList: List<CouponInfo>? = null,
        var selectedCouponIndex: Int? = 0
) {
    enum class CouponStatus {
        Usable,
        LittleMore,
        None
    }

    /**
     * Call again after itemList or unit counts change; for example, items 1000×2 and 500×1 give
     * totalPrice 2500. A null list leaves both totals at 0.
     */
    fun refresh() {
        totalPrice = 0
        totalPoint = 0
        itemList?.let {
            for (dto in it) {
                totalPrice += dto.salePriceIncTax * dto.units
                totalPoint += dto.pointCount * dto.units
            }
        }
    }

    fun getCouponStatus(): CouponStatus {
        return when {
            // Usable takes precedence when both lists have entries.
            availableCouponList.isNullOrEmpty().not() -> CouponStatus.Usable
            littleMoreUsableCouponList.isNullOrEmpty().not() -> CouponStatus.LittleMore
            else -> CouponStatus.None
        }
    }

    val hasDiscountedTaxItem: Boolean
        get() = itemList?.find { it.isDiscountedTax() } != null

    fun getUseCoupon() : CouponInfo? {
        // A null index becomes -1, so the result is null; an index past the end also gives null.
        return availableCouponList?.getOrNull(selectedCouponIndex ?: -1)
    }
}
