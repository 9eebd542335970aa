/*
 * Lists an expandable view's states: expanded, collapsed, or moving between them.
 */
package jp.co.solnevan.android.ponparemall.enums

enum class ExpandableStatus {
    EXPANDED,
    COLLAPSED,
    MOVING,
}
