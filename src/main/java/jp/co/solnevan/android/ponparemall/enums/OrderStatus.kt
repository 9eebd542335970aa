/*
 * Lists order statuses with their two-digit string codes, which skip 02 and 05.
 */
package jp.co.solnevan.android.ponparemall.enums

enum class OrderStatus(val value: String) {
    New("00"),
    BeforeShipping("01"),
    Shipped("03"),
    Proceeded("04"),
    Cancel("06"),
    SystemDue("07"),
}
