/*
 * Maps a ranking position, given as a number or a numeric string, to one of five icon drawables.
 */
package jp.co.solnevan.android.ponparemall.util

import jp.co.solnevan.android.ponparemall.R

import kotlin.jvm.JvmStatic

class RankingUtil {
    companion object {

        /**
         * 順位に応じたランキングアイコンを返します
         * @param rank 順位
         * @return アイコンのリソース
         */
        @JvmStatic fun getRankingIcon(rank: String): Int {
            // A non-numeric string throws NumberFormatException from parseInt.
            return getRankingIcon(Integer.parseInt(rank))
        }

        @JvmStatic fun getRankingIcon(rank: Int): Int {
            val res: Int
            // Ranks 1 to 4 get their own icons. Every other value, including 0, negative numbers
            // and ranks above 4, gets the fifth icon.
            when (rank) {
                1 -> res = R.drawable.ic_ranking_01
                2 -> res = R.drawable.ic_ranking_02
                3 -> res = R.drawable.ic_ranking_03
                4 -> res = R.drawable.ic_ranking_04
                else -> res = R.drawable.ic_ranking_05
            }
            return res
        }
    }

}
