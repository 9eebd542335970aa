/*
 * Maps string codes "1" to "4" to missing coupon conditions by exact string match; anything else
 * gives null.
 */
package jp.co.solnevan.android.ponparemall.enums

enum class CouponMissingCondition(val value: String) {
    Price("1"),
    Amount("2"),
    SpecificItem("3"),
    UnitPrice("4");

    companion object {
        fun from (value: String?): CouponMissingCondition? = CouponMissingCondition.values().firstOrNull { value == it.value }
    }
}
