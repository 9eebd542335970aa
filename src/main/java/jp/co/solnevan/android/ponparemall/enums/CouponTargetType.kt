/*
 * Looks up coupon target types by code; the codes jump from 5 to 101, so lookup compares values,
 * not ordinals.
 */
package jp.co.solnevan.android.ponparemall.enums

enum class CouponTargetType(val value: Int) {
    All(1),
    Item(2),
    ExcludeItem(3),
    Category(4),
    ExcludeCategory(5),
    Genre(101),
    Shop(102),
    GenreAndShop(103);

    companion object {
        fun from(value: Int?): CouponTargetType? = CouponTargetType.values().firstOrNull { value == it.value }
    }
}
