/*
 * Shows the best-price campaign screen: campaign dates and point period, a shuffled list of
 * advertised items, an "ending soon" group, per-day new-arrival lists, a client banner and a
 * recommended-items strip. onResume starts the campaign-detail and client-banner requests, and the
 * has-data flags stop each one from repeating once its data has been applied. The detail response
 * is split in createCampaignView, and the banner response may start a second request for
 * recommended items. onPause cancels whichever calls are still pending, so an interrupted load
 * runs again on the next resume.
 */
package jp.co.solnevan.android.ponparemall.activity.search

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.enums.RecyclerType
import jp.co.solnevan.android.ponparemall.activity.app.decoration.VerticalListDividerDecoration
import jp.co.solnevan.android.ponparemall.activity.search.adapter.BestPriceItemAdapter
import jp.co.solnevan.android.ponparemall.activity.search.adapter.BestPriceRecommendAdapter
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScBestPrice
import jp.co.solnevan.android.ponparemall.network.advertise.AdvertiseService
import jp.co.solnevan.android.ponparemall.network.advertise.response.BestPriceDetailResponse
import jp.co.solnevan.android.ponparemall.network.advertise.response.FeaturePlanResponse
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.settingfile.SettingFileService
import jp.co.solnevan.android.ponparemall.network.settingfile.response.ClientBannerResponse
import jp.co.solnevan.android.ponparemall.ui.view.AspectRatioImageView
import jp.co.solnevan.android.ponparemall.util.PicassoUtil

import calvizo.core.util.DisplayUtil

import retrofit2.Call

/**
 * Keeps three has-data flags, set only by successful response handlers, plus closeFlg, where true
 * means the overview panel is currently collapsed.
 */
class BestPriceActivity : AbstractDrawerActivity() {


    /** おすすめ商品アダプター */
    private lateinit var recommendItemAdapter: BestPriceRecommendAdapter
    /** お買い得品アダプター */
    private lateinit var adItemAdapter: BestPriceItemAdapter
    /** もうすぐ終了アダプター */
    private lateinit var endSoonItemAdapter: BestPriceItemAdapter

    /** おすすめ商品取得コール */
    private var recommendCall: Call<FeaturePlanResponse>? = null
    /** お買い得品一覧取得コール */
    private var bestPriceDetailCall: Call<BestPriceDetailResponse>? = null

    /** バナー情報取得コール */
    private var clientBannerCall: Call<ClientBannerResponse>? = null
    /** お買い得品一覧のデータ有無フラグ */
    private var hasBestPriceItem = false
    /** バナー情報のデータ有無フラグ */
    private var hasClientBanner = false
    /** おすすめ商品情報のデータ有無フラグ */
    private var hasRecommendData = false
    /** お買い得品リストのクローズ状態 */
    private var closeFlg = true
    /**
     * SC用ページタイトルを返却
     *
     * @return SC用ページタイトル
     */
    override val scPageName: String get() {
        // Builds a new ScBestPrice on each read and returns its page name.
        return ScBestPrice(applicationContext).PAGE_NAME
    }

    /**
     * ヘッダーリソースID      * @return R.string.～
     */
    override val headerTitleId: Int? get() {
        return R.string.activity_best_price
    }

    /**
     * onCreate
     *
     * @param savedInstanceState 保存済みインスタンス
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_best_price)

        // Must run after setContentView, because setView looks up every view by id and attaches
        // adapters and listeners to them.
        setView()
    }

    /**
     * onResume
     */
    override fun onResume() {
        super.onResume()
        // SiteCatalyst Log
        ScBestPrice(applicationContext).sendState()
        // データの通信は初回のみ
        if (hasBestPriceItem.not()) {
            // hasBestPriceItem becomes true only inside createCampaignView, so an empty or failed
            // response causes another request on every later resume.
            callBestPriceDetail()
        }
        // The banner is requested again unless both the banner and the recommend data are done;
        // for example, if onPause cancelled the recommend call, hasRecommendData is still false
        // and the banner request repeats.
        if (hasClientBanner.and(hasRecommendData).not()) {
            callClientBanner()
        }
    }

    private fun setView() {
        val context = this
        // アダプター初期設定
        adItemAdapter = BestPriceItemAdapter(context).apply {
            // Each item tap sends the ItemCassette action before opening the product detail; the
            // end-soon and new-arrival adapters use the same handler.
            itemClickListener = { productId, userType ->
                ScBestPrice(applicationContext).sendAction(ScBestPrice.Action.ItemCassette.name)
                showItemDetail(productId, userType)
            }
        }
        endSoonItemAdapter = BestPriceItemAdapter(context).apply {
            itemClickListener = { productId, userType ->
                ScBestPrice(applicationContext).sendAction(ScBestPrice.Action.ItemCassette.name)
                showItemDetail(productId, userType)
            }
        }
        // Recommended items open a URL instead of a product detail, and they are logged as
        // AdvertisingCassette.
        recommendItemAdapter = BestPriceRecommendAdapter()
        recommendItemAdapter.itemClickListener = {
            ScBestPrice(applicationContext).sendAction(ScBestPrice.Action.AdvertisingCassette.name)
            openUrl(it)
        }
        // ボタンのクリックリスナーを定義
        findViewById<TextView>(R.id.button_force_scroll_end_soon_item).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ScBestPrice(applicationContext).sendAction(ScBestPrice.Action.FinishSoon.name)
                val targetView = findViewById<LinearLayout>(R.id.group_end_soon_item)
                if (targetView == null) {
                    return
                }
                val scrollView = findViewById<NestedScrollView>(R.id.scroll_best_price)
                scrollView?.let{
                    // The target's top offset within its parent is used as the scroll Y; the
                    // view's top edge is not shifted to any other position.
                    val targetCoordinate = targetView.top
                    it.smoothScrollTo(0, targetCoordinate)
                }
            }
        })

        findViewById<TextView>(R.id.button_force_scroll_new_arrivals_item).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ScBestPrice(applicationContext).sendAction(ScBestPrice.Action.New.name)
                // Scrolls to the container that createNewArrivalsList fills, not to any single
                // list inside it.
                val targetView = findViewById<LinearLayout>(R.id.frame_list_new_arrivals)
                if (targetView == null) {
                    return
                }
                val scrollView = findViewById<NestedScrollView>(R.id.scroll_best_price)
                scrollView?.let{
                    val targetCoordinate = targetView.top
                    it.smoothScrollTo(0, targetCoordinate)
                }
            }
        })
        // リストビューのアダプター設定
        findViewById<RecyclerView>(R.id.list_ad_item).apply {
            adapter = adItemAdapter
        }
        findViewById<RecyclerView>(R.id.list_end_soon_item).apply {
            adapter = endSoonItemAdapter
        }
        findViewById<RecyclerView>(R.id.list_recommend_item).apply {
            adapter = recommendItemAdapter
        }
        // リストアイテムの幅調整
        findViewById<RecyclerView>(R.id.list_ad_item).addItemDecoration(
                VerticalListDividerDecoration(
                        context = context,
                        margin = DisplayUtil.dipToPx(context, 8)
                )
        )
        findViewById<RecyclerView>(R.id.list_end_soon_item).addItemDecoration(
                VerticalListDividerDecoration(
                        context = context,
                        margin = DisplayUtil.dipToPx(context, 8)
                )
        )
        findViewById<ImageView>(R.id.best_price_overview_icon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // While collapsed, a tap shows the overview and swaps in the collapse icon; the
                // next tap hides it again. The flag is flipped only after the views have been
                // updated.
                if (closeFlg) {
                    findViewById<ImageView>(R.id.best_price_overview_icon).setImageResource(R.drawable.mt_icon_collapse)
                    findViewById<LinearLayout>(R.id.best_price_overview).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.best_price_overview_icon).setImageResource(R.drawable.mt_icon_expand)
                    findViewById<LinearLayout>(R.id.best_price_overview).visibility = View.GONE
                }
                closeFlg = closeFlg.not()
            }
        })
        findViewById<TextView>(R.id.text_kotira).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens the fixed help page through openUrl.
                openUrl("https://help.ponparemall.com/s/skh")
            }
        })
    }

    /**
     * 商品リストを作成
     *
     * @param detail
     */
    private fun createCampaignView(detail: BestPriceDetailResponse, responseDate: String) {
        // お買い得キャンペーンの開始日終了日の設定
        val fromDate = resources.getString(R.string.label_bestprice_term_date_format,
                detail.campaignFromDate!!.substring(0, 4),
                detail.campaignFromDate!!.substring(4, 6),
                detail.campaignFromDate!!.substring(6, 8))
        // Both campaign dates are read as 8-character strings whose first 4, next 2 and last 2
        // characters fill the year, month and day slots of the date-format resource.
        val toDate = resources.getString(R.string.label_bestprice_term_date_format,
                detail.campaignToDate!!.substring(0, 4),
                detail.campaignToDate!!.substring(4, 6),
                detail.campaignToDate!!.substring(6, 8))
        // The same period text fills the period label and is also substituted into the note text
        // further down.
        val campaignPeriod = resources.getString(R.string.label_bestprice_term_time_format, fromDate, toDate)
        findViewById<TextView>(R.id.best_price_period).text = campaignPeriod
        //ポイント付与期間表示
        val sdf = SimpleDateFormat("yyyy年MM月dd日")
        val calendar = Calendar.getInstance()
        // toDate is parsed back with the year-month-day kanji pattern, so the date-format resource
        // must produce that same shape for the parse to work.
        calendar.time = sdf.parse(toDate)
        // The point period ends three calendar days after the campaign end, and Calendar rolls
        // over into the next month or year when needed.
        calendar.add(Calendar.DAY_OF_MONTH, 3)
        findViewById<TextView>(R.id.best_price_point_period).text = resources.getString(R.string.label_bestprice_term_time_format, fromDate, sdf.format(calendar.time))
        findViewById<TextView>(R.id.label_bestprice_sagaku).text = getString(R.string.label_bestprice_outline_text_about_note1, campaignPeriod)
        // アイテム種別にリストを分ける
        val advItemList = detail.bestPriceItemList.filter { it.advItemFlg == ApiFlag.On.stringValue }
        // Items flagged ApiFlag.On are shown in random order, and a new order is picked every time
        // this runs.
        adItemAdapter.refresh(advItemList.shuffled().toMutableList())

        // Every item not flagged as advertised goes into the end-soon and new-arrival sections.
        val dateTimeList = detail.bestPriceItemList.filter { it.advItemFlg != ApiFlag.On.stringValue }
        // groupBy keeps the order in which keys first appear, so the first key is the start day of
        // the first non-advertised item in response order. Items whose start timestamp fails to
        // parse all fall under one shared fallback key.
        val dateTimeMap = dateTimeList.groupBy { convertDateFormat(it.saleStartTs) }.toMutableMap()
        if (dateTimeMap.isNotEmpty()) {
            // The first day group becomes the end-soon list and is then removed, so only the later
            // groups are left to become new-arrival lists.
            dateTimeMap[dateTimeMap.keys.first()]?.toMutableList()?.let { endSoonItemList ->
                // ２件目以降を表示するために1件目を削除
                dateTimeMap.remove(dateTimeMap.keys.first())
                // 開始日時の一番若い商品の終了日時の残り時間を表示
                createRemainingTime(responseDate, endSoonItemList.first().saleEndTs)
                // Index 0 takes a synthetic header row, so the countdown is taken from the first
                // real item before this insert.
                endSoonItemList.add(0, createHeaderItem(resources.getString(R.string.label_bestprice_end_soon_item_title), BestPriceDetailResponse.BestPriceItem.BestPriceHeaderType.END_SOON))
                endSoonItemAdapter.refresh(endSoonItemList)
                findViewById<LinearLayout>(R.id.group_end_soon_item)?.visibility = View.VISIBLE
            }
        }
        // 新着商品リストの表示
        if (dateTimeMap.isNotEmpty()) {
            // Only runs when a second day group exists, and in that case the jump buttons are
            // shown too.
            createNewArrivalsList(dateTimeMap)
            findViewById<LinearLayout>(R.id.group_force_scroll_button).visibility = View.VISIBLE
        }
        // フレームを有効に
        findViewById<ConstraintLayout>(R.id.group_best_price_overview).visibility = View.VISIBLE
        // 終了しておく
        hasBestPriceItem = true
    }

    /**
     * レスポンスの書き込み日時と渡された日時の残り時間を表示
     *
     * @param currentDate
     * @param endDateTime
     */
    private fun createRemainingTime(currentDate: String, endDateTime: String) {

        // The current time comes from the HTTP-date style response header (US locale) and the end
        // time uses the yyyy/MM/dd HH:mm:ss pattern. If either parse fails, both become null.
        val (currentDate, endDateTime) = try {
            Pair(SDF_HEADER_DATE.parse(currentDate), SDF_DATETIME.parse(endDateTime))
        } catch (exception: ParseException) {
            Pair(null, null)
        }

        // If the times cannot be read, the countdown label is hidden instead of showing a value.
        if (currentDate == null || endDateTime == null) {
            findViewById<TextView>(R.id.label_countdown_remaining_time)?.visibility = View.GONE
            return
        }

        val remainMillSeconds = endDateTime.time - currentDate.time
        // Whole hours are taken first and the rest becomes minutes. For example, 10:00:00 to
        // 13:25:30 gives 12,330,000 ms, which is 3 hours with 1,530,000 ms left, or 25 minutes;
        // seconds are dropped and the label shows 03 and 25.
        val hours = (remainMillSeconds / (1000 * 60 * 60)).toInt()
        val remainSecondMills = remainMillSeconds - (1000L * 60L * 60L * hours.toLong())
        val minutes = (remainSecondMills / (1000 * 60)).toInt()
        findViewById<TextView>(R.id.label_countdown_remaining_time)?.let {
            // %02d pads to two digits only; hours above 99 print in full.
            it.text = resources.getString(R.string.label_bestprice_countdown_remaining_time, String.format("%02d", hours), String.format("%02d", minutes))
        }
    }

    /**
     * 新着アイテムリストの作成
     *
     * @param newArrivalsMap
     */
    private fun createNewArrivalsList(newArrivalsMap: Map<String, List<BestPriceDetailResponse.BestPriceItem>>) {
        // Clears earlier lists first, so calling this again replaces the new-arrival sections
        // instead of adding to them.
        findViewById<LinearLayout>(R.id.frame_list_new_arrivals)?.removeAllViews()
        newArrivalsMap.forEach { (dateTime, itemList) ->
            val arrivalDateTime = convertDateFormat(dateTime, SDF_DATE_YMD, SDF_DATE_MD)
            val newArrivalItemList = itemList.toMutableList()
            newArrivalItemList.add(0, createHeaderItem(resources.getString(R.string.label_bestprice_new_arrivals_item_title, arrivalDateTime), BestPriceDetailResponse.BestPriceItem.BestPriceHeaderType.NEW_ARRIVALS))
            // Inflated with attachToRoot false; only the RecyclerView found inside the inflated
            // layout is added to the frame.
            val arrivalView = layoutInflater.inflate(R.layout.layout_new_arrivals_list, findViewById<LinearLayout>(R.id.frame_list_new_arrivals), false)
            val arrivalRecyclerView =  arrivalView.findViewById<RecyclerView>(R.id.list_new_arrivals)
            // ここのアダプタータイプは、お買い得品アダプターを使いまわす
            val bestPriceItemAdapter = BestPriceItemAdapter(applicationContext).apply {
                // Each day gets its own adapter instance, wired with the same click handling as
                // the fixed lists.
                itemClickListener = { productId, userType ->
                    ScBestPrice(applicationContext).sendAction(ScBestPrice.Action.ItemCassette.name)
                    showItemDetail(productId, userType)
                }
            }
            // リストビューのアダプター設定
            arrivalRecyclerView.adapter = bestPriceItemAdapter
            val margin = DisplayUtil.dipToPx(this, 8)
            arrivalRecyclerView.addItemDecoration(VerticalListDividerDecoration(this, margin))
            // Filling the adapter before the list is added to the frame lets the list lay out with
            // data the first time.
            bestPriceItemAdapter.refresh(newArrivalItemList)
            findViewById<LinearLayout>(R.id.frame_list_new_arrivals)?.addView(arrivalRecyclerView)
        }
    }

    /**
     * 新着アイテムリストのヘッダーの作成
     *
     * @param topListTitle
     * @param headerType
     */
    private fun createHeaderItem(topListTitle: String, headerType: BestPriceDetailResponse.BestPriceItem.BestPriceHeaderType): BestPriceDetailResponse.BestPriceItem {
        // Builds a placeholder item that carries no product data; RecyclerType.HEADER tells the
        // adapter to draw a title row.
        return BestPriceDetailResponse.BestPriceItem().apply {
            recyclerType = RecyclerType.HEADER.int
            headerTitle = topListTitle
            headerType?.let {
                 this.headerType = it
            }
        }
    }

    /**
     * 日付の変換
     *
     * @param datetime
     */
    private fun convertDateFormat(datetime: String, fromFormat: SimpleDateFormat = SDF_DATETIME, toFormat: SimpleDateFormat = SDF_DATE_YMD): String {
        // On a parse failure the result is an empty string instead of an exception, so badly
        // formed timestamps end up grouped together.
        var date: Date? = null
        try {
            date = fromFormat.parse(datetime)
        } catch (e: ParseException) {}
        return date?.let {
            toFormat.format(it)
        } ?: ""
    }

    /**
     * お買い得商品詳細一覧取得
     */
    private fun callBestPriceDetail() {
        // Keeps the call so onPause can cancel it.
        bestPriceDetailCall = AdvertiseService(applicationContext).callBestPriceDetail(object: ModelCallback<BestPriceDetailResponse>() {
            override fun onResponse(response: BestPriceDetailResponse) {
                // A null or empty item list leaves the screen unchanged and the flag false. The
                // response's dateString feeds the countdown, and an empty string is passed when it
                // is null.
                response.takeIf { it.bestPriceItemList != null && it.bestPriceItemList.isNotEmpty() }?.let {
                    createCampaignView(it, dateString ?: "")
                }
            }
            // Shows the API error dialog; hasBestPriceItem stays false, so the next resume tries
            // again.
            override fun onFailure(t: Throwable?) {
                // エラー時はアラートを表示
                showApiErrorDialog(2)
            }
        })
    }

    /**
     * バナー取得
     */
    private fun callClientBanner() {
        // Keeps the call so onPause can cancel it; this request has no failure handler.
        clientBannerCall = SettingFileService(applicationContext).getClientBanner(object : ModelCallback<ClientBannerResponse>() {
            override fun onResponse(response: ClientBannerResponse) {
                // The recommend request runs only when a non-empty ad id is present; with no id,
                // the recommend data counts as done straight away.
                if (response.ps.pSF001.advId.isNotEmpty()) {
                    callRecommendItem(response)
                } else {
                    hasRecommendData = true
                }
                // The banner is shown only when the first pSF002 entry has both a link URL and an
                // image URL; otherwise it stays hidden.
                if (response.ps.pSF002.isEmpty().not() && response.ps.pSF002[0].url.isNotEmpty() && response.ps.pSF002[0].imgUrlSp.isNotEmpty()) {
                    PicassoUtil.loadUriNoFit(response.ps.pSF002[0].imgUrlSp, findViewById(R.id.best_price_banner))
                    findViewById<AspectRatioImageView>(R.id.best_price_banner).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.best_price_banner_text).visibility = View.VISIBLE
                    // The click reads the URL from the captured response each time it is tapped.
                    findViewById<AspectRatioImageView>(R.id.best_price_banner).setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View?) {
                            ScBestPrice(applicationContext).sendAction(ScBestPrice.Action.AdvertisingBanner.name)
                            openUrl(response.ps.pSF002[0].url)
                        }
                    })

                }
                // Set after the recommend request has been started, so a banner that loaded while
                // its recommend call is still pending still leaves the onResume check false.
                hasClientBanner = true
            }
        })
    }

    /**
     * おすすめアイテムの取得
     */
    internal fun callRecommendItem(clientBanner: ClientBannerResponse) {
        // Requests the feature-plan list for the banner's ad id with a count argument of 30, and
        // keeps the call for cancellation.
        recommendCall = AdvertiseService(applicationContext).callFeaturePlanList(clientBanner.ps.pSF001.advId, 30, object: ModelCallback<FeaturePlanResponse>() {
            override fun onResponse(response: FeaturePlanResponse) {
                // The list and its title become visible only when items come back, and each item
                // is appended to the adapter.
                response.takeIf { it.list != null && it.list.isNotEmpty() }?.let { responseEntity ->
                    findViewById<RecyclerView>(R.id.list_recommend_item).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.text_best_price_recommend).visibility = View.VISIBLE
                    responseEntity.list.forEach { item ->
                        recommendItemAdapter.add(item)
                    }
                }
                // Set even when the list is empty, so an empty result does not cause another
                // banner request.
                hasRecommendData = true
            }
        })
    }

    /**
     * onPause
     */
    override fun onPause() {
        super.onPause()
        // Cancelling only stops pending responses; the flags are left as they are, and that is
        // what lets onResume restart unfinished loads.
        clientBannerCall?.cancel()
        bestPriceDetailCall?.cancel()
        recommendCall?.cancel()
    }

    companion object {
        /**
         * These shared formatters are used only from this activity's callbacks and view setup. The
         * three without a locale use the device default.
         */
        private val SDF_HEADER_DATE = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US)
        private val SDF_DATETIME = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
        private val SDF_DATE_YMD = SimpleDateFormat("yyyy/MM/dd")
        private val SDF_DATE_MD = SimpleDateFormat("MM/dd")
    }

}
