/*
 * Looks up the device a coupon may be used on by integer code, giving null if unmatched.
 */
package jp.co.solnevan.android.ponparemall.enums

enum class CouponUseDevice(val value: Int) {
    All(0),
    Pc(1),
    Sp(2),
    App(3);

    companion object {
        fun from(value: Int?): CouponUseDevice? = CouponUseDevice.values().firstOrNull { value == it.value }
    }
}
