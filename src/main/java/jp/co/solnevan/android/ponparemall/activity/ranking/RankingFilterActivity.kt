/*
 * Shows the ranking filter screen with one selectable list for sex and one for age generation, and
 * hands the chosen pair back to the caller as the activity result. onCreate reads the starting
 * choice and the generation-visibility flag from the launching Intent through
 * RankingFilterParameter, and only then calls setView, which reads those fields to preselect rows.
 * Adapter listeners keep selectedSex and selectedGeneration current, and the done button packs
 * them into a RankingFilterResult. Clicks send analytics actions, and each resume sends the page
 * state.
 */
package jp.co.solnevan.android.ponparemall.activity.ranking

import android.app.Activity
import android.os.Bundle
import android.view.View

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.app.decoration.VerticalListDividerDecoration
import jp.co.solnevan.android.ponparemall.activity.ranking.adapter.RankingFilterListAdapter
import jp.co.solnevan.android.ponparemall.activity.ranking.adapter.RankingFilterListItemInfo
import jp.co.solnevan.android.ponparemall.enums.RankingGeneration
import jp.co.solnevan.android.ponparemall.enums.Sex
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScRankingFilter

import kotlinx.android.synthetic.main.activity_ranking_filter.*

/**
 * ランキングのフィルタ設定を表示するアクティビティです.
 */
class RankingFilterActivity : AbstractDrawerActivity() {
    // The getter builds a new ScRankingFilter on every read instead of caching one.
    override val scPageName: String get() = ScRankingFilter(applicationContext).PAGE_NAME

    override val headerTitleId: Int? = R.string.activity_ranking_filter

    private lateinit var sexAdapter: RankingFilterListAdapter

    private lateinit var generationAdapter: RankingFilterListAdapter

    // 性別
    private lateinit var selectedSex: Sex

    // 世代
    private lateinit var selectedGeneration: RankingGeneration

    // 世代の表示 true -> 表示/false -> 非表示
    private var isValidGeneration = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_ranking_filter)

        // These fields must be filled before setView, because the list builders compare each enum
        // against them and the lateinit fields would throw if read unset.
        val params = RankingFilterParameter.create(intent)
        selectedSex = params.sex
        selectedGeneration = params.generation
        isValidGeneration = params.isValidGeneration

        setView()
    }

    private fun setView() {
        // 性別
        sexAdapter = RankingFilterListAdapter(applicationContext).apply {
            // Rows follow values() order, so a row's index equals the enum's ordinal; the clear
            // button relies on this when it selects by ordinal.
            addAll(Sex.values().mapIndexed { index, sex ->
                if (sex == selectedSex) {
                    selectedPosition = index
                }
                RankingFilterListItemInfo(sex.value, resources.getString(sex.textId))
            })

            itemClickListener = {
                ScRankingFilter(applicationContext).sendAction(ScRankingFilter.Action.SexSelect)
            }
            // The adapter reports the selected item's value, which is converted back through
            // Sex.from with Sex.All passed as the second argument.
            selectedItemChangeListener = {
                selectedSex = Sex.from(it, Sex.All)
            }
        }

        list_sex.adapter = this.sexAdapter
        list_sex.addItemDecoration(VerticalListDividerDecoration(applicationContext))

        // 世代
        generationAdapter = RankingFilterListAdapter(applicationContext).apply {
            addAll(RankingGeneration.values().mapIndexed { index, ranking ->
                if (ranking == this@RankingFilterActivity.selectedGeneration) {
                    selectedPosition = index
                }
                RankingFilterListItemInfo(ranking.value, resources.getString(ranking.textId))
            })

            itemClickListener = {
                ScRankingFilter(applicationContext).sendAction(ScRankingFilter.Action.AgeSelect)
            }
            selectedItemChangeListener = {
                selectedGeneration = RankingGeneration.from(it, RankingGeneration.All)
            }
        }

        list_generation.adapter = generationAdapter
        list_generation.addItemDecoration(VerticalListDividerDecoration(applicationContext))

        clear_button.setOnClickListener {
            // The rows are passed to changeSelected by ordinal; with Sex.All at ordinal 0, for
            // example, the first row is selected.
            sexAdapter.changeSelected(Sex.All.ordinal)
            // The generation list is reset only while it is shown; when it is hidden, the
            // generation passed in through the Intent is returned unchanged.
            if (isValidGeneration) {
                generationAdapter.changeSelected(RankingGeneration.All.ordinal)
            }
            ScRankingFilter(applicationContext).sendAction(ScRankingFilter.Action.ClearBtn)
        }

        done_button.setOnClickListener {
            val result = RankingFilterResult(selectedSex, selectedGeneration)
            setResult(Activity.RESULT_OK, result.generateIntent())
            // finish only asks for the activity to close, so the analytics call after it still
            // runs.
            finish()
            ScRankingFilter(applicationContext).sendAction(ScRankingFilter.Action.SubmitBtn)
        }

        // GONE rather than INVISIBLE, so the hidden header and list take no layout space.
        val visibility = if (isValidGeneration) {
            View.VISIBLE
        } else {
            View.GONE
        }

        header_generation.visibility = visibility
        list_generation.visibility = visibility
    }

    override fun onResume() {
        super.onResume()
        ScRankingFilter(applicationContext).sendState()
    }
}
