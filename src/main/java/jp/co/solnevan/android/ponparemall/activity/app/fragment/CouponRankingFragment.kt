/*
 * Shows a daily coupon ranking for a selected genre in a paged list, loading ten coupons per
 * request and more as the user scrolls, up to page ten. The genre comes from fragment arguments or
 * saved state, from the genre picker's result, or from refreshData, and each change resets page to
 * 1 before reloading through loadCouponRankingList. That method records whether the result should
 * append to or replace the list. The response handler then updates page and pageCount, which the
 * endless-scroll listener checks before asking for the next page. Picking a genre also runs a
 * genre search that toggles the cpKangensai_icon view, and onPause cancels both requests.
 */
package jp.co.solnevan.android.ponparemall.activity.app.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractFragment
import jp.co.solnevan.android.ponparemall.activity.EndlessScrollListener
import jp.co.solnevan.android.ponparemall.activity.app.adapter.CouponRankingAdapter
import jp.co.solnevan.android.ponparemall.activity.mypage.CouponDetailActivity
import jp.co.solnevan.android.ponparemall.activity.search.SelectFirstLevelGenreActivity
import jp.co.solnevan.android.ponparemall.activity.search.SelectionGenre
import jp.co.solnevan.android.ponparemall.common.setAdapterSafety
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScCouponRanking
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.coupon.CouponService
import jp.co.solnevan.android.ponparemall.network.coupon.response.CouponRankingResponse
import jp.co.solnevan.android.ponparemall.network.coupon.response.dto.CouponRankingInfo
import jp.co.solnevan.android.ponparemall.network.genre.GenreService
import jp.co.solnevan.android.ponparemall.network.genre.response.GenreSearchResponse

import retrofit2.Call

class CouponRankingFragment : AbstractFragment() {

    /**
     * Current page number; it starts at 1, the scroll listener sets it before a load, and each
     * successful response overwrites it with the page the server returns.
     */
    private var page = 1L
    /**
     * Total pages reported by the last successful response; the scroll listener loads a page only
     * if its number is not beyond this.
     */
    private var pageCount = 1L

    /**
     * Created in onViewCreated; it stays null when no activity was attached, and then results are
     * never shown.
     */
    private var adapter: CouponRankingAdapter? = null

    /**
     * The ranking request in flight, kept so that a new load or onPause can cancel it.
     */
    private var call: Call<CouponRankingResponse>? = null

    /**
     * When true, updateAdapter adds one empty CouponRankingInfo after each batch of loaded items.
     */
    private var isHomeMode = false

    /**
     * Mode of the most recent load: true appends to the list and false replaces it. The reload
     * button repeats the load in this same mode.
     */
    private var isAppendData = false

    /**
     * Genre the ranking is filtered by; its id goes with each ranking request and its name is
     * shown in the coupon_genre view.
     */
    private val selectionGenre = SelectionGenre()


    /**
     * Saves the genre so that setupParameter can restore it in onCreate after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(BUNDLE_KEY_ID, selectionGenre.id)
        outState.putString(BUNDLE_KEY_NAME, selectionGenre.name)
        super.onSaveInstanceState(outState)
    }

    /**
     * The genre search in flight, cancelled in onPause.
     */
    private var genreSearchCall: Call<GenreSearchResponse>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments are applied first and saved state second, so a genre saved before recreation
        // overrides the one passed in as an argument.
        setupParameter(arguments)
        setupParameter(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Clears any views already in the container before inflating; attachToRoot is false, so
        // the new layout is not added to the container here.
        container?.removeAllViews()
        return inflater.inflate(R.layout.fragment_coupon_ranking, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup runs here rather than in onCreate because the helpers look up views through
        // requireView, and it is skipped when no activity is attached. The first load replaces the
        // list instead of appending.
        activity?.let { activity ->
            initAdapter(activity)

            setupRankingView()

            setupEventHandler()

            loadCouponRankingList(false)
        }
    }

    /**
     * Copies the id and name only when both are non-empty, so a null bundle or a partial pair
     * leaves the current genre unchanged. Example: id "100" with a null name changes nothing.
     */
    private fun setupParameter(arg: Bundle?) {
        val id = arg?.getString(BUNDLE_KEY_ID)
        val name = arg?.getString(BUNDLE_KEY_NAME)
        if (!id.isNullOrEmpty() && !name.isNullOrEmpty()) {
            selectionGenre.id = id
            selectionGenre.name = name
        }
    }

    private fun initAdapter(activity: Activity) {
        // Each tap on a coupon sends a CouponCassette action log, then opens that coupon's detail
        // screen.
        adapter = CouponRankingAdapter(activity, COUPON_COUNT).also {
            it.listener = object : CouponRankingAdapter.OnClickListener {
                override fun onClick(couponId: String?) {
                    ScCouponRanking(activity).sendAction(ScCouponRanking.Action.CouponCassette.name)
                    CouponDetailActivity.start(this@CouponRankingFragment, couponId)
                }
            }
        }.also {
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.coupon_ranking_recycler)
            recyclerView.setAdapterSafety(it)
        }
    }

    private fun setupRankingView() {
        val genreView = requireView().findViewById<TextView>(R.id.coupon_genre)
        genreView.text = getGenreName()

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.coupon_ranking_recycler)
        // Scroll paging is attached only if the RecyclerView already has a layout manager; without
        // one, scrolling never requests further pages.
        val layoutManager = recyclerView.layoutManager
        if (layoutManager != null) {
            val scrollListener = object : EndlessScrollListener(layoutManager, LOAD_POINT) {
                override fun onLoadMore(currentPage: Int) {
                    // A page loads only if the server reported at least that many pages and the
                    // page is within COUPON_MAX_PAGE. Example: with pageCount 3, currentPage 4 is
                    // skipped. With pageCount 20, currentPage 11 sets page to 11 but does not
                    // load, because the limit is 10.
                    if (pageCount >= currentPage) {
                        page = currentPage.toLong()
                        if (page <= COUPON_MAX_PAGE) {
                            loadCouponRankingList(true)
                        }
                    }
                }
            }
            recyclerView.addOnScrollListener(scrollListener)
        }
    }

    /**
     * Falls back to the all-genres label when the genre name is null or empty.
     */
    private fun getGenreName(): String {
        val selectionGenreName = selectionGenre.name
        return if (selectionGenreName.isNullOrEmpty()) {
            getString(R.string.label_search_all_genre)
        } else {
            selectionGenreName
        }
    }

    private fun setupEventHandler() {
        val genreLayout = requireView().findViewById<ConstraintLayout>(R.id.coupon_genre_group)
        genreLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                activity?.let {
                    ScCouponRanking(it).sendAction(ScCouponRanking.Action.GenreSelect.name)
                    // The current genre goes into the picker's intent, and the picked result
                    // returns to onActivityResult under request code 13.
                    val intent = SelectFirstLevelGenreActivity.createIntent(it, selectionGenre)
                    // Let the parent fragment receive the result when this fragment is nested
                    val parent = parentFragment
                    if (parent != null) {
                        parent.startActivityForResult(intent, 13)
                    } else {
                        startActivityForResult(intent, 13)
                    }
                }
            }
        })

        val reloadButton = requireView().findViewById<TextView>(R.id.coupon_ranking_reload_button)
        reloadButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Retries the last load in the same append or replace mode; a failed load is what
                // makes this button visible.
                loadCouponRankingList(isAppendData)
            }
        })
    }

    /**
     * Sets a genre from outside, shows its name and reloads from page 1 in replace mode. If either
     * argument is null or empty, setupParameter keeps the previous genre, so that genre is
     * reloaded.
     */
    fun refreshData(genreId: String?, genreName: String?) {
        setupParameter(Bundle().apply {
            putString(BUNDLE_KEY_ID, genreId)
            putString(BUNDLE_KEY_NAME, genreName)
        })

        val genreView = requireView().findViewById<TextView>(R.id.coupon_genre)
        genreView.text = getGenreName()

        page = 1L
        loadCouponRankingList(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a picker result with RESULT_OK is handled; a cancelled pick leaves everything as it
        // was.
        if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
            setupParameter(arguments)
            // The picked genre is read from the extra keyed by SelectionGenre's class name. If
            // that extra is missing or of another type, the cast yields null and the genre stays
            // unchanged.
            val genre = data?.getSerializableExtra(SelectionGenre::class.java.name) as? SelectionGenre
            if (genre != null) {
                selectionGenre.id = genre.id
                selectionGenre.name = genre.name

                val genreView = requireView().findViewById<TextView>(R.id.coupon_genre)
                genreView.text = genre.name

                // The icon is hidden once a new genre is picked. callGenreSearch shows it again
                // when the genre qualifies.
                val cpKangensaiIconView = requireView().findViewById<TextView>(R.id.cpKangensai_icon)
                cpKangensaiIconView.visibility = View.GONE

                // Clears the old list so it is not shown under the new genre while the first page
                // loads. Then the ranking load and the genre search both start.
                adapter?.clear()
                page = 1L
                loadCouponRankingList(false)
                callGenreSearch(genre.id)
            }
        }
    }

    internal fun loadCouponRankingList(isAppend: Boolean) {
        // Does nothing without an attached activity. The mode is stored before the request starts
        // so that updateAdapter and the reload button read it, and any earlier ranking request is
        // cancelled first.
        val context = activity ?: return
        isAppendData = isAppend
        call?.cancel()
        call = CouponService(context).callRankingDaily(
            COUPON_COUNT,
            page.toInt(),
            selectionGenre.id,
            object : AuthModelCallback<CouponRankingResponse>() {
                override fun onResponse(response: CouponRankingResponse) {
                    // Responses that arrive after the fragment is detached are ignored, because
                    // handling them needs the view.
                    if (!isAdded) return
                    setCouponRanking(response)
                }

                // On failure only the reload button is shown; the list and the page counters are
                // left as they were.
                override fun onFailure(t: Throwable?) {
                    if (!isAdded) return
                    val reloadButton = requireView().findViewById<TextView>(R.id.coupon_ranking_reload_button)
                    reloadButton.visibility = View.VISIBLE
                }
            })
    }

    private fun setCouponRanking(response: CouponRankingResponse?) {
        val noDataView = requireView().findViewById<TextView>(R.id.coupon_ranking_list_empty)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.coupon_ranking_recycler)
        val rankingList = response?.couponInfoList

        // A null response, an error flag or an empty list shows the empty message and hides the
        // list.
        if (response == null || response.hasError || rankingList.isNullOrEmpty()) {
            noDataView.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else {
            if (adapter != null) {
                updateAdapter(rankingList)
            }

            // Page and page count come from the response and default to 0 when absent; a pageCount
            // of 0 blocks every positive page in the scroll check.
            this.page = response.page ?: 0
            this.pageCount = response.pageCount ?: 0

            noDataView.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
        // The reload button is hidden after every response that reaches this method, whether it
        // succeeded or not.
        val reloadButton = requireView().findViewById<TextView>(R.id.coupon_ranking_reload_button)
        reloadButton.visibility = View.GONE
    }

    /**
     * Copies the items into a new list and, in home mode with an activity attached, adds one empty
     * CouponRankingInfo at the end. The adapter's data is then appended to or replaced, depending
     * on isAppendData.
     */
    private fun updateAdapter(rankingList: List<CouponRankingInfo>?) {
        val dataList = mutableListOf<CouponRankingInfo>().apply {
            if (null != rankingList) addAll(rankingList)
            if (activity != null && isHomeMode) {
                add(CouponRankingInfo())
            }
        }
        if (isAppendData) {
            adapter?.addAll(dataList)
        } else {
            adapter?.resetAll(dataList)
        }
    }

    /**
     * Does nothing for a null genre code or without an attached activity. The icon is shown only
     * when the search returns no errors and isShoppingCntGenreFlg is "1". An error response also
     * shows a connection-error toast, and a failed request hides the icon.
     */
    private fun callGenreSearch(genreCd: String?) {
        genreCd?.let {
            val context = activity
            if (context != null) {
                genreSearchCall = GenreService(context).callSearch(genreCd, null,
                    ApiFlag.On, ApiFlag.On, ApiFlag.On,
                    object : ModelCallback<GenreSearchResponse>() {
                        override fun onResponse(response: GenreSearchResponse) {
                            if (response.errors != null) {
                                Toast.makeText(
                                    activity,
                                    R.string.msg_connection_error,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                            val cpKangensaiIconView = requireView().findViewById<TextView>(R.id.cpKangensai_icon)
                            if (response.errors == null && response.isShoppingCntGenreFlg == "1") {
                                cpKangensaiIconView.visibility = View.VISIBLE
                            } else {
                                cpKangensaiIconView.visibility = View.GONE
                            }
                        }

                        override fun onFailure(t: Throwable?) {
                            val cpKangensaiIconView = requireView().findViewById<TextView>(R.id.cpKangensai_icon)
                            cpKangensaiIconView.visibility = View.GONE
                        }
                    })
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // Cancels both pending requests when the fragment pauses; nothing here restarts them on
        // resume.
        call?.cancel()
        if (genreSearchCall != null) genreSearchCall?.cancel()
    }

    companion object {
        private const val BUNDLE_KEY_ID = "genreId"
        private const val BUNDLE_KEY_NAME = "genreName"
        private const val COUPON_COUNT = 10
        /**
         * Equals 9, one item short of the page size of 10.
         */
        private const val LOAD_POINT = COUPON_COUNT - 1
        /**
         * With 10 items per page, scroll loading stops after 100 coupons, plus any empty items
         * added in home mode.
         */
        private const val COUPON_MAX_PAGE = 10

        /**
         * Creates the fragment without arguments, so setupParameter leaves the genre as
         * SelectionGenre starts it.
         */
        fun newInstance(): CouponRankingFragment {
            return CouponRankingFragment()
        }
    }
}
