/*
 * Carries the starting filter for RankingFilterActivity in Intent extras: generateIntent writes
 * the sex value, generation value and visibility flag under the private keys, and create reads
 * them back in the activity. A missing string extra comes back as null from getStringExtra and is
 * passed to from together with the All constant.
 */
package jp.co.solnevan.android.ponparemall.activity.ranking

import android.content.Context
import android.content.Intent

import jp.co.solnevan.android.ponparemall.enums.RankingGeneration
import jp.co.solnevan.android.ponparemall.enums.Sex

data class RankingFilterParameter(
    var sex: Sex,
    var generation: RankingGeneration,
    var isValidGeneration: Boolean
) {

    companion object {
        private const val KEY_SEX = "sex"
        private const val KEY_GENERATION = "generation"
        private const val KEY_IS_VALID_GENERATION = "isValidGeneration"

        @JvmStatic
        fun create(intent: Intent) = RankingFilterParameter(
            Sex.from(intent.getStringExtra(KEY_SEX), Sex.All),
            RankingGeneration.from(intent.getStringExtra(KEY_GENERATION), RankingGeneration.All),
            intent.getBooleanExtra(KEY_IS_VALID_GENERATION, true)
        )
    }

    fun generateIntent(context: Context) = Intent(context, RankingFilterActivity::class.java).apply {
        putExtra(KEY_SEX, sex.value)
        putExtra(KEY_GENERATION, generation.value)
        putExtra(KEY_IS_VALID_GENERATION, isValidGeneration)
    }
}
