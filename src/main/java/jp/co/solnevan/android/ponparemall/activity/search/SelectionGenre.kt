/*
 * Serializable genre id and name passed as an intent extra.
 */
package jp.co.solnevan.android.ponparemall.activity.search

import java.io.Serializable

data class SelectionGenre(var id: String? = null, var name: String? = null): Serializable
