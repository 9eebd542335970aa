/*
 * Names two coupon capital kinds by their fixed integer codes 1 and 2.
 */
package jp.co.solnevan.android.ponparemall.enums

enum class CouponCapitalKind (val value: Int) {
    Shop(1),
    R(2);
}
