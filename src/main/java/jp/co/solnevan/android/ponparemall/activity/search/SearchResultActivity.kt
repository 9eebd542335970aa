/*
 * Shows the item search results screen. It builds a SearchCondition from intent extras, a saved
 * state, a web link or a custom-scheme URI, then requests pages from ItemSearchService and shows
 * them in a RecyclerView that switches between a list and a two-column grid. Each page is stored
 * by UpdateDBTask in ItemSearchProvider under objectId, and a CursorLoader copies those rows into
 * a MatrixCursor for the active adapter. currentPage, loading and maxPage connect loadSearchList
 * to the scroll listener, and clearSearch must run before a fresh search so the stored rows and
 * the page counter start over.
 */
package jp.co.solnevan.android.ponparemall.activity.search

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout

import java.io.Serializable
import java.util.Date
import java.util.concurrent.Executors
import java.util.regex.Pattern

import jp.co.solnevan.android.ponparemall.PonparemallApplication
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.app.decoration.SearchResultGridDecoration
import jp.co.solnevan.android.ponparemall.activity.app.decoration.SearchResultListDecoration
import jp.co.solnevan.android.ponparemall.activity.app.dto.SearchCondition
import jp.co.solnevan.android.ponparemall.activity.category.ItemCategorySelectActivity
import jp.co.solnevan.android.ponparemall.activity.genre.GenreSelectActivity
import jp.co.solnevan.android.ponparemall.activity.item.ItemDetailActivity
import jp.co.solnevan.android.ponparemall.activity.item.adapter.ItemGridCursorAdapter
import jp.co.solnevan.android.ponparemall.activity.item.adapter.ItemListCursorAdapter
import jp.co.solnevan.android.ponparemall.activity.search.adapter.SearchResultSuggestAdapter
import jp.co.solnevan.android.ponparemall.common.SelectListPopup
import jp.co.solnevan.android.ponparemall.common.getBooleanQueryParameter
import jp.co.solnevan.android.ponparemall.common.getIntQueryParameter
import jp.co.solnevan.android.ponparemall.constants.CSParamSearchResult
import jp.co.solnevan.android.ponparemall.ds.UpdateDBTask
import jp.co.solnevan.android.ponparemall.ds.columns.ItemSearchColumns
import jp.co.solnevan.android.ponparemall.ds.dao.SearchHistoryDao
import jp.co.solnevan.android.ponparemall.ds.db.AppDatabase
import jp.co.solnevan.android.ponparemall.ds.entity.ItemSearch
import jp.co.solnevan.android.ponparemall.ds.entity.SearchConditionHistoryEntity
import jp.co.solnevan.android.ponparemall.ds.entity.SearchHistory
import jp.co.solnevan.android.ponparemall.ds.provider.ItemSearchProvider
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.enums.ImageSize
import jp.co.solnevan.android.ponparemall.enums.SearchKind
import jp.co.solnevan.android.ponparemall.enums.SearchSortType
import jp.co.solnevan.android.ponparemall.interfaces.SearchResultOnClickListener
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScContext
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScSearchResult
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.external.ss.SuperShipService
import jp.co.solnevan.android.ponparemall.network.external.ss.response.SuperShipAdClickResponse
import jp.co.solnevan.android.ponparemall.network.genre.GenreService
import jp.co.solnevan.android.ponparemall.network.genre.response.GenreSearchResponse
import jp.co.solnevan.android.ponparemall.network.item.ItemService
import jp.co.solnevan.android.ponparemall.network.item.response.SuperShipEventNotifyResponse
import jp.co.solnevan.android.ponparemall.network.itemsearch.ItemSearchService
import jp.co.solnevan.android.ponparemall.network.itemsearch.response.ItemSearchResponse
import jp.co.solnevan.android.ponparemall.network.itemsearch.response.dto.FacetInfo
import jp.co.solnevan.android.ponparemall.network.store.StoreService
import jp.co.solnevan.android.ponparemall.network.store.response.ItemCategoryListResponse
import jp.co.solnevan.android.ponparemall.network.suggest.SuggestService
import jp.co.solnevan.android.ponparemall.network.suggest.response.SuggestResponse
import jp.co.solnevan.android.ponparemall.util.LogUtil
import jp.co.solnevan.android.ponparemall.util.PicassoUtil

import calvizo.core.util.DisplayUtil

import retrofit2.Call

/**
 * 商品検索結果画面.
 */
class SearchResultActivity : AbstractDrawerActivity() {

    /**
     * Two-span grid used in panel mode; GridSpanSizeLookup gives head and bottom rows both spans
     * and each item one span, so items sit two per row.
     */
    private val gridManager: GridLayoutManager = GridLayoutManager(this, 2).also {
        it.spanSizeLookup = GridSpanSizeLookup(it, this)
    }
    /**
     * Set by RecyclerScrollListener when it handles a scroll state change; the next-page check
     * runs only while this is false.
     */
    internal var isScrolling: Boolean = false
    /**
     * Next page number to request: loadSearchList sends this value and then increments it,
     * clearSearch puts it back to 1, and onPause steps it back by one when it cancels a request in
     * flight, so that page is fetched again.
     */
    internal var currentPage: Int = 1
    /**
     * Keeps loadSearchList from sending overlapping requests; it is set inside a synchronized
     * block and cleared by the request callbacks and by cancelRequest.
     */
    private var loading: Boolean = false
    /**
     * Number of ads in the response, taken only when the response page is 1;
     * RecyclerScrollListener uses a different end-of-list test when this is 3 or more.
     */
    internal var adCount: Int = 0
    /** 検索件数. */
    internal var searchCount: Int = 0
    /** ページ総数. */
    internal var maxPage: Int = 0
    /** 検索条件. */
    internal var searchCondition: SearchCondition = SearchCondition()
    /**
     * History row id passed in by the caller; when greater than 0, saveSearchCondition updates
     * that row instead of inserting one, and a condition returned from the settings screen resets
     * it to 0.
     */
    private var searchConditionHistoryId: Long = 0L
    /** 検索種別. */
    private lateinit var searchKind: SearchKind

    /**
     * Pending calls are kept so onPause and cancelRequest can cancel them and onResume can check
     * whether the shop category call was cancelled.
     */
    private var itemSearchCall: Call<ItemSearchResponse>? = null
    private var ssEventImpressionCall: Call<SuperShipEventNotifyResponse>? = null
    private var ssEventClickCall: Call<SuperShipEventNotifyResponse>? = null
    private var itemCategoryListCall: Call<ItemCategoryListResponse>? = null
    private var suggestCall: Call<SuggestResponse>? = null
    private var ssAdClickCall: Call<SuperShipAdClickResponse>? = null
    private var genreSearchCall: Call<GenreSearchResponse>? = null
    /**
     * Suggestion adapter shared by both result adapters as their head section; loadSuggest refills
     * it when a response has keywords.
     */
    private lateinit var suggestAdapter: SearchResultSuggestAdapter
    /**
     * Both result adapters are created once in initView and kept, so the display toggle only swaps
     * which one the RecyclerView holds and reloads its rows from the provider.
     */
    internal var gridAdapter: ItemGridCursorAdapter? = null
    private var listAdapter: ItemListCursorAdapter? = null

    /** リクエストしたジャンル. */
    private var requestGenre: FacetInfo? = null

    /** ファセット情報（親）.*/
    private var parentsGenre: List<FacetInfo>? = null
    /** ファセット情報（子）.*/
    private var childrenGenre: List<FacetInfo>? = null
    /** ファセット情報（兄弟）.*/
    private var siblingsGenre: List<FacetInfo>? = null
    /** 検索処理中にエラー発生した場合の検索条件.  */
    private var oldSearchCondition: SearchCondition? = null

    /** onPause で検索処理をキャンセルしないようにするフラグ.  */
    private var dismissItemSearchCancel: Boolean = false

    /**
     * VIEW_LIST or VIEW_GRID; read from preferences in initView and onResume, written back
     * whenever the display toggle is pressed, and reported by trackState.
     */
    private var currentViewType: Int = 0

    internal var alphaRangeRate: Float = 0.toFloat()

    /**
     * Cancelled in onPause so it does not keep running while the screen is in the background.
     */
    internal var searchCountAnimator: ValueAnimator? = null

    /** 並べ替えポップアップ. */
    internal lateinit var sortOrderPopup: SelectListPopup

    /**
     * Popup rows in SearchSortType ordinal order, so an index into this list equals a sortType
     * ordinal.
     */
    private lateinit var sortOrderList: MutableList<TextView>

    override val headerTitleId: Int? = R.string.activity_item_list

    override val isRootPage: Boolean = true

    /** {@inheritDoc}  */
    override val scPageName: String
        get() = ScSearchResult(applicationContext, searchKind).PAGE_NAME

    /**
     * Start time of this screen's last search, -1 until one starts; onResume compares it with the
     * time stored in preferences to decide whether to search again.
     */
    private var searchTime: Long = -1L

    // /////////////////////////////////
    // Override
    // /////////////////////////////////

    /** {@inheritDoc}  */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_result)

        // Cleared before any request so the first loadSearchList call is not skipped.
        loading = false

        // A fresh start reads the condition, kind and history id from the intent; a restore takes
        // only the condition and kind from the saved bundle, so searchConditionHistoryId stays 0
        // after recreation.
        if (savedInstanceState == null) {
            val i = intent
            if (i != null) {
                // A missing extra, or one of another type, yields an empty condition.
                searchCondition = i.getSerializableExtra(SearchCondition::class.javaObjectType.name) as? SearchCondition ?: SearchCondition()
                // An unknown or missing kind value falls back to Keyword.
                searchKind = SearchKind.from(i.getIntExtra("searchKind", 0)) ?: SearchKind.Keyword
                searchConditionHistoryId = i.getLongExtra("searchConditionHistoryId", 0)

                // A URI matching the custom scheme overrides the extras; any other URI is left to
                // handleIntent.
                val uri = i.data
                // カスタムスキームの場合は別処理
                if (uri != null && Pattern.compile(getString(R.string.url_scheme_scheme)).matcher(uri.toString()).find()) {
                    setFromCustomSchemeUrl(uri)
                }
            }
        } else {
            searchCondition = savedInstanceState.getSerializable(SearchCondition::class.javaObjectType.name) as? SearchCondition ?: SearchCondition()
            searchKind = SearchKind.from(savedInstanceState.getInt("searchKind")) ?: SearchKind.Keyword
        }

        // A keyword extra starts the search at once. loadSearchList stores its start time, so
        // onResume finds that time equal to searchTime and does not search a second time.
        val keyWord = intent.getStringExtra("keyword")
        if (keyWord != null) {
            val tv = findViewById(R.id.search_result_keyword) as TextView
            tv.text = keyWord
            searchCondition.device = (application as PonparemallApplication).userAgent
            loadSearchList()
            loadSuggest(keyWord)
        }

        // handleIntent can replace searchCondition with a new object, which is why the device
        // value is set again right after.
        handleIntent(intent)

        val app = application as PonparemallApplication
        searchCondition.device = app.userAgent

        // No search has succeeded yet, so an API error at this point closes the screen through
        // onClickApiErrorDialog.
        oldSearchCondition = null

        // initView must run after the condition and kind are set, because it reads both to fill
        // the header, choose the adapter and decide which selectors to show.
        initView()

        // The progress indicator stays until UpdateDBTask finishes, or until a callback removes it
        // on an error, an empty result or a cancel.
        showProgress()
    }

    /** {@inheritDoc}  */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new intent without a condition keeps the current one.
        searchCondition = intent.getSerializableExtra(SearchCondition::class.javaObjectType.name) as? SearchCondition ?: searchCondition

        var tv = findViewById(R.id.search_result_keyword) as TextView

        // Sameness is judged against the texts now shown, so a new intent that carries the same
        // keyword and genre leaves the loaded results as they are.
        val isSameKeyword = tv.text == searchCondition.keywordAnd
        val isSameGenre = (findViewById(R.id.search_genre_text) as TextView).text == searchCondition.genreName

        // 前回と同じ検索条件であれば再検索しない
        if (!isSameKeyword || !isSameGenre) {
            tv = findViewById(R.id.search_result_keyword) as TextView
            tv.text = searchCondition.keywordAnd
            val gtv = findViewById(R.id.search_genre_text) as TextView
            gtv.text = displayGenreName
            // reloadRequest cancels pending calls, deletes the stored rows and resets the page
            // counter before it searches.
            reloadRequest()
        }

        handleIntent(intent)

        // setIntent makes later intent reads, such as the keyword extra, see this intent instead
        // of the first one.
        setIntent(intent)
    }

    override fun onResume() {
        super.onResume()

        // 前回の表示形式を取得
        currentViewType = getSharedPreferences(PREFERENCE_ITEM_SEARCH, Context.MODE_PRIVATE).getInt(VIEW_TYPE, VIEW_LIST)
        trackState()

        // 中断したショップカテゴリ取得を再開
        if (itemCategoryListCall?.isCanceled == true && (findViewById(R.id.appbar) as AppBarLayout).visibility == View.INVISIBLE) {
            loadItemCategoryList(searchCondition.shopUrl)
        }

        // ITEM_SEARCH_TIME holds the start time of the latest search started by any instance of
        // this screen. For example, if a new instance opened from a suggestion searched later, the
        // stored time differs from searchTime and this instance searches again on return. On the
        // first resume searchTime is -1 and the default is 0, so a search starts unless onCreate
        // already began one.
        val time = getSharedPreferences(PREFERENCE_ITEM_SEARCH, Context.MODE_PRIVATE).getLong(ITEM_SEARCH_TIME, 0)
        if (searchTime != time) {
            // 主条件がなければ検索しない
            if (!searchCondition.hasMainCondition) {
                showAlertDialog(0, getString(R.string.msg_no_search_condition))
                dismissProgress()
                return
            }
            reloadRequest()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the condition and the kind are saved; the page counter and the history id are not.
        outState.putSerializable(SearchCondition::class.javaObjectType.name, searchCondition as Serializable)
        outState.putInt("searchKind", searchKind.value)
    }

    override fun onPause() {
        super.onPause()

        // Skipped once after a custom-scheme launch: setFromCustomSchemeUrl sets the flag, this
        // pause leaves the search running and clears the flag, so later pauses cancel as usual.
        if (!dismissItemSearchCancel) {
            // 読み込み中のページは再開後に再取得する
            if (loading) {
                // loadSearchList has already advanced the counter, so stepping it back makes the
                // interrupted page the next one requested.
                currentPage--
            }
            itemSearchCall?.cancel()
        }
        dismissItemSearchCancel = false

        suggestCall?.cancel()
        itemCategoryListCall?.cancel()
        searchCountAnimator?.cancel()
    }

    /**
     * 再検索.
     */
    private fun reloadRequest() {
        // Order matters: clearSearch cancels calls and empties the stored rows before the new
        // page-1 search is sent.
        clearSearch()
        loadSearchList()
        // Suggestions follow the new condition's keyword; a null keyword leaves them as they are.
        loadSuggest(searchCondition.keywordAnd)
    }

    /**
     * intent処理.
     *
     * @param intent intent
     */
    private fun handleIntent(intent: Intent) {

        val action = intent.action
        val uri = intent.data

        // Only VIEW intents whose URI does not match the custom scheme are handled here;
        // custom-scheme URIs go through setFromCustomSchemeUrl in onCreate.
        if (Intent.ACTION_VIEW == action && uri != null && !Pattern.compile(getString(R.string.url_scheme_scheme)).matcher(uri.toString()).find()) {
            // uri の収集
            val uriPath = uri.path ?: ""

            // Each branch builds a new SearchCondition, dropping every earlier field. contains
            // matches the whole path, so the first branch takes only the exact path "/search/" and
            // reads the keyword from the keywordAnd query parameter.
            when {
                contains("/search/".toRegex(), uriPath) -> {
                    searchKind = SearchKind.Keyword

                    searchCondition = SearchCondition().apply {
                        keywordAnd = uri.getQueryParameter("keywordAnd")
                    }
                }
                // The leading "/genre" is cut off, e.g. "/genre/abc/" becomes "/abc/". searchKind
                // is not changed here, and saveFacet later swaps the URL for the genre id and name
                // from the response.
                contains("/genre/.*".toRegex(), uriPath) -> {
                    var genreUrl: String?
                    genreUrl = uri.path
                    if (genreUrl != null) {
                        genreUrl = genreUrl.replace("^/genre".toRegex(), "")
                    }

                    searchCondition = SearchCondition().apply {
                        this.genreUrl = genreUrl
                        this.genreId = null
                    }
                }
                // For a path like "/myshop/category/123/", pathSegments is [myshop, category,
                // 123], so index 0 gives the shop URL and index 2 the shop category id.
                contains("/.*/category/.*/".toRegex(), uriPath) -> {
                    val pathElements = uri.pathSegments
                    if (pathElements != null) {
                        if (pathElements.isNotEmpty()) {
                            val shopUrl = pathElements[0]
                            val shopCtgryId = pathElements[2]

                            searchKind = SearchKind.ShopCategory

                            searchCondition = SearchCondition().apply {
                                this.shopUrl = shopUrl
                                this.shopCtgryId = shopCtgryId
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Uriから検索条件をセット.
     *
     * @param uri ディープリンクURI
     */
    private fun setFromCustomSchemeUrl(uri: Uri) {
        // Local kind decided from the query; the field is assigned only after a kind is found.
        var searchKind: SearchKind? = null

        // ショップ
        val shopUrl = uri.getQueryParameter(CSParamSearchResult.ShopUrl.paramName)
        val shopName = uri.getQueryParameter(CSParamSearchResult.ShopName.paramName)
        val shopCategoryId = uri.getQueryParameter(CSParamSearchResult.ShopCategoryId.paramName)
        val shopCategoryName = uri.getQueryParameter(CSParamSearchResult.ShopCategoryName.paramName)

        // キーワード
        val keywordAnd = uri.getQueryParameter(CSParamSearchResult.KeywordAnd.paramName)

        // ジャンル
        val genreId = uri.getQueryParameter(CSParamSearchResult.GenreId.paramName)
        val genreName = uri.getQueryParameter(CSParamSearchResult.GenreName.paramName)

        // 検索種別判定
        if (shopUrl?.isNotEmpty() == true && shopName?.isNotEmpty() == true) {
            // ショップ
            searchKind = if (shopCategoryId?.isNotEmpty() == true && shopCategoryName?.isNotEmpty() == true) {
                // ショップカテゴリ
                SearchKind.ShopCategory
            } else {
                // Shop wins over keyword, and keyword over genre. A shop needs both URL and name,
                // a shop category also needs both category id and name, and a genre needs both id
                // and name.
                SearchKind.Shop
            }
        } else if (keywordAnd?.isNotEmpty() == true) {
            // キーワード
            searchKind = SearchKind.Keyword
        } else if (genreId?.isNotEmpty() == true && genreName?.isNotEmpty() == true) {
            // ジャンル
            searchKind = SearchKind.Genre
        }

        // 検索種別が判定できなければ画面を閉じる
        if (searchKind == null) {
            // With no recognisable kind the screen closes; the rest of onCreate still runs after
            // this returns.
            finish()
            return
        }

        this.searchKind = searchKind

        // ジャンルID
        if (genreId != null) {
            // A two-character id goes to genreGroupId and an id of any other length to genreId;
            // e.g. "12" sets genreGroupId and "123456" sets genreId.
            if (genreId.length == 2) {
                // グループID
                searchCondition.genreGroupId = genreId
            } else {
                searchCondition.genreId = genreId
            }
        }

        // ジャンル名
        searchCondition.genreName = genreName
        // キーワード(AND)
        searchCondition.keywordAnd = keywordAnd
        // キーワード(NG)
        searchCondition.ngword = uri.getQueryParameter(CSParamSearchResult.NgWord.paramName)
        // 商品名で検索
        searchCondition.searchByItemNameFlg = ApiFlag.from(uri.getBooleanQueryParameter(CSParamSearchResult.SearchByItemName.paramName) ?: false).value
        // 最小価格
        searchCondition.minPrice = uri.getIntQueryParameter(CSParamSearchResult.MinPrice.paramName)
        // 最大価格
        searchCondition.maxPrice = uri.getIntQueryParameter(CSParamSearchResult.MaxPrice.paramName)
        // 送料無料
        searchCondition.incShippingFlg = ApiFlag.from(uri.getBooleanQueryParameter(CSParamSearchResult.ShippingFree.paramName) ?: false).value
        // 在庫有り: inStockFlg is inverted, 0 asks for in-stock items only (see ItemSearchService).
        searchCondition.inStockFlg = ApiFlag.from(!(uri.getBooleanQueryParameter(CSParamSearchResult.InStock.paramName) ?: false)).value
        // ポイント倍率
        searchCondition.pointRate = uri.getIntQueryParameter(CSParamSearchResult.PointRate.paramName)
        // ショップURL
        searchCondition.shopUrl = uri.getQueryParameter(CSParamSearchResult.ShopUrl.paramName)
        // ショップ名
        searchCondition.shopName = uri.getQueryParameter(CSParamSearchResult.ShopName.paramName)
        // ショップカテゴリID
        searchCondition.shopCtgryId = uri.getQueryParameter(CSParamSearchResult.ShopCategoryId.paramName)
        // ショップカテゴリ名
        searchCondition.shopCtgryName = uri.getQueryParameter(CSParamSearchResult.ShopCategoryName.paramName)

        // Fields below the genre are copied from the query over whatever the extras held, so a
        // parameter absent from the URI sets its string field to null. The flag keeps the first
        // onPause from cancelling the search.
        dismissItemSearchCancel = true
    }

    /**
     * 商品一覧を読み込みます.
     */
    private fun loadSearchResultList() {
        // restartLoader with id 0 drops any earlier query on that id and runs a new one on each
        // call, so the list shows the provider's current rows.
        LoaderManager.getInstance(this).restartLoader(0, null, object : LoaderManager.LoaderCallbacks<Cursor> {

            override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
                val order = null
                // Rows are filtered by OBJECT_ID, so only rows stored under this screen's objectId
                // are read; no sort order is passed.
                val cursorLoader = CursorLoader(applicationContext, ItemSearchProvider.CONTENT_URI, null, "OBJECT_ID = " + objectId, null, order)
                return cursorLoader
            }

            // Copying into a MatrixCursor is what puts the blank header row in front of the loaded
            // rows.
            override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
                val dummyCursor = MatrixCursor(ItemSearchColumns.Columns)
                addCursor(data, dummyCursor)

                // All decorations are removed first and exactly one is added back for the active
                // adapter, so repeated loads do not stack spacing.
                resetListDecoration()

                // Whichever adapter the RecyclerView holds at load time gets the cursor; the other
                // keeps its old cursor until the display toggle swaps it in and reloads.
                val adapter = (findViewById(R.id.search_result_list) as RecyclerView).adapter
                if (adapter is ItemListCursorAdapter) {
                    val listAdapter = adapter
                    listAdapter.swapCursor(dummyCursor)

                    (findViewById(R.id.search_result_list) as RecyclerView?)?.let {
                        it.addItemDecoration(SearchResultListDecoration.createItemDecoration(applicationContext))
                    }
                } else if (adapter is ItemGridCursorAdapter) {
                    val gridAdapter = adapter
                    gridAdapter.swapCursor(dummyCursor)

                    (findViewById(R.id.search_result_list) as RecyclerView?)?.let {
                        it.addItemDecoration(SearchResultGridDecoration.createItemDecoration(applicationContext, 2))
                    }
                }
            }

            override fun onLoaderReset(loader: Loader<Cursor>) {

            }
        })
    }

    /**
     * データ表示.
     *
     * @param data データ
     * @param mc 表示カーソル
     */
    private fun addCursor(data: Cursor?, mc: MatrixCursor) {
        // A null cursor leaves mc empty, without even the header row.
        if (data != null) {
            // Moving to before the first row makes the loop below start at row 0 even if the
            // cursor was read before.
            data.moveToPosition(-1)
            // Values in each added row must follow the column order of ItemSearchColumns.Columns,
            // because MatrixCursor.addRow maps values by position.
            val idIdx = data.getColumnIndex("_id")
            val objectIdx = data.getColumnIndex("OBJECT_ID")
            val indexIdx = data.getColumnIndex("INDEX_NO")
            val itemNameIdx = data.getColumnIndex("ITEM_NAME")
            val itemUrlIdx = data.getColumnIndex("ITEM_URL")
            val itemIdIdx = data.getColumnIndex("ITEM_ID")
            val itemManageIdIdx = data.getColumnIndex("ITEM_MANAGE_ID")
            val itemImgUrlIdx = data.getColumnIndex("ITEM_IMG_URL")
            val salePricePncTaxIdx = data.getColumnIndex("SALE_PRICE_INC_TAX")
            val pointRateIdx = data.getColumnIndex("POINT_RATE")
            val pointCountIdx = data.getColumnIndex("POINT_COUNT")
            val incShippingFlgIdx = data.getColumnIndex("INC_SHIPPING_FLG")
            val shopNameIdx = data.getColumnIndex("SHOP_NAME")
            val shopUrlIdx = data.getColumnIndex("SHOP_URL")
            val shopIdIdx = data.getColumnIndex("SHOP_ID")
            val genreIdIdx = data.getColumnIndex("GENRE_ID")
            val janCodeIdx = data.getColumnIndex("JAN_CODE")
            val cardAvailableFlgIdx = data.getColumnIndex("CARD_AVAILABLE_FLG")
            val inStockFlgIdx = data.getColumnIndex("IN_STOCK_FLG")
            val codAvailableFlgIdx = data.getColumnIndex("COD_AVAILABLE_FLG")
            val giftAvailableFlgIdx = data.getColumnIndex("GIFT_AVAILABLE_FLG")
            val prchsStepDispFlgIdx = data.getColumnIndex("PRCHS_STEP_DISP_FLG")
            val nxdayDlvAvailableFlgIdx = data.getColumnIndex("NXDAY_DLV_AVAILABLE_FLG")
            val deferredPymntAvailableFlgIdx = data.getColumnIndex("DEFERRED_PYMNT_AVAILABLE_FLG")
            val carrierPymntAvailableFlgIdx = data.getColumnIndex("CARRIER_PYMNT_AVAILABLE_FLG")
            val itemReviewScoreIdx = data.getColumnIndex("ITEM_REVIEW_SCORE")
            val evParamIdx = data.getColumnIndex("EV_PARAM")
            // A column index like the others, read as the last value of each row.
            val queryId = data.getColumnIndex("QUERY_ID")
            // ヘッダー項目
            mc.addRow(arrayOf<Any?>(0, 0, 0L, "", "", "", "", "", 0L, 0L, 0L, 0L, "", "", "", "", "", 0L, 0L, 0, 0, 0, 0, 0, 0, "", "", ""))
            // The row added just above is a placeholder with zeros and empty strings in every
            // column, so loaded items start at position 1.
            while (data.moveToNext()) {
                mc.addRow(arrayOf<Any?>(
                    data.getInt(idIdx),
                    data.getInt(objectIdx),
                    data.getLong(indexIdx),
                    data.getString(itemNameIdx),
                    data.getString(itemUrlIdx),
                    data.getString(itemIdIdx),
                    data.getString(itemManageIdIdx),
                    data.getString(itemImgUrlIdx),
                    data.getLong(salePricePncTaxIdx),
                    data.getLong(pointRateIdx),
                    data.getLong(pointCountIdx),
                    data.getLong(incShippingFlgIdx),
                    data.getString(shopNameIdx),
                    data.getString(shopUrlIdx),
                    data.getString(shopIdIdx),
                    data.getString(genreIdIdx),
                    data.getString(janCodeIdx),
                    data.getLong(cardAvailableFlgIdx),
                    data.getLong(inStockFlgIdx),
                    data.getInt(codAvailableFlgIdx),
                    data.getInt(giftAvailableFlgIdx),
                    data.getInt(prchsStepDispFlgIdx),
                    data.getInt(nxdayDlvAvailableFlgIdx),
                    data.getInt(deferredPymntAvailableFlgIdx),
                    data.getInt(carrierPymntAvailableFlgIdx),
                    data.getString(itemReviewScoreIdx),
                    data.getString(evParamIdx),
                    data.getString(queryId)))
            }
        }
    }

    /**
     * 表示リセット.
     */
    private fun pageReset() {
        // No selection is passed, so the provider is asked to delete without a filter; the loader
        // reload that follows shows whatever rows remain.
        contentResolver.delete(ItemSearchProvider.CONTENT_URI, null, null)
        loadSearchResultList()
    }

    /**
     * Viewを初期化.
     */
    private fun initView() {

        // ショップ
        (findViewById(R.id.shop_name) as TextView).text = searchCondition.shopName
        (findViewById(R.id.shop_name) as TextView).visibility = when (searchCondition.shopName != null) {
            true -> View.VISIBLE
            false -> View.GONE
        }

        // 関連キーワード
        suggestAdapter = SearchResultSuggestAdapter(object : SearchResultSuggestAdapter.OnClickSuggestItem {
            // A suggestion tap opens a new instance of this screen whose condition holds only that
            // keyword, so the current search's other filters are not carried over.
            override fun onClick(suggest: String) {
                // トラッキング
                ScSearchResult(applicationContext, searchKind).sendAction(ScSearchResult.Action.KeywordRelated.name)

                val i = Intent(applicationContext, SearchResultActivity::class.java)
                i.putExtra(SearchCondition::class.javaObjectType.name, SearchCondition().apply {
                    keywordAnd = suggest
                } as Serializable)
                i.putExtra("searchKind", SearchKind.Keyword.value)
                startActivity(i)
            }
        })

        // Both adapters get the same click listener and suggestion adapter and start with no
        // cursor; their rows arrive through loadSearchResultList.
        gridAdapter = ItemGridCursorAdapter(this, null, onClickAdapter, suggestAdapter)

        listAdapter = ItemListCursorAdapter(this, null, onClickAdapter, suggestAdapter)

        var tv = findViewById(R.id.search_result_keyword) as TextView
        tv.text = searchCondition.keywordAnd
        // Runs after both adapters exist, because loadSuggest changes their head visibility
        // through the nullable references.
        loadSuggest(searchCondition.keywordAnd)

        // 前回の表示形式を取得
        currentViewType = getSharedPreferences(PREFERENCE_ITEM_SEARCH, Context.MODE_PRIVATE).getInt(VIEW_TYPE, VIEW_LIST)

        val rv = findViewById(R.id.search_result_list) as RecyclerView
        // 下の判定で入れ替わるため、ここでは逆のAdapterを設定する
        rv.adapter = if (currentViewType != VIEW_LIST) listAdapter else gridAdapter
        (findViewById(R.id.search_head) as RelativeLayout).setOnClickListener(object : View.OnClickListener {
            // 検索窓
            override fun onClick(v: View) {
                // トラッキング
                ScSearchResult(applicationContext, searchKind).sendAction(ScSearchResult.Action.KeywordSearch.name)

                val i = Intent(this@SearchResultActivity, KeywordSearchActivity::class.java)
                i.putExtra(SearchCondition::class.javaObjectType.name, searchCondition as Serializable)
                i.putExtra("searchKind", searchKind.value)
                i.putExtra("allowEmpty", true)
                startActivityForResult(i, 16)
            }
        })
        // onRecyclerScrollListener requests further pages near the end of the list and shows or
        // hides the go-to-top button.
        rv.addOnScrollListener(onRecyclerScrollListener)
        rv.addOnScrollListener(SearchResultRecyclerScrollListener(this))

        // ジャンル・ショップカテゴリ
        tv = findViewById(R.id.search_genre_text) as TextView
        tv.text = displayGenreName
        (findViewById(R.id.search_genre) as ConstraintLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // トラッキング
                ScSearchResult(applicationContext, searchKind).sendAction(ScSearchResult.Action.GenreSelect.name)

                startFacetGenre()
            }
        })

        tv = findViewById(R.id.search_shop_category) as TextView
        tv.text = displayShopCategoryName
        (findViewById(R.id.search_shop_category) as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // トラッキング
                ScSearchResult(applicationContext, searchKind).sendAction(ScSearchResult.Action.CategorySelect.name)

                showItemCategorySelect()
            }
        })

        // 並べ替え
        tv = findViewById(R.id.search_sort) as TextView
        tv.text = getSortTypeText(searchCondition.sortType)
        (findViewById(R.id.search_sort_area) as LinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startSort()
            }
        })

        // 表示
        (findViewById(R.id.search_display) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Each branch sets the layout manager, adapter and icon together and empties the
                // adapter now shown; the mode is then saved and the rows are reloaded from the
                // provider, so the new adapter gets the stored rows without a network call.
                if (currentViewType == VIEW_LIST) {
                    currentViewType = VIEW_GRID
                    ScSearchResult(applicationContext, searchKind).sendAction(ScSearchResult.Action.Panel.name)
                    PicassoUtil.loadResource(R.drawable.icon_list, findViewById(R.id.search_display) as ImageView)
                    (findViewById(R.id.search_result_list) as RecyclerView).layoutManager = gridManager
                    (findViewById(R.id.search_result_list) as RecyclerView).adapter = gridAdapter
                    gridAdapter?.swapCursor(null)
                } else {
                    ScSearchResult(applicationContext, searchKind).sendAction(ScSearchResult.Action.List.name)
                    currentViewType = VIEW_LIST
                    PicassoUtil.loadResource(R.drawable.icon_panel, findViewById(R.id.search_display) as ImageView)

                    (findViewById(R.id.search_result_list) as RecyclerView).layoutManager = LinearLayoutManager(this@SearchResultActivity, LinearLayoutManager.VERTICAL, false)
                    (findViewById(R.id.search_result_list) as RecyclerView).adapter = listAdapter
                    listAdapter?.swapCursor(null)
                }
                // The saved mode is read again by initView and onResume.
                val editor = getSharedPreferences(PREFERENCE_ITEM_SEARCH, Context.MODE_PRIVATE).edit()
                editor.putInt(VIEW_TYPE, currentViewType)
                editor.apply()
                loadSearchResultList()

                trackState()
            }
        })

        // 検索条件
        (findViewById(R.id.search_condition) as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startSearchCondition()
            }
        })

        // Cleared first so only the decoration for the final layout remains.
        resetListDecoration()
        // E.g. a stored VIEW_LIST (0) put gridAdapter in the list above, so this branch installs
        // the list layout, list adapter, list decoration and panel icon; a stored VIEW_GRID
        // installs the grid instead. Grid spacing uses 2 columns, the same as gridManager's span
        // count.
        if ((findViewById(R.id.search_result_list) as RecyclerView).adapter is ItemGridCursorAdapter) {

            (findViewById(R.id.search_result_list) as RecyclerView).layoutManager = LinearLayoutManager(this@SearchResultActivity, LinearLayoutManager.VERTICAL, false)
            (findViewById(R.id.search_result_list) as RecyclerView).adapter = listAdapter
            (findViewById(R.id.search_result_list) as RecyclerView).addItemDecoration(SearchResultListDecoration.createItemDecoration(this))
            // 表示切替アイコンを更新
            (findViewById(R.id.search_display) as ImageView).setImageResource(R.drawable.icon_panel)
        } else {
            (findViewById(R.id.search_result_list) as RecyclerView).layoutManager = gridManager
            (findViewById(R.id.search_result_list) as RecyclerView).adapter = gridAdapter
            (findViewById(R.id.search_result_list) as RecyclerView?)?.addItemDecoration(SearchResultGridDecoration.createItemDecoration(applicationContext, 2))
            (findViewById(R.id.search_display) as ImageView).setImageResource(R.drawable.icon_list)
        }

        // 並べ替えポップアップ初期化
        initSortOrderPopup()

        // The suggestion head is hidden for genre and shop searches. For keyword searches it is
        // shown here only when suggestions are already loaded; otherwise loadSuggest shows it when
        // they arrive.
        when (searchKind) {
            SearchKind.Genre, SearchKind.Shop, SearchKind.ShopCategory -> {
                gridAdapter?.setHeadAdapterVisibility(View.GONE)
                listAdapter?.setHeadAdapterVisibility(View.GONE)
            }
            else -> {
                if (searchCondition.keywordAnd?.isEmpty() == false && suggestAdapter.itemCount > 0) {
                    gridAdapter?.setHeadAdapterVisibility(View.VISIBLE)
                    listAdapter?.setHeadAdapterVisibility(View.VISIBLE)
                }
            }
        }

        // Keyword and genre searches show the genre selector; shop searches show the shop category
        // selector instead.
        when (searchKind) {
            SearchKind.Keyword, SearchKind.Genre -> {
                (findViewById(R.id.search_genre) as ConstraintLayout).visibility = View.VISIBLE
                (findViewById(R.id.search_shop_category) as TextView).visibility = View.GONE
            }
            SearchKind.Shop, SearchKind.ShopCategory -> {
                (findViewById(R.id.search_genre) as ConstraintLayout).visibility = View.GONE
                (findViewById(R.id.search_shop_category) as TextView).visibility = View.VISIBLE
                // When no shop category is chosen yet, the header stays hidden until
                // loadItemCategoryList decides whether the category selector has anything to
                // offer.
                if (searchCondition.shopCtgryId == null) {
                    loadItemCategoryList(searchCondition.shopUrl)
                    // ヘッダーは処理後に表示
                    (findViewById(R.id.appbar) as AppBarLayout).visibility = View.INVISIBLE
                }
            }
        }
    }


    /**
     * 並べ替えポップアップの初期化.
     */
    private fun initSortOrderPopup() {
        // Builds one clickable row for each SearchSortType in ordinal order, each with the theme's
        // selectable background as foreground and 32dp horizontal padding.
        val popupListLayout = SelectListPopup.createDefaultContentView(applicationContext)

        sortOrderList = ArrayList<TextView>()
        for (type in SearchSortType.values()) {
            val textView = TextView(applicationContext)
            textView.text = getSortTypeText(type)
            textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            // Foreground
            textView.isClickable = true
            textView.isFocusable = true
            val a = obtainStyledAttributes(intArrayOf(R.attr.selectableItemBackground))
            textView.foreground = a.getDrawable(0)
            a.recycle()
            // padding
            val padding = textView.resources.getDimensionPixelSize(R.dimen.basic_margin)
            val horizontalPadding = DisplayUtil.dipToPx(applicationContext, 32)
            textView.setPadding(horizontalPadding, padding, horizontalPadding, padding)

            // 並べ替え種別を選択して再検索
            textView.setOnClickListener {
                searchCondition.sortType = type
                (findViewById(R.id.search_sort) as TextView).text = getSortTypeText(type)
                sortOrderPopup.dismiss()
                clearSearch()
                loadSearchList()
            }
            popupListLayout.addView(textView)
            sortOrderList.add(textView)
        }
        // The popup is created only after every row has been added to its content view.
        sortOrderPopup = SelectListPopup(applicationContext, popupListLayout)
    }

    /**
     * Colors the row whose index equals the current sortType ordinal orange and the others in the
     * main text color, then anchors the popup to the sort area using the first row's measured
     * height.
     */
    private fun showSortOrderPopup() {
        // 項目の選択状態を再設定（ポップアップ表示時）
        for (j in sortOrderList.indices) {
            val textView = sortOrderList.get(j)
            val isCurrent = j == searchCondition.sortType.ordinal
            textView.setTextColor(resources.getColor(if (isCurrent) R.color.text_orange else R.color.main_text, null))
        }
        // ポップアップ表示
        val view = findViewById(R.id.search_sort_area) as LinearLayout
        sortOrderPopup.show(view, sortOrderList.first().measuredHeight)
    }


    /**
     * Removes every item decoration, going from the last index down to 0 so the indices not yet
     * removed do not shift; e.g. with 2 decorations it removes index 1 and then 0.
     */
    private fun resetListDecoration() {
        val rv = findViewById(R.id.search_result_list) as RecyclerView?
        if (rv != null) {
            var i = rv.itemDecorationCount
            while (--i >= 0) {
                rv.removeItemDecorationAt(i)
            }
        }
    }

    /**
     * Any OK result clears the list and the page counter; only request 10, the detail condition
     * screen, then loads again with the condition it returned.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            clearSearch()

            when (requestCode) {
                10 -> {
                    // The returned condition counts as a new search, so saveSearchCondition
                    // inserts a new history row instead of updating the one passed in.
                    searchConditionHistoryId = 0
                    searchCondition = data?.getSerializableExtra(SearchCondition::class.javaObjectType.name) as SearchCondition
                    val tv = findViewById(R.id.search_result_keyword) as TextView
                    tv.text = searchCondition.keywordAnd
                    loadSearchList()
                }
                else -> {
                }
            }
        }
    }

    /**
     * 表示クリア.
     */
    internal fun clearSearch() {
        // Requests are cancelled before the stored rows are deleted, and the counter goes back to
        // 1, so the next loadSearchList asks for page 1.
        cancelRequest()
        pageReset()
        showProgress()
        currentPage = 1
    }

    /**
     * リクエストをキャンセル.
     */
    private fun cancelRequest() {
        itemSearchCall?.cancel()
        suggestCall?.cancel()
        // Cleared under the same lock that loadSearchList checks, so the next search is not
        // skipped.
        synchronized(this) {
            loading = false
        }
    }

    /**
     * 検索処理.
     */
    internal fun loadSearchList() {

        // 同期制御
        synchronized(this) {
            // A call made while a request is pending returns without doing anything; the check and
            // the set happen under one lock, so a scroll and a reload cannot both pass it.
            if (loading) {
                // リクエスト済みの場合、処理しない
                return
            }
            // リクエスト中に
            loading = true

        }

        // 表示している商品一覧に対し、＋１ページ処理すること
        this.searchCondition.page = currentPage++
        this.searchCondition.limit = 60
        // page takes currentPage before the increment, e.g. currentPage 1 sends page 1 and leaves
        // 2; each page asks for 60 items with S500 images.
        searchCondition.imgSize = ImageSize.S500.value

        // Comparison display is on for keyword and genre searches and off for shop and shop
        // category searches.
        gridAdapter?.setComparisonTarget(searchKind != SearchKind.Shop && searchKind != SearchKind.ShopCategory)
        listAdapter?.setComparisonTarget(searchKind != SearchKind.Shop && searchKind != SearchKind.ShopCategory)

        // 商品一覧検索
        itemSearchCall = ItemSearchService(applicationContext).callSearch(this.searchCondition, this.searchCondition.page == 1 && !searchCondition.isSearchByShop(), object : ModelCallback<ItemSearchResponse>() {
            // The second callSearch argument is true only for page 1 of a search not limited to a
            // shop. On success the steps run as: store items, keep the last good condition,
            // facets, keyword history, condition history on page 1, page count, then impression
            // and campaign checks.
            override fun onResponse(response: ItemSearchResponse) {
                if (response.hasError) {
                    dismissProgress()
                    showApiErrorDialog(0, response.errors)
                } else {
                    // empty時
                    if (response.count == 0) {
                        // An empty result shows a message and returns before the rest of the
                        // success path runs.
                        showAlertDialog(0, getString(R.string.msg_itemlist_empty))
                        dismissProgress()
                        return
                    }

                    searchCount = response.count
                    if (response.page == 1) {
                        adCount = if (response.adsList != null) response.adsList?.size ?: 0 else 0
                    }

                    saveSearchResult(response)
                    // A copy, so later changes to searchCondition do not alter the state restored
                    // after an API error.
                    oldSearchCondition = SearchCondition(searchCondition)

                    saveFacet(response)

                    saveSearchHistory()

                    if (shouldSaveCondition(response)) {
                        saveSearchCondition()
                    }

                    // Limits the scroll listener: more pages are requested only while currentPage
                    // <= maxPage. E.g. pageCount 3 allows pages 2 and 3 after the first, and stops
                    // once currentPage reaches 4.
                    maxPage = response.pageCount

                    loggingSsEventImpression(response)
                    scCampaignCondition(response)
                }
                loading = false
            }

            // A network failure shows error kind 1; the dialog handler then restores the last good
            // condition or closes the screen.
            override fun onFailure(t: Throwable?) {
                dismissProgress()
                showApiErrorDialog(1)

                loading = false
            }

            // Reached after clearSearch, cancelRequest or onPause cancels the call; only the
            // progress indicator and the loading flag are reset.
            override fun onCancel() {
                dismissProgress()

                // 状態リセット
                loading = false
            }
        })
        // The start time is kept both here and in preferences; onResume of any instance compares
        // the two to detect a newer search.
        searchTime = System.currentTimeMillis()
        val editor = getSharedPreferences(PREFERENCE_ITEM_SEARCH, Context.MODE_PRIVATE).edit()
        editor.putLong(ITEM_SEARCH_TIME, searchTime)
        editor.apply()
        LogUtil.d("loadSearchList start")
    }

    /**
     * DB更新.
     *
     * @param response response
     */
    private fun saveSearchResult(response: ItemSearchResponse) {
        // UpdateDBTask stores the items under objectId, and its finish callback removes the
        // progress indicator; when itemInfoList is null nothing is stored.
        if (response.itemInfoList != null) {
            UpdateDBTask(contentResolver, objectId, object : UpdateDBTask.UpdateDbListener {
                override fun finish() {
                    dismissProgress()
                }
            }).execute(response)
        }
    }

    /**
     * ファセット情報を保存.
     *
     * @param response response
     */
    private fun saveFacet(response: ItemSearchResponse) {
        // The facet lists are kept for startFacetGenre, which passes them to the genre selection
        // screen.
        requestGenre = response.requestGenre
        parentsGenre = response.parentsGenre
        childrenGenre = response.childrenGenre
        siblingsGenre = response.siblingsGenre

        // ジャンルURLで指定の場合は置き換え
        val genreUrl = searchCondition.genreUrl
        // A search given by genreUrl is turned into the genre id and name once the response names
        // the genre; clearing genreUrl makes later pages and saves use the id, and the genre label
        // is redrawn.
        if (requestGenre != null && !genreUrl.isNullOrEmpty()) {
            searchCondition.genreId = requestGenre?.genreId
            searchCondition.genreName = requestGenre?.genreName
            searchCondition.genreUrl = null

            (findViewById(R.id.search_genre_text) as TextView).setText(displayGenreName)
        }
    }

    /**
     * 履歴を保存.
     */
    private fun saveSearchHistory() {
        if (searchCondition.keywordAnd?.isNotEmpty() == true) {
            SearchHistoryDao(applicationContext).apply {
                saveOrUpdate(SearchHistory(searchCondition.keywordAnd))
                removeOld(1)
            }
        }
    }

    /**
     * 検索条件を保存するか.
     *
     * @param response response
     * @return 保存する場合はtrue
     */
    private fun shouldSaveCondition(response: ItemSearchResponse): Boolean {
        // Page 1 only, so one condition history entry is written per search rather than one per
        // page.
        return response.page == 1
    }

    /**
     * SSイベント連携（インプレッション）.
     * @param response response
     */
    private fun loggingSsEventImpression(response: ItemSearchResponse) {
        // Sends an impression notice for the page just loaded; the response is ignored.
        val itemService = ItemService(applicationContext)
        ssEventImpressionCall = itemService.callSsImpressionEventNotify(searchCondition, response, callback = object : ModelCallback<SuperShipEventNotifyResponse>() {
            override fun onResponse(response: SuperShipEventNotifyResponse) {
            }
        })
    }

    /**
     * SSイベント連携（クリック）.
     * @param queryId queryId
     * @param itemId itemId
     * @param genreId genreId
     * @param shopId shopId
     * @param no no
     * @param isAd isAd
     */
    private fun loggingSsEventClick(queryId: String, itemId: String, genreId: String, shopId: String, no: Int, isAd: Boolean) {
        // Sends a click notice with the query, item, genre and shop ids, the position number and
        // the ad flag; the response is ignored.
        val itemService = ItemService(applicationContext)
        ssEventClickCall = itemService.callSsClickEventNotify(queryId, itemId, genreId, shopId, no, isAd, object : ModelCallback<SuperShipEventNotifyResponse>() {
            override fun onResponse(response: SuperShipEventNotifyResponse) {
            }
        })
    }

    /***
     * スーパーカンゲンサイ判断
     *
     * @param response response
     */
    private fun scCampaignCondition(response: ItemSearchResponse) {
        // When the response genre carries the flag, the campaign icon shows only for "1".
        // Otherwise the genre is looked up by id, and callGenreSearch does nothing when genreId is
        // null.
        if (response.requestGenre != null && response.requestGenre?.isShoppingCntGenreFlg != null) {
            (findViewById(R.id.cpKangensai_icon) as TextView).visibility = if (response.requestGenre?.isShoppingCntGenreFlg == "1") View.VISIBLE else View.GONE
        } else {
            callGenreSearch(searchCondition.genreId)
        }
    }

    /**
     * 絞り込み機能画面遷移
     */
    private fun startFacetGenre() {
        // Passes the current condition and kind together with the facet lists from the last
        // saveFacet, which are null before the first response.
        startActivity(GenreSelectActivity.getIntent(applicationContext, searchCondition, searchKind, requestGenre, parentsGenre, childrenGenre, siblingsGenre, true))
    }

    /**
     * ショップカテゴリ選択画面
     */
    private fun showItemCategorySelect() {
        startActivity(ItemCategorySelectActivity.getIntent(applicationContext, searchCondition.shopUrl, searchCondition.shopName, searchCondition.shopCtgryId, searchCondition, true))
    }

    /**
     * 並べ替え画面
     */
    private fun startSort() {
        // トラッキング
        ScSearchResult(applicationContext, searchKind).sendAction(ScSearchResult.Action.Sort.name)

        showSortOrderPopup()
    }

    /**
     * 設定画面
     */
    private fun startSearchCondition() {
        // トラッキング
        ScSearchResult(applicationContext, searchKind).sendAction(ScSearchResult.Action.DetailSearch.name)

        val i = Intent(this@SearchResultActivity, SettingConditionActivity::class.java)
        i.putExtra(SearchCondition::class.javaObjectType.name, searchCondition as Serializable)
        i.putExtra("searchKind", searchKind.value)
        // The result comes back to onActivityResult under request code 10.
        startActivityForResult(i, 10)
    }

    /**
     * 商品詳細画面へ遷移.
     *
     * @param shopUrl shopUrl
     * @param itemManageId itemManageId
     */
    private fun startItemDetail(shopUrl: String, itemManageId: String, queryId: String?, isAd: Boolean?) {
        // queryId and isAd are passed on to the detail screen.
        ItemDetailActivity.startForResult(this@SearchResultActivity, shopUrl, itemManageId, queryId, isAd)
    }

    /**
     * ショップカテゴリ取得.
     *
     * @param shopUrl shopurl
     */
    private fun loadItemCategoryList(shopUrl: String?) {
        // A null shopUrl sends no request, so the header that initView hid stays hidden.
        if (shopUrl != null) {
            itemCategoryListCall = StoreService(applicationContext).callItemCategoryList(shopUrl, callback = object : ModelCallback<ItemCategoryListResponse>() {
                // The category selector shows only when the shop has at least one child category.
                // Success and failure both make the header visible again.
                override fun onResponse(response: ItemCategoryListResponse) {
                    (findViewById(R.id.search_shop_category) as TextView).visibility = if (response.childrenCategoryList?.isEmpty() == false) View.VISIBLE else View.GONE
                    (findViewById(R.id.appbar) as AppBarLayout).visibility = View.VISIBLE
                }
                override fun onFailure(t: Throwable?) {
                    (findViewById(R.id.search_shop_category) as TextView).visibility = View.GONE
                    (findViewById(R.id.appbar) as AppBarLayout).visibility = View.VISIBLE
                }
            })
        }
    }

    /**
     * サジェスト検索.
     *
     * @param keyword keyword
     */
    private fun loadSuggest(keyword: String?) {
        // The head is hidden first and shown again only when a response has at least one keyword,
        // so an empty or failed response leaves it hidden. An empty keyword and shop searches send
        // no request.
        if (keyword != null) {
            gridAdapter?.setHeadAdapterVisibility(View.GONE)
            listAdapter?.setHeadAdapterVisibility(View.GONE)
            if (keyword.isEmpty()) return
            when (searchKind) {
                SearchKind.Shop, SearchKind.ShopCategory -> {
                }
                else -> {
                    suggestCall = SuggestService(applicationContext).callQuery(keyword, object : ModelCallback<SuggestResponse>() {
                        override fun onResponse(response: SuggestResponse) {
                            val keywords = response.keywords
                            if (keywords != null && keywords.isNotEmpty()) {
                                suggestAdapter.clear()
                                suggestAdapter.addAll(keywords)
                                gridAdapter?.setHeadAdapterVisibility(View.VISIBLE)
                                listAdapter?.setHeadAdapterVisibility(View.VISIBLE)
                            }
                        }
                    })
                }
            }
        }
    }

    /**
     * Reports an ad click with the item's event parameter; the response is ignored.
     */
    private fun callSsAdClick(evParam: String) {
        ssAdClickCall = SuperShipService(applicationContext).callAdClick(evParam, object : ModelCallback<SuperShipAdClickResponse>() {
            override fun onResponse(response: SuperShipAdClickResponse) {
            }
        })
    }

    /**
     * {@inheritDoc}
     */
    override fun onClickApiErrorDialog(kind: Int) {
        super.onClickApiErrorDialog(kind)

        // With no successful search yet there is nothing to go back to, so the screen closes.
        if (oldSearchCondition == null) {
            finish()
            return
        }

        // 処理失敗時は崩れた表示をもとに戻す
        if (oldSearchCondition != null) {
            // The last good condition replaces the current one, the header labels are redrawn from
            // it, and the search restarts from page 1.
            searchCondition = oldSearchCondition!!
            displaySearchConditionItem()

            reloadRequest()
        }
    }

    /**
     * Rewrites the keyword, genre, shop category and sort labels from searchCondition.
     */
    private fun displaySearchConditionItem() {
        var tv = findViewById(R.id.search_result_keyword) as TextView
        tv.text = searchCondition.keywordAnd
        tv = findViewById(R.id.search_genre_text) as TextView
        tv.text = displayGenreName
        tv = findViewById(R.id.search_shop_category) as TextView
        tv.text = displayShopCategoryName
        tv = findViewById(R.id.search_sort) as TextView
        tv.text = getSortTypeText(searchCondition.sortType)
    }

    /**
     * A null or empty genreName shows the all-genres label.
     */
    private val displayGenreName: String
        get() {
            // タイトルを取得
            var genreName: String? = searchCondition.genreName
            if (genreName == null || genreName.isEmpty()) {
                genreName = resources.getString(R.string.label_genre_headline_all)
            }
            return genreName
        }

    /**
     * A null or empty shop category name shows the shop category label.
     */
    private val displayShopCategoryName: String
        get() {
            // タイトルを取得
            var genreName: String? = searchCondition.shopCtgryName
            if (genreName == null || genreName.isEmpty()) {
                genreName = resources.getString(R.string.label_itemlist_search_shop_category)
            }
            return genreName
        }

    /**
     * 計測送信
     */
    internal fun trackState() {
        // Builds one page-view record from the kind, the condition, the result count and the
        // display mode, then sends it.
        val sc: ScContext = ScSearchResult(applicationContext, searchKind).getScContext()

        when (searchKind) {
            SearchKind.Keyword -> // キーワード
                sc.eVar13 = "D=c13"
            SearchKind.Genre ->
                // ジャンル
                sc.prop32 = searchCondition.genreId
            SearchKind.Shop, SearchKind.ShopCategory -> {
                // ショップ
                sc.eVar67 = searchCondition.shopUrl
                sc.prop52 = searchCondition.shopUrl
            }
            else -> {
            }
        }

        sc.eventValues.event1 = true
        // Marks a search with zero results; searchCount stays 0 until the first response, so a
        // resume before any result reports it as empty.
        sc.eventValues.event10 = searchCount == 0
        sc.prop25 = searchCondition.keywordAnd
        sc.eVar25 = "D=c25"

        sc.prop26 = searchCondition.keywordOr
        sc.eVar26 = "D=c26"
        if (searchCondition.searchByItemNameFlg != 0) {
            sc.prop28 = "on"
            sc.eVar28 = "D=c28"
        }

        // Each enabled flag adds a code, joined by commas, e.g. inStockFlg and incShippingFlg set
        // gives "itemInv,shippingZero"; with no flags the prop is an empty string.
        val detailSearchConditions = ArrayList<String>()
        if (searchCondition.inStockFlg != 0) {
            detailSearchConditions.add("itemInv")
        }
        if (searchCondition.incShippingFlg != 0) {
            detailSearchConditions.add("shippingZero")
        }
        if (searchCondition.isPointAvailable()) {
            detailSearchConditions.add("pointOver4")
        }
        if (searchCondition.cardAvailableFlg != 0) {
            detailSearchConditions.add("useCard")
        }
        if (searchCondition.giftAvailableFlg != 0) {
            detailSearchConditions.add("giftApply")
        }
        if (searchCondition.codAvailableFlg != 0) {
            detailSearchConditions.add("cod")
        }
        if (searchCondition.specifyDeliveryDateFlg != 0) {
            detailSearchConditions.add("delivery")
        }
        if (searchCondition.carrierDcAvailableFlg != 0) {
            detailSearchConditions.add("useCarrDc")
        }
        if (searchCondition.carrierAuAvailableFlg != 0) {
            detailSearchConditions.add("useCarrAu")
        }
        if (searchCondition.carrierSbAvailableFlg != 0) {
            detailSearchConditions.add("useCarrSb")
        }
        if (searchCondition.deferredPymntAvailableFlg != 0) {
            detailSearchConditions.add("deferredPymnt")
        }
        if (searchCondition.nxdayDlvFlg != 0) {
            detailSearchConditions.add("nxdayDlv")
        }
        val sb = StringBuilder()
        for (condition in detailSearchConditions) {
            if (sb.isNotEmpty()) {
                sb.append(",")
            }
            sb.append(condition)
        }
        sc.prop29 = sb.toString()
        sc.eVar29 = "D=c29"

        // Price bounds are reported only when set.
        if (searchCondition.minPrice != null) {
            sc.prop30 = searchCondition.minPrice.toString()
            sc.eVar30 = "D=c30"
        }
        if (searchCondition.maxPrice != null) {
            sc.prop31 = searchCondition.maxPrice.toString()
            sc.eVar31 = "D=c31"
        }

        sc.prop36 = searchCount.toString()
        sc.eVar36 = "D=c36"

        sc.prop37 = getScSortTypeText(searchCondition.sortType)
        sc.eVar37 = "D=c37"

        // List mode is reported as "normal" and grid mode as "window".
        when (currentViewType) {
            VIEW_LIST -> sc.prop38 = "normal"
            VIEW_GRID -> sc.prop38 = "window"
            else -> {
            }
        }
        sc.eVar38 = "D=c38"

        ScSearchResult(applicationContext, searchKind).sendState(sc)
    }

    /**
     * 条件保存.
     */
    private fun saveSearchCondition() {
        // The entity takes the condition's fields plus genreChain, built from the last facets, and
        // the current time.
        val entity = SearchConditionHistoryEntity(searchCondition.sortType.value, searchCondition.keywordAnd, searchCondition.ngword, searchCondition.searchByItemNameFlg, searchCondition.genreId, searchCondition.genreName, genreChain, searchCondition.minPrice, searchCondition.maxPrice, searchCondition.nxdayDlvFlg, searchCondition.specifyDeliveryDateFlg, searchCondition.giftAvailableFlg, searchCondition.cardAvailableFlg, searchCondition.codAvailableFlg, searchCondition.deferredPymntAvailableFlg, searchCondition.carrierDcAvailableFlg, searchCondition.carrierAuAvailableFlg, searchCondition.carrierSbAvailableFlg, 0, searchCondition.pointRate, searchCondition.shopName, searchCondition.shopUrl, searchCondition.shopCtgryName, searchCondition.shopCtgryId, searchCondition.incShippingFlg, searchCondition.inStockFlg, Date())
        val database = AppDatabase.getInstance(this)
        // A new single-thread executor runs the database write away from the main thread.
        val executorService = Executors.newSingleThreadExecutor()
        // A history id above 0 updates that row; otherwise a new row is inserted.
        if (searchConditionHistoryId > 0) {
            entity.id = searchConditionHistoryId
            executorService.execute(UpdateSearchConditionRunnable(database, entity))
        } else {
            executorService.execute(InsertSearchConditionRunnable(database, entity))
        }
    }

    /**
     * ジャンル名.
     *
     * @return ジャンル名
     */
    private val genreName: String?
        get() = requestGenre?.genreName ?: getString(R.string.label_search_all_genre)

    /**
     * ジャンル階層.
     *
     * @return ジャンル階層
     */
    private val genreChain: String
        get() {
            // Parent genre names come first and the requested genre last, joined by " > "; e.g.
            // parents A and B with requested C give "A > B > C". genreName falls back to the
            // all-genre label, so the last part is added even with no requested genre.
            val sb = StringBuilder()
            if (parentsGenre != null) {
                //  親ジャンル
                for (parent in parentsGenre!!) {
                    buildGenreChain(sb, parent.genreName)
                }
            }
            val name = genreName
            if (name != null) {
                //  選択ジャンル
                buildGenreChain(sb, name)
            }

            return sb.toString()
        }

    /**
     * The separator goes in only when text is already present, so the first name has none; a null
     * name is added as the text "null".
     */
    private fun buildGenreChain(stringBuilder: StringBuilder, genre: String?) {
        if (stringBuilder.isNotEmpty()) {
            stringBuilder.append(" > ")
        }
        stringBuilder.append(genre)
    }

    /**
     * 並べ替えタイプに該当するテキストを取得します.
     *
     * @param sortType sortType
     * @return 文言
     */
    internal fun getSortTypeText(sortType: SearchSortType): String {
        // The string array is indexed by ordinal, so its entries must stay in SearchSortType
        // declaration order, and an array shorter than the enum throws.
        return resources.getStringArray(R.array.search_sort)[sortType.ordinal]
    }

    private fun getScSortTypeText(sortType: SearchSortType): String {
        // Fixed analytics codes, separate from the display strings; the when covers every sort
        // type, so adding one needs a new branch here.
        return when (sortType) {
            SearchSortType.Standard -> "Recommend"
            SearchSortType.PriceLow -> "PriceLow"
            SearchSortType.PriceHigh -> "PriceHigh"
            SearchSortType.New -> "New"
            SearchSortType.ReviewScore -> "ReviewScore"
            SearchSortType.ReviewNumber -> "ReviewNumber"
        }
    }

    private fun callGenreSearch(genreId: String?) {
        if (genreId != null) {
            // Asks for genre details with three flags on. An error shows a toast, the campaign
            // icon shows only for an error-free response whose flag equals On, and a two-character
            // genre id rebuilds requestGenre from the response so the genre screen has a requested
            // genre.
            genreSearchCall = GenreService(applicationContext).callSearch(genreId, null, ApiFlag.On, ApiFlag.On, ApiFlag.On, object : ModelCallback<GenreSearchResponse>() {
                override fun onResponse(response: GenreSearchResponse) {
                    if (response.errors != null) {
                        Toast.makeText(applicationContext, R.string.msg_connection_error, Toast.LENGTH_LONG).show()
                    }
                    (findViewById(R.id.cpKangensai_icon) as TextView).visibility = if (response.errors == null && response.isShoppingCntGenreFlg == ApiFlag.On.stringValue) View.VISIBLE else View.GONE
                    if (response.genreId?.length == 2) {
                        requestGenre = FacetInfo()
                        requestGenre?.let {
                            it.genreId = response.genreId
                            it.genreName = response.genreName
                            it.genreUrl = response.genreUrl
                            it.isShoppingCntGenreFlg = response.isShoppingCntGenreFlg
                        }
                    }
                }

                // On failure the campaign icon is hidden.
                override fun onFailure(t: Throwable?) {
                    (findViewById(R.id.cpKangensai_icon) as TextView).visibility = View.GONE
                }
            })
        }
    }

    /** 正規表現に文字列全体が一致するか. */
    private fun contains(regex: Regex, text: CharSequence): Boolean {
        // E.g. the pattern "/search/" matches "/search/" but not "/search/x".
        return regex.matches(text)
    }

    /**
     * objectId is the companion object's hash code, so every instance of this screen in one
     * process reads and writes the same provider rows. The preference file name and the
     * search-time key share one string, but a file name and a key inside it do not clash.
     */
    companion object {

        private val PREFERENCE_ITEM_SEARCH = "itemSearch"

        private val ITEM_SEARCH_TIME = "itemSearch"
        /** 表示形式のパラメータ. */
        private val VIEW_TYPE = "viewType"

        /** 一覧表示. */
        private val VIEW_LIST = 0
        /** パネル表示. */
        private val VIEW_GRID = 1

        /** 検索結果を保存するDBレコードの識別子. */
        internal val objectId: Int = SearchResultActivity.hashCode()
    }
    /**
     * Handles item taps and price comparison taps from both result adapters.
     */
    private val onClickAdapter = object : SearchResultOnClickListener {
        override fun onClick(item: ItemSearch, position: Int) {
            // トラッキング
            val action: ScSearchResult.Action = when (item.isAd) {
                // Ad rows with id above 2 count as middle ads and the rest as top ads; e.g. id 1
                // or 2 is top and 3 is middle.
                true -> if (item.id > 2) ScSearchResult.Action.PRCassetteMiddle else ScSearchResult.Action.PRCassetteTop
                false -> ScSearchResult.Action.ItemCassette
            }
            ScSearchResult(applicationContext, searchKind).sendAction(action.name)
            // A missing shop URL or manage id ends the handler before navigation, so no events are
            // sent either.
            val shopUrl = item.shopUrl ?: return
            val itemManageId = item.itemManageId ?: return
            startItemDetail(shopUrl, itemManageId, item.queryId, item.isAd)

            // SSイベント連携
            val queryId = item.queryId ?: return
            // Click events need all four ids; item.id is sent as the position number.
            val itemId = item.itemId ?: return
            val genreId = item.genreId ?: return
            val shopId = item.shopId ?: return
            // The ad click call follows only when evParam is present.
            loggingSsEventClick(queryId, itemId, genreId, shopId, item.id.toInt(), item.isAd)

            // SS広告クリック連携
            callSsAdClick(item.evParam ?: return)
        }

        // Tracks the tap, then opens the price comparison screen for the item's JAN code.
        override fun onCompareInfoClick(janCode: String) {
            val action: ScSearchResult.Action = ScSearchResult.Action.PriceComparison
            ScSearchResult(applicationContext, searchKind).sendAction(action.name)
            ComparePriceActivity.start(this@SearchResultActivity, janCode)
        }
    }

    private val onRecyclerScrollListener = RecyclerScrollListener(this)

    /**
     * Requests the next page when a scroll state change finds the last visible row close to the
     * end, and shows the go-to-top button once the list has scrolled far enough.
     */
    private class RecyclerScrollListener (private val searchResultActivity: SearchResultActivity) : RecyclerView.OnScrollListener() {
        // Set after one check and cleared by every onScrolled call, so further state changes
        // without movement do nothing.
        private var active = false
        private var adCount = 0

        // Copied when the activity's field initializers run, before any search, so it starts at 0
        // and is refreshed in onScrolled.
        init {
            adCount = searchResultActivity.adCount
        }

        /**
         * {@inheritDoc}
         */
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            when (newState) {
                RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING, RecyclerView.SCROLL_STATE_IDLE -> {
                    if (active) return

                    // Only a state change seen while isScrolling is false runs the paging check;
                    // later ones just keep it true. Every load below also needs no pending request
                    // and currentPage <= maxPage.
                    if (!searchResultActivity.isScrolling) {
                        searchResultActivity.isScrolling = true
                        active = true
                        if ((searchResultActivity.findViewById(R.id.search_result_list) as RecyclerView).adapter is ItemGridCursorAdapter) {
                            if (adCount >= 3) {
                                // With 3 or more ads the last index is itemCount - 1; e.g.
                                // itemCount 61 gives 60, so a load starts once the last visible
                                // position reaches 58, leaving at most 2 rows below.
                                val totalItemCount = recyclerView.layoutManager!!.itemCount - 1
                                val lastVisibleItem = (recyclerView.layoutManager as GridLayoutManager).findLastVisibleItemPosition()

                                // 残り件数
                                val remain = totalItemCount - lastVisibleItem
                                if (lastVisibleItem >= totalItemCount - 2 && !searchResultActivity.loading && searchResultActivity.currentPage <= searchResultActivity.maxPage && remain < 20) {
                                    (searchResultActivity.findViewById(R.id.search_result_list) as RecyclerView).smoothScrollToPosition((searchResultActivity.findViewById(R.id.search_result_list) as RecyclerView).childCount)
                                    searchResultActivity.loadSearchList()
                                }
                            } else {
                                // With fewer ads the test is lastVisible >= itemCount - 2; e.g. 61
                                // rows start a load at position 59.
                                if ((recyclerView.layoutManager as GridLayoutManager).findLastVisibleItemPosition() >= recyclerView.layoutManager!!.itemCount - 2 && !searchResultActivity.loading && searchResultActivity.currentPage <= searchResultActivity.maxPage) {
                                    (searchResultActivity.findViewById(R.id.search_result_list) as RecyclerView).smoothScrollToPosition((searchResultActivity.findViewById(R.id.search_result_list) as RecyclerView).childCount)
                                    searchResultActivity.loadSearchList()
                                }
                            }
                        } else {
                            // List mode uses the same two tests on LinearLayoutManager positions.
                            if (adCount >= 3) {
                                val totalItemCount = recyclerView.layoutManager!!.itemCount - 1

                                val lastVisibleItem = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                                val remain = totalItemCount - lastVisibleItem
                                if (lastVisibleItem >= totalItemCount - 2 && !searchResultActivity.loading && searchResultActivity.currentPage <= searchResultActivity.maxPage && remain < 20) {
                                    (searchResultActivity.findViewById(R.id.search_result_list) as RecyclerView).smoothScrollToPosition((searchResultActivity.findViewById(R.id.search_result_list) as RecyclerView).childCount)
                                    searchResultActivity.loadSearchList()
                                }
                            } else {
                                if ((recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() >= recyclerView.layoutManager!!.itemCount - 2 && !searchResultActivity.loading && searchResultActivity.currentPage <= searchResultActivity.maxPage) {
                                    (searchResultActivity.findViewById(R.id.search_result_list) as RecyclerView).smoothScrollToPosition((searchResultActivity.findViewById(R.id.search_result_list) as RecyclerView).childCount)
                                    searchResultActivity.loadSearchList()
                                }
                            }
                        }
                    } else {
                        searchResultActivity.isScrolling = true
                    }

                    // The button shows once the vertical offset is at least 12 pixels and hides
                    // below that.
                    if (12 <= (searchResultActivity.findViewById(R.id.search_result_list) as RecyclerView).computeVerticalScrollOffset()) {
                        searchResultActivity.findViewById<View>(R.id.go_to_top).visibility = if ((searchResultActivity.findViewById(R.id.search_result_list) as RecyclerView).computeVerticalScrollOffset() > 0) View.VISIBLE else View.GONE
                    } else {
                        searchResultActivity.findViewById<View>(R.id.go_to_top).visibility = View.GONE
                    }
                    // The list is made visible on every handled state change.
                    searchResultActivity.findViewById<View>(R.id.search_result_list).visibility = View.VISIBLE
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Each scroll refreshes adCount from the activity and clears active, whichever way it
            // moves.
            adCount = searchResultActivity.adCount
            if (dy < 0) {
                // 上へスクロール
                active = false
            }
            active = false
        }
    }

    private class GridSpanSizeLookup (private val gridLayoutManager: GridLayoutManager, private val searchResultActivity: SearchResultActivity) : GridLayoutManager.SpanSizeLookup() {

        /**
         * {@inheritDoc}
         */
        override fun getSpanSize(position: Int): Int {
            // Returns 2 when the list or the grid adapter is missing; head and bottom rows take
            // the full span count, and each item takes one of the two spans.
            val adapter: ItemGridCursorAdapter = (searchResultActivity.findViewById(R.id.search_result_list) as RecyclerView?)?.adapter as? ItemGridCursorAdapter ?: return 2
            when (adapter.getItemViewType(position)) {
                SearchResultSuggestAdapter.ViewType.HEAD.value, SearchResultSuggestAdapter.ViewType.BOTTOM.value -> return gridLayoutManager.spanCount
            }
            return 1
        }
    }

    private class InsertSearchConditionRunnable(private val database: AppDatabase, private val entity: SearchConditionHistoryEntity) : Runnable {

        /**
         * {@inheritDoc}
         */
        override fun run() {
            // Runs on the executor created by saveSearchCondition and inserts a new history row.
            database.searchConditionHistoryDao().insertEntity(entity)
        }
    }

    private class UpdateSearchConditionRunnable internal constructor(private val database: AppDatabase, private val entity: SearchConditionHistoryEntity) : Runnable {

        /**
         * {@inheritDoc}
         */
        override fun run() {
            // Runs on the executor created by saveSearchCondition and overwrites the row whose id
            // was set from searchConditionHistoryId.
            database.searchConditionHistoryDao().updateEntity(entity)
        }
    }
}
