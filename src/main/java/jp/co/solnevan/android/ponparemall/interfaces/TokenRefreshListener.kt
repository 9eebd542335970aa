/*
 * Single callback, reload, with no arguments and no result.
 */
package jp.co.solnevan.android.ponparemall.interfaces

interface TokenRefreshListener {
    fun reload()
}
