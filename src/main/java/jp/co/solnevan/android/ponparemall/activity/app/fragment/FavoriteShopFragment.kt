/*
 * Shows the user's favorite shops in a pull-to-refresh list, with a popup for picking the sort
 * order and that choice kept in default shared preferences. Each resume or pull cancels the
 * running request and replays the saved order by clicking its popup row in code. That row's click
 * handler records the order, updates the label, clears the adapter, fetches from page 1 and saves
 * the order again. Each response callback then requests the next page, with a limit of 50, until
 * the last page, where the total is shown and both spinners stop. The popup rows and the adapter
 * are built in onViewCreated, and onResume relies on them.
 */
package jp.co.solnevan.android.ponparemall.activity.app.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.util.ArrayList
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractFragment
import jp.co.solnevan.android.ponparemall.activity.app.adapter.FavoriteShopAdapter
import jp.co.solnevan.android.ponparemall.activity.app.decoration.VerticalListDividerDecoration
import jp.co.solnevan.android.ponparemall.activity.search.dto.FavoriteShopListData
import jp.co.solnevan.android.ponparemall.common.SelectListPopup
import jp.co.solnevan.android.ponparemall.enums.ImageSize
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.favorite.FavoriteService
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteShopListResponse
import retrofit2.Call

/**
 * Fragment of favorite shop
 */
class FavoriteShopFragment : AbstractFragment() {

    /**
     * Favorite list adapter
     */
    private var adapter: FavoriteShopAdapter? = null

    /**
     * Listener
     */
    internal var listener: FavoriteShopFragmentListener? = null

    /**
     * Sort Order list
     */
    private lateinit var sortOrderList: MutableList<TextView>

    /**
     * Sort Order popup
     */
    private lateinit var sortOrderPopup: SelectListPopup

    /**
     * Favorite shop call task
     */
    private var favoriteShopCall: Call<FavoriteShopListResponse>? = null

    /**
     * Selected Sort Order
     */
    private var selectedSortOrder: FavoriteService.ShopSortOrder? = null

    /**
     * Current page No.
     */
    private var currentPage: Long = 0

    /**
     * Max page count
     */
    private var pageCount: Long = 0
    /**
     * create view
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated without attaching it. Every later lookup goes through view!!, so
        // those methods must only run while this view exists.
        return inflater.inflate(R.layout.fragment_favorite_shop_list, container, false)
    }

    /**
     * On view created
     *
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        /*
         * Set view
         */
        setView()
    }

    /**
     * On Resume
     *
     */
    override fun onResume() {
        super.onResume()
        // This runs after onViewCreated has filled sortOrderList, and the reload indexes into that
        // list by ordinal.
        refreshFavoriteList()
    }

    /**
     * On Pause
     *
     */
    override fun onPause() {
        super.onPause()
        /*
         * Cancel favorite call task(API)
         */
        favoriteShopCall?.cancel()
    }

    /**
     * Change sort menu
     */
    private fun changeSortMenu() {
        // During a pull the swipe spinner already shows activity. The separate progress view
        // therefore appears only when the reload did not come from a pull, for example on resume.
        val refreshing = this.view!!.findViewById<SwipeRefreshLayout>(R.id.favorite_shop_refresh)

        if (refreshing != null) {
            if (!refreshing.isRefreshing) {
                /*
                 * show progress
                 */
                showProgress()
            }
        }

        activity?.let {
            val pref = PreferenceManager.getDefaultSharedPreferences(it)
            // The order is stored as a string and read back through toInt into ShopSortOrder.from.
            // A missing key passes null, and a null result from that lookup falls back to
            // Standard.
            val value = pref.getString(PREFS_FAVORITE_SHOP_SORT, null)
            val saveOrder = FavoriteService.ShopSortOrder.from(value?.toInt())
                    ?: FavoriteService.ShopSortOrder.Standard

            // Rows were added in values() order, so the ordinal picks the matching row.
            // performClick runs that row's listener at once, which fetches the list and writes the
            // same order back to preferences.
            sortOrderList[saveOrder.ordinal].performClick()
        }
    }

    /**
     * Save sort menu(order)
     *
     * @param order Sort menu order
     */
    fun saveSortMenu(order: FavoriteService.ShopSortOrder?) {
        activity?.let {
            val pref = PreferenceManager.getDefaultSharedPreferences(it)
            val edit = pref.edit()

            // A null order is saved as Standard, the same default that changeSortMenu falls back
            // to. apply writes the change in the background, without blocking.
            edit.putString(PREFS_FAVORITE_SHOP_SORT, (order ?: FavoriteService.ShopSortOrder.Standard).stringValue)
            edit.apply()
        }
    }

    /**
     * Set view
     */
    private fun setView() {
        /*
         * Search shop(initialize)
         */
        setSearchShop()

        // The label's click handler uses sortOrderPopup only when tapped. By then
        // initSortOrderPopup, called at the end of setView, has set it.
        if (activity != null) {
            /*
             * Click sort-name textview event (show sort popup)
             */
            view!!.findViewById<TextView>(R.id.sort_name).setOnClickListener {
                /*
                 * Call action sort
                 */
                listener?.onSortClicked()

                /*
                 * Show sort order popup
                 */
                showSortOrderPopup(it)
            }
        }

        /*
         * Swipe refresh
         */
        val swipeLayout = view!!.findViewById<SwipeRefreshLayout>(R.id.favorite_shop_refresh)
        // A pull goes through refreshFavoriteList. That keeps the swipe spinner as the only
        // indicator and skips the progress view.
        swipeLayout?.setColorSchemeResources(R.color.incentives_orange)

        /*
         * Pull refresh event
         */
        view!!.findViewById<SwipeRefreshLayout>(R.id.favorite_shop_refresh)?.setOnRefreshListener {
            /*
             * Get favorite list
             */
            refreshFavoriteList()
        }

        /*
         * Set adapter
         */
        initAdapter()

        /*
         * Initialize sort order popup
         */
        initSortOrderPopup()
    }

    /**
     * Initialize sort order popop
     */
    private fun initSortOrderPopup() {
        activity?.let {
            it.applicationContext?.let {
                val viewPopup = SelectListPopup.createDefaultContentView(it)

                // One clickable TextView is built per ShopSortOrder, in declaration order, into a
                // fresh list, so index i matches ordinal i. The same rows fill the popup's content
                // view, and the inner it here is the application context.
                sortOrderList = arrayListOf()
                for (order in FavoriteService.ShopSortOrder.values()) {
                    val item = TextView(it).apply {
                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                        val basicMargin = resources.getDimensionPixelSize(R.dimen.basic_margin)
                        val doubleMargin = resources.getDimensionPixelSize(R.dimen.double_margin)
                        setPadding(doubleMargin, basicMargin, doubleMargin, basicMargin)
                        compoundDrawablePadding = resources.getDimensionPixelOffset(R.dimen.basic_and_half_margin)

                        // selectableItemBackground is resolved from the application context's
                        // theme to give each row touch feedback. The TypedArray is recycled as
                        // soon as the drawable has been read.
                        val attr = it.obtainStyledAttributes(intArrayOf(R.attr.selectableItemBackground))
                        background = attr.getDrawable(0)
                        attr.recycle()

                        text = it.resources.getText(order.textId)
                        isClickable = true
                        isFocusable = true
                        setOnClickListener {
                            // Clicks can also come from performClick during a reload. This guard
                            // drops them once the fragment is detached, before view!! is touched.
                            if (!isAdded) {
                                return@setOnClickListener
                            }

                            // The steps run in order: close the popup, record the order for the
                            // request and for highlighting, copy the row text into the sort label,
                            // fetch, then persist.
                            sortOrderPopup.dismiss()
                            selectedSortOrder = order

                            view!!.findViewById<TextView>(R.id.sort_name).text = text

                            /*
                             * Call Favorite API(use sort order)
                             */
                            callFavoriteShop(order)

                            /*
                             * Save Preference sort menu
                             */
                            saveSortMenu(order)
                        }
                    }
                    viewPopup.addView(item)

                    sortOrderList.add(item)
                }
                sortOrderPopup = SelectListPopup(it, viewPopup)
            }
        }
    }

    /**
     * show sort order popup
     *
     * @param anchor Anchor view
     */
    private fun showSortOrderPopup(anchor: View) {
        for ((i, item) in sortOrderList.withIndex()) {
            // The row whose index equals the selected order's ordinal is highlighted. Until an
            // order has been selected, every row uses main_text.
            val colorId = if (selectedSortOrder?.ordinal == i) R.color.text_orange else R.color.main_text
            item.setTextColor(resources.getColor(colorId, null))
        }

        // The popup receives the first row's measured height. All rows share the same layout
        // params and padding.
        sortOrderPopup.show(anchor, sortOrderList.first().measuredHeight)
    }

    private fun setSearchShop() {
        // Wiring is skipped when the fragment is detached. At click time, a missing activity also
        // drops the event.
        if (!isAdded) return

        view!!.findViewById<Button>(R.id.search_shop).setOnClickListener {
            activity ?: return@setOnClickListener

            listener?.onSearchShopClicked()
        }
    }

    /**
     * Initialize recycler adapter
     */
    private fun initAdapter() {
        // The adapter stays null when abstractActivity is null, and every later adapter?. call
        // then does nothing. isValidFavoriteButton is read once here and defaults to false with no
        // listener. The click callback, by contrast, reads the listener field on each tap.
        adapter = abstractActivity?.let {
            FavoriteShopAdapter(it, listener?.isValidFavoriteButton() ?: false, object : FavoriteShopAdapter.OnClickFavoriteShopListener {
                /**
                 * onClickFavoriteItem
                 */
                override fun onClick(shopUrl: String, shopName: String) {
                    listener?.onShopSelected(shopUrl, shopName)
                }
            })
        }
        /*
         * Set adapter
         */
        view!!.findViewById<RecyclerView>(R.id.favorite_list)?.adapter = adapter

        // The divider is added once per created view, because initAdapter runs from setView in
        // onViewCreated.
        activity?.let {
            view!!.findViewById<RecyclerView>(R.id.favorite_list)?.run {
                addItemDecoration(VerticalListDividerDecoration(it))
            }
        }
    }

    /**
     * refresh favorite shop list
     *
     */
    fun refreshFavoriteList() {
        // This is the entry point for resume and pull. It blanks the count so an old total is not
        // shown while loading, drops any running call, then replays the saved sort, which starts
        // the new fetch.
        if (!isAdded) return

        view!!.findViewById<TextView>(R.id.favorite_count)?.apply {
            text = ""
        }

        /*
         * Clear task
         */
        favoriteShopCall?.cancel()

        /*
         * Get latest sort menu
         */
        changeSortMenu()
    }

    /**
     * call favorite shop
     *
     * @param order Sort menu order
     */
    fun callFavoriteShop(order: FavoriteService.ShopSortOrder?) {
        /*
         * Clear task
         */
        favoriteShopCall?.cancel()

        // The order is set here too, so callers outside the popup still send it and see it
        // highlighted.
        selectedSortOrder = order

        /*
         * Clear adapter
         */
        adapter?.clear()
        /*
         * Call favorite API
         */
        fetchNextPageCoupon(1)
    }

    /**
     * Show progress
     *
     */
    override fun showProgress() {
        if (!isAdded) return

        // The progress view is looked up in the activity's view hierarchy, not in this fragment's
        // view.
        activity?.findViewById<View>(R.id.progress_favorite_shop)?.apply {
            visibility = View.VISIBLE
        }
    }

    /**
     * Dismiss progress
     *
     */
    override fun dismissProgress() {
        if (!isAdded) return

        activity?.findViewById<View>(R.id.progress_favorite_shop)?.apply {
            visibility = View.GONE
        }
    }

    /**
     * Invoke favorite shop API
     *
     * @param page Page no.
     */
    private fun fetchNextPageCoupon(page: Int) {
        // The service is built from the application context. If the activity is gone, no request
        // starts and favoriteShopCall keeps its previous value.
        activity?.let {
            it.applicationContext?.let {
                /*
                 * Call favorite shop API (Set save task local valueable)
                 */
                favoriteShopCall = FavoriteService(it).callShopList(PARAM_LIMIT, page, ImageSize.S100, selectedSortOrder, object : AuthModelCallback<FavoriteShopListResponse>() {
                    /**
                     * onResponse
                     */
                    override fun onResponse(response: FavoriteShopListResponse) {
                        // A response can arrive after the fragment has been detached. Returning
                        // here avoids calling view!! on a view that no longer exists.
                        if (!isAdded) return

                        val list = response.shopInfoList
                        // A null or empty shopInfoList goes to the else branch, which shows the
                        // empty message.
                        if (list != null && !list.isEmpty()) {

                            /*
                             * Set current page
                             */
                            currentPage = response.page

                            /*
                             * Set pageCount
                             */
                            pageCount = response.pageCount

                            // Each API shop entry is copied field by field into the adapter's data
                            // type.
                            val data: ArrayList<FavoriteShopListData.FavoriteShopInfoData> = arrayListOf<FavoriteShopListData.FavoriteShopInfoData>().apply {
                                for (info in list) {
                                    add(FavoriteShopListData.FavoriteShopInfoData(
                                            info.shopName,
                                            info.shopUrl,
                                            info.shopLogoUrl,
                                            info.shopIntroDescription,
                                            info.shopReviewScore
                                    ))
                                }
                            }

                            /*
                             * Set favorite data list
                             */
                            adapter?.addAll(data)

                            /*
                             * View switch
                             *   1.nothing favorite list
                             *   2.exists favorite list
                             */
                            switchVisible(false)

                            // Example: 120 favorites with pageCount 3 give page 1 (50 shops), then
                            // page 2 (50), then page 3 (20). After page 3, currentPage 3 is no
                            // longer below 3, so the chain stops there.
                            if (currentPage < pageCount) {
                                fetchNextPageCoupon((currentPage + 1).toInt())
                            } else {
                                /*
                                 * Show favorite count
                                 */
                                view!!.findViewById<TextView>(R.id.favorite_count)?.apply {
                                    val format = getString(R.string.label_favorite_cnt_already)
                                    // The count shown is the adapter's total after all pages were
                                    // appended, 120 in the example above, or 0 when there is no
                                    // adapter.
                                    val text = String.format(format, adapter?.itemCount ?: 0)
                                    this.text = text
                                }

                                /*
                                 * Stop refresh
                                 */
                                view!!.findViewById<SwipeRefreshLayout>(R.id.favorite_shop_refresh)?.let {
                                    it.isRefreshing = false
                                }

                                /*
                                 * Hide progress
                                 */
                                dismissProgress()
                            }
                        } else {
                            // switchVisible(true) also stops the pull spinner and hides the
                            // progress view. The non-empty branch does that only after the last
                            // page.
                            switchVisible(true)
                        }
                    }

                    /**
                     * onCancel
                     */
                    override fun onCancel() {
                        // On cancel the count is cleared, the empty message is hidden and the pull
                        // spinner stops. The progress view is left as it is.
                        if (!isAdded) return

                        view!!.findViewById<TextView>(R.id.favorite_count)?.apply {
                            text = ""
                        }
                        switchVisible(false)

                        view!!.findViewById<SwipeRefreshLayout>(R.id.favorite_shop_refresh)?.apply {
                            isRefreshing = false
                        }
                    }

                    /**
                     * onFailure
                     */
                    override fun onFailure(t: Throwable?) {
                        if (!isAdded) return

                        // A failed request shows the empty message and, through switchVisible,
                        // stops both spinners.
                        switchVisible(true)
                    }
                })
            }
        }
    }

    /**
     * Switch favorite message
     *
     * @param isNothing True if the favorite list is empty
     */
    private fun switchVisible(isNothing: Boolean) {
        // Only the empty case stops the spinners here. With false, the page chain is still
        // running, and its last page stops them itself.
        if (isNothing) {

            /*
             * Stop refresh
             */
            view!!.findViewById<SwipeRefreshLayout>(R.id.favorite_shop_refresh)?.let {
                it.isRefreshing = false
            }

            /*
             * Hide progress
             */
            dismissProgress()
        }

        // favorite_nothing is visible exactly when isNothing is true, and gone otherwise.
        view!!.findViewById<LinearLayout>(R.id.favorite_nothing)?.apply {
            visibility = if (isNothing) View.VISIBLE else View.GONE
        }
    }

    /**
     * PARAM_LIMIT is passed as the limit of each page request, and PREFS_FAVORITE_SHOP_SORT is the
     * preference key that changeSortMenu and saveSortMenu share.
     */
    companion object {

        /**
         * call new instance
         *
         * @return FavoriteShopFragment instance
         */
        fun newInstance(listener: FavoriteShopFragmentListener): FavoriteShopFragment {
            return FavoriteShopFragment().apply {
                // The listener lives only in this field. A fragment created any other way has
                // none until FavoriteAdapter hands it one, and every listener call is skipped.
                this.listener = listener
            }
        }

        /**
         * Favorite shop param limit
         */
        private const val PARAM_LIMIT = 50

        /**
         * Preference key
         */
        private const val PREFS_FAVORITE_SHOP_SORT = "favorite_shop_sort"
    }

    /**
     * Listener of favorite shop fragment events
     */
    interface FavoriteShopFragmentListener {
        /**
         * onSearchShopClicked
         *
         */
        fun onSearchShopClicked()

        /**
         * onSortClicked
         *
         */
        fun onSortClicked()

        /**
         * onShopSelected
         *
         * @param shopUrl Shop url
         * @param shopName Shop name
         */
        fun onShopSelected(shopUrl: String, shopName: String)

        /**
         * Valid favorite button
         * @return True : can edit favorite
         */
        fun isValidFavoriteButton(): Boolean
    }
}
