/*
 * Carries the chosen filter back from RankingFilterActivity: generateIntent writes the two enum
 * values into an Intent with no target, used as the activity result, and create reads them under
 * the same keys.
 */
package jp.co.solnevan.android.ponparemall.activity.ranking

import android.content.Intent

import jp.co.solnevan.android.ponparemall.enums.RankingGeneration
import jp.co.solnevan.android.ponparemall.enums.Sex

data class RankingFilterResult(
    var sex: Sex,
    var generation: RankingGeneration
) {

    companion object {
        private const val KEY_SEX = "sex"
        private const val KEY_GENERATION = "generation"

        /**
         * A missing extra is read as null and handed to from together with the All constant.
         */
        @JvmStatic
        fun create(intent: Intent) = RankingFilterResult(
            Sex.from(intent.getStringExtra(KEY_SEX), Sex.All),
            RankingGeneration.from(intent.getStringExtra(KEY_GENERATION), RankingGeneration.All)
        )
    }

    fun generateIntent() = Intent().apply {
        putExtra(KEY_SEX, sex.value)
        putExtra(KEY_GENERATION, generation.value)
    }
}
