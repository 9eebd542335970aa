/*
 * Receives the chosen popup menu entry as one of five Selection values, plus an optional tag of
 * any type.
 */
package jp.co.solnevan.android.ponparemall.interfaces

interface OnPopupMenuSelectedListener {
    fun onSelectPopupMenu(which: Selection, tag: Any?)

    enum class Selection {
        ADD_FAVORITE,
        DELETE_FAVORITE,
        ADD_CART,
        NOTHING_SELECTED,
        DELETE_FOOTPRINT
    }
}
