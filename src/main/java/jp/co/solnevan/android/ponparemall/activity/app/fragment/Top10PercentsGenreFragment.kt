/*
 * Shows one page of genre images in a non-scrolling grid and starts a genre search when an image
 * is tapped. newInstance hands the context and the genre list to the instance. onViewCreated then
 * builds a TopGenreAdapter, fills it from GenreList and attaches it to the grid. A tap sends a
 * SiteCatalyst action and opens SearchResultActivity with a SearchCondition for that genre.
 */
package jp.co.solnevan.android.ponparemall.activity.app.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractFragment
import jp.co.solnevan.android.ponparemall.activity.app.adapter.TopGenreAdapter
import jp.co.solnevan.android.ponparemall.activity.app.dto.SearchCondition
import jp.co.solnevan.android.ponparemall.activity.search.SearchResultActivity
import jp.co.solnevan.android.ponparemall.enums.SearchKind
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScHome
import jp.co.solnevan.android.ponparemall.network.settingfile.response.Top10PercentsGenreResponse
import jp.co.solnevan.android.ponparemall.ui.view.NonScrollGridView

class Top10PercentsGenreFragment : AbstractFragment() {

    /**
     * Assigned by newInstance and not kept in arguments. A page re-created by the system takes its
     * context in onAttach and has no genres; the pager replaces it with a page from newInstance.
     */
    lateinit var ownerContext: Context
    private lateinit var topGenreAdapter: TopGenreAdapter
    /**
     * Set only by newInstance, so a page created any other way shows an empty grid.
     */
    var GenreList: List<Top10PercentsGenreResponse.GenreList> = emptyList()

    companion object {
        fun newInstance(
            context: Context,
            dataSet: List<Top10PercentsGenreResponse.GenreList>
        ): Top10PercentsGenreFragment {
            val instance = Top10PercentsGenreFragment()
            instance.ownerContext = context
            instance.GenreList = dataSet
            return instance
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (!::ownerContext.isInitialized) ownerContext = context.applicationContext
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with no parent, so the view is not attached here and the fragment manager adds
        // the returned view.
        return inflater.inflate(R.layout.adapter_layout_top_10_percents_genre, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setView(view)
    }

    private fun setView(view: View) {
        // The adapter starts on an empty list and receives GenreList through refresh() after its
        // listener is set.
        topGenreAdapter = TopGenreAdapter(this.ownerContext, mutableListOf())
        topGenreAdapter.listener = object : TopGenreAdapter.OnClickGenreImage {
            override fun onClickImage(genreId: String?, genreName: String?) {
                // SiteCatalystへジャンル画像タップを送信
                ScHome(this@Top10PercentsGenreFragment.ownerContext).sendAction(ScHome.Action.GenreImage.name)
                // Every tap passes 10 as pointRate, together with the tapped genre's id and name.
                showSearchResult(genreId, genreName, 10)
            }
        }
        topGenreAdapter.refresh(GenreList)

        val grid = view.findViewById<NonScrollGridView>(R.id.genre_grid)
        grid.adapter = topGenreAdapter
    }

    /**
     * 検索結果表示
     *
     * @param genreId ジャンルID
     * @param genreName ジャンル名
     * @param pointRate ポイント倍率
     */
    private fun showSearchResult(genreId: String?, genreName: String?, pointRate: Int?) {

        val intent = Intent(ownerContext, SearchResultActivity::class.java)

        // 検索条件を設定
        val cond = SearchCondition()
        cond.genreId = genreId
        cond.genreName = genreName
        cond.pointRate = pointRate
        // The condition is stored under its class name as the key, and searchKind carries the
        // Genre value for SearchResultActivity to read.
        intent.putExtra(SearchCondition::class.java.name, cond)
        intent.putExtra("searchKind", SearchKind.Genre.value)
        startActivity(intent)
    }
}
