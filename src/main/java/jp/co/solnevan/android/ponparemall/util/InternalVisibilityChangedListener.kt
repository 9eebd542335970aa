/*
 * Declares one callback, onShown, for implementers to be told of a show.
 */
package jp.co.solnevan.android.ponparemall.util

interface InternalVisibilityChangedListener {
    fun onShown()
}
