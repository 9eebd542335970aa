package jp.co.solnevan.android.ponparemall.util

import android.content.Context

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.enums.CouponCapitalKind
import jp.co.solnevan.android.ponparemall.enums.CouponTargetType

/**
 * クーポン表示Util
 */
object CouponLayoutUtil {

    /**
     * クーポンの利用対象の文言を返す
     *
     * The same wording as the coupon detail screen. All, ExcludeItem and ExcludeCategory read as
     * "mall-wide" for a mall coupon and "all items" for a shop coupon. A null, non-numeric or
     * unknown type gives "".
     *
     * @param couponCapitalKind クーポン原資種別 (CouponCapitalKind)
     * @param targetType 対象項目種別 (CouponTargetType の値の文字列)
     */
    fun getCouponTargetText(couponCapitalKind: Int, targetType: String?, context: Context): String {
        val type = CouponTargetType.from(targetType?.toIntOrNull()) ?: return ""
        val resId = when (type) {
            CouponTargetType.All,
            CouponTargetType.ExcludeItem,
            CouponTargetType.ExcludeCategory ->
                if (couponCapitalKind == CouponCapitalKind.R.value) R.string.label_coupon_target_mall
                else R.string.label_coupon_target_all
            CouponTargetType.Item -> R.string.label_coupon_item
            CouponTargetType.Category -> R.string.label_coupon_target_category
            CouponTargetType.Genre -> R.string.label_coupon_target_genre
            CouponTargetType.Shop -> R.string.label_coupon_target_shop
            CouponTargetType.GenreAndShop -> R.string.label_coupon_target_shop_genre
        }
        return context.getString(resId)
    }

    /**
     * 原資種別なしのクーポンの利用対象の文言を返す
     *
     * Read as a shop coupon, so the all-items types give "all items".
     */
    fun getCouponTargetText(targetType: String?, context: Context): String =
        getCouponTargetText(CouponCapitalKind.Shop.value, targetType, context)
}
