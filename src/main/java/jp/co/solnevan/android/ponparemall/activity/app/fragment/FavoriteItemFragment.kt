/*
 * Shows the user's favorite items as a paged list that can be sorted, pull-refreshed and narrowed
 * by a genre and shop condition, and lets the user toggle favorites or open an item. Each onResume
 * or pull runs refreshFavoriteList, which restores the saved sort order by clicking the matching
 * popup option. That click saves the order and starts callFavoriteItem, which clears the list and
 * fetches page 1. Each page response is filtered into the adapter and then requests the next page;
 * only the last page, or a failure after some pages, writes the count, re-enables the filter
 * button and stops the spinners. allResultList keeps every fetched item unfiltered, so
 * putFilterData can build the genre and shop choices handed to the filter screen.
 */
package jp.co.solnevan.android.ponparemall.activity.app.fragment

import android.content.Intent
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

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractFragment
import jp.co.solnevan.android.ponparemall.activity.app.adapter.ItemCassetteListAdapter
import jp.co.solnevan.android.ponparemall.activity.app.adapter.dto.ItemCassetteDto
import jp.co.solnevan.android.ponparemall.activity.app.adapter.dto.converter.FavoriteToItemCassetteConverter
import jp.co.solnevan.android.ponparemall.activity.app.decoration.VerticalListDividerDecoration
import jp.co.solnevan.android.ponparemall.activity.favorite.FavoriteItemFilterActivity
import jp.co.solnevan.android.ponparemall.activity.favorite.dto.FavoriteItemFilterInfo
import jp.co.solnevan.android.ponparemall.activity.favorite.dto.FilterGenreInfo
import jp.co.solnevan.android.ponparemall.activity.favorite.dto.FilterShopInfo
import jp.co.solnevan.android.ponparemall.activity.item.ItemDetailActivity
import jp.co.solnevan.android.ponparemall.activity.search.dto.FavoriteItemListData
import jp.co.solnevan.android.ponparemall.common.SelectListPopup
import jp.co.solnevan.android.ponparemall.enums.ImageSize
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScFavorite
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.favorite.FavoriteService
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteAddResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteDeleteResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteItemListResponse
import jp.co.solnevan.android.ponparemall.ui.holder.FavoriteFilterHolder
import jp.co.solnevan.android.ponparemall.util.LogUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import retrofit2.Call

/**
 * Views are looked up by id through requireView each time they are used, rather than held in
 * fields, so any method that touches them needs the fragment to still have its view.
 */
class FavoriteItemFragment : AbstractFragment() {

    /**
     * Called when the search-item button is pressed; it is set in newInstance and read only in
     * setSearchItem.
     */
    internal lateinit var listener: FavoriteItemFragmentListener

    private lateinit var sortOrderPopup: SelectListPopup
    /**
     * Holds one option view per ItemSortOrder, added in values() order, so index i is the option
     * for the order whose ordinal is i. changeSortMenu and showSortOrderPopup both depend on that
     * match.
     */
    private lateinit var sortOrderList: MutableList<TextView>
    /**
     * Order of the list currently shown; it is passed to callList for every page and is null until
     * the first option click, when no option is highlighted.
     */
    private var selectedSortOrder: FavoriteService.ItemSortOrder? = null

    interface FavoriteItemFragmentListener {
        fun onSearchItemClicked()
    }

    /** API呼び出し  */
    private var favoriteItemCall: Call<FavoriteItemListResponse>? = null
    private var favoriteAddCall: Call<FavoriteAddResponse>? = null
    private var favoriteDeleteCall: Call<FavoriteDeleteResponse>? = null

    /**
     * Null when abstractActivity was null in initAdapter; every use goes through ?., so the list
     * then stays empty and every count reads 0.
     */
    private var adapter: ItemCassetteListAdapter? = null

    /** フィルタ情報  */
    private var filterInfo = FavoriteItemFilterInfo()

    /** フィルタリング対応にするため全件保持しておく  */
    private lateinit var allResultList: MutableList<FavoriteItemListData.FavoriteItemInfoData>

    companion object {
        fun newInstance(listener: FavoriteItemFragmentListener): FavoriteItemFragment {
            FavoriteItemFragment().let {
                // listener is assigned here; a fragment re-created by the system gets one from
                // FavoriteAdapter.
                it.listener = listener
                return it
            }
        }
        // Preference key holding the sort order as a string; saveSortMenu writes it and
        // changeSortMenu reads it.
        private const val PREFS_FAVORITE_ITEM_SORT = "favorite_item_sort"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_favorite_item_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setView()
    }

    override fun onResume() {
        super.onResume()
        refreshFavoriteList()
    }

    override fun onPause() {
        super.onPause()
        // Cancelling here keeps responses from arriving while paused; onResume later starts again
        // from page 1 through refreshFavoriteList.
        favoriteItemCall?.cancel()
        favoriteAddCall?.cancel()
        favoriteDeleteCall?.cancel()
    }

    /**
     * 並び順を元に戻す.
     *
     */
    private fun changeSortMenu() {
        // The overlay progress is shown only when the swipe spinner isn't already running, so a
        // pull-refresh doesn't show both at once.
        val refresh = requireView().findViewById<SwipeRefreshLayout>(R.id.favorite_item_refresh)
        if (refresh != null && !refresh.isRefreshing) {
            showProgress()
        }

        // 前回指定値の取得(初期値は登録順)
        val activity = activity ?: return
        val pref = PreferenceManager.getDefaultSharedPreferences(activity)
        val sortId = pref.getString(PREFS_FAVORITE_ITEM_SORT, null)

        // A stored id that is null or not matched by from falls back to Register; for example,
        // with nothing saved yet the list loads in register order.
        val sortOrder = FavoriteService.ItemSortOrder.from(sortId?.toInt()) ?: FavoriteService.ItemSortOrder.Register
        // Clicking the option runs its listener from initSortOrderPopup, which records the order,
        // updates the label, starts callFavoriteItem and saves the order; this is how every
        // refresh reloads the list.
        sortOrderList[sortOrder.ordinal].performClick()
    }

    /**
     * Null is stored as Register. changeSortMenu reads the value back through toInt and
     * ItemSortOrder.from, so stringValue has to parse to the id that from accepts.
     */
    fun saveSortMenu(sortOrder: FavoriteService.ItemSortOrder?) {
        val activity = activity ?: return
        val editor = PreferenceManager.getDefaultSharedPreferences(activity).edit()
        editor.putString(PREFS_FAVORITE_ITEM_SORT, (sortOrder
                ?: FavoriteService.ItemSortOrder.Register).stringValue)
        editor.apply()
    }

    private fun setView() {
        setSearchItem()

        val txtFilter = requireView().findViewById<TextView>(R.id.favorite_filter)
        txtFilter.visibility = View.VISIBLE
        val controlSeparate = requireView().findViewById<View>(R.id.favorite_control_separate)
        controlSeparate.visibility = View.VISIBLE

        // 並び順選択
        activity?.let { activity ->
            requireView().findViewById<TextView>(R.id.sort_name).setOnClickListener {
                // A tracking action is sent on each tap before the popup opens.
                ScFavorite(activity.applicationContext).sendAction(ScFavorite.Action.ItemSort.name)
                showSortOrderPopup(it)
            }
        }

        // プルリフレッシュの色
        val refresh = requireView().findViewById<SwipeRefreshLayout>(R.id.favorite_item_refresh)
        refresh?.setColorSchemeResources(R.color.incentives_orange)

        // プルリフレッシュ時に、お気に入り一覧を取得
        val swipe = requireView().findViewById<SwipeRefreshLayout>(R.id.favorite_item_refresh)
        // A pull-refresh follows the same path as onResume: refreshFavoriteList, then the saved
        // sort option's click.
        swipe?.setOnRefreshListener { refreshFavoriteList() }

        // The adapter and the sort popup are built here in onViewCreated, before the first
        // onResume reaches changeSortMenu, which indexes into sortOrderList.
        initAdapter()

        // 並び変え項目のポップアップの生成
        initSortOrderPopup()
    }

    private fun initSortOrderPopup() {
        val activity = activity ?: return
        val context = activity.applicationContext ?: return

        val contentView = SelectListPopup.createDefaultContentView(context)

        sortOrderList = mutableListOf()

        FavoriteService.ItemSortOrder.values().forEach { order ->
            val optionView = TextView(context)
            optionView.setLayoutParams(ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            val basicMargin = context.resources.getDimensionPixelSize(R.dimen.basic_margin)
            val doubleMargin = context.resources.getDimensionPixelSize(R.dimen.double_margin)
            optionView.setPadding(doubleMargin, basicMargin, doubleMargin, basicMargin)
            optionView.compoundDrawablePadding = context.resources.getDimensionPixelOffset(R.dimen.basic_and_half_margin)
            // Reads the theme's selectableItemBackground so each option shows the standard touch
            // feedback; the TypedArray is recycled as soon as the drawable is taken.
            val typedArray = context.obtainStyledAttributes(intArrayOf(R.attr.selectableItemBackground))
            optionView.background = typedArray.getDrawable(0)
            typedArray.recycle()
            optionView.text = context.resources.getText(order.textId)
            optionView.isClickable = true
            optionView.isFocusable = true
            optionView.setOnClickListener {
                // The click can come after the fragment has left its activity, and requireView
                // below needs the view to exist.
                if (!isAdded) return@setOnClickListener
                sortOrderPopup.dismiss()
                selectedSortOrder = order
                val sortName = requireView().findViewById<TextView>(R.id.sort_name)
                sortName.text = optionView.text
                // selectedSortOrder is set just above, so the fetch started here already uses the
                // new order; the order is saved after the request is sent.
                callFavoriteItem(order)
                saveSortMenu(order)
            }

            contentView.addView(optionView)
            sortOrderList.add(optionView)
        }

        sortOrderPopup = SelectListPopup(context, contentView)
    }

    private fun showSortOrderPopup(v: View) {
        sortOrderList.forEachIndexed { index, option ->
            val selected = index == (selectedSortOrder?.ordinal ?: -1)
            option.setTextColor(if (selected) {
                resources.getColor(R.color.text_orange, null)
            } else {
                resources.getColor(R.color.main_text, null)
            })
        }
        // The first option's measured height is passed to SelectListPopup.show as the row height.
        val itemHeight = sortOrderList.first().measuredHeight
        sortOrderPopup.show(v, itemHeight)
    }

    private fun setSearchItem() {
        if (!isAdded) return
        // 商品をさがすに遷移
        requireView().findViewById<Button>(R.id.search_item).setOnClickListener {
            val activity = activity
            // The listener is reached only while the fragment has an activity.
            if (activity != null) {
                listener.onSearchItemClicked()
            }
        }
    }

    private fun initAdapter() {
        // abstractActivity serves both as the adapter's context and as the context for tracking in
        // the click callbacks.
        val ta = abstractActivity

        adapter = if (ta != null) {
            val clickListener = object : ItemCassetteListAdapter.OnClickListener {
                // Tapping a cassette sends a tracking action and then opens the item detail screen
                // for that shop and item.
                override fun onClick(shopUrl: String, itemManageId: String) {
                    ta.applicationContext?.let { context ->
                        ScFavorite(context).sendAction(ScFavorite.Action.ItemCassette.name)
                    }
                    transitionItemDetail(shopUrl, itemManageId)
                }

                // isFavorite is the new state: true adds the favorite on the server, false deletes
                // it. The list is not reloaded here.
                override fun onFavorite(shopUrl: String, itemManageId: String, isFavorite: Boolean) {
                    if (isFavorite) {
                        ta.applicationContext?.let { context ->
                            ScFavorite(context).sendAction(ScFavorite.Action.FavoriteAdd.name)
                        }
                        addFavorite(shopUrl, itemManageId)
                    } else {
                        ta.applicationContext?.let { context ->
                            ScFavorite(context).sendAction(ScFavorite.Action.FavoriteDelete.name)
                        }
                        deleteFavorite(shopUrl, itemManageId)
                    }
                }

                // Closing a cassette has no effect in this list.
                override fun onClose(itemCassette: ItemCassetteDto, position: Int) {
                }
            }

            ItemCassetteListAdapter(ta, false, clickListener)
        } else {
            null
        }

        // The divider and the adapter are attached only when the fragment has an activity.
        activity?.let { act ->
            requireView().findViewById<RecyclerView>(R.id.favorite_list).let {
                it.addItemDecoration(VerticalListDividerDecoration(act))
            }
            requireView().findViewById<RecyclerView>(R.id.favorite_list).let {
                it.adapter = adapter
            }
        }
    }

    fun transitionItemDetail(shopUrl: String, itemManageId: String) {
        ItemDetailActivity.start(this, shopUrl, itemManageId)
    }

    /**
     * Entry point for onResume and pull-refresh; it returns at once when the fragment is not
     * added.
     */
    fun refreshFavoriteList() {
        if (!isAdded) return

        // カウントをごにょる
        val txtCount = requireView().findViewById<TextView>(R.id.favorite_count)
        // The count stays blank until the last page has arrived, or a later page has failed.
        txtCount?.text = ""

        // お気に入り登録情報を取得中の場合、キャンセル
        favoriteItemCall?.cancel()

        // The page chain in progress was cancelled just above, so pages from the old and new
        // requests do not mix; changeSortMenu then starts again from page 1 with the saved order.
        changeSortMenu()

        // Condition labels come from FavoriteFilterHolder.itemFilterCondition rather than from the
        // list being loaded.
        setConditionLabel()
    }

    private fun setConditionLabel() {
        // With no condition held, the method returns and leaves the labels and the divider as they
        // were.
        val condition = FavoriteFilterHolder.itemFilterCondition ?: return

        condition.genreId?.let {
            val genre = requireView().findViewById<TextView>(R.id.selected_genre)
            // Names are looked up in filterInfo, which putFilterData rebuilds only when the filter
            // button is pressed; until then filterInfo is the empty one created with the fragment.
            genre.text = filterInfo.getGenreName(it)
            val layout = requireView().findViewById<LinearLayout>(R.id.condition_genre)
            layout.visibility = View.VISIBLE
        } ?: run {
            val layout = requireView().findViewById<LinearLayout>(R.id.condition_genre)
            layout.visibility = View.GONE
        }

        condition.shopId?.let {
            val shop = requireView().findViewById<TextView>(R.id.selected_shop)
            shop.text = filterInfo.getShopName(it)
            val layout = requireView().findViewById<LinearLayout>(R.id.condition_shop)
            layout.visibility = View.VISIBLE
        } ?: run {
            val layout = requireView().findViewById<LinearLayout>(R.id.condition_shop)
            layout.visibility = View.GONE
        }

        val divider = requireView().findViewById<View>(R.id.header_divider)
        // The divider shows when either part is set: genre only shows it, shop only shows it,
        // neither hides it.
        divider.visibility = if (condition.genreId != null ||
            condition.shopId != null) View.VISIBLE else View.GONE
    }

    /**
     * お気に入り登録商品リスト取得APIを呼び出す.
     *
     * @param sortOrder 並び順
     */
    fun callFavoriteItem(sortOrder: FavoriteService.ItemSortOrder) {
        // Cancelling the previous chain keeps its later pages from being appended after the list
        // is cleared below.
        if (favoriteItemCall != null) {
            favoriteItemCall!!.cancel()
        }
        // 並び順を保持
        selectedSortOrder = sortOrder

        // 一旦リスナーを外して無効にする
        requireView().findViewById<TextView>(R.id.favorite_filter)?.setOnClickListener(null)
        // The filter button stays disabled while pages arrive, so putFilterData does not run while
        // allResultList is still being filled.
        requireView().findViewById<TextView>(R.id.favorite_filter)?.isEnabled = false

        // Each load starts fresh; createFavoriteItemListData appends every item of every page
        // here, filtered or not.
        allResultList = mutableListOf()

        adapter?.clear()

        // 1ページ目の商品をとってくる
        fetchNextFavoriteItem(1)
    }

    /**
     * フィルタ用データ作成取得.
     */
    fun putFilterData() {
        // Items unfavorited in this list (isFavorite false in the adapter) are collected so that
        // their entries in allResultList add no choices.
        val noFavoriteList: MutableList<ItemCassetteDto> = mutableListOf()

        adapter?.currentDataSet?.forEach {
            if (!it.isFavorite) noFavoriteList.add(it)
        }

        filterInfo = FavoriteItemFilterInfo()
        allResultList.forEach {
            if (noFavoriteList.any { itemCassette -> it.itemManageId == itemCassette.itemManageId }) return@forEach

            // An item without genreGroupId adds neither a genre nor a shop, because this return
            // also skips the shop step.
            val genreGroupId = it.genreGroupId ?: return@forEach

            // containsGenre and containsShop keep each genre and shop once; the name from the
            // first item seen is the one kept.
            if (!filterInfo.containsGenre(genreGroupId)) {
                filterInfo.filterGenreInfoList += FilterGenreInfo(genreGroupId, it.genreGroupName)
            }
            if (!filterInfo.containsShop(it.shopUrl)) {
                filterInfo.filterShopInfoList += FilterShopInfo(it.shopUrl, it.shopName)
            }
        }

        // 並び順を整える
        if (filterInfo.filterGenreInfoList.size > 1) {
            // Genres are sorted by id and shops by name; lists with zero or one entry are left as
            // built.
            filterInfo.filterGenreInfoList = filterInfo.filterGenreInfoList.sortedBy { it.genreGroupId }
        }
        if (filterInfo.filterShopInfoList.size > 1) {
            filterInfo.filterShopInfoList = filterInfo.filterShopInfoList.sortedBy { it.shopName }
        }
    }

    /**
     * Opens the filter screen with choices built from the loaded list. It is attached only after
     * the last page or after a failure that follows at least one page.
     */
    private val clickFavoriteFilter = View.OnClickListener {
        if (!isAdded) return@OnClickListener

        val act = activity ?: return@OnClickListener

        ScFavorite(act).sendAction(ScFavorite.Action.ItemFilter.name)

        // runBlocking holds the calling thread until putFilterData finishes on
        // Dispatchers.Default, so filterInfo is complete before it is put into the intent.
        runBlocking {
            // フィルタ用データをバックグラウンドで作成
            withContext(Dispatchers.Default) {
                putFilterData()
            }

            val intent = Intent(act, FavoriteItemFilterActivity::class.java)
            // The filter screen receives the choices under the "filter" extra key.
            intent.putExtra("filter", filterInfo)
            startActivity(intent)
        }
    }

    override fun showProgress() {
        if (!isAdded) return
        // The progress view is looked up in the activity's layout, not in the fragment's own view.
        activity?.findViewById<View>(R.id.progress_favorite_item)?.visibility = View.VISIBLE
    }

    override fun dismissProgress() {
        if (!isAdded) return
        activity?.findViewById<View>(R.id.progress_favorite_item)?.visibility = View.GONE
    }

    /**
     * 指定されたページのお気に入り登録商品リスト取得APIを呼び出す.
     *
     * @param page ページ数(1～)
     */
    private fun fetchNextFavoriteItem(page: Int) {
        val context = activity ?: return

        val service = FavoriteService(context)
        // Each request asks for 50 items of the given page, with images in size S300 and in the
        // current selectedSortOrder.
        favoriteItemCall = service.callList(50, page, ImageSize.S300,
            selectedSortOrder, object : AuthModelCallback<FavoriteItemListResponse>() {

                override fun onResponse(body: FavoriteItemListResponse) {
                    // Responses that arrive after the fragment is detached are ignored, since
                    // rendering needs requireView.
                    if (!isAdded) return
                    renderFavoriteItemList(body)
                }

                // On cancel, the count is cleared, the empty view and the filter-empty view are
                // hidden, and the swipe spinner is stopped.
                override fun onCancel() {
                    if (!isAdded) return

                    // カウントをごにょる
                    requireView().findViewById<TextView>(R.id.favorite_count)?.text = ""
                    // けす
                    switchVisible(false)
                    switchFilterVisible(false)

                    requireView().findViewById<SwipeRefreshLayout>(R.id.favorite_item_refresh)?.isRefreshing = false
                }

                override fun onFailure(e: Throwable?) {
                    if (!isAdded) return

                    // お出しできるものがないという
                    // only when no page has arrived; earlier pages stay listed, counted and open to
                    // the filter, as after the last page.
                    switchVisible(allResultList.isEmpty())
                    // With nothing fetched, the empty view is already shown and
                    // switchVisible(true) has stopped both spinners.
                    if (allResultList.isEmpty()) return
                    val itemCount = adapter?.itemCount ?: 0
                    requireView().findViewById<TextView>(R.id.favorite_count)?.text = String.format(getString(R.string.label_favorite_cnt_already), itemCount)
                    // For example, pages arrived but the filter condition matched none of their
                    // items: itemCount is 0, so the filter-empty view shows.
                    switchFilterVisible(itemCount == 0)
                    requireView().findViewById<TextView>(R.id.favorite_filter)?.setOnClickListener(clickFavoriteFilter)
                    requireView().findViewById<TextView>(R.id.favorite_filter)?.isEnabled = true
                    requireView().findViewById<SwipeRefreshLayout>(R.id.favorite_item_refresh)?.isRefreshing = false
                    dismissProgress()
                }
            })
    }

    private fun renderFavoriteItemList(body: FavoriteItemListResponse) {
        // A missing or empty page shows the empty view, which also stops the spinners; no further
        // page is requested and the filter button stays disabled.
        if (body.itemInfoList == null || body.itemInfoList!!.isEmpty()) {
            // エラーじゃなくてセットなし
            switchVisible(true)
        } else {
            // FavoriteItemListDataに変換
            val data = createFavoriteItemListData(body.itemInfoList!!, body)

            // 変換する
            val converter = FavoriteToItemCassetteConverter()
            // The converter turns the filtered items into cassette rows, and addAll on the next
            // line unwraps its result with !!.
            val itemCassetteDtoList = converter.invoke(data.itemInfoList)

            adapter?.addAll(itemCassetteDtoList!!)

            // 表示をオフに
            switchVisible(false)

            // itemCount counts only the rows that passed the filter condition, across every page
            // added since the last clear.
            val itemCount = adapter?.itemCount ?: 0

            // 次のページを取得
            if (data.page < data.pageCount) {
                // Pages are fetched one after another, each started from the previous response.
                // For example, if the server reports pageCount 3, pages 1, 2 and 3 are requested
                // in turn, and only the last one (or a later one that fails) updates the count and
                // stops the spinners.
                fetchNextFavoriteItem((data.page + 1).toInt())
            } else {
                // カウントをごにょる
                requireView().findViewById<TextView>(R.id.favorite_count)?.let {
                    val count = String.format(getString(R.string.label_favorite_cnt_already), itemCount)
                    it.text = count
                }

                // For example, if 120 favorites are fetched and none match the chosen genre,
                // itemCount is 0, so the filter-empty view appears while the empty view stays
                // hidden.
                switchFilterVisible(itemCount == 0)

                requireView().findViewById<TextView>(R.id.favorite_filter)?.setOnClickListener(clickFavoriteFilter)
                requireView().findViewById<TextView>(R.id.favorite_filter)?.isEnabled = true

                // すべてのページの取得完了
                requireView().findViewById<SwipeRefreshLayout>(R.id.favorite_item_refresh)?.isRefreshing = false
                dismissProgress()
            }
        }
    }

    /**
     * ローカル用にデータを変換.
     *
     * @param list 取得した商品情報
     * @param src 取得したレスポンス
     * @return 現在のフィルタ条件に合う商品のリストデータ
     */
    private fun createFavoriteItemListData(list: List<FavoriteItemListResponse.FavoriteItemInfo>,
                                           src: FavoriteItemListResponse): FavoriteItemListData {
        val itemList: MutableList<FavoriteItemListData.FavoriteItemInfoData> = mutableListOf()
        // The condition is read once for each page, so the condition in force when a page arrives
        // decides which of its rows are shown.
        val cond = FavoriteFilterHolder.itemFilterCondition

        list.forEach {
            // フィルタリング対応にするため全件保持しておく
            allResultList.add(FavoriteItemListData.FavoriteItemInfoData(
                it.itemName, it.itemUrl, it.itemManageId, it.itemImgUrl,
                it.salePriceIncTax, it.pointRate, it.pointCount,
                it.incShippingFlg, it.shopName, it.shopTopUrl,
                it.shopUrl, it.genreId, it.cardAvailableFlg,
                it.favoriteInsTs, it.favoriteUpdTs, it.itemReviewCount, it.itemReviewScore,
                it.genreGroupId, it.genreGroupName, it.janCode, it.discountFlg,
                it.firstPrice, it.scCampaignFlg, it.scCampaignEndTs, true))

            // 現在のフィルタリングで出力するか否かの判断
            if (cond != null) {
                // Worked example: with genreId "A" and shopId null, an item of genre group "B" is
                // skipped and one of "A" is kept; with both set, an item must match both to be
                // kept.
                if ((cond.genreId != null && cond.genreId != it.genreGroupId) ||
                        (cond.shopId != null && cond.shopId != it.shopUrl)) {
                    return@forEach
                }
            }

            // Kept items are built as separate objects from the copies stored in allResultList.
            itemList.add(FavoriteItemListData.FavoriteItemInfoData(
                it.itemName, it.itemUrl, it.itemManageId, it.itemImgUrl,
                it.salePriceIncTax, it.pointRate, it.pointCount,
                it.incShippingFlg, it.shopName, it.shopTopUrl,
                it.shopUrl, it.genreId, it.cardAvailableFlg,
                it.favoriteInsTs, it.favoriteUpdTs, it.itemReviewCount, it.itemReviewScore,
                it.genreGroupId, it.genreGroupName, it.janCode, it.discountFlg,
                it.firstPrice, it.scCampaignFlg, it.scCampaignEndTs, true))
        }

        // count, page and pageCount come straight from the response, so paging goes on even when
        // every item on a page was filtered out.
        return FavoriteItemListData(src.count, src.page, src.pageCount, itemList)
    }

    fun addFavorite(shopUrl: String, itemManageId: String) {
        val context = (activity ?: return).applicationContext ?: return

        val service = FavoriteService(context)
        // The call is held in a field so that onPause can cancel it.
        favoriteAddCall = service.callAdd(shopUrl, itemManageId, object : AuthModelCallback<FavoriteAddResponse>() {
            override fun onResponse(body: FavoriteAddResponse) {
                if (body.hasError) {
                    // An error body passes its error list to the dialog; a transport failure shows
                    // the same dialog without one.
                    showApiErrorDialog(2, body.errors!!)
                } else {
                    LogUtil.d("addFavorite Success")
                }
            }

            override fun onFailure(t: Throwable?) {
                showApiErrorDialog(2)
            }
        })
    }

    fun deleteFavorite(shopUrl: String, itemManageId: String) {
        val context = (activity ?: return).applicationContext ?: return

        val service = FavoriteService(context)
        // Works like addFavorite but deletes; this call is also held so that onPause can cancel
        // it.
        favoriteDeleteCall = service.callDelete(shopUrl, itemManageId, object : AuthModelCallback<FavoriteDeleteResponse>() {
            override fun onResponse(body: FavoriteDeleteResponse) {
                if (body.hasError) {
                    showApiErrorDialog(2, body.errors!!)
                } else {
                    LogUtil.d("deleteFavorite Success")
                }
            }

            override fun onFailure(t: Throwable?) {
                showApiErrorDialog(2)
            }
        })
    }

    /**
     * フッターの表示・非表示を切り替えする.
     *
     * @param isNothing true: お気に入りが存在しないことを表示する、false: 非表示
     */
    private fun switchVisible(isNothing: Boolean) {
        if (isNothing) {
            // Showing the empty view ends loading, so both the swipe spinner and the overlay
            // progress stop first.
            requireView().findViewById<SwipeRefreshLayout>(R.id.favorite_item_refresh)?.isRefreshing = false
            dismissProgress()
        }

        // With false the empty view is hidden and the spinners are left for the caller to stop.
        val visibility = if (isNothing) View.VISIBLE else View.GONE

        requireView().findViewById<LinearLayout>(R.id.favorite_nothing)?.visibility = visibility
    }

    /**
     * フッターの表示・非表示を切り替えする.
     *
     * @param isNothing true: お気に入りが存在しないことを表示する、false: 非表示
     */
    private fun switchFilterVisible(isNothing: Boolean) {
        // Toggles the view shown when items were loaded but none match the filter; its callers
        // pass true only when itemCount is 0 after loading ends.
        val visibility = if (isNothing) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.favorite_filter_nothing)?.visibility = visibility
    }
}
