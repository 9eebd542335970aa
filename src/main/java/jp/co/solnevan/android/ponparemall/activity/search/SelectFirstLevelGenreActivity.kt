/*
 * Shows a selectable list of top-level genres, each carrying its child genres, with an "all
 * genres" entry added at the top, and returns the chosen genre to the caller. onCreate reads a
 * SelectionGenre from the intent, sets up the adapter and starts a genre search. The list is built
 * from the local genre master only when that search responds, and the response's flags mark which
 * top-level genres are flagged. onPause cancels the pending call, and onResume issues it again if
 * it was cancelled while the list is still empty. Tapping a genre writes its id and name into the
 * same SelectionGenre, returns it with RESULT_OK and finishes.
 */
package jp.co.solnevan.android.ponparemall.activity.search

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.app.decoration.VerticalListDividerDecoration
import jp.co.solnevan.android.ponparemall.activity.search.adapter.GenreAccordionListAdapter
import jp.co.solnevan.android.ponparemall.activity.search.dto.GenreDataInfo
import jp.co.solnevan.android.ponparemall.ds.dao.GenreMasterDao
import jp.co.solnevan.android.ponparemall.enums.AccordionType
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.enums.ZeroGenre
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScGenreSelect
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.genre.GenreService
import jp.co.solnevan.android.ponparemall.network.genre.response.GenreSearchResponse
import jp.co.solnevan.android.ponparemall.network.genre.response.dto.GenreInfo

import retrofit2.Call

class SelectFirstLevelGenreActivity : AbstractDrawerActivity() {

    override val scPageName: String
        get() {
            return ScGenreSelect(applicationContext).PAGE_NAME
        }

    override val headerTitleId: Int?
        get() {
            return R.string.activity_genre_accordion_list
        }

    private lateinit var adapter: GenreAccordionListAdapter
    private lateinit var selectionGenre: SelectionGenre
    /**
     * Replaced by each callGenreSearch; onPause and onResume check isInitialized before touching
     * it.
     */
    internal lateinit var genreSearchCall: Call<GenreSearchResponse>

    companion object {
        @JvmStatic
        fun createIntent(context: Context, selection: SelectionGenre): Intent {
            val intent = Intent(context, SelectFirstLevelGenreActivity::class.java)
            // The key is the SelectionGenre class name; onCreate and the result intent use the
            // same key.
            intent.putExtra(SelectionGenre::class.java.name, selection)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_genre_accordion_list)
        // The cast throws if the extra is absent, so this activity must be started through
        // createIntent or with the same key.
        selectionGenre = intent.getSerializableExtra(SelectionGenre::class.java.name) as SelectionGenre
        setView()
    }

    private fun setView() {
        adapter = GenreAccordionListAdapter(applicationContext)
        adapter.setGenreId(selectionGenre.id)
        findViewById<RecyclerView>(R.id.list_genre_accordion).adapter = adapter
        findViewById<RecyclerView>(R.id.list_genre_accordion).addItemDecoration(VerticalListDividerDecoration(applicationContext))
        callGenreSearch()
        // The listener changes the received SelectionGenre in place and sends it back in a new
        // Intent, so the id and name it carried in are overwritten.
        adapter.genreSelectedListener = { genre: GenreDataInfo ->
            selectionGenre.id = genre.genreId
            selectionGenre.name = genre.genreName
            ScGenreSelect(applicationContext).sendAction(ScGenreSelect.Action.GenreSelect.name)
            val intent = Intent()
            intent.putExtra(SelectionGenre::class.java.name, selectionGenre)
            this@SelectFirstLevelGenreActivity.setResult(RESULT_OK, intent)
            finish()
        }

    }

    override fun onResume() {
        super.onResume()
        ScGenreSelect(applicationContext).sendState()
        // All three conditions must hold. The first resume after onCreate finds the call
        // initialized but not cancelled, so no second request is made. A call that ended in
        // failure rather than cancellation is not reissued by this check.
        if (this::genreSearchCall.isInitialized && genreSearchCall.isCanceled && adapter.itemCount == 0) {
            callGenreSearch()
        }
    }

    override fun onPause() {
        super.onPause()
        // A call cancelled here is issued again on resume if the list is still empty.
        if (this::genreSearchCall.isInitialized) {
            genreSearchCall.cancel()
        }
    }

    /**
     * ジャンルリストを作成する
     *
     * @param genreIdList　ジャンルIDのリスト
     * @return　ジャンルのリスト
     */
    private fun createGenreList(genreIdList: Set<String>): List<GenreDataInfo> {
        // For N top-level genres this makes N+1 DAO queries: one for the rows whose parent id is
        // "00", then one per row for its children.
        val list = ArrayList<GenreDataInfo>()
        val genreMasterDao = GenreMasterDao(this)
        // 大ジャンル取得
        val accordionGenres = genreMasterDao.findByParentId("00")
        accordionGenres.forEach { accordionGenre ->
            val accordionInnerItems = genreMasterDao.findByParentId(accordionGenre.genreId)
            // 小ジャンル作成
            val innerGenres = ArrayList<GenreDataInfo>()
            // Children always get ApiFlag.Off and a null childList, whatever the id set holds;
            // only top-level entries are checked against it.
            accordionInnerItems.forEach { it ->
                innerGenres.add(GenreDataInfo(
                        id = it.id,
                        genreId = it.genreId,
                        genreName = it.genreName,
                        genreUrl = it.genreUrl,
                        genreLevel = it.genreLevel,
                        genreOrder = it.genreOrder,
                        parentId = it.parentId,
                        isKangensai = ApiFlag.Off.stringValue,
                        updated = it.updated,
                        childList = null))
            }
            // 商品数が1件以上あるジャンルか判定する
            val exist =
                    if (genreIdList.contains(accordionGenre.genreId)) {
                        ApiFlag.On
                    } else {
                        ApiFlag.Off
                    }

            // 大ジャンル作成
            list.add(GenreDataInfo(
                    id = accordionGenre.id,
                    genreId = accordionGenre.genreId,
                    genreName = accordionGenre.genreName,
                    genreUrl = accordionGenre.genreUrl,
                    genreLevel = accordionGenre.genreLevel,
                    genreOrder = accordionGenre.genreOrder,
                    parentId = accordionGenre.parentId,
                    isKangensai = exist.stringValue,
                    updated = accordionGenre.updated,
                    childList = innerGenres).apply { genreAccordionType = AccordionType.GROUP_ITEM })
        }

        // This entry has a null genreId and the INNER_ITEM type rather than GROUP_ITEM, so it
        // carries no children.
        val genreDataInfo = GenreDataInfo()
        genreDataInfo.genreId = null
        genreDataInfo.genreName = resources.getString(R.string.label_search_all_genre)
        genreDataInfo.genreAccordionType = AccordionType.INNER_ITEM

        // Inserting at index 0 after the loop puts the "all genres" label ahead of every top-level
        // genre.
        list.add(0, genreDataInfo)
        return list
    }

    /**
     * ジャンルに所属する商品数を取得する
     */
    private fun callGenreSearch() {

        // The returned Call is kept so that the lifecycle methods can cancel it and check whether
        // it was cancelled.
        genreSearchCall = GenreService(applicationContext).callSearch(
                ZeroGenre.ALL.genreId, null, ApiFlag.On, ApiFlag.On, ApiFlag.On,
                object : ModelCallback<GenreSearchResponse>() {
                    override fun onResponse(response: GenreSearchResponse) {
                        val genreIdList: MutableSet<String> = mutableSetOf()
                        // Only siblings whose shopping-count flag equals On's string value are
                        // collected. For example, siblings A (On) and B (Off) give the set {"A"}.
                        response.siblingsGenre.forEach { it: GenreInfo ->
                            if (it.isShoppingCntGenreFlg == ApiFlag.On.stringValue) {
                                genreIdList.add(it.genreId)
                            }
                        }
                        // addAll receives the whole list, with the "all genres" entry first, on
                        // each successful response.
                        adapter.addAll(createGenreList(genreIdList))
                    }

                    // On failure the adapter stays empty, so the screen shows no list.
                    override fun onFailure(t: Throwable?) {
                    }
                })
    }
}
