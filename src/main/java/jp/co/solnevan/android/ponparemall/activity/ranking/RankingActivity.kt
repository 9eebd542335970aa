/*
 * Shows a ranked item list and lets the user narrow it by genre (through a separate genre
 * activity), by term (through an in-screen popup) and by sex and generation (through a filter
 * activity). Each selection change stores the new value, then runs refreshLabels and loadRanking
 * in that order. A ranking response fills the adapter and then asks for the user's favorites so
 * the new rows can be marked. All three network calls are kept in fields, cancelled in onPause
 * and, if cancelled, issued again in onResume. A genre search decides whether the campaign icon is
 * shown.
 */
package jp.co.solnevan.android.ponparemall.activity.ranking

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.app.decoration.VerticalListDividerDecoration
import jp.co.solnevan.android.ponparemall.activity.ranking.adapter.OnRankingItemClickListener
import jp.co.solnevan.android.ponparemall.activity.ranking.adapter.RankingItemAdapter
import jp.co.solnevan.android.ponparemall.activity.search.SelectFirstLevelGenreActivity
import jp.co.solnevan.android.ponparemall.activity.search.SelectionGenre
import jp.co.solnevan.android.ponparemall.common.SelectListPopup
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.enums.RankingGeneration
import jp.co.solnevan.android.ponparemall.enums.Sex
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScRanking
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.favorite.FavoriteService
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteSituationResponse
import jp.co.solnevan.android.ponparemall.network.genre.GenreService
import jp.co.solnevan.android.ponparemall.network.genre.response.GenreSearchResponse
import jp.co.solnevan.android.ponparemall.network.ranking.RankingService
import jp.co.solnevan.android.ponparemall.network.ranking.response.RankingResponse
import jp.co.solnevan.android.ponparemall.util.AccountUtil

import retrofit2.Call

class RankingActivity : AbstractDrawerActivity() {

    /**
     * A new ScRanking is built from the application context each time this property is read.
     */
    override val scPageName: String
        get() = ScRanking(applicationContext).PAGE_NAME

    override val headerTitleId: Int? = R.string.activity_ranking

    @Suppress("unused")
    companion object {
        /**
         * This id keeps the term picker visible, and loadRanking treats it the same as no genre.
         */
        private const val GENRE_ID_ALL = "0000000000"
        /**
         * The request codes tell onActivityResult which screen is returning a result.
         */
        private const val REQUEST_CODE_GENRE = 101
        private const val REQUEST_CODE_FILTER = 102
        /**
         * The same count is given to the adapter and to every ranking call, so both work with the
         * same list size.
         */
        private const val DISPLAY_COUNT = 30
    }

    private lateinit var rankingItemAdapter: RankingItemAdapter
    /**
     * Holds one row per RankingTerm in enum order, so a row's index equals its term's ordinal in
     * showSelectTermPopup.
     */
    private lateinit var selectTermList: MutableList<TextView>
    lateinit var selectTermPopup: SelectListPopup
    private lateinit var selectedGenre: SelectionGenre
    lateinit var selectedTerm: RankingTerm
    private lateinit var selectedSex: Sex
    private lateinit var selectedGeneration: RankingGeneration

    /**
     * The call fields stay unassigned until their first request, so onPause and onResume check
     * isInitialized before using them.
     */
    lateinit var rankingCall: Call<RankingResponse>
    lateinit var favoriteSituationCall: Call<FavoriteSituationResponse>
    lateinit var genreSearchCall: Call<GenreSearchResponse>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_ranking)

        // setView looks up views by id, so it must run after setContentView.
        setView()
    }

    /**
     * 画面を設定する
     */
    private fun setView() {
        selectedGenre = SelectionGenre()
        selectedTerm = RankingTerm.RealTime
        // A stored gender value of 1 maps to Male and 2 maps to Female; any other value, including
        // an unset one, falls back to All.
        selectedSex = when (AccountUtil.readGenderValue(applicationContext)) {
            1 -> Sex.Male
            2 -> Sex.Female
            else -> Sex.All
        }
        selectedGeneration = RankingGeneration.All
        refreshLabels()

        // A row click opens the item detail and logs it. A favorite click only sends the add or
        // delete action to the log here.
        rankingItemAdapter = RankingItemAdapter(this, DISPLAY_COUNT,
            object : OnRankingItemClickListener {
                override fun onClick(shopUrl: String, itemManageId: String, itemUrl: String) {
                    showItemDetail(shopUrl, itemManageId)

                    // log
                    ScRanking(applicationContext).sendAction(ScRanking.Action.ItemCassette.name)
                }

                override fun onClickFavorite(shopUrl: String, itemManageId: String, isFavorite: Boolean) {
                    // log
                    val actionName = if (isFavorite) ScRanking.Action.FavoriteAdd else ScRanking.Action.FavoriteDelete
                    ScRanking(applicationContext).sendAction(actionName.name)
                }
            }).apply {
                shouldShowCountItem = true  // 順位表示する
        }
        // The divider decoration is added once here because setView runs only from onCreate.
        findViewById<RecyclerView>(R.id.search_result_list).apply {
            addItemDecoration(VerticalListDividerDecoration(applicationContext))
            adapter = rankingItemAdapter
        }

        // ジャンル選択
        initSelectTermPopup()
        // The current genre is passed to the genre screen, and its result comes back under
        // REQUEST_CODE_GENRE. The campaign icon is hidden at once, and callGenreSearch sets it
        // again after refreshLabels runs.
        findViewById<ConstraintLayout>(R.id.search_genre_group).setOnClickListener {
            startActivityForResult(
                SelectFirstLevelGenreActivity.createIntent(applicationContext, selectedGenre),
                REQUEST_CODE_GENRE)

            // log
            ScRanking(applicationContext).sendAction(ScRanking.Action.GenreSelect.name)

            // キャンペーンアイコンを表示しない
            findViewById<TextView>(R.id.cpKangensai_icon).visibility = View.GONE
        }

        // 集計期間
        findViewById<TextView>(R.id.select_term).setOnClickListener {
            // The popup is anchored to the term label that was tapped.
            showSelectTermPopup(it)

            // log
            ScRanking(applicationContext).sendAction(ScRanking.Action.Period.name)
        }

        // 絞込
        findViewById<TextView>(R.id.select_condition).setOnClickListener {
            // The third argument is true for the Daily and Weekly terms and false for RealTime.
            // The current sex and generation are sent to the filter screen.
            val filterParameter = RankingFilterParameter(selectedSex, selectedGeneration, selectedTerm != RankingTerm.RealTime)
            startActivityForResult(filterParameter.generateIntent(applicationContext), REQUEST_CODE_FILTER)

            // log
            ScRanking(applicationContext).sendAction(ScRanking.Action.Filter.name)
        }

        // Loads the ranking for the first time, using the default selections set above.
        loadRanking()
    }

    /**
     * 集計期間ポップアップを生成する
     */
    private fun initSelectTermPopup() {
        val contentView = SelectListPopup.createDefaultContentView(applicationContext)
        selectTermList = mutableListOf()
        // Builds one clickable row per term, in enum order, inside the popup's content view.
        RankingTerm.values().forEach { term ->
            val termTextView = TextView(applicationContext).apply {
                layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                val marginSize = resources.getDimensionPixelSize(R.dimen.basic_margin)
                val paddingSize = resources.getDimensionPixelSize(R.dimen.double_margin)
                setPadding(paddingSize, marginSize, paddingSize, marginSize)
                compoundDrawablePadding = resources.getDimensionPixelOffset(
                        R.dimen.basic_and_half_margin)

                // The selectable background is read through the activity's theme rather than the
                // application context, and the typed array is recycled right after the drawable is
                // taken.
                val outValue = this@RankingActivity.obtainStyledAttributes(intArrayOf(R.attr.selectableItemBackground))
                background = outValue.getDrawable(0)
                outValue.recycle()
                text = resources.getText(term.textId)
                isClickable = true
                isFocusable = true

                // The popup is closed before the term changes, so the labels and the new request
                // both use the new term.
                setOnClickListener {
                    selectTermPopup.dismiss()
                    selectedTerm = term
                    refreshLabels()
                    loadRanking()

                }
            }
            contentView.addView(termTextView)
            selectTermList.add(termTextView)
        }
        selectTermPopup = SelectListPopup(applicationContext, contentView)
    }

    private fun showSelectTermPopup(anchor: View) {
        // Colors the row whose index matches selectedTerm.ordinal in orange and every other row in
        // the main text color.
        selectTermList.forEachIndexed { index, textView ->
            val isSelected = index == selectedTerm.ordinal
            textView.setTextColor(resources.getColor(
                if (isSelected) R.color.text_orange
                else R.color.main_text, null))
        }
        selectTermPopup.show(anchor, selectTermList.first().measuredHeight)
    }

    override fun onResume() {
        super.onResume()

        // Favorites are fetched again on every resume, so marks changed on other screens show up
        // here.
        callFavoriteSituation()
        // A call cancelled in onPause reports isCanceled, so only requests cut off by a pause are
        // issued again here.
        if (this::rankingCall.isInitialized && rankingCall.isCanceled) loadRanking()
        // The genre search is repeated only when a genre id is set, because callGenreSearch needs
        // an id.
        if (this::genreSearchCall.isInitialized && genreSearchCall.isCanceled) selectedGenre.id?.let { callGenreSearch(it) }

        // log
        ScRanking(applicationContext).sendState()
    }

    override fun onPause() {
        super.onPause()

        // Cancels every pending request so their callbacks do not update views while the screen is
        // paused.
        if (this::rankingCall.isInitialized) rankingCall.cancel()
        if (this::favoriteSituationCall.isInitialized) this.favoriteSituationCall.cancel()
        if (this::genreSearchCall.isInitialized) genreSearchCall.cancel()
        rankingItemAdapter.callPause()
    }

    /**
     * 処理を分岐する
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // ジャンル選択
            REQUEST_CODE_GENRE -> if (resultCode == Activity.RESULT_OK) {

                // The genre is read from an extra keyed by the SelectionGenre class name. A
                // cancelled result or a missing extra leaves the current genre unchanged.
                val genre = data?.getSerializableExtra(SelectionGenre::class.java.name)
                if (genre != null) {
                    selectedGenre = genre as SelectionGenre
                    refreshLabels()
                    loadRanking()
                }
            }

            // 絞り込み
            REQUEST_CODE_FILTER -> if (resultCode == Activity.RESULT_OK && data != null) {
                // Only sex and generation are replaced; the selected term is kept.
                RankingFilterResult.create(data).let {
                    selectedSex = it.sex
                    selectedGeneration = it.generation

                    refreshLabels()
                    loadRanking()
                }
            }
        }
    }

    /**
     * ランキングを読み込む
     */
    internal fun loadRanking() {
        val genreId = selectedGenre.id
        // A selected genre other than the all-genre id always loads the weekly genre ranking,
        // whatever selectedTerm holds. The term picks the call when no genre id or the all-genre id is set.
        rankingCall = if (genreId != null && genreId != GENRE_ID_ALL) {
            // For example, genre "123" with the RealTime term still calls callGenreWeekly, with
            // both sex and generation. Genre "0000000000" with Daily calls callDaily.
            RankingService(applicationContext).callGenreWeekly(
                    genreId,
                    DISPLAY_COUNT,
                    selectedSex,
                    selectedGeneration,
                    callback = createRankingCallback())
        } else when (selectedTerm) {
            // The real-time call takes only the sex, and no generation.
            RankingTerm.RealTime -> RankingService(applicationContext).callSegment(
                    DISPLAY_COUNT,
                    selectedSex,
                    callback = createRankingCallback())
            RankingTerm.Daily -> RankingService(applicationContext).callDaily(
                    DISPLAY_COUNT,
                    selectedSex,
                    selectedGeneration,
                    callback = createRankingCallback())
            RankingTerm.Weekly -> RankingService(applicationContext).callWeekly(
                    DISPLAY_COUNT,
                    selectedSex,
                    selectedGeneration,
                    callback = createRankingCallback())
        }
    }

    /**
     * ランキング取得APIのコールバックを作成する
     */
    private fun createRankingCallback(): ModelCallback<RankingResponse> = object : ModelCallback<RankingResponse>() {
        override fun onResponse(response: RankingResponse) {

            // On an API error the list is hidden and the error dialog is shown, so stale rows are
            // not left on screen.
            if (response.hasError) {
                setToApiError()
                return
            }

            findViewById<RecyclerView>(R.id.search_result_list).apply {
                // Shows the list again, since an earlier error may have hidden it.
                visibility = View.VISIBLE
            }
            // A missing item list is treated as empty, which clears the rows.
            rankingItemAdapter.refresh(response.itemInfoList ?: emptyList())

            // Favorites are fetched after the items are in the adapter, so the marks apply to the
            // new rows.
            callFavoriteSituation()
        }

        override fun onFailure(t: Throwable?) {
            setToApiError()
        }
    }

    /**
     * お気に入り商品情報を取得する
     */
    private fun callFavoriteSituation() {
        // An error in the response body is ignored. A transport failure goes through
        // setToApiError, which also hides the ranking list.
        favoriteSituationCall = FavoriteService(applicationContext).callSituation(
            callback = object : AuthModelCallback<FavoriteSituationResponse>() {

                override fun onResponse(response: FavoriteSituationResponse) {
                    if (response.hasError) {
                        // お気に入り情報取得失敗時は何もしない
                        return
                    }
                    response.itemInfoList?.let { rankingItemAdapter.refreshFavorites(it) }
                }

                override fun onFailure(t: Throwable?) {
                    setToApiError()
                }
            }
        )
    }

    /**
     * APIエラーを設定する
     */
    private fun setToApiError() {
        // Every API error path runs through here.
        findViewById<RecyclerView>(R.id.search_result_list).apply {
            visibility = View.GONE
        }
        showApiErrorDialog(2)
    }

    /**
     * ラベル表示を更新する
     */
    internal fun refreshLabels() {
        // A null id shows the all-genre label. Any other id, including the all-genre id, shows the
        // stored genre name.
        findViewById<TextView>(R.id.select_genre).text =
            if (selectedGenre.id == null) resources.getText(R.string.label_all_genre) else selectedGenre.name

        // Whenever a genre id is set, every label refresh also starts a genre search, even if only
        // the term or the filter changed.
        if (selectedGenre.id != null) {
            callGenreSearch(selectedGenre.id!!)
        }

        // 集計期間
        findViewById<TextView>(R.id.select_term).text = resources.getText(selectedTerm.textId)

        findViewById<TextView>(R.id.selected_sex).text = resources.getText(selectedSex.textId)
        // For RealTime the age label always shows All, because the real-time request sends no
        // generation.
        findViewById<TextView>(R.id.selected_age).text = resources.getText(
            when (selectedTerm) {
                RankingTerm.RealTime -> RankingGeneration.All
                else -> selectedGeneration
            }.textId)

        // 集計期間選択の表示切替
        // ジャンルが選択されている場合は非表示
        findViewById<TextView>(R.id.select_term).visibility = if (selectedGenre.id == null
            || selectedGenre.id == GENRE_ID_ALL)
            View.VISIBLE else View.GONE
    }

    /**
     * ジャンル取得APIを呼び出す
     */
    private fun callGenreSearch(genreId: String) {
        // The genre search result only controls the campaign icon. The icon is shown only when the
        // response has no errors and the flag is "1".
        genreSearchCall = GenreService(applicationContext).callSearch(
            genreId,
            null,
            ApiFlag.On,
            ApiFlag.On,
            ApiFlag.On,
            object : ModelCallback<GenreSearchResponse>() {
                override fun onResponse(response: GenreSearchResponse) {
                    // キャンペーンアイコンの表示を切り替える
                    var visibility = View.GONE
                    if (response.errors != null) {
                        // An error response also shows a connection-error toast, and the icon
                        // stays hidden.
                        Toast.makeText(applicationContext, R.string.msg_connection_error, Toast.LENGTH_LONG).show()
                    } else if (response.isShoppingCntGenreFlg == "1") {
                        visibility = View.VISIBLE
                    }
                    findViewById<TextView>(R.id.cpKangensai_icon).visibility = visibility
                }

                override fun onFailure(t: Throwable?) {
                    // キャンペーンアイコンを表示しない
                    findViewById<TextView>(R.id.cpKangensai_icon).visibility = View.GONE
                }
            }
        )
    }

    /**
     * The declaration order sets each ordinal, and the ordinal is the popup row index. textId
     * supplies the label text.
     */
    enum class RankingTerm(val textId: Int) {
        RealTime(R.string.label_ranking_term_real_time),
        Daily(R.string.label_ranking_term_daily),
        Weekly(R.string.label_ranking_term_weekly),
    }
}
