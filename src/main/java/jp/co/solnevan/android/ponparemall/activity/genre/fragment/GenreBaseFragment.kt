/*
 * Shows one level of a genre tree in a RecyclerView and fetches that level from GenreService every
 * time the fragment resumes. newInstance stores the genre id and search kind as arguments,
 * onCreate reads them back, and onAttach insists that the host implements the listener interface.
 * onCreateView builds the shared adapter around that listener, so onAttach must run first. The
 * response handler picks a list builder by genreLevel and only then attaches the adapter to the
 * list. onPause cancels the call and empties the adapter, and the next onResume fills it again.
 */
package jp.co.solnevan.android.ponparemall.activity.genre.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractFragment
import jp.co.solnevan.android.ponparemall.activity.genre.adapter.GenreRecyclerViewAdapter
import jp.co.solnevan.android.ponparemall.common.setDivider
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.enums.SearchKind
import jp.co.solnevan.android.ponparemall.enums.ZeroGenre
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.genre.GenreService
import jp.co.solnevan.android.ponparemall.network.genre.response.GenreSearchResponse
import jp.co.solnevan.android.ponparemall.network.genre.response.dto.GenreInfo

import retrofit2.Call

class GenreBaseFragment : AbstractFragment() {

    /**
     * Set in onAttach and cleared in onDetach; the adapter keeps the value it had when
     * onCreateView ran.
     */
    private var listener: OnListFragmentInteractionListener? = null
    /**
     * Created in onCreateView, refilled by the create methods and emptied in onPause.
     */
    internal var adapter: GenreRecyclerViewAdapter? = null
    private var genreId: String = ""
    private var searchKind = SearchKind.Genre
    /**
     * Kept so that onPause can cancel a request that is still running.
     */
    private var genreCall: Call<GenreSearchResponse>? = null

    // Each genre level adds two characters to the genre id
    internal val genreLevel: Int
        get() =
            if (genreId == ZeroGenre.ALL.genreId) {
                0
            } else {
                // For example, a six-character id gives 3 and goes to createFirstGenreChild;
                // integer division makes a five-character id give 2.
                genreId.length / 2
            }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Each return here leaves onCreate. A missing id therefore also skips reading the
            // kind, so searchKind stays Genre; an unknown kind keeps the new id but the default
            // kind.
            genreId = it.getString("requestGenre") ?: return
            val kind = it.getInt("searchKind")
            searchKind = SearchKind.from(kind) ?: return
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_genre_list, container, false)

        val recyclerView = view.findViewById<RecyclerView?>(R.id.genre_search_list)
        recyclerView?.setDivider(context)

        // The adapter is only attached to the RecyclerView once a search response arrives.
        setView()
        return view
    }

    override fun onResume() {
        super.onResume()
        callGenreSearch()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnListFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener")
        }
    }

    override fun onPause() {
        super.onPause()

        // Cancelling stops a late response from refilling a paused fragment; clearing makes the
        // refetch in onResume start from an empty list.
        genreCall?.cancel()

        adapter?.clear()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    private fun setView() {
        adapter = GenreRecyclerViewAdapter(listener, genreId)
    }

    private fun callGenreSearch() {
        // With no abstractActivity, neither the progress indicator nor the request is started.
        abstractActivity?.run {
            showProgress()
            val service = GenreService(this)
            genreCall = service.callSearch(
                genreId,
                null,
                ApiFlag.On,
                ApiFlag.On,
                ApiFlag.On,
                object : ModelCallback<GenreSearchResponse>() {
                    override fun onResponse(response: GenreSearchResponse) {
                        // A response arriving after the fragment is detached, or one flagged as an
                        // error, is dropped before any view access; on an error the progress
                        // indicator is dismissed first.
                        if (!isAdded) {
                            return
                        }

                        dismissProgress()
                        if (response.hasError) {
                            return
                        }
                        when (genreLevel) {
                            0 -> createZeroGenre(response)
                            1 -> createFirstGenre(response)
                            else -> createFirstGenreChild(response)
                        }

                        // The adapter is attached here, after it has been filled, not when the
                        // view is inflated.
                        view!!.findViewById<RecyclerView>(R.id.genre_search_list).apply {
                            adapter = this@GenreBaseFragment.adapter
                        }
                    }

                    override fun onFailure(t: Throwable?) {
                        dismissProgress()
                    }
                }
            )
        }
    }

    internal fun createZeroGenre(response: GenreSearchResponse) {
        if (searchKind == SearchKind.Genre) {
            // Top-level siblings are put in the order that ZeroGenre defines. Any sibling id
            // without a ZeroGenre entry makes first throw NoSuchElementException.
            val list = response.siblingsGenre.sortedWith(Comparator { lhs, rhs ->
                compareValues(
                    ZeroGenre.values().first { it.genreId == lhs.genreId }.order,
                    ZeroGenre.values().first { it.genreId == rhs.genreId }.order
                )
            })
            adapter?.refresh(list)
        } else {
            adapter?.refresh(response.siblingsGenre)
        }
    }

    internal fun createFirstGenre(response: GenreSearchResponse) {
        val list = mutableListOf<GenreInfo>()
        // Builds an entry for the requested genre itself from the top-level response fields.
        val genreInfo = GenreInfo(
            response.genreId,
            response.genreName,
            response.genreUrl,
            response.genreLevel,
            response.genreOrder.toString(),
            false,
            response.isShoppingCntGenreFlg
        )
        list.add(genreInfo)
        // The resulting rows are the current genre followed by its children.
        list.addAll(response.childrenGenre)

        adapter?.refresh(list)
    }

    internal fun createFirstGenreChild(response: GenreSearchResponse) {
        val list = mutableListOf<GenreInfo>()
        // Uses the nearest parent, and throws if parentsGenre is empty. The rows become that
        // parent, the current genre, then its siblings.
        list.add(response.parentsGenre.last())

        val genreInfo = GenreInfo(
            response.genreId,
            response.genreName,
            response.genreUrl,
            response.genreLevel,
            response.genreOrder.toString(),
            false,
            response.isShoppingCntGenreFlg
        )
        list.add(genreInfo)

        list.addAll(response.siblingsGenre)

        adapter?.refresh(list)
    }

    /**
     * Must be implemented by the hosting context, or onAttach throws.
     */
    interface OnListFragmentInteractionListener {
        fun onListFragmentInteraction(item: GenreInfo)

        fun onToUpClick()

        fun onTopGenreClick(genre: GenreInfo)
    }

    companion object {

        @JvmStatic
        fun newInstance(genreId: String, searchKind: SearchKind): GenreBaseFragment {
            val fragment = GenreBaseFragment()
            val args = Bundle()
            args.putSerializable("requestGenre", genreId)
            args.putSerializable("searchKind", searchKind.value)
            fragment.arguments = args
            return fragment
        }
    }
}
