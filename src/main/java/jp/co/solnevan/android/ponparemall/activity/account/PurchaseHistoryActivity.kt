/*
 * Shows the signed-in user's order history as a paged list, ten orders per request, filtered by a
 * period the user picks. initLoadHistory resets the paging counters and clears the list, then
 * loadHistory fetches the next page. Further pages load from the scroll listener as the last
 * visible row nears the end. The response callback updates the counters, appends orders, and on a
 * reset load rebuilds the period choices from the response date. The picked periodIndex feeds
 * startDt and endDt, and row clicks open web views, item detail or review screens whose successful
 * return reloads the list.
 */
package jp.co.solnevan.android.ponparemall.activity.account

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.account.adapter.OnPurchaseHistoryClickListener
import jp.co.solnevan.android.ponparemall.activity.account.adapter.PurchaseHistoryAdapter
import jp.co.solnevan.android.ponparemall.activity.item.ItemDetailActivity
import jp.co.solnevan.android.ponparemall.activity.web.WebViewActivity
import jp.co.solnevan.android.ponparemall.common.NumberPickerDialog
import jp.co.solnevan.android.ponparemall.constants.WebUrl
import jp.co.solnevan.android.ponparemall.enums.ImageSize
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScPurchaseHistory
import jp.co.solnevan.android.ponparemall.network.ResponseBase
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.purchase.PurchaseService
import jp.co.solnevan.android.ponparemall.network.purchase.response.PurchaseHistoryListResponse
import jp.co.solnevan.android.ponparemall.network.purchase.response.dto.ItemInfo
import jp.co.solnevan.android.ponparemall.network.purchase.response.dto.OrderHistoryInfo
import jp.co.solnevan.android.ponparemall.network.purchase.response.dto.UnpaidOrderInfo
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.ErrorMessageUtil
import calvizo.core.util.ToastUtil
import retrofit2.Call

class PurchaseHistoryActivity : AbstractDrawerActivity(), OnPurchaseHistoryClickListener {

    private lateinit var footerView: View
    private lateinit var errorMessageTextView: TextView
    private lateinit var progressView: View
    private lateinit var orderListAdapter: PurchaseHistoryAdapter
    private lateinit var orderList: MutableList<OrderHistoryInfo>

    /**
     * Kept so onPause can cancel a request still in flight.
     */
    var purchaseHistoryCall: Call<PurchaseHistoryListResponse>? = null
    /**
     * page is the last loaded page as reported by the server (1-based) and pageCount the total.
     * loading blocks overlapping requests.
     */
    private var page = 0
    private var pageCount = 0
    private var loading = false
    /**
     * Index into periodList. 0 selects All, and it is reused as the picker's initial position.
     */
    internal var periodIndex = 0
    /**
     * Always starts with All, LastAMonth and LastHalfYear, followed by one Year entry per year
     * counting down from the response's year.
     */
    private val periodList: MutableList<Pair<PeriodType, Int?>> = mutableListOf()
    /**
     * Reference time for the relative periods. It is replaced by the response date on each reset
     * load.
     */
    private var now: Calendar = Calendar.getInstance()

    override val scPageName: String
        get() = ScPurchaseHistory(applicationContext).PAGE_NAME

    override val headerTitleId: Int? get() {
        return R.string.activity_purchase_history
    }

    override val isRootPage: Boolean get() {
        return true
    }

    override val currentPageMenu: AbstractDrawerActivity.DrawerMenu? get() {
        return AbstractDrawerActivity.DrawerMenu.PurchaseHistory
    }

    /**
     * getOrNull makes an out-of-range index fall back to All instead of throwing.
     */
    private val selectedPeriod: Pair<PeriodType, Int?>? get() = periodList.getOrNull(periodIndex)
    private val selectedPeriodType get() = selectedPeriod?.first ?: PeriodType.All
    private val selectedPeriodYear get() = selectedPeriod?.second

    /**
     * Bounds are yyyyMMdd strings. LastAMonth is 30 days before now through now, and Year spans
     * Y0101 to Y1231 for year Y. A null year formats as 00000101. All sends null for both bounds.
     */
    private val startDt
        get() = when (selectedPeriodType) {
            PeriodType.All -> null
            PeriodType.LastAMonth -> ymdFormat.format(now.getDateAdded(Calendar.DATE, -30).time)
            PeriodType.LastHalfYear -> ymdFormat.format(now.getDateAdded(Calendar.DATE, -180).time)
            PeriodType.Year -> String.format("%04d0101", selectedPeriodYear ?: 0)
        }
    private val endDt
        get() = when (selectedPeriodType) {
            PeriodType.All -> null
            PeriodType.LastAMonth, PeriodType.LastHalfYear -> ymdFormat.format(now.time)
            PeriodType.Year -> String.format("%04d1231", selectedPeriodYear ?: 0)
        }

    private val ymdFormat = SimpleDateFormat("yyyyMMdd")

    /**
     * Works on a copy so now itself is never shifted by the relative-period math.
     */
    private fun Calendar.getDateAdded(field: Int, amount: Int): Calendar {
        val newDate = Calendar.getInstance()
        newDate.time = this.time
        newDate.add(field, amount)
        return newDate
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_history)

        initializeView()

        if (!AccountUtil.isStatusLogin(applicationContext)) {
            // A logged-out user is sent to login; onResumeAtLoginStateChanged then loads or
            // closes.
            transitionLogin(applicationContext)
        } else {
            initLoadHistory()
        }
    }

    private fun initializeView() {
        (findViewById<View>(R.id.purchase_history_list) as RecyclerView)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val layoutManager = (findViewById<View>(R.id.purchase_history_list) as RecyclerView)
                        .layoutManager as LinearLayoutManager
                    val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                    // Loads the next page when within three rows of the end. For example, with 20
                    // rows, last visible position 17 triggers a load because 17 >= 20 - 3, as long
                    // as no load is running and more pages remain.
                    if (!loading && lastVisibleItem >= layoutManager.itemCount - 3 && page < pageCount) {
                        loadHistory(false)
                    }
                }
            })

        footerView = layoutInflater.inflate(R.layout.layout_footer_progress, null)
        progressView = footerView.findViewById(R.id.progress)
        progressView.visibility = View.INVISIBLE
        errorMessageTextView = footerView.findViewById<View>(R.id.text_error_message) as TextView
        errorMessageTextView.visibility = View.INVISIBLE
        // Tapping the footer error retries the next page, not a full reload.
        errorMessageTextView.setOnClickListener { loadHistory(false) }

        // Called with no year, so the year loop does not run and only the three fixed periods
        // exist until the first response arrives.
        updatePeriodList()

        orderList = ArrayList()
        orderListAdapter = PurchaseHistoryAdapter(applicationContext)
        orderListAdapter.clickListener = this

        updatePeriod()

        val purchaseHistoryList = findViewById<View>(R.id.purchase_history_list) as RecyclerView
        purchaseHistoryList.adapter = orderListAdapter
    }

    override fun onResumeAtLoginStateChanged() {
        super.onResumeAtLoginStateChanged()
        if (!AccountUtil.isStatusLogin(applicationContext)) {
            finish()
        } else {
            initLoadHistory()
        }
    }

    override fun onResume() {
        super.onResume()

        ScPurchaseHistory(applicationContext).sendState()
    }

    override fun onPause() {
        super.onPause()

        purchaseHistoryCall?.cancel()
    }

    override fun onWebViewResult() {
        super.onWebViewResult()

        initLoadHistory()
    }

    private fun updatePeriodList(currentYear: Int? = null) {
        periodList.clear()
        periodList.add(Pair(PeriodType.All, null))
        periodList.add(Pair(PeriodType.LastAMonth, null))
        periodList.add(Pair(PeriodType.LastHalfYear, null))
        (currentYear ?: 0).let {
            var startYear = it
            while (startYear >= 2013) {
                periodList.add(Pair(PeriodType.Year, startYear))
                startYear--
            }
        }
    }

    internal fun updatePeriod() {
        orderListAdapter.selectPeriodText = selectedPeriodType.getLabelText(resources, selectedPeriodYear)
    }

    internal fun initLoadHistory() {
        // Setting pageCount to 1 with page 0 lets loadHistory's guard pass for the first request.
        loading = false
        page = 0
        pageCount = 1

        orderList.clear()
        orderListAdapter.clear()

        loadHistory(true)
    }

    private fun loadHistory(pageReset: Boolean) {
        // Skips the request while one is running or once every page has been loaded.
        if (loading || pageCount <= page) {
            return
        }
        if (pageReset) {
            // A reset load uses the base class's progress display; paging loads use the footer
            // spinner from the override below.
            super.showProgress()
        } else {
            showProgress()
        }
        purchaseHistoryCall = PurchaseService(applicationContext).getHistoryListCaller(
                10, page + 1, ImageSize.S240, startDt, endDt,
                createPurchaseHistoryCallback(pageReset)
        )
        loading = true
    }

    private fun createPurchaseHistoryCallback(pageReset: Boolean) = object : AuthModelCallback<PurchaseHistoryListResponse>() {

        override fun onResponse(response: PurchaseHistoryListResponse) {
            dismissProgress()
            loading = false
            if (response.hasError) {
                if (pageReset) {
                    showApiErrorDialog(1, response.errors)
                } else {
                    showErrorMessage(response.errors)
                }
                return
            }
            // On a reset load the server date replaces now and regenerates the Year entries. The
            // index keeps pointing at the same position in the new list.
            if (pageReset && date != null) {
                now.time = date
                updatePeriodList(now.get(Calendar.YEAR))
            }
            // Missing counters parse as 0, which makes the next loadHistory guard stop further
            // paging.
            page = (response.page ?: "0").toInt()
            pageCount = (response.pageCount ?: "0").toInt()

            // A null order list appends nothing.
            orderList.addAll(response.orderHistoryInfoList ?: ArrayList())
            if (page == 1) {
                // Unpaid orders come only with the first page.
                orderListAdapter.unpaidOrderList = response.unpaidOrderInfoList
            }
            // Hands the whole accumulated list to the adapter after each page.
            orderListAdapter.addAll(orderList)
        }

        override fun onInvalidToken(response: PurchaseHistoryListResponse) {
            dismissProgress()
            loading = false
            transitionLogin(applicationContext)
        }

        override fun onFailure(t: Throwable?) {
            dismissProgress()
            // A reset load shows an error dialog; a paging failure uses the footer and a toast.
            if (pageReset) {
                showApiErrorDialog(1)
            } else {
                showErrorMessage()
            }
        }
    }

    override fun showProgress() {
        errorMessageTextView.visibility = View.INVISIBLE
        progressView.visibility = View.VISIBLE
    }

    override fun dismissProgress() {
        errorMessageTextView.visibility = View.INVISIBLE
        progressView.visibility = View.INVISIBLE
        super.dismissProgress()
    }

    private fun showErrorMessage(errors: List<ResponseBase.ErrorInfo>? = null) {
        errorMessageTextView.visibility = View.INVISIBLE
        progressView.visibility = View.VISIBLE

        // Falls back to the generic connection-error text when no API message maps.
        ToastUtil.showToast(this, ErrorMessageUtil.getDialogMessage(applicationContext, errors)
                ?: getString(R.string.msg_connection_error))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // 26: shop review, 27: item review
            26, 27 -> {
                if (resultCode == RESULT_OK) {
                    initLoadHistory()
                }
            }
            4 -> {
                if (resultCode == RESULT_CANCELED) {
                    finish()
                }
            }
        }
    }

    override fun onClickSelectPeriod() {
        ScPurchaseHistory(applicationContext).sendAction(ScPurchaseHistory.Action.OrderPeriod.name)
        val builder = NumberPickerDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.label_purchase_history_select_period))
        builder.setPicker(displayedPeriodArray, null, null, periodIndex)
        // The index is captured before the picker opens, so choosing the current entry again
        // causes no reload.
        val period = periodIndex
        builder.setPositiveButton(resources.getString(R.string.label_decision)) { value ->
            if (value != period) {
                periodIndex = value
                updatePeriod()
                initLoadHistory()
            }
        }
        builder.setNegativeButton(resources.getString(R.string.label_cancel), null)
        val dialog = builder.create()
        dialog.show()
    }

    private val displayedPeriodArray: Array<String>
        get() {
            val periodArray: MutableList<String> = ArrayList()
            for (period in periodList) {
                periodArray.add(period.first.getLabelText(resources, period.second))
            }
            return periodArray.toTypedArray()
        }

    override fun onClickPayUnpaid(unpaidOrderInfo: UnpaidOrderInfo) {
        ScPurchaseHistory(applicationContext).sendAction(ScPurchaseHistory.Action.OrderDetail.name)
        val params = WebViewActivity.WebViewParams()
        AccountUtil.setWebViewParams(applicationContext, params)
        postUrlByWebView(unpaidOrderInfo.orderDetailUrl, params)
    }

    override fun onClickPurchaseDetail(orderInfo: OrderHistoryInfo) {
        ScPurchaseHistory(applicationContext).sendAction(ScPurchaseHistory.Action.OrderDetail.name)
        val params = WebViewActivity.WebViewParams()
        AccountUtil.setWebViewParams(applicationContext, params)
        postUrlByWebView(orderInfo.orderDetailUrl, params)
    }

    override fun onClickItem(orderInfo: OrderHistoryInfo, itemInfo: ItemInfo) {
        ScPurchaseHistory(applicationContext).sendAction(ScPurchaseHistory.Action.ItemCassette.name)
        ItemDetailActivity.startForResult(this, orderInfo.shopUrl, itemInfo.itemManageId)
    }

    override fun onClickAddCart(orderInfo: OrderHistoryInfo, itemInfo: ItemInfo) {
        ScPurchaseHistory(applicationContext).sendAction(ScPurchaseHistory.Action.CartAdd.name)
        // Opens item detail only when both identifiers exist; onClickItem passes them unchecked.
        if (orderInfo.shopUrl != null && itemInfo.itemManageId != null) {
            ItemDetailActivity.startForResult(this, orderInfo.shopUrl, itemInfo.itemManageId)
        }
    }

    override fun onClickShopReview(orderInfo: OrderHistoryInfo) {
        ScPurchaseHistory(applicationContext).sendAction(ScPurchaseHistory.Action.ShopReview.name)
        orderInfo.shopId?.let {
            // Request code 26 makes a successful shop review reload the history.
            startActivityForResult(ShopReviewActivity.getIntent(applicationContext, it), 26)
        }
    }

    override fun onClickItemReview(orderInfo: OrderHistoryInfo, itemInfo: ItemInfo) {
        ScPurchaseHistory(applicationContext).sendAction(ScPurchaseHistory.Action.ItemReview.name)
        val shopId = orderInfo.shopId
        val encOrderDt = orderInfo.encOrderDt
        val itemId = itemInfo.itemId
        // An item review needs the shop, the encoded order date and the item id; if any is missing
        // nothing opens.
        if (shopId != null && encOrderDt != null && itemId != null) {
            startActivityForResult(ItemReviewActivity.getIntent(applicationContext, shopId, encOrderDt, itemId), 27)
        }
    }

    override fun onClickInquiry(orderInfo: OrderHistoryInfo) {
        ScPurchaseHistory(applicationContext).sendAction(ScPurchaseHistory.Action.Inquiry.name)
        val params = WebViewActivity.WebViewParams()
        AccountUtil.setWebViewParams(applicationContext, params)
        // Adds the order id to the standard web parameters so the inquiry page refers to that
        // order.
        params["orderId"] = orderInfo.orderId
        postUrlByWebView(WebUrl.getInquiryPurchase(applicationContext), params)
    }

    enum class PeriodType(private val labelTextId: Int) {
        All(R.string.label_purchase_history_period_all),
        LastAMonth(R.string.label_purchase_history_period_last_a_month),
        LastHalfYear(R.string.label_purchase_history_period_last_half_year),
        Year(R.string.label_purchase_history_period_year),

        ;

        fun getLabelText(resources: Resources, year: Int? = null): String

            = when (this) {
                // Only Year inserts a number into its label; a null year shows as 0. The other
                // types use the plain string.
                Year -> String.format(resources.getString(labelTextId), year ?: 0)
                else -> resources.getString(labelTextId)
            }
    }
}
