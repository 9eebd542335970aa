/*
 * Numbers the two accordion row kinds, group and inner item, with fixed integers.
 */
package jp.co.solnevan.android.ponparemall.enums

enum class AccordionType(val num: Int) {
    GROUP_ITEM(0),
    INNER_ITEM(1),
}
