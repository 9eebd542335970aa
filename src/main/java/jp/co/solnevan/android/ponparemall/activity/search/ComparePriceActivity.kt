/*
 * Shows the shops selling the product identified by a JAN code, with each shop's price, shipping
 * fee and a best-price mark. When the screen resumes and the search has not finished, it looks up
 * the shipping prefecture and runs a product search. It then runs an item search, and after that
 * fetches shipping fees one item at a time, each response starting the next request. The flags
 * hasDoneProductSearch, hasDoneFirstItemSearch and hasFinishedSearch, along with prefCode and
 * lastPref, decide what to restart when the prefecture changes, the free-shipping filter is
 * toggled, or the screen pauses.
 */
package jp.co.solnevan.android.ponparemall.activity.search

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractActivity
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.app.adapter.CompareItemAdapter
import jp.co.solnevan.android.ponparemall.activity.app.decoration.VerticalListDividerDecoration
import jp.co.solnevan.android.ponparemall.activity.app.dto.SearchCondition
import jp.co.solnevan.android.ponparemall.activity.item.ItemDetailActivity
import jp.co.solnevan.android.ponparemall.common.PrefecturePickerDialog
import jp.co.solnevan.android.ponparemall.enums.SearchSortType
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScPriceComparison
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.item.ItemService
import jp.co.solnevan.android.ponparemall.network.item.response.ShippingCostResponse
import jp.co.solnevan.android.ponparemall.network.itemsearch.ItemSearchService
import jp.co.solnevan.android.ponparemall.network.itemsearch.response.ItemSearchResponse
import jp.co.solnevan.android.ponparemall.network.itemsearch.response.dto.CompareItemInfo
import jp.co.solnevan.android.ponparemall.network.itemsearch.response.dto.ItemInfo
import jp.co.solnevan.android.ponparemall.network.mypage.MemberService
import jp.co.solnevan.android.ponparemall.network.mypage.response.MemberAccountResponse
import jp.co.solnevan.android.ponparemall.network.product.ProductService
import jp.co.solnevan.android.ponparemall.network.product.response.ProductSearchResponse
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.addComma

import retrofit2.Call

import kotlin.comparisons.compareBy

class ComparePriceActivity : AbstractDrawerActivity() {

    companion object {
        /**
         * Intent extra key shared by start() and onCreate(), so both must use the same constant.
         */
        private const val PARAM_JAN_CODE: String = "janCode"

        // 商品0件時のダイアログとAPIエラー時のダイアログで共通に使う種別
        private const val ERR_KIND_ITEM_NOT_FOUND = 1

        /**
         * Launches this screen with the JAN code to compare; the intent is built from the caller's
         * application context.
         */
        fun start(activity: AbstractActivity, janCode: String) {
            val intent = Intent(activity.applicationContext, ComparePriceActivity::class.java)
            intent.putExtra(PARAM_JAN_CODE, janCode)
            activity.startActivity(intent)
        }
    }

    // Adapter
    private lateinit var adapter: CompareItemAdapter

    // Member
    var memberAccountCall: Call<MemberAccountResponse>? = null
    /**
     * Each field holds only the latest request of its kind, so onPause and re-searches can cancel
     * it; a new request overwrites the reference to the previous one.
     */
    var productSearchCall: Call<ProductSearchResponse>? = null
    var itemSearchCall: Call<ItemSearchResponse>? = null
    var shippingCostCall: Call<ShippingCostResponse>? = null

    /**
     * Set in onCreate before any search runs; it becomes an empty string when the extra is
     * missing.
     */
    private lateinit var janCode: String
    /**
     * Master list of search results, filled by setItemList; searchCompareItem replaces it with a
     * new empty list.
     */
    private var compareItemInfoList : MutableList<CompareItemInfo> = mutableListOf()
    private var prefCode:String? = null
    /**
     * Prefecture used for the last completed fee pass; comparing it with prefCode tells whether
     * fees must be fetched again.
     */
    private var lastPref: String? = null
    private var searchCondition = SearchCondition()
    /**
     * Progress flags: product search answered, first item search answered, and the whole pipeline
     * (including fees) completed.
     */
    var hasDoneProductSearch = false
    var hasDoneFirstItemSearch = false
    var hasFinishedSearch = false
    /**
     * Stays false until a non-empty list has been shown once, so only the first empty result opens
     * the not-found dialog.
     */
    private var hasShownFirst = false

    /**
     * Builds a new ScPriceComparison on every read to get its page name.
     */
    override val scPageName: String get() {
        return ScPriceComparison(applicationContext).PAGE_NAME
    }

    override val headerTitleId: Int? = R.string.activity_compare_price

    // 表示対象の商品リストを取得する（送料無料フィルタ適用）
    private fun getCurrentItemList(): List<CompareItemInfo> {
        val isChecked = findViewById<CheckBox>(R.id.checkbox_filter_free_shipping).isChecked
        // With the checkbox on, only items whose fee is FIXED and equal to 0 pass, so items with
        // an INDEFINITE or CALCULATE fee are hidden.
        return if (isChecked) compareItemInfoList.filter { it.shippingFeeState == CompareItemInfo.ShippingFeeState.FIXED && it.minShippingFee == 0L }
        else compareItemInfoList
    }

    /**
     * Activity作成
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 画面を接続
        setContentView(R.layout.activity_compare_price)
        // Must run before setView, because setView writes janCode into the header label.
        janCode =  intent.getStringExtra(PARAM_JAN_CODE) ?: ""

        // viewをセットアップ
        setView()
    }

    /**
     * 画面のセットアップ
     */
    private fun setView() {
        // listViewを作成
        adapter = CompareItemAdapter(this)
        // The same adapter receives every refresh and clear later on.
        findViewById<RecyclerView>(R.id.list_compare_item).adapter = adapter

        // 線を表示
        findViewById<RecyclerView>(R.id.list_compare_item).addItemDecoration(
            VerticalListDividerDecoration(this)
        )

        // Tapping an item logs the tap, then opens its detail page using the shop URL and item
        // manage ID.
        adapter.compareItemClickedListener = { shopUrl, itemManageId ->
            ScPriceComparison(applicationContext).sendAction(ScPriceComparison.Action.ItemCassette.name)
            ItemDetailActivity.start(this@ComparePriceActivity, shopUrl, itemManageId)
        }

        // JANコードを表示
        findViewById<TextView>(R.id.label_compare_item_jancode).text = String.format(resources.getString(R.string.label_compare_price_jan_code), janCode)

        // 都道府県選択
        findViewById<ConstraintLayout>(R.id.button_separate_prefecture).setOnClickListener {
            ScPriceComparison(applicationContext).sendAction(ScPriceComparison.Action.Prefectures.name)
            showPrefecturePicker()
        }

        // 送料無料の商品のみ表示
        findViewById<CheckBox>(R.id.checkbox_filter_free_shipping).setOnCheckedChangeListener { _, _ ->
            ScPriceComparison(applicationContext).sendAction(ScPriceComparison.Action.FreeShipping.name)
            // Toggling the filter clears the list and runs the whole item search and fee fetch
            // again; the filter itself is applied only when the list is shown, in
            // getCurrentItemList.
            searchCompareItem()
        }
        findViewById<ConstraintLayout>(R.id.button_separate_filter_free_shipping).setOnClickListener {
            // Tapping the row clicks the checkbox, so the row and the box go through the same
            // change listener.
            findViewById<CheckBox>(R.id.checkbox_filter_free_shipping).performClick()
        }
    }

    /**
     * 都道府県設定ダイアログ表示
     */
    private fun showPrefecturePicker() {
        PrefecturePickerDialog.Builder(this).apply {
            // The picker starts on the current prefCode, which may be null.
            setPicker(prefCode) { pref ->
                prefCode = pref
                // 選択したら保存
                PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putString("item_detail_prefecture", prefCode).apply()

                // Updates the prefecture label right away, before any fees are fetched again.
                getPrefectureName()
                // If the product search has not completed yet, the whole search runs from the
                // start with the new prefecture. Fees still being fetched are fetched again too.
                if(!hasDoneProductSearch){
                    // The restarted product search leads to searchCompareItem, which then uses the
                    // new prefCode for its fees.
                    productSearchCall?.cancel()
                    callProductSearch(janCode, null, null)
                }else if(hasDoneFirstItemSearch && (prefCode != lastPref || !hasFinishedSearch)){
                    shippingCostCall?.cancel()
                    updateAllShippingFees()
                }

            }
        }.create().show()
    }

    /**
     * 画面を表示中
     */
    override fun onResume() {
        // Runs on first show and after every return to the screen.
        super.onResume()

        // ScPriceComparison
        ScPriceComparison(applicationContext).sendState()

        // A search interrupted by onPause leaves hasFinishedSearch false, so it restarts here from
        // the product search.
        if(!hasFinishedSearch) {
            // 送料計算に使う都道府県を取得
            getShippingPrefecture()
            // 検索
            callProductSearch(janCode, null, null)
        }
    }

    /**
     * 画面が非表示になった
     */
    override fun onPause() {
        super.onPause()

        // Cancels every pending request so no callback runs while the screen is paused; onResume
        // restarts any unfinished search.
        memberAccountCall?.cancel()
        productSearchCall?.cancel()
        itemSearchCall?.cancel()
        shippingCostCall?.cancel()
    }

    /**
     * Resetting the flags tells the prefecture handlers that no fee pass is in progress.
     * Cancelling pending calls keeps an old response from filling the new list.
     */
    private fun searchCompareItem(){
        hasDoneFirstItemSearch = false
        hasFinishedSearch = false
        itemSearchCall?.cancel()
        shippingCostCall?.cancel()
        compareItemInfoList =  mutableListOf()
        // Asks for up to 30 items with the same JAN code, sorted by price from low to high.
        searchCondition.limit = 30
        searchCondition.inStockFlg = 0
        searchCondition.janCode = janCode
        searchCondition.incShippingFlg = 0
        searchCondition.sortType = SearchSortType.PriceLow
        callItemSearch()
    }

    /**
     * A saved prefecture comes first. If none is saved, a logged-in member's account prefecture is
     * used. Otherwise prefCode stays null and fees become INDEFINITE.
     */
    private fun getShippingPrefecture() {
        val pref: String? = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("item_detail_prefecture", null)
        if (pref != null) {
            // 送料計算に使う都道府県を設定
            prefCode = pref
            // 住所を表示
            getPrefectureName()
            return
        }

        // The account request runs at the same time as the product search. Its response may arrive
        // after the fees have been decided.
        if(AccountUtil.isStatusLogin(applicationContext)){
            getAccountInfo()
        }
    }

    // 保存されてる都道府県のコードを住所表示
    private fun getPrefectureName(){
        // Changes the label only when the code maps to a name; otherwise the label keeps its
        // previous text.
        prefCode?.let { pref ->
            getPrefectureName(pref)?.let {
                findViewById<TextView>(R.id.label_prefecture).text =it
            }

        }
    }

    /**
     * 都道府県名を取得
     */
    private fun getPrefectureName(prefCode : String?): String? {
        // Walks every prefecture group in order and numbers the names 1, 2, 3 and so on across all
        // groups. Returns the name whose running number matches the code.
        prefCode?.let { pref ->
            val typedArray = resources.obtainTypedArray(R.array.group_prefectures)
            var place = 0
            for (i in 0 until typedArray.length()) {
                val prefectures = resources.getStringArray(typedArray.getResourceId(i, 0))
                prefectures.forEachIndexed { index, prefecture ->
                    place++
                    val cd = String.format(resources.getString(R.string.format_zero_fill_number_two_digits), place)
                    // Both sides use the same resource format, so the code and the running number
                    // are compared as numbers. For example, "13" and "013" both match entry 13.
                    if (cd == String.format(resources.getString(R.string.format_zero_fill_number_two_digits), pref.toInt())) {
                        // The typed array is recycled on both the match path and the no-match
                        // path.
                        typedArray.recycle()
                        return prefectures[index]
                    }
                }
            }
            typedArray.recycle()
        }
        return null
    }

    /**
     * アカウント情報取得コール
     */
    private fun getAccountInfo() {
        //----------------------------------------
        // MemberAccount
        //----------------------------------------
        val callback = object : AuthModelCallback<MemberAccountResponse>() {
            // A non-empty prefecture from the account becomes the current one and is saved for
            // later launches.
            override fun onResponse(response: MemberAccountResponse) {
                if (!response.todofukenCd.isNullOrEmpty()) {
                    prefCode = response.todofukenCd
                    // 初回の送料計算に使うと保存
                    PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putString("item_detail_prefecture", response.todofukenCd).apply()
                    // If the item list already exists and was priced for another prefecture, or
                    // for none, the fees are fetched again.
                    if (hasDoneFirstItemSearch && prefCode != lastPref) {
                        shippingCostCall?.cancel()
                        updateAllShippingFees()
                    }
                }
                getPrefectureName()
            }
            // On failure only the label is refreshed; prefCode is left unchanged.
            override fun onFailure(t: Throwable?) {
                getPrefectureName()
            }
        }
        memberAccountCall = MemberService(this).callAccount(callback)
    }

    /**
     * 製品検索
     */
    private fun callProductSearch(janCode: String, makerId: String?, brandId: String?) {
        // プログレス表示
        displayProgress(true)

        // A successful response, even with no products, always goes on to the item search. The
        // product name only fills the header.
        val callback = object : ModelCallback<ProductSearchResponse>() {
            override fun onResponse(response: ProductSearchResponse) {

                hasDoneProductSearch = true
                // Uses the first product's name only; the label is hidden when there is no product
                // or the name is empty.
                if(response.count > 0 && !response.productInfoList.isNullOrEmpty()){
                    val productInfo = response.productInfoList.first()
                    if(!productInfo.productName.isNullOrEmpty()){
                        findViewById<TextView>(R.id.label_compare_item_name).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.label_compare_item_name).text = productInfo.productName
                    }else{
                        findViewById<TextView>(R.id.label_compare_item_name).visibility = View.GONE
                        findViewById<TextView>(R.id.label_compare_item_name).text = ""
                    }
                }else{
                    findViewById<TextView>(R.id.label_compare_item_name).visibility = View.GONE
                }
                // Only this path moves on to the item search.
                searchCompareItem()
            }
            override fun onFailure(t: Throwable?) {
                // プログレス削除
                displayProgress(false)
                // error
                showApiErrorDialog(ERR_KIND_ITEM_NOT_FOUND)
            }
        }
        // Kept so the prefecture picker and onPause can cancel it.
        productSearchCall = ProductService(applicationContext).callSearch(janCode, makerId, brandId, callback)
    }

    private fun callItemSearch() {
        // プログレス表示
        displayProgress(true)

        // Only onResponse is overridden here.
        val callback = object : ModelCallback<ItemSearchResponse>() {
            override fun onResponse(response: ItemSearchResponse) {

                // 初回の検索が終わるとtrue
                hasDoneFirstItemSearch = true
                // An empty result clears the list and ends the search, so the not-found handling
                // runs.
                if (response.count > 0 && !response.itemInfoList.isNullOrEmpty()) {
                    // True means no item needs a fee request, so the list is shown at once.
                    // Otherwise the fee requests start with the first CALCULATE item.
                    if (setItemList(response.itemInfoList)) {
                        // 送料計算済み
                        // プログレス削除
                        displayProgress(false)
                        // 表示
                        adapter.refresh(getCurrentItemList())
                        hasFinishedSearch = true
                        updateVisibleOfItemNoneLabel()
                    } else {
                        fetchNextShippingFee()
                    }
                } else {
                    // プログレス削除
                    displayProgress(false)
                    // Clears both the master list and the adapter, so the filter and count see an
                    // empty list.
                    compareItemInfoList.clear()
                    adapter.clear()
                    hasFinishedSearch = true
                    updateVisibleOfItemNoneLabel()
                }
            }
        }
        // 検索APIを呼ぶ
        itemSearchCall = ItemSearchService(applicationContext).callSearch(searchCondition, callback = callback)
    }

    /**
     * Without a shop URL or manage ID the method returns before any request is made.
     */
    private fun callShippingFee(itemInfo: CompareItemInfo, prefCode: String) {
        val shopUrl = itemInfo.shopUrl ?: return
        val itemManageId = itemInfo.itemManageId ?: return
        val callback = object : ModelCallback<ShippingCostResponse>() {
            override fun onResponse(response: ShippingCostResponse) {
                // This response handler also moves on to the next item's fee request.
                getLowestShippingFee(response.itemDlvInfoList, itemInfo)
            }
        }
        shippingCostCall = ItemService(applicationContext).callShippingCost(shopUrl,itemManageId,prefCode, callback)
    }

    /**
     * 都道府県変更時に全商品の送料を再計算
     */
    private fun updateAllShippingFees() {
        // An empty list means there is nothing to reprice, so the whole item search runs again.
        if (compareItemInfoList.isNotEmpty()) {
            // 送料がすべて確定している場合は取得しない
            if (!setItemList(null)) {
                // When setItemList(null) returns false, at least one item was reset to CALCULATE
                // and needs a fee request.
                displayProgress(true)
                fetchNextShippingFee()
            }
        } else {
            // Item search is rerun in this branch.
            searchCompareItem()
        }
    }

    /**
     * 全商品の送料が確定しているとtrue
     */
    private fun setItemList(resultList: List<ItemInfo>?):Boolean {
        // A null list keeps the current items and only recomputes their fee states. This lets a
        // prefecture change reprice the same items.
        resultList?.let {
            compareItemInfoList.clear()
            resultList.forEach  {
                compareItemInfoList.add(CompareItemInfo(it))
            }
        }
        // The list is sorted only when every fee is already known; otherwise sortItemList runs at
        // the end of fetchNextShippingFee.
        return decideShippingFee().also { decided ->
            if (decided) {
                sortItemList()
            }
        }
    }

    /**
     * アイテム検索APIから取得した独自の商品クラスをリストに入れている
     * ここで独自の商品クラスに ShippingFee と ShippingFeeState をセットする
     * (送料計算が終わっている場合、さらにAPIを呼んでShippingFeeを取得・セットしなくてもいい)
     */
    private fun decideShippingFee(): Boolean {
        // 送料計算が必要な商品が1つもなければtrueのまま
        var decided = true
        // Every item is reset, including those already FIXED by an earlier fee request. That is
        // why a prefecture change fetches all fees again.
        compareItemInfoList.forEach {
            // incShippingFlg 1 means the fee is treated as 0 and FIXED without any request.
            if (it.incShippingFlg == 1) {
                it.minShippingFee = 0L
                it.shippingFeeState = CompareItemInfo.ShippingFeeState.FIXED
            } else if (prefCode.isNullOrEmpty()) {
                // With no prefecture, the fee cannot be requested, so the item is INDEFINITE and
                // cannot be the best price.
                it.shippingFeeState = CompareItemInfo.ShippingFeeState.INDEFINITE
                it.isBestPrice = false
            } else {
                // Marks the item for fetchNextShippingFee and makes the method return false.
                it.shippingFeeState = CompareItemInfo.ShippingFeeState.CALCULATE
                it.isBestPrice = false
                decided = false
            }
        }
        return decided
    }

    /**
     * 並べ替え
     * 1. 送料状態の順
     * 2. 送料込み総額は安いほうが上
     * 3. 送料込みの商品は送料別の商品より上
     * 4. 商品価格安い方が上
     */
    private fun sortItemList() {
        if (compareItemInfoList.isEmpty()) return
        // Sorting uses each key in turn: enum order of the fee state, price including shipping,
        // items with shipping included first, then sale price.
        compareItemInfoList.sortWith(
            compareBy(
                { it.shippingFeeState.ordinal },
                { it.priceIncludingShippingFee() },
                { it.incShippingFlg == 0 },
                { it.salePriceIncTax }
            )
        )
        // The first item after sorting sets the reference price for the best-price mark.
        val lowestPrice = compareItemInfoList.first().priceIncludingShippingFee()
        // If the last item after sorting is INDEFINITE, no item is marked best price at all.
        val contains = compareItemInfoList.last().shippingFeeState == CompareItemInfo.ShippingFeeState.INDEFINITE
        compareItemInfoList.forEach {
            // For example, with totals 1000, 1000 and 1200 and no INDEFINITE last item, the first
            // two items are marked best price.
            it.isBestPrice = !contains && it.priceIncludingShippingFee() == lowestPrice
        }
    }

    /**
     * 商品の送料計算を１つずつ呼び出す
     */
    private fun fetchNextShippingFee() {
        // Holds the screen as unfinished while fee requests are pending, so a prefecture change or
        // onResume knows to fetch fees again.
        hasFinishedSearch = false
        // Takes the first item still waiting for a fee. Each response changes that item's state,
        // so the loop moves forward one item at a time.
        val itemInfo = compareItemInfoList.find { it.shippingFeeState == CompareItemInfo.ShippingFeeState.CALCULATE }
        // No item left, or no prefecture: the pass ends and the list is sorted and shown.
        if (itemInfo == null || prefCode == null) {
            sortItemList()
            // プログレス削除
            displayProgress(false)
            adapter.refresh(getCurrentItemList())
            // Records which prefecture the shown fees belong to, for the checks in the picker and
            // account handlers.
            lastPref = prefCode
            hasFinishedSearch = true
            updateVisibleOfItemNoneLabel()
        } else {
            // Only one fee request is pending at a time; its response calls this method again.
            callShippingFee(itemInfo, prefCode!!)
        }
    }

    private fun updateVisibleOfItemNoneLabel() {
        // Before the first non-empty list, an empty (possibly filtered) result shows a dialog
        // instead of the inline label.
        if (!hasShownFirst) {
            if (getCurrentItemList().isEmpty()) {
                // The dialog uses the same kind as the API error, so both are handled in
                // onClickApiErrorDialog.
                showAlertDialog(ERR_KIND_ITEM_NOT_FOUND, getString(R.string.msg_item_not_found))
            } else {
                hasShownFirst = true
            }
        } else {
            // After the first non-empty list, an empty result only shows the inline label.
            findViewById<TextView>(R.id.label_compare_item_none).visibility = if (getCurrentItemList().isEmpty()) View.VISIBLE else View.GONE
        }
    }

    /**
     * エラーダイアログのボタンを押された
     */
    override fun onClickApiErrorDialog(kind: Int) {
        // Both the no-item case and a product search failure close the screen.
        if (kind == ERR_KIND_ITEM_NOT_FOUND) {
            finish()
        }
    }

    /**
     * 最安の送料を取得
     */
    private fun getLowestShippingFee(dlvInfo: List<ShippingCostResponse.ItemDlvInfo>, itemInfo: CompareItemInfo) {
        // The fee is FIXED only when the first and last delivery entries both have flag "1" and
        // the first entry has a fee; any other case makes the item INDEFINITE.
        if (dlvInfo.lastOrNull()?.dlvFeeFixFlg == "1") {
            // 確定
            if (dlvInfo.firstOrNull()?.dlvFeeFixFlg == "1") {
                // 送料を取得
                if (dlvInfo.firstOrNull()?.dlvFee != null) {
                    // The fee is taken from the first delivery entry.
                    itemInfo.minShippingFee = dlvInfo.first().dlvFee ?: 0L
                    itemInfo.shippingFeeState = CompareItemInfo.ShippingFeeState.FIXED
                } else {
                    itemInfo.shippingFeeState = CompareItemInfo.ShippingFeeState.INDEFINITE
                }
            } else {
                itemInfo.shippingFeeState = CompareItemInfo.ShippingFeeState.INDEFINITE
            }
        } else {
            itemInfo.shippingFeeState = CompareItemInfo.ShippingFeeState.INDEFINITE
        }
        // Moves on to the next CALCULATE item, or ends the pass.
        fetchNextShippingFee()
    }

    /**
     * プログレス表示を切り替え
     */
    private fun displayProgress(isDisplay: Boolean) {
        // Showing progress also hides the "no items" label so both are not visible at once.
        if (isDisplay) {
            findViewById<View>(R.id.progress_compare_item_load).visibility = View.VISIBLE
            findViewById<TextView>(R.id.label_compare_item_none).visibility = View.GONE
        } else {
            // The count shows the filtered list size with comma grouping, for example 1234 becomes
            // "1,234", and is updated only when progress is hidden.
            findViewById<TextView>(R.id.label_compare_item_count).text = String.format(resources.getString(R.string.label_compare_price_count), getCurrentItemList().size.toString().addComma())
            findViewById<View>(R.id.progress_compare_item_load).visibility = View.GONE
        }
    }
}
