/*
 * Pairs ranking age-group codes "0" to "8" with label resources; the one-argument from returns
 * null when nothing matches, and the two-argument form substitutes the caller's default.
 */
package jp.co.solnevan.android.ponparemall.enums

import jp.co.solnevan.android.ponparemall.R

enum class RankingGeneration(val value: String, val textId: Int) {
    All("0", R.string.label_ranking_generation_all),
    TeensOrUnder("1", R.string.label_ranking_generation_10sOrUnder),
    Twenties("2", R.string.label_ranking_generation_20s),
    Thirties("3", R.string.label_ranking_generation_30s),
    Forties("4", R.string.label_ranking_generation_40s),
    Fifties("5", R.string.label_ranking_generation_50s),
    Sixties("6", R.string.label_ranking_generation_60s),
    Seventies("7", R.string.label_ranking_generation_70s),
    EightiesOrOver("8", R.string.label_ranking_generation_80sOrOver),
    ;

    companion object {
        /**
         * For example, from("9", All) finds no match and returns All.
         */
        fun from (value: String?, default: RankingGeneration): RankingGeneration = RankingGeneration.from(value) ?: default
        /**
         * Matching is exact string equality, so " 1" and "01" do not match.
         */
        fun from (value: String?): RankingGeneration? = RankingGeneration.values().firstOrNull { value == it.value }
    }
}
