/*
 * Shows the child genres under one genre, each with its item count, with that genre itself as the
 * first row. On each resume it runs an item count search for the stored condition and genre, then
 * a genre search for the same id. It joins the genre's children with the facet counts from the
 * first reply, drops zero counts, sorts by count, puts the current genre first and hands the list
 * to the adapter. Arguments come from the bundle built by newInstance and are read in onCreate,
 * and the host activity must implement the listener interface.
 */
package jp.co.solnevan.android.ponparemall.activity.genre.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractFragment
import jp.co.solnevan.android.ponparemall.activity.app.dto.SearchCondition
import jp.co.solnevan.android.ponparemall.activity.genre.adapter.GenreLowerRecyclerViewAdapter
import jp.co.solnevan.android.ponparemall.activity.item.dto.ChildGenreInfo
import jp.co.solnevan.android.ponparemall.common.setDivider
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.enums.SearchKind
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.genre.GenreService
import jp.co.solnevan.android.ponparemall.network.genre.response.GenreSearchResponse
import jp.co.solnevan.android.ponparemall.network.itemsearch.ItemSearchService
import jp.co.solnevan.android.ponparemall.network.itemsearch.response.ItemSearchResponse
import jp.co.solnevan.android.ponparemall.network.itemsearch.response.dto.FacetInfo
import kotlinx.android.synthetic.main.fragment_genre_list.view.*
import retrofit2.Call

class GenreLowLevelFragment : AbstractFragment() {

    private var searchCondition = SearchCondition()
    /**
     * Stays empty when newInstance gets no selectGenreId; it is only handed to the adapter.
     */
    private var selectGenreId = ""
    /**
     * Genre whose children are listed; when empty, callGenreSearch stops before calling the genre
     * service.
     */
    private var searchGenreId = ""
    private var selectGenreName = ""
    private var searchKind = SearchKind.Genre

    /**
     * Set in onAttach and cleared in onDetach; the adapter keeps whatever value it held when
     * onCreateView ran.
     */
    private var listener: OnLowerFragmentInteractionListener? = null
    /**
     * Both calls are kept so onPause can cancel requests still in flight.
     */
    private var genreCall: Call<GenreSearchResponse>? = null
    private var itemCall: Call<ItemSearchResponse>? = null
    internal var adapter: GenreLowerRecyclerViewAdapter? = null

    interface OnLowerFragmentInteractionListener {
        fun onToUpClick()
        fun onTargetGenreClick(genre: ChildGenreInfo)
        fun onChildGenreClick(genre: ChildGenreInfo, currentGenreId: String)
    }

    companion object {

        /**
         * JvmOverloads also gives Java callers a version without selectGenreId; a null value
         * leaves the "requestGenre" key out, and onCreate then reads an empty string.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            searchCondition: SearchCondition,
            searchGenreId: String,
            selectGenreName: String,
            searchKind: SearchKind,
            selectGenreId: String? = null
        ): GenreLowLevelFragment {
            val fragment = GenreLowLevelFragment()
            val bundle = Bundle()
            bundle.putSerializable("searchCondition", searchCondition)
            bundle.putString("searchGenreId", searchGenreId)
            // Stored under "requestGenreName", not under the parameter name, and onCreate reads it
            // back with that same key.
            bundle.putString("requestGenreName", selectGenreName)
            // Kept as the enum's int value; onCreate maps it back with SearchKind.from and falls
            // back to Genre when no kind matches.
            bundle.putInt("searchKind", searchKind.value)
            selectGenreId?.also {
                bundle.putString("requestGenre", it)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.also {
            searchCondition = it.getSerializable("searchCondition") as SearchCondition
            searchGenreId = it.getString("searchGenreId").orEmpty()
            selectGenreId = it.getString("requestGenre").orEmpty()
            selectGenreName = it.getString("requestGenreName").orEmpty()
            val kind = it.getInt("searchKind")
            searchKind = SearchKind.from(kind) ?: SearchKind.Genre
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_genre_list, container, false)
        view.genre_search_list?.setDivider(context)
        // The adapter is built here, so it exists before onResume starts the search.
        setView()
        return view
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, and onPause clears the adapter, so the list is reloaded each time
        // the fragment comes back.
        callItemSearch()
    }

    private fun setView() {
        adapter = GenreLowerRecyclerViewAdapter(listener, selectGenreId)
    }

    private fun callItemSearch() {
        val abstractActivity = this.abstractActivity
        abstractActivity?.apply {
            // The progress shown here stays up across both requests and is dismissed on each way
            // the chain ends: an error, a failure, an empty genre id or the genre reply.
            showProgress()
            this@GenreLowLevelFragment.itemCall = ItemSearchService(this).callSearchForCount(
                this@GenreLowLevelFragment.searchCondition,
                searchGenreId,
                object : ModelCallback<ItemSearchResponse>() {
                    override fun onResponse(response: ItemSearchResponse) {
                        if (response.hasError) {
                            dismissProgress()
                            return
                        }
                        // Passes on the facet for the requested genre and the facets for its
                        // children, which supply the counts used later.
                        callGenreSearch(
                            response.requestGenre,
                            response.childrenGenre
                        )
                    }

                    override fun onFailure(t: Throwable?) {
                        dismissProgress()
                    }
                })
        }
    }

    fun callGenreSearch(
        targetGenre: FacetInfo?,
        childrenGenre: List<FacetInfo>?
    ) {
        val abstractActivity = this.abstractActivity
        abstractActivity?.apply {
            // With no genre id the chain ends here: progress is dismissed and the list is left as
            // it was.
            if (TextUtils.isEmpty(this@GenreLowLevelFragment.searchGenreId)) {
                dismissProgress()
                return
            }

            this@GenreLowLevelFragment.genreCall = GenreService(this).callSearch(
                this@GenreLowLevelFragment.searchGenreId, null,  ApiFlag.On, ApiFlag.Off, ApiFlag.Off,
                object : ModelCallback<GenreSearchResponse>() {
                    override fun onResponse(response: GenreSearchResponse) {
                        dismissProgress()
                        // The fragment may have been detached while the request was running; the
                        // code below needs its view.
                        if (!isAdded) return
                        if (response.hasError) {
                            return
                        }
                        val genreInfoList: ArrayList<ChildGenreInfo> = ArrayList()
                        response.childrenGenre.forEach {
                            // Finds the facet whose genreId matches this child. With no match the
                            // child gets a default FacetInfo, and that object's count decides
                            // whether the child is kept. A null childrenGenre leaves facet null,
                            // so the child is skipped.
                            val facet = childrenGenre?.filter { facet: FacetInfo ->
                                facet.genreId == it.genreId
                            }?.getOrElse(0) {
                                FacetInfo()
                            }
                            // Only children with a count that is present and not zero are added,
                            // so a child with count 0 never appears.
                            facet?.count?.toInt()?.also { cnt ->
                                if (cnt != 0) {
                                    val childGenreInfo = ChildGenreInfo(
                                        it.genreId,
                                        it.genreName,
                                        it.genreLevel,
                                        it.lowestLayerFlg,
                                        cnt,
                                        isShoppingCntGenreFlg = ApiFlag.Off.stringValue
                                    )
                                    genreInfoList.add(childGenreInfo)
                                }
                            }
                        }
                        // Sorts by hit in descending order, so hits 3, 12 and 7 become 12, 7 and
                        // 3.
                        if (genreInfoList.size > 1) {
                            genreInfoList.sortWith(Comparator { p0, p1 ->
                                compareValues(p1.hit, p0.hit)
                            })
                        }
                        // The current genre is added after sorting, at index 0, so it stays first
                        // whatever its count. Its count comes from the first reply's requestGenre,
                        // or 0 when that is missing.
                        ChildGenreInfo(
                            response.genreId,
                            response.genreName,
                            response.genreLevel,
                            true,
                            targetGenre?.count?.toInt() ?: 0,
                            isShoppingCntGenreFlg = response.isShoppingCntGenreFlg
                        ).let { info ->
                            genreInfoList.add(0, info)
                            adapter?.refresh(genreInfoList)
                            // The adapter is only attached to the RecyclerView after the first
                            // successful load.
                            view!!.genre_search_list.adapter = adapter
                        }
                    }

                    override fun onFailure(t: Throwable?) {
                        dismissProgress()
                    }
                })
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before onCreateView, so the listener is set by the time setView builds the
        // adapter.
        if (context is OnLowerFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnListFragmentInteractionListener")
        }
    }

    override fun onPause() {
        super.onPause()
        // Cancelling here keeps callbacks from firing for a paused fragment, and clearing the
        // adapter empties the list until the next onResume reloads it.
        itemCall?.cancel()
        genreCall?.cancel()
        adapter?.clear()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

}
