/*
 * One filter row: the code passed to listeners, plus its label.
 */
package jp.co.solnevan.android.ponparemall.activity.ranking.adapter

data class RankingFilterListItemInfo(var code: String, var labelText: String)
