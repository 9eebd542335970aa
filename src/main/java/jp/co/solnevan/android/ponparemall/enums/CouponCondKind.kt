/*
 * Maps coupon condition codes 1 to 3 to kinds; both from overloads return null for null or
 * unmatched input.
 */
package jp.co.solnevan.android.ponparemall.enums

enum class CouponCondKind (val value: Int) {
    None(1),
    Price(2),
    Amount(3);

    companion object {
        fun from (value: Int?): CouponCondKind? = CouponCondKind.values().firstOrNull { value == it.value }
        fun from (value: String?): CouponCondKind? = from(value?.toInt())
    }
}
