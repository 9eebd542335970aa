/*
 * Lets the user walk down a genre hierarchy one level at a time, showing each level as a fragment
 * in the R.id.genre_hierarchy container, and then hands the chosen genre on to a search. The
 * companion factories put the extras into an Intent, onCreate reads them back into fields, and
 * setView builds the starting stack once: the root list, an optional first level, one level per
 * parent and the requested genre's children. Fragment callbacks push more levels or end the
 * selection, and Back pops one level. Each click changes the shared searchCondition, and
 * doTransitDirectly decides whether the choice opens SearchResultActivity or is returned to the
 * caller.
 */
package jp.co.solnevan.android.ponparemall.activity.genre

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import java.util.ArrayList

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.app.dto.SearchCondition
import jp.co.solnevan.android.ponparemall.activity.genre.fragment.GenreBaseFragment
import jp.co.solnevan.android.ponparemall.activity.genre.fragment.GenreLowLevelFragment
import jp.co.solnevan.android.ponparemall.activity.item.dto.ChildGenreInfo
import jp.co.solnevan.android.ponparemall.activity.search.SearchResultActivity
import jp.co.solnevan.android.ponparemall.enums.SearchKind
import jp.co.solnevan.android.ponparemall.enums.ZeroGenre
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScGenreList
import jp.co.solnevan.android.ponparemall.network.genre.response.dto.GenreInfo
import jp.co.solnevan.android.ponparemall.network.itemsearch.response.dto.FacetInfo

class GenreSelectActivity: AbstractDrawerActivity(), GenreBaseFragment.OnListFragmentInteractionListener, GenreLowLevelFragment.OnLowerFragmentInteractionListener {

    override val scPageName: String get() = ScGenreList(applicationContext).PAGE_NAME

    override val headerTitleId: Int? = R.string.activity_genre_select
    override val isRootPage: Boolean get() = true

    /**
     * Replaced from the Intent in onCreate and then changed by each click; the same object goes to
     * the lower-level fragments and into the result Intent.
     */
    private var searchCondition: SearchCondition = SearchCondition()
    /**
     * Starts as the Intent's genreId, is overwritten in setView whenever searchCondition.genreId
     * is non-null, and names the children level built in createMultiLevel.
     */
    private var genreId = ""
    private lateinit var searchKind: SearchKind
    private var requestGenre: FacetInfo? = null
    private var parentsGenre: ArrayList<FacetInfo>? = null
    private var childrenGenre: ArrayList<FacetInfo>? = null
    private var siblingsGenre: ArrayList<FacetInfo>? = null
    /**
     * Set to true only by getIntentForRoot; onTargetGenreClick reads it to choose between starting
     * the search result screen and returning a result.
     */
    private var doTransitDirectly: Boolean = false

    companion object {
        fun selectGenreAtRoot(activity: Activity) {
            val context = activity.applicationContext
            activity.startActivity(getIntentForRoot(context))
        }

        /**
         * Starts from an empty condition with direct transit on, so a final choice opens search
         * results instead of going back to a caller.
         */
        fun getIntentForRoot(context: Context): Intent {
            val intent = Intent(context, GenreSelectActivity::class.java)
            intent.putExtra("searchCondition", SearchCondition())
            intent.putExtra("searchKind", SearchKind.Genre.value)
            intent.putExtra(PARAM_DO_TRANSIT_DIRECTLY, true)
            return intent
        }

        /**
         * The optional lists are cast to ArrayList so they can be stored as Serializable extras,
         * so callers must pass ArrayList instances; a null argument leaves its extra out, and
         * onCreate then reads that field as null.
         */
        fun getIntent(context: Context,
                      searchCondition: SearchCondition,
                      searchKind: SearchKind,
                      requestGenre: FacetInfo? = null,
                      parentsGenre: List<FacetInfo>? = null,
                      childrenGenre: List<FacetInfo>? = null,
                      siblingsGenre: List<FacetInfo>? = null,
                      doTransitDirectly: Boolean = false): Intent {
            val intent = Intent(context, GenreSelectActivity::class.java)
            intent.putExtra("searchCondition", searchCondition)
            intent.putExtra("genreId", searchCondition.genreId)
            intent.putExtra("searchKind", searchKind.value)
            if (requestGenre != null) {
                intent.putExtra("requestGenre", requestGenre)
            }
            if (parentsGenre != null) {
                intent.putExtra("parentsGenre", parentsGenre as ArrayList<*>)
            }
            if (childrenGenre != null) {
                intent.putExtra("childrenGenre", childrenGenre as ArrayList<*>)
            }
            if (siblingsGenre != null) {
                intent.putExtra("siblingsGenre", siblingsGenre as ArrayList<*>)
            }
            intent.putExtra(PARAM_DO_TRANSIT_DIRECTLY, doTransitDirectly)
            return intent
        }

        /**
         * The same key is used by both factories and by onCreate.
         */
        private var PARAM_DO_TRANSIT_DIRECTLY = "doTransitDirectly"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_genre_select)

        // パラメータを退避
        searchCondition = intent.getSerializableExtra("searchCondition") as SearchCondition
        genreId = intent.getStringExtra("genreId") ?: ""
        // A missing or unknown kind, for which SearchKind.from yields null, falls back to Genre.
        searchKind = SearchKind.from(intent.getIntExtra("searchKind", 0)) ?: SearchKind.Genre
        // The safe casts turn a missing extra into null, and createOneLevel and createMultiLevel
        // then skip their levels.
        requestGenre = intent.getSerializableExtra("requestGenre") as? FacetInfo
        parentsGenre = intent.getSerializableExtra("parentsGenre") as? ArrayList<FacetInfo>
        childrenGenre = intent.getSerializableExtra("childrenGenre") as? ArrayList<FacetInfo>
        siblingsGenre = intent.getSerializableExtra("siblingsGenre") as? ArrayList<FacetInfo>
        doTransitDirectly = intent.getBooleanExtra(PARAM_DO_TRANSIT_DIRECTLY, false)

        setView()
    }

    override fun onBackPressed() {
        // The root level is committed without a back stack entry, so Back removes pushed levels
        // one at a time and closes the activity only when the root is left.
        if(0 < supportFragmentManager.backStackEntryCount) {
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    private fun setView() {
        searchCondition.genreId?.let { genreId = it }
        // On recreation the fragment manager restores the levels itself, so they are built only once.
        if (null == supportFragmentManager.findFragmentById(R.id.genre_hierarchy)) {
            createZeroLevel()
            createOneLevel()
            createMultiLevel()
        }
        // Registered on every setView call, including after recreation; each resumed fragment that
        // is a direct child of this manager sends a page-state event.
        supportFragmentManager.registerFragmentLifecycleCallbacks(
                object :FragmentManager.FragmentLifecycleCallbacks() {
                    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                        super.onFragmentResumed(fm, f)
                        ScGenreList(applicationContext).sendState()
                    }
                }, false)
    }

    private fun createZeroLevel() {
        // Uses replace without a back stack entry, so the root list stays at the bottom and cannot
        // be popped.
        val genreId = ZeroGenre.ALL.genreId
        transitionFragment(GenreBaseFragment.newInstance(genreId, searchKind))
    }

    private fun createOneLevel() {
        // The original id is kept here and written back at the end, so searchCondition leaves this
        // method as it came in.
        val genreId = searchCondition.genreId
        requestGenre?. let {
            // Uses the top parent when parents exist, otherwise the requested genre itself.
            val genreId2 = parentsGenre?.firstOrNull()?.genreId ?: it.genreId
            searchCondition.genreId = genreId2
            genreId2?.let {
                transitionFragmentAddStack(GenreBaseFragment.newInstance(genreId2, searchKind))
            }
            searchCondition.genreId = genreId
        }
    }

    /**
     * Does nothing unless the requested genre has a non-null name and a non-empty id and level.
     */
    private fun createMultiLevel() {
        // ジャンルIDとジャンル階層の有無を確認
        if(null == requestGenre?.genreId || null == requestGenre?.genreName || null == requestGenre?.genreLevel || 0 >= requestGenre?.genreId!!.length || 0 >= requestGenre?.genreLevel!!.length) return

        // [parentsGenre]個数分フラグメント生成・設置
        val genreId = requestGenre?.genreId
        val genreName = requestGenre?.genreName
        val genreLevel = requestGenre?.genreLevel
        // Pushes one level per parent in list order; a parent missing an id, name or level is
        // skipped, and the others still get their levels.
        parentsGenre?.forEach {
            val parentGenreId = it.genreId
            val parentGenreName = it.genreName
            val parentGenreLevel = it.genreLevel
            if(null == parentGenreId || null == parentGenreName || null == parentGenreLevel) return@forEach
            transitionFragmentAddStack(GenreLowLevelFragment.newInstance(searchCondition, parentGenreId, parentGenreName, searchKind, getCurrentGenreId(parentGenreLevel, genreId!!)))
        }
        // [childrenGenre]エリアに子供階層情報フラグメント生成・設置 ※子供階層なければ、すなわち処理スキップ(=[childrenGenre]エリアに何もなし)
        if(null == childrenGenre || 0 >= childrenGenre!!.size) return
        // Uses the activity's genreId field rather than the requested genre's id, and is reached
        // only when childrenGenre has at least one entry.
        transitionFragmentAddStack(GenreLowLevelFragment.newInstance(searchCondition, this.genreId, genreName!!, searchKind, getCurrentGenreId(genreLevel!!, genreId!!)))
    }

    // 階層に応じた桁数で切り出し、10桁になるよう0埋めする
    private fun getCurrentGenreId(genreLevel: String, requestGenreId: String): String {
        // Two digits per level plus one, capped at ten: level "1" and id "1234567890" give 4,
        // which becomes "1234000000". The level must parse as an Int, and the id must have at
        // least lastKeta characters.
        val lastKeta = 2 * (Math.min(genreLevel.toInt() + 1, 5))
        return requestGenreId.substring(0, lastKeta).padEnd(10, '0')
    }

    private fun transitionFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.genre_hierarchy, fragment).commit()
    }
    private fun transitionFragmentAddStack(fragment: Fragment) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // Each push is recorded on the back stack, so onBackPressed and onToUpClick return to the
        // previous level.
        fragmentTransaction.addToBackStack(null).replace(R.id.genre_hierarchy, fragment).commit()
    }

    override fun onToUpClick() {
        // Going up a level is handled the same way as Back.
        ScGenreList(applicationContext).sendAction(ScGenreList.Action.UpperGenre.name)
        onBackPressed()
    }

    override fun onListFragmentInteraction(item: GenreInfo) {
        ScGenreList(applicationContext).sendAction(ScGenreList.Action.GenreSelect.name)
        // Ids shorter than four characters open another list level, and longer ones open a
        // lower-level fragment: "12" gives GenreBaseFragment and "1234" gives
        // GenreLowLevelFragment.
        val genreId = item?.genreId ?: return
        // The condition is updated before the push, so the lower-level fragment gets the selected
        // id.
        searchCondition.genreId = genreId
        if(4 > genreId.length ) {
            transitionFragmentAddStack(GenreBaseFragment.newInstance(genreId, searchKind))
        } else {
            transitionFragmentAddStack(GenreLowLevelFragment.newInstance(searchCondition, genreId, item.genreName, searchKind))
        }
    }

    override fun onTopGenreClick(genre: GenreInfo) {
        // Only ids of exactly two characters are accepted, and other ids are ignored; an accepted
        // one is turned into a ChildGenreInfo and handled as a final choice.
        if( 2 != genre.genreId!!.length) return
        onTargetGenreClick(ChildGenreInfo(genre.genreId, genre.genreName, 0, false, 0, genre.isShoppingCntGenreFlg))
    }

    override fun onTargetGenreClick(genre: ChildGenreInfo) {
        ScGenreList(applicationContext).sendAction(ScGenreList.Action.GenreSelect.name)
        val genreId = genre?.genreId ?: return
        // The condition is stored under SearchCondition's class name; both branches below send
        // this same Intent.
        val resultIntent = Intent(applicationContext, SearchResultActivity::class.java)
        searchCondition.genreId = genreId
        searchCondition.genreName= genre.genreName
        resultIntent.putExtra(SearchCondition::class.java.name, searchCondition)
        // With direct transit, the search result screen is started with the Genre kind and this
        // screen is closed; otherwise the Intent is returned to the caller as RESULT_OK.
        when(doTransitDirectly) {
            true -> {
                resultIntent.putExtra("searchKind", SearchKind.Genre.value)
                startActivity(resultIntent)
                finish()
            }
            false -> {
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            }
        }
    }

    override fun onChildGenreClick(genre: ChildGenreInfo, currentGenreId: String) {
        val genreId = genre?.genreId ?: return
        // If lowestLayerFlg is null, the click does nothing.
        genre.lowestLayerFlg ?. let {
            when(it) {
                true -> onTargetGenreClick(genre) // 次の階層がない場合、終着する。→選択したジャンルIDを渡す。
                false -> { // 「次の階層あり」の場合、次の階層に移動
                    ScGenreList(applicationContext).sendAction(ScGenreList.Action.GenreSelect.name)
                    searchCondition.genreId = genreId
                    // The currentGenreId from the clicked fragment is passed on unchanged to the
                    // next level.
                    transitionFragmentAddStack(GenreLowLevelFragment.newInstance(searchCondition, genreId, genre.genreName, searchKind, currentGenreId)) }
            }
        }
    }
}
