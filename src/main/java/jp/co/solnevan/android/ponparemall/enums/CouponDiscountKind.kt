/*
 * Looks up a coupon discount kind by integer code, giving null when nothing matches.
 */
package jp.co.solnevan.android.ponparemall.enums

enum class CouponDiscountKind (val value: Int) {
    Price(1),
    Rate(2),
    Shipping(3);

    companion object {
        fun from (value: Int?): CouponDiscountKind? = CouponDiscountKind.values().firstOrNull { value == it.value }
    }
}
