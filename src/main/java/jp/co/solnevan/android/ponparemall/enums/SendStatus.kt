/*
 * Lists shipment send statuses with string codes "1" to "5".
 */
package jp.co.solnevan.android.ponparemall.enums

enum class SendStatus(val value: String) {
    AfterShipping("1"),
    Proceeded("2"),
    Cancel("3"),
    Original("4"),
    Other("5");
}
