/*
 * Ties each point kind's string code to a string resource for its display name; get finds a kind
 * by code, and getPointName resolves that name through a Context.
 */
package jp.co.solnevan.android.ponparemall.enums

import android.content.Context
import jp.co.solnevan.android.ponparemall.R

/**
 * ポイント種別
 */
enum class PointKind(val kind: String, val pointName: Int) {
    /** Rポイント */
    RECRUIT("1", R.string.point_recruit),
    /** Pontaポイント */
    PONTA("2", R.string.point_ponta),
    /** dポイント */
    DOCOMO("3", R.string.point_docomo);

    companion object {
        fun get(index: String): PointKind? {
            PointKind.values().forEach {
                if (it.kind == index) {
                    return it
                }
            }
            return null
        }

        fun getPointName(context: Context, index: String): String {
            val pointKind = get(index)
            // An unknown code yields an empty string rather than an exception.
            return if (pointKind != null) context.getString(pointKind.pointName) else ""
        }
    }
}
