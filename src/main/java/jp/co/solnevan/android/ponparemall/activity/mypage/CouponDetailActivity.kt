/*
 * Shows one coupon's details, looked up by a coupon id taken from the launch extra or, failing
 * that, from a VIEW intent's URI. Each onResume asks CouponService for the detail. The callback
 * stores the server time and the detail, then draws it through showCouponInfo and its helper
 * setters. After that it starts the shop review, category and favorite status requests, all keyed
 * by the coupon's shop URL. Every request's Call is kept in a field so onPause can cancel it,
 * along with the popup timer. Companion entry points launch the screen through one shared
 * throttle.
 */
package jp.co.solnevan.android.ponparemall.activity.mypage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractActivity
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.AbstractFragment
import jp.co.solnevan.android.ponparemall.activity.app.decoration.HorizontalRecyclerViewDecoration
import jp.co.solnevan.android.ponparemall.activity.app.dto.SearchCondition
import jp.co.solnevan.android.ponparemall.activity.app.view.CouponItemListGridView
import jp.co.solnevan.android.ponparemall.activity.category.ItemCategorySelectActivity
import jp.co.solnevan.android.ponparemall.activity.item.ItemDetailActivity
import jp.co.solnevan.android.ponparemall.activity.item.ShopReviewDialog
import jp.co.solnevan.android.ponparemall.activity.item.adapter.ItemImagesViewPagerAdapter
import jp.co.solnevan.android.ponparemall.activity.mypage.adapter.GenreInfo
import jp.co.solnevan.android.ponparemall.activity.mypage.adapter.RepresentItemAdapter
import jp.co.solnevan.android.ponparemall.activity.mypage.adapter.ShopInfo
import jp.co.solnevan.android.ponparemall.activity.mypage.view.ParentGenreListView
import jp.co.solnevan.android.ponparemall.activity.mypage.view.ShopListView
import jp.co.solnevan.android.ponparemall.activity.search.SearchActivity
import jp.co.solnevan.android.ponparemall.activity.search.SearchResultActivity
import jp.co.solnevan.android.ponparemall.activity.web.WebViewActivity
import jp.co.solnevan.android.ponparemall.common.RunThrottle
import jp.co.solnevan.android.ponparemall.common.getViewVisibility
import jp.co.solnevan.android.ponparemall.common.setFontSize
import jp.co.solnevan.android.ponparemall.common.setStyle
import jp.co.solnevan.android.ponparemall.constants.WebUrl
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.enums.CouponCapitalKind
import jp.co.solnevan.android.ponparemall.enums.CouponCondKind
import jp.co.solnevan.android.ponparemall.enums.CouponDiscountKind
import jp.co.solnevan.android.ponparemall.enums.CouponTargetType
import jp.co.solnevan.android.ponparemall.enums.CouponUseDevice
import jp.co.solnevan.android.ponparemall.enums.SearchKind
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScCouponDetail
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.coupon.CouponService
import jp.co.solnevan.android.ponparemall.network.coupon.response.CouponDetailResponse
import jp.co.solnevan.android.ponparemall.network.coupon.response.CouponGetResponse
import jp.co.solnevan.android.ponparemall.network.coupon.response.dto.CouponDetailInfo
import jp.co.solnevan.android.ponparemall.network.coupon.response.dto.CouponItem
import jp.co.solnevan.android.ponparemall.network.coupon.response.dto.CouponItemCategory
import jp.co.solnevan.android.ponparemall.network.favorite.FavoriteService
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteShopAddResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteShopDeleteResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteSituationResponse
import jp.co.solnevan.android.ponparemall.network.store.StoreService
import jp.co.solnevan.android.ponparemall.network.store.response.ItemCategoryListResponse
import jp.co.solnevan.android.ponparemall.network.store.response.ShopReviewResponse
import jp.co.solnevan.android.ponparemall.ui.view.StaticGridView
import jp.co.solnevan.android.ponparemall.ui.view.StaticListView
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.EntityUtil
import jp.co.solnevan.android.ponparemall.util.ErrorMessageUtil
import jp.co.solnevan.android.ponparemall.util.ReviewUtil
import jp.co.solnevan.android.ponparemall.util.toStringWithSeparator
import retrofit2.Call

/**
 * クーポン詳細画面.
 */
class CouponDetailActivity : AbstractDrawerActivity() {

    /**
     * A new ScCouponDetail is built from the application context on every read, and its PAGE_NAME
     * is returned.
     */
    override val scPageName: String get() {
        return ScCouponDetail(applicationContext).PAGE_NAME
    }

    /**
     * Header title resource for this screen; it is never null here even though the type allows it.
     */
    override val headerTitleId: Int? get() {
        return R.string.activity_coupon_detail
    }

    /** 広告画像用ViewPagerAdapter. */
    private var itemImagesViewPagerAdapter: ItemImagesViewPagerAdapter? = null

    /** 代表商品リストAdapter. */
    private var representItemAdapter: RepresentItemAdapter? = null

    /** クーポン詳細取得Call. */
    internal var couponDetailCall: Call<CouponDetailResponse>? = null
    /** クーポン取得Call. */
    internal var couponGetCall: Call<CouponGetResponse>? = null
    /** 店舗レビュー情報取得Call. */
    internal var shopReviewCall: Call<ShopReviewResponse>? = null
    /** 商品カテゴリ情報取得Call. */
    internal var itemCategoryListCall: Call<ItemCategoryListResponse>? = null
    /** お気に入り状況取得Call. */
    internal var favoriteSituationCall: Call<FavoriteSituationResponse>? = null
    /** お気に入り店舗登録Call. */
    internal var favoriteShopAddCall: Call<FavoriteShopAddResponse>? = null
    /** お気に入り店舗削除Call. */
    internal var favoriteShopDeleteCall: Call<FavoriteShopDeleteResponse>? = null

    /** クーポンID. */
    private var couponId: String? = null

    /** クーポン詳細情報. */
    private var couponInfo: CouponDetailInfo? = null

    /** 適用開始日時. */
    private var applyStartTs: Date? = null
    /** 適用終了日時. */
    private var applyEndTs: Date? = null
    /** 現在日時. */
    private var currentTs: Date? = null

    /** 店舗お気に入り状態. */
    private var isFavoriteShop: Boolean = false

    /** クーポン取得完了ポップアップ. */
    private var gotCouponPopup: PopupWindow? = null
    /** クーポン取得完了ポップアップを閉じる処理を遅延実行するハンドラ. */
    private var popupHandler: Handler? = null

    /**
     * Builds the POST parameters for the shop web pages. The access token and member id are read
     * fresh on every click, so a value that changed after onCreate is still used.
     */
    private fun getWebViewParams(): WebViewActivity.WebViewParams {
        return WebViewActivity.WebViewParams().apply {
            put("accessToken", AccountUtil.getAccessToken(applicationContext))
            put("sCapMemberId", AccountUtil.getCapMemberId(applicationContext))
        }
    }

    /**
     * Only wires views and listeners; no request starts here, because loading happens in onResume.
     * Every listener reads couponInfo when it is clicked, not when it is set up, so a click before
     * the first detail arrives sees null and either does nothing or passes nulls along.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // レイアウト設定.
        setContentView(R.layout.activity_coupon_detail)

        // 画像を格納するViewPager処理.
        // 画面サイズの半分 - 画像の半分のサイズでpadding幅を算出する.
        val metrics = resources.displayMetrics
        // Padding is half of the gap between the screen width and the image width, in pixels, so
        // one image sits centered with its neighbours peeking in. For example, a 1080 px screen
        // and a 600 px image give (1080 - 600) / 2 = 240 px on each side; the float is truncated
        // by toInt below.
        val padding = (metrics.widthPixels - resources.getDimension(R.dimen.coupon_image_width)) / 2

        // The adapter is created once and reused for every reload; setCouponDetail clears it
        // before new images are added.
        itemImagesViewPagerAdapter = ItemImagesViewPagerAdapter(this@CouponDetailActivity)
        itemImagesViewPagerAdapter?.padding = padding.toInt()
        val itemAdViewPager = findViewById<ViewPager>(R.id.viewpager)
        itemAdViewPager.adapter = itemImagesViewPagerAdapter

        // クーポンの利用方法ボタン押下時の処理.
        findViewById<TextView>(R.id.how_to_use).setOnClickListener {
            // SC送信.
            sendSiteCatalyst(ScCouponDetail.Action.CouponHelp)
            // ダイアログ表示.
            HowToUseCouponFragment.show(supportFragmentManager)
        }

        // クーポン取得ボタン押下時の処理.
        findViewById<RelativeLayout>(R.id.button_get_coupon).setOnClickListener {
            // SC送信.
            sendSiteCatalyst(ScCouponDetail.Action.CouponGet)
            // クーポン取得.
            getCoupon()
        }

        // 代表商品リストの設定.
        representItemAdapter = RepresentItemAdapter(object : RepresentItemAdapter.OnClickListener {
            // Logs the tap, then opens item detail using the shop URL that the adapter passes for
            // the tapped item.
            override fun onClick(shopUrl: String, itemManageId: String) {
                sendSiteCatalyst(ScCouponDetail.Action.RecommendCassette)
                ItemDetailActivity.start(this@CouponDetailActivity, shopUrl, itemManageId)
            }
        })
        // The adapter is attached here once; showRepresentItemList later resets its contents and
        // attaches it again.
        findViewById<RecyclerView>(R.id.represent_item_viewpager).adapter = representItemAdapter
        // Decoration with a basic-and-a-half margin on one side and a zero margin on the other.
        val decoration = HorizontalRecyclerViewDecoration
            .createItemDecoration(applicationContext, R.dimen.basic_and_half_margin, R.dimen.size_zero)
        // The decoration is added only in onCreate and not on each reload, so the spacing is not
        // stacked on repeated resumes.
        findViewById<RecyclerView>(R.id.represent_item_viewpager).addItemDecoration(decoration)

        // クーポン対象項目のGridView処理.
        findViewById<CouponItemListGridView>(R.id.coupon_item_list_grid_view).onItemClickListener = object : StaticGridView.OnItemClickListener<CouponItem> {
            // The shop URL depends on who runs the coupon. For CouponCapitalKind.R each grid item
            // carries its own shop URL. For any other kind the coupon's single shop URL is used
            // for every item, so an item URL that differs from it is ignored.
            override fun onItemClick(view: View, item: CouponItem) {
                // SC送信.
                sendSiteCatalyst(ScCouponDetail.Action.TargetCassette)
                // 商品詳細画面へ遷移.
                val shopUrl = if (couponInfo?.couponCapitalKind == CouponCapitalKind.R.value) {
                    item.shopUrl
                } else {
                    couponInfo?.shopUrl
                }
                // Item detail is started for a result. onActivityResult in this class reacts only
                // to request code 4.
                ItemDetailActivity.startForResult(this@CouponDetailActivity, shopUrl, item.itemManageId)
            }
        }

        // 対象をもっと見るボタン押下時の処理.
        findViewById<RelativeLayout>(R.id.button_search_target_item).setOnClickListener {
            // SC送信.
            sendSiteCatalyst(ScCouponDetail.Action.TargetSearch)
            // 対象アイテムを取得する.
            searchTargetItem()
        }

        // 店舗レビュー情報のリンクテキスト押下時の処理.
        findViewById<TextView>(R.id.text_shop_review_link).setOnClickListener {
            // SC送信.
            sendSiteCatalyst(ScCouponDetail.Action.ShopReview)
            // 店舗レビューダイアログを表示する.
            if (couponInfo?.shopUrl != null && couponInfo?.shopName != null) {
                // couponInfo is a mutable property, so the compiler cannot smart-cast it. The
                // values are copied to locals and checked again before they are passed as non-null
                // arguments.
                val shopUrl = couponInfo!!.shopUrl
                val shopName = couponInfo!!.shopName
                if (shopUrl != null && shopName != null) {
                    // The dialog opens only when both the shop URL and the shop name are present;
                    // otherwise the tap only sends the tracking action.
                    ShopReviewDialog.show(this@CouponDetailActivity, shopUrl, shopName)
                }
            }
        }

        // 店舗商品一覧押下時の処理.
        findViewById<TextView>(R.id.shop_item_list).setOnClickListener {
            // SC送信.
            sendSiteCatalyst(ScCouponDetail.Action.ShopItem)
            // Nulls are passed straight through when no detail is loaded yet, so the search screen
            // then starts with an empty shop condition.
            showSearchResultByShop(couponInfo?.shopUrl, couponInfo?.shopName)
        }

        // 商品カテゴリ押下時の処理.
        //   （商品カテゴリ情報がある場合のみ表示する）
        findViewById<TextView>(R.id.shop_category).setOnClickListener {
            // SC送信.
            sendSiteCatalyst(ScCouponDetail.Action.ShopCategory)
            // 商品カテゴリ一覧画面を起動する.
            val intent = ItemCategorySelectActivity.getIntent(applicationContext,
                couponInfo?.shopUrl,
                couponInfo?.shopName)
            // The category screen receives the shop URL and name as they are now, which may be
            // null.
            startActivity(intent)
        }
        // The link starts hidden. Only createItemCategoryListCallback makes it visible, and only
        // when the shop has at least one child category.
        findViewById<TextView>(R.id.shop_category).visibility = View.GONE

        // 店舗トップ押下時の処理.
        findViewById<TextView>(R.id.go_shop).setOnClickListener {
            // SC送信.
            sendSiteCatalyst(ScCouponDetail.Action.ShopTop)
            // Nothing happens without a shop URL. Otherwise the shop top page is posted in a web
            // view with the token parameters.
            couponInfo?.shopUrl?.let { postUrlByWebView(WebUrl.getShopTop(applicationContext, it), getWebViewParams()) }
        }

        // 会社概要押下時の処理.
        findViewById<TextView>(R.id.shop_about).setOnClickListener {
            // SC送信.
            sendSiteCatalyst(ScCouponDetail.Action.CompanyProfile)
            // Same pattern as the shop top link, but for the shop profile page.
            couponInfo?.shopUrl?.let { postUrlByWebView(WebUrl.getShopProfile(applicationContext, it), getWebViewParams()) }
        }

        // 配送・支払い方法押下時の処理.
        findViewById<TextView>(R.id.shop_shipping).setOnClickListener {
            // SC送信.
            sendSiteCatalyst(ScCouponDetail.Action.Payment)
            // Same pattern as the shop top link, but for the payment and shipping information
            // page.
            couponInfo?.shopUrl?.let { postUrlByWebView(WebUrl.getShopPaymentInfo(applicationContext, it), getWebViewParams()) }
        }

        // お気に入り押下時処理
        findViewById<TextView>(R.id.button_shop_favorite).setOnClickListener {
            // Without a loaded shop URL the tap returns early, before any tracking action is sent.
            val shopUrl = couponInfo?.shopUrl ?: return@setOnClickListener
            // The choice between adding and deleting depends only on isFavoriteShop. That flag is
            // false until the favorite status response or a successful add or delete changes it,
            // so a tap before the status arrives always tries to add.
            if (isFavoriteShop) {
                sendSiteCatalyst(ScCouponDetail.Action.FavoriteShopDelete)
                deleteShopFavorite(shopUrl)
            } else {
                sendSiteCatalyst(ScCouponDetail.Action.FavoriteShopAdd)
                addShopFavorite(shopUrl)
            }
        }

        // Applied only when the device runs API level 26 exactly: the coupon name view becomes
        // focusable, including in touch mode.
        if (Build.VERSION.SDK_INT == 26) {
            findViewById<TextView>(R.id.coupon_name).isFocusable = true
            findViewById<TextView>(R.id.coupon_name).isFocusableInTouchMode = true
        }

        // インテントからクーポンIDを取得する（スキーム、ディープリンク用）.
        couponId = intent.getStringExtra(PARAM_COUPON_ID)
        // An empty extra is treated like a missing one. If the intent URI gives no id either,
        // couponId stays null, loadCoupon and getCoupon do nothing, and the screen stays blank.
        if (couponId == null || couponId!!.isEmpty()) {
            couponId = handleIntent(intent)
        }

    }

    /**
     * Intentからクーポンを取得する (URLスキーム, ディープリンクの場合).
     *
     * @param intent Intent
     * @return クーポンID
     */
    private fun handleIntent(intent: Intent): String? {
        // Only an ACTION_VIEW intent that carries data is examined; any other intent yields null.
        val action = intent.action
        val data = intent.data

        if (Intent.ACTION_VIEW == action && data != null) {
            // The scheme pattern comes from a string resource, and find() searches the whole URI
            // string. A match anywhere in it, not only at the start, counts as the scheme case.
            val schemePattern = Pattern.compile(getString(R.string.url_scheme_scheme))
            val path = data.path

            // In the scheme case the id is the couponId query parameter; if that parameter is
            // absent, null is returned.
            if (schemePattern.matcher(data.toString()).find()) {
                // スキームの場合.
                return data.getQueryParameter(PARAM_COUPON_ID)
            } else if (path != null) {
                // ディープリンクの場合.
                if (path.matches("/member/coupon/detail/.*".toRegex())) {
                    // matches() must cover the whole path. For example,
                    // "/member/coupon/detail/x?couponId=abc" yields "abc", while
                    // "/member/coupon/list" falls through and returns null.
                    return data.getQueryParameter(PARAM_COUPON_ID)
                }
            }
        }
        // Reached for non-VIEW intents, missing data, and paths that match neither form.
        return null
    }

    /**
     * The detail reloads every time the screen comes back to the foreground, for example after
     * returning from item detail. This keeps the got or not-got button and the remaining count
     * current.
     */
    override fun onResume() {
        // The super call runs first, then the load starts.
        super.onResume()

        // クーポン詳細取得.
        loadCoupon()
    }

    /**
     * Cancels everything that onResume and the clicks may have started, so no callback touches
     * views while the screen is in the background. A Call that was never made is still null and is
     * skipped by the safe call.
     */
    override fun onPause() {
        super.onPause()

        // 各種APIコール処理をキャンセルする.
        couponDetailCall?.cancel()
        // The coupon get request is cancelled too, so a pending get result is dropped if the user
        // leaves during the request.
        couponGetCall?.cancel()
        shopReviewCall?.cancel()
        itemCategoryListCall?.cancel()
        favoriteSituationCall?.cancel()
        favoriteShopAddCall?.cancel()
        favoriteShopDeleteCall?.cancel()

        // 遅延処理をキャンセルする.
        popupHandler?.removeCallbacksAndMessages(null)
        // The handler is cleared after its pending dismiss is removed. The next popup then creates
        // and registers a new one.
        popupHandler = null

        // ポップアップがあれば削除する.
        gotCouponPopup?.let {
            // The popup is closed and its field cleared. Without this, the `gotCouponPopup !=
            // null` guard in showGotCouponPopup would block every later popup.
            it.dismiss()
            gotCouponPopup = null
        }

    }

    /**
     * Only request code 4 with a result other than RESULT_CANCELED triggers anything. The detail
     * reload and the coupon get then run at the same time, and each one shows the progress
     * indicator.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 結果が返った場合はクーポン詳細を再取得し、クーポンを取得する.
        if (requestCode == 4 && resultCode != Activity.RESULT_CANCELED) {
            // This reloads the detail; onResume runs a reload on return as well.
            loadCoupon()
            // Gets the coupon right after the detail reload starts; the two requests are not
            // chained.
            getCoupon()
        }
    }

    /**
     * クーポン詳細を取得する.
     */
    private fun loadCoupon() {
        // Does nothing while couponId is null. Otherwise it shows progress and stores the Call so
        // onPause can cancel it.
        couponId?.let {
            showProgress()
            // The response is handled by createCouponDetailCallback.
            couponDetailCall = CouponService(applicationContext).callDetail(it, createCouponDetailCallback())
        }
    }

    /**
     * クーポン詳細取得結果のコールバック処理.
     *
     * @return ModelCallback
     */
    private fun createCouponDetailCallback(): AuthModelCallback<CouponDetailResponse> {

        // An AuthModelCallback is used here, but no onInvalidToken override is given, so the base
        // class decides what happens on an expired token.
        return object : AuthModelCallback<CouponDetailResponse>() {

            /**
             * Progress is dismissed before anything else, so it also disappears when the response
             * carries an error.
             */
            override fun onResponse(response: CouponDetailResponse) {
                // ローディングダイアログ非表示.
                dismissProgress()

                // 現在日時を退避.
                currentTs = this.date

                // currentTs must be set before this call, because setAvailablePeriod compares it
                // with the apply start time to decide whether the start date is shown.
                setCouponDetail(response)
            }

            /**
             * Uses REQUEST_CODE (1) so the error dialog can be told apart from the get and
             * favorite dialogs.
             */
            override fun onFailure(t: Throwable?) {
                // ローディングダイアログ非表示.
                dismissProgress()
                // API失敗時の共通処理.
                showApiErrorDialog(REQUEST_CODE)
            }
        }
    }

    /**
     * クーポン詳細の表示を行う.
     *
     * @param result クーポン詳細レスポンス
     */
    private fun setCouponDetail(result: CouponDetailResponse?) {

        // A null response changes nothing on screen.
        if (result == null) {
            return
        }

        // エラーの場合はダイアログ表示等の処理を行う.
        if (result.couponDetailInfo == null) {
            // A response without detail info is treated as an error. The inline error text is
            // shown, and it is hidden again by the next successful showCouponInfo.
            findViewById<TextView>(R.id.text_error).visibility = View.VISIBLE

            // Errors that map to a display message are shown inline with an image; any others go
            // to the common API error dialog.
            val message = ErrorMessageUtil.getDisplayMessage(applicationContext, result.errors)
            // エラーメッセージを表示.
            if (message != null) {
                findViewById<TextView>(R.id.text_error).text = message
                findViewById<ImageView>(R.id.image_error).visibility = View.VISIBLE
            } else {
                // The dialog path leaves the error text visible but without any text set by this
                // method.
                showApiErrorDialog(REQUEST_CODE, result.errors)
            }
            // Early return keeps the previous couponInfo and the views from the last successful
            // load.
            return
        }

        // クーポン詳細を取得する.
        couponInfo = result.couponDetailInfo
        // 前回表示分の画像をクリアする.
        itemImagesViewPagerAdapter?.clear()

        // クーポン情報の表示.
        showCouponInfo(couponInfo)

        // SC送信（ステート）.
        trackState()

        // The three follow-up requests need the shop URL. For a coupon without one, the review
        // area, the category link and the favorite label stay as the layout or the last load left
        // them.
        couponInfo?.let {
            it.shopUrl?.let { url ->
                // 店舗レビュー情報を取得.
                getShopReview(url)
                // 商品カテゴリ情報を取得.
                getItemCategoryList(url)
                // お気に入り状態を取得し表示を更新する.
                loadFavoriteShopStatus()
            }
        }
    }

    /**
     * クーポンを取得する.
     */
    private fun getCoupon() {
        // Same guard as loadCoupon: nothing happens while couponId is null.
        couponId?.let {
            showProgress()
            // Result handling is in createCouponGetCallback; the Call is stored so onPause can
            // cancel it.
            couponGetCall = CouponService(applicationContext).callDirectGet(it, createCouponGetCallback())
        }
    }

    /**
     * クーポン取得結果のコールバック処理.
     *
     * @return ModelCallback
     */
    private fun createCouponGetCallback(): AuthModelCallback<CouponGetResponse> {
        return object : AuthModelCallback<CouponGetResponse>() {
            /**
             * The checks run in a fixed order: an error flag first, then the success flag, then a
             * non-empty server message. A response with none of these only dismisses the progress
             * indicator.
             */
            override fun onResponse(response: CouponGetResponse) {
                // ローディングダイアログ非表示.
                dismissProgress()

                // hasError here means an error other than an expired token; expired tokens arrive
                // in onInvalidToken.
                if (response.hasError) {
                    // 認証切れ以外のエラーが発生.
                    showApiErrorDialog(REQUEST_CODE_COUPON_GET, response.errors)
                } else if (ApiFlag.On.stringValue == response.successFlg) {
                    // クーポン取得完了ボタンに変更する.
                    showGotCouponAlreadyButton()
                    // 取得完了ポップアップ表示.
                    showGotCouponPopup()
                } else if (response.message != null && response.message!!.isNotEmpty()) {
                    // Shown when the get failed without an error but the server sent a message,
                    // for example when the coupon can no longer be taken.
                    showAlertDialog(REQUEST_CODE_COUPON_GET, response.message)
                }
            }

            /**
             * An expired token sends the user to login. A later return may come back through
             * onActivityResult with request code 4, which reloads and gets the coupon again.
             */
            override fun onInvalidToken(response: CouponGetResponse) {
                // ローディングダイアログ非表示.
                dismissProgress()
                // ログイン画面へ遷移.
                transitionLogin(applicationContext)
            }

            /**
             * Network or parse failures use REQUEST_CODE_COUPON_GET (0) for the dialog.
             */
            override fun onFailure(t: Throwable?) {
                // ローディングダイアログ非表示.
                dismissProgress()
                // API失敗時の共通処理.
                showApiErrorDialog(REQUEST_CODE_COUPON_GET)
            }
        }
    }

    /**
     * 店舗レビュー情報を取得する.
     *
     * @param shopUrl 店舗URL
     */
    private fun getShopReview(shopUrl: String) {
        // Passes the literal 1 as the second argument. The callback overrides only onResponse, so
        // failures leave the review area as it was.
        shopReviewCall = StoreService(applicationContext)
                .callReview(shopUrl, 1, callback = createShopReviewCallback())
    }

    /**
     * 店舗レビュー情報取得結果のコールバック処理.
     *
     * @return ModelCallback
     */
    private fun createShopReviewCallback(): ModelCallback<ShopReviewResponse> {
        return object : ModelCallback<ShopReviewResponse>() {
            /**
             * The review area appears only when there is at least one review. For a count of 12,
             * the link reads format_review_link filled with 12, and the star image is chosen from
             * the average score string.
             */
            override fun onResponse(response: ShopReviewResponse) {
                response.shopReviewInfo?.run {
                    // 1件以上あれば表示.
                    if (count > 0) {
                        findViewById<ImageView>(R.id.image_shop_review_score).setImageResource(ReviewUtil.getShopStarResource(evaluateAverage))
                        findViewById<TextView>(R.id.text_shop_review_score).text = evaluateAverage
                        findViewById<TextView>(R.id.text_shop_review_link).text = getString(R.string.format_review_link, count)
                        // Nothing here hides the area again, so a later response with a count of 0
                        // leaves an earlier review area showing.
                        findViewById<LinearLayout>(R.id.shop_review_area).visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * 商品カテゴリ情報を取得する.
     *
     * @param shopUrl 店舗URL
     */
    private fun getItemCategoryList(shopUrl: String) {
        // The Call is stored so onPause can cancel it; only the response decides whether the
        // category link becomes visible.
        itemCategoryListCall = StoreService(applicationContext)
            .callItemCategoryList(shopUrl,
                callback = createItemCategoryListCallback())
    }
    /**
     * 商品カテゴリ情報取得結果のコールバック処理.
     *
     * @return ModelCallback
     */
    private fun createItemCategoryListCallback(): ModelCallback<ItemCategoryListResponse> {
        return object : ModelCallback<ItemCategoryListResponse>() {
            /**
             * Only the presence of children matters; the categories themselves are not used on
             * this screen.
             */
            override fun onResponse(response: ItemCategoryListResponse) {
                // A null or empty child list leaves the link in its current visibility.
                if (response.childrenCategoryList != null && response.childrenCategoryList!!.isNotEmpty()) {
                    findViewById<TextView>(R.id.shop_category).visibility = View.VISIBLE
                }
            }
        }
    }


    /**
     * お気に入り状況を取得し、表示を設定する.
     */
    private fun loadFavoriteShopStatus() {
        // 初期はお気に入り追加.
        findViewById<TextView>(R.id.button_shop_favorite).text = getString(R.string.label_add_favorite_shop)
        // The label and flag are reset before the status request, so until the response arrives a
        // tap on the button adds the shop.
        isFavoriteShop = false

        // run makes couponInfo the receiver, so shopUrl here is that object's property.
        couponInfo?.run {
            if (shopUrl != null) {
                // The !! is needed because a property of another object cannot be smart-cast after
                // the null check.
                callFavoriteSituation(shopUrl!!)
            }
        }
    }

    /**
     * お気に入り状況を取得する.
     *
     * @param shopUrl 店舗URL
     */
    private fun callFavoriteSituation(shopUrl: String) {
        // Only onResponse is overridden; failures keep the add state set by
        // loadFavoriteShopStatus.
        favoriteSituationCall = FavoriteService(applicationContext)
            .callSituation(shopUrl,
                callback = object : AuthModelCallback<FavoriteSituationResponse>() {
                    // An error is silently ignored, and the button keeps its default add state.
                    override fun onResponse(response: FavoriteSituationResponse) {
                        // An expired token does not reach this branch.
                        if (response.hasError) {
                            // 認証切れ以外のエラーが発生.
                            return
                        }
                        // ボタンのラベル切り替え.
                        response.shopInfoList?.run {
                            // Uses the first entry whose shop URL equals the current coupon's shop
                            // URL. With no match, the button keeps the add state.
                            this.firstOrNull { it.shopUrl == couponInfo?.shopUrl }?.let { it1 ->
                                setFavoriteButton(it1.isFavorite)
                            }
                        }
                    }
                }
            )
    }

    /**
     * お気に入り状態に応じたボタン表示の設定.
     *
     * @param isFavorite お気に入り状態フラグ
     */
    private fun setFavoriteButton(isFavorite: String?) {
        // お気に入り状態.
        if (ApiFlag.On.stringValue == isFavorite) {
            // Only a value equal to ApiFlag.On.stringValue counts as a favorite. Null or any other
            // value shows the add label and clears the flag.
            findViewById<TextView>(R.id.button_shop_favorite).text = getString(R.string.label_del_favorite_shop)
            isFavoriteShop = true
        } else {
            findViewById<TextView>(R.id.button_shop_favorite).text = getString(R.string.label_add_favorite_shop)
            isFavoriteShop = false
        }
    }

    /**
     * お気に入り店舗登録API.
     *
     * @param shopUrl 店舗URL
     */
    private fun addShopFavorite(shopUrl: String) {
        // No progress indicator is shown, so repeated taps can start overlapping add requests;
        // only the last Call is kept for cancelling.
        favoriteShopAddCall = FavoriteService(applicationContext)
            .callShopAdd(shopUrl, object : AuthModelCallback<FavoriteShopAddResponse>() {
                // Errors show a dialog and change nothing else. The button switches to delete only
                // when the success flag is On; any other flag leaves the label and state
                // unchanged.
                override fun onResponse(response: FavoriteShopAddResponse) {
                    if (response.hasError) {
                        // 認証切れ以外のエラーが発生.
                        showApiErrorDialog(REQUEST_CODE_FAVORITE_SHOP, response.errors)
                        return
                    }
                    // ボタンを削除表示に切り替え.
                    if (response.successFlg == ApiFlag.On.stringValue) {
                        // The label and isFavoriteShop change together, so the next tap on the
                        // button deletes.
                        findViewById<TextView>(R.id.button_shop_favorite).text = getString(R.string.label_del_favorite_shop)
                        isFavoriteShop = true
                    }
                }

                // Uses the same request code as delete, REQUEST_CODE_FAVORITE_SHOP (2).
                override fun onFailure(t: Throwable?) {
                    // API失敗時の共通処理.
                    showApiErrorDialog(REQUEST_CODE_FAVORITE_SHOP)
                }
            }
        )
    }

    /**
     * お気に入り店舗削除API.
     *
     * @param shopUrl 店舗URL
     */
    private fun deleteShopFavorite(shopUrl: String) {
        // Mirror of addShopFavorite: on success the label goes back to add and the flag is
        // cleared.
        favoriteShopDeleteCall = FavoriteService(applicationContext)
            .callShopDelete(shopUrl, object : AuthModelCallback<FavoriteShopDeleteResponse>() {
                // As with add, an error response shows a dialog and keeps the current state.
                override fun onResponse(response: FavoriteShopDeleteResponse) {
                    if (response.hasError) {
                        // 認証切れ以外のエラーが発生.
                        showApiErrorDialog(REQUEST_CODE_FAVORITE_SHOP, response.errors)
                        return
                    }
                    // ボタンを追加表示に切り替え.
                    if (response.successFlg == ApiFlag.On.stringValue) {
                        // The label and isFavoriteShop are switched back together, so the next tap
                        // adds again.
                        findViewById<TextView>(R.id.button_shop_favorite).text = getString(R.string.label_add_favorite_shop)
                        isFavoriteShop = false
                    }
                }

                // Failure shows the shared favorite error dialog; the button state is left as it
                // was.
                override fun onFailure(t: Throwable?) {
                    // API失敗時の共通処理.
                    showApiErrorDialog(REQUEST_CODE_FAVORITE_SHOP)
                }
            }
        )
    }

    /**
     * 対象アイテムを取得する.
     */
    private fun searchTargetItem() {

        // Only CouponCapitalKind.R opens the plain search screen. Every other case, including a
        // null couponInfo, opens the shop-filtered results with whatever shop URL and name are
        // present, possibly null.
        if (couponInfo != null && couponInfo!!.couponCapitalKind == CouponCapitalKind.R.value) {
            // 運営側扱いの場合、検索画面を表示する.
            showSearch()
        } else {
            // 加盟店扱いの場合、店舗の商品一覧画面を表示する.
            showSearchResultByShop(couponInfo?.shopUrl, couponInfo?.shopName)
        }

    }

    /**
     * クーポン情報を表示する.
     *
     * @param couponInfo クーポン詳細情報
     */
    private fun showCouponInfo(couponInfo: CouponDetailInfo?) {

        // The null guard keeps the helper setters below working on a non-null object.
        if (couponInfo == null) {
            return
        }

        // Hides the error text left by an earlier failed load.
        findViewById<TextView>(R.id.text_error).visibility = View.GONE

        // クーポン取得人数.
        setTotalAcquiredNumber(couponInfo)

        // クーポン提供店舗名.
        findViewById<TextView>(R.id.shop_name).text = couponInfo.shopName
        // The name is hidden when it is null or empty. It is shown again when a later load has a
        // name.
        findViewById<TextView>(R.id.shop_name).visibility = if (couponInfo.shopName != null && couponInfo.shopName!!.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // 画像.
        val couponImgUrl = EntityUtil.optimizeItemImgUrl(couponInfo.couponImgUrl)
        if (couponImgUrl != null) {
            itemImagesViewPagerAdapter?.addImageUri(couponImgUrl)
        }
        // Must follow the clear and the add so the pager redraws with the current list.
        itemImagesViewPagerAdapter?.notifyDataSetChanged()

        // クーポンタイトル.
        findViewById<TextView>(R.id.coupon_name).text = couponInfo.couponName

        // 割引内容.
        setDiscountContent(couponInfo)

        // 有効期間.
        setAvailablePeriod(couponInfo)

        // 代表商品リストを表示する.
        showRepresentItemList(couponInfo)

        // クーポン説明文.
        // 未設定の場合は領域を非表示にする.
        if (couponInfo.couponDescription != null && couponInfo.couponDescription!!.isNotEmpty()) {
            // When a description exists it is set as text. The visibility itself is only ever set
            // to GONE, in the other branch.
            findViewById<TextView>(R.id.coupon_description).text = couponInfo.couponDescription
        } else {
            // Once hidden here, the description view is not made visible again by this method.
            findViewById<TextView>(R.id.coupon_description).visibility = View.GONE
        }

        // 利用条件.
        setUseCondition(couponInfo)

        // 残数.
        setRemainingCount(couponInfo)

        // クーポン対象のタイトル・内容.
        setTargetTitleAndDescription(couponInfo)

        // 取得ステータズ.
        // クーポン取得済みの場合は、取得済ボタンに切り替える.
        if (java.lang.Boolean.parseBoolean(couponInfo.couponGotFlg)) {
            // 取得済ボタンを表示する.
            showGotCouponAlreadyButton()
        } else {
            // クーポン取得ボタンを表示する.
            showGetCouponButton()
        }

        // 店舗名.
        findViewById<TextView>(R.id.shop_name_2).text = couponInfo.shopName

        // クーポンの管理主体が運営側の場合は店舗名・店舗操作ボタンを非表示にする.
        if (couponInfo.couponCapitalKind == CouponCapitalKind.R.value) {
            // Coupons of CouponCapitalKind.R hide the shop block and the acquired count. Neither
            // is set back to visible for other kinds.
            findViewById<LinearLayout>(R.id.shop_info_area).visibility = View.GONE
            findViewById<TextView>(R.id.total_acquired_number).visibility = View.GONE
        }

    }

    /**
     * クーポン取得人数を表示する.
     *
     * @param couponInfo クーポン詳細情報
     */
    private fun setTotalAcquiredNumber(couponInfo: CouponDetailInfo) {
        // The first part is formatted with the acquired total, and setStyle(BOLD) is applied right
        // after it and before the second label is appended.
        val sb = SpannableStringBuilder()
        sb.append(String.format(getString(R.string.label_coupon_total_aquired1), couponInfo.totalNumAquired))
                .setStyle(Typeface.BOLD)
        sb.append(getString(R.string.label_coupon_total_aquired2))
        findViewById<TextView>(R.id.total_acquired_number).text = sb
    }

    /**
     * 割引内容を設定する.
     *
     * @param couponInfo クーポン詳細情報
     */
    private fun setDiscountContent(couponInfo: CouponDetailInfo) {
        // Maps the discount kind to a number and a unit. Price uses the grouped price and the
        // price suffix; Rate uses the plain rate and the rate suffix; Shipping uses a fixed label
        // with no unit. An unknown or null kind leaves both strings empty. For example, a rate of
        // 10 gives "10" followed by the rate suffix.
        val sb = SpannableStringBuilder()
        var discount = ""
        var unit = ""
        val kind = CouponDiscountKind.from(couponInfo.dscntKind)
        if (kind != null) {
            when (kind) {
                CouponDiscountKind.Price -> {
                    // 金額割引.
                    discount = couponInfo.dscntPrice.toStringWithSeparator()
                    unit = getString(R.string.label_coupon_dscnt_price_suffix)
                }
                CouponDiscountKind.Rate -> {
                    // 割合割引.
                    discount = couponInfo.dscntRate.toString()
                    unit = getString(R.string.label_coupon_dscnt_rate_suffix)
                }
                CouponDiscountKind.Shipping -> {
                    // 配送料割引.
                    discount = getString(R.string.label_coupon_dscnt_shipping)
                    unit = ""
                }
                else -> {
                }
            }
        }
        // 割引内容.
        sb.append(discount)
        // The font size call sits between the two appends, after the discount value and before the
        // unit.
        sb.setFontSize(24)
        sb.append(unit)
        // 割引上限.
        if (couponInfo.couponCapitalKind == CouponCapitalKind.R.value
            && couponInfo.dscntMaxPrice != null
            && (couponInfo.dscntKind == CouponDiscountKind.Rate.value || couponInfo.dscntKind == CouponDiscountKind.Shipping.value)) {
            // The cap is added only for CouponCapitalKind.R coupons with a non-null maximum and a
            // rate or shipping discount. Price discounts never show a cap.
            sb.append(String.format(getString(R.string.label_coupon_dscnt_max_format),
                    couponInfo.dscntMaxPrice))
        }

        // The finished text replaces whatever the previous load put in the view.
        findViewById<TextView>(R.id.discount_content).text = sb
    }

    /**
     * クーポン有効期間の設定.
     *
     * @param couponInfo クーポン詳細情報
     */
    private fun setAvailablePeriod(couponInfo: CouponDetailInfo) {
        // Both dates are parsed with the pattern from CouponDetailInfo.TS_FORMAT in Locale.US. A
        // ParseException skips all the text updates below, so the views keep their previous
        // contents. The start field may already be updated when only the end fails.
        try {
            // 適用開始日時,終了日時をフォーマット文字列から日付情報に変換する.
            val formatter = SimpleDateFormat(CouponDetailInfo.TS_FORMAT, Locale.US)
            // The results are kept in fields, so the parsed values stay available after this
            // method returns.
            this.applyStartTs = formatter.parse(couponInfo.applyStartTs)
            this.applyEndTs = formatter.parse(couponInfo.applyEndTs)

            // 日付情報を任意のフォーマットでStringに変換する.
            val tsFormatter = SimpleDateFormat(getString(R.string.label_coupon_ts_format), Locale.US)
            // The start date is hidden once the server time is after it. For example, with the
            // current time at 10:00, a start of 09:00 is hidden and a start of 11:00 is shown.
            // When currentTs is null the start is always shown.
            if (currentTs != null && currentTs!!.after(applyStartTs)) {
                // 適用開始日時が現在日時より過去の日付の場合は開始日時を表示しない.
                findViewById<TextView>(R.id.discount_start_ts).visibility = View.GONE
            } else {
                // 適用開始日時が現在日時より未来の日付の場合は開始日時を表示する.
                findViewById<TextView>(R.id.discount_start_ts).text =
                        createAvailablePeriodTsText(getString(R.string.label_coupon_from_prefix), tsFormatter.format(applyStartTs), getString(R.string.label_coupon_from_suffix))
                // Needed because an earlier load may have hidden this view.
                findViewById<TextView>(R.id.discount_start_ts).visibility = View.VISIBLE
            }
            // 適用終了日時を表示する.
            findViewById<TextView>(R.id.discount_end_ts).text =
                    createAvailablePeriodTsText(getString(R.string.label_coupon_to_prefix), tsFormatter.format(applyEndTs), getString(R.string.label_coupon_to_suffix))
        } catch (e: ParseException) {
            // ignore.
        }

    }

    /**
     * 有効期間の日時文字列をSPANIIFY処理して返す.
     *
     * @param prefix 日付の前の文字列
     * @param ts 日付文字列
     * @param suffix 日付の後ろの文字列
     * @return SPANIFY
     */
    private fun createAvailablePeriodTsText(prefix: String, ts: String, suffix: String): SpannableStringBuilder {
        // Builds prefix + date + suffix. The style call comes after the date is appended and
        // passes prefix.length, the index where the date begins. With a two-character prefix, that
        // index is 2.
        val sb = SpannableStringBuilder()
        sb.append(prefix)
        sb.append(ts)
        sb.setStyle(Typeface.BOLD, prefix.length)
        sb.append(suffix)
        return sb
    }

    /**
     * クーポン残数を表示する.
     *
     * @param couponInfo クーポン詳細情報
     */
    private fun setRemainingCount(couponInfo: CouponDetailInfo) {
        // The remaining count area's visibility follows the login state at the moment of each
        // load.
        findViewById<LinearLayout>(R.id.remain_count_area).visibility = getViewVisibility(
            AccountUtil.isStatusLogin(applicationContext))

        val sb = SpannableStringBuilder()
        var remainingCount = ""
        var unit = ""
        // A null count shows the limitless label with no unit. A non-null count shows its grouped
        // form followed by the remaining count suffix.
        if (couponInfo.remainingCnt != null) {
            remainingCount = couponInfo.remainingCnt?.let { it.toStringWithSeparator() } ?: ""
            unit = getString(R.string.label_coupon_remaining_count_suffix)
        } else {
            remainingCount = getString(R.string.label_coupon_remaining_limitless)
        }
        sb.append(remainingCount)
        // As in setDiscountContent, the size call falls between the number and the unit.
        sb.setFontSize(20)
        sb.append(unit)
        findViewById<TextView>(R.id.remain_count).text = sb
    }

    /**
     * 利用条件を表示する.
     *
     * @param couponInfo クーポン詳細情報
     */
    private fun setUseCondition(couponInfo: CouponDetailInfo) {
        // A var is used because the All case replaces the builder with a fresh one.
        var sb = StringBuilder()

        // 利用端末.
        var i = 0
        // i counts the device labels appended. With a null list nothing is appended, i stays 0,
        // and only the suffix below is added.
        couponInfo.useDeviceList?.let { useDeviceList ->
            // 利用端末が全ての場合は全端末を列挙する.
            // 全ての場合か複数存在する場合は末尾に複数表記を付与する.
            for (x in useDeviceList) {
                // The first component of each entry is the device value, compared as an Int.
                val used = x.component1()
                // Once an All entry is found, it wins no matter where it appears: labels already
                // built are discarded, all three labels are written, and the loop stops. For
                // example, [Pc, All] yields the PC, SP and APP labels.
                if (used == CouponUseDevice.All.value) {
                    // 新しくStringBuilderを作成する.
                    sb = StringBuilder()
                    sb.append(getString(R.string.label_coupon_use_cond_device_pc))
                            .append(getString(R.string.label_coupon_use_cond_device_sep))
                            .append(getString(R.string.label_coupon_use_cond_device_sp))
                            .append(getString(R.string.label_coupon_use_cond_device_sep))
                            .append(getString(R.string.label_coupon_use_cond_device_app))
                    // Setting i to 3 makes the multiple marker below apply to the All case.
                    i = 3
                    break
                }
                // Values that do not map to a label are skipped and not counted. [Pc, unknown,
                // App] still yields two labels, with one separator.
                val id = getDeviceTextId(used)
                if (id != null) {
                    // IDが設定されている場合は以下に従う.
                    if (i++ > 0) {
                        // The post-increment puts a separator before every label except the first.
                        sb.append(getString(R.string.label_coupon_use_cond_device_sep))
                    }
                    sb.append(getString(id))
                }
            }
        }
        // 利用端末が複数存在する場合は複数表記を付与する.
        if (i > 1) {
            // Added only when two or more devices were written, or in the All case.
            sb.append(getString(R.string.label_coupon_use_cond_device_multiple))
        }
        // The suffix is always appended, even when no device was listed.
        sb.append(getString(R.string.label_coupon_use_cond_device_suffix))

        // 利用条件.
        when (couponInfo.condKind) {
            // 利用条件が2(条件達成利用割引（購入金額）)の場合は括弧内に「○円以上」と付与します。
            2 -> sb.append(String.format(getString(R.string.label_coupon_use_cond_amount_limit), couponInfo.condAmount))
            // 利用条件が3(条件達成利用割引（購入個数）)の場合は括弧内に「○個以上」と付与します。
            3 -> sb.append(String.format(getString(R.string.label_coupon_use_cond_count_limit), couponInfo.condCnt))
        }

        // The closing suffix comes after the optional amount or count limit text.
        sb.append(getString(R.string.label_coupon_use_cond_suffix))

        // The whole condition line is replaced as plain text, with no spans.
        findViewById<TextView>(R.id.use_condition).text = sb.toString()

        // The message is set after the condition text and depends only on the maximum use count
        // and the condition kind.
        setUseConditionMessage(couponInfo)

        // Applied only when the device runs API level 26 exactly: breakStrategy is set to 0 on
        // both condition views.
        if (Build.VERSION.SDK_INT == 26) {
            // 応急処置.
            findViewById<TextView>(R.id.use_condition).breakStrategy = 0
            findViewById<TextView>(R.id.use_condition_message).breakStrategy = 0
        }
    }

    /**
     * 利用条件のメッセージを表示する.
     *
     * @param couponInfo クーポン詳細情報
     */
    private fun setUseConditionMessage(couponInfo: CouponDetailInfo)  {
        // A null maximum means msg 5. A maximum of 1 picks msg 1, 2 or 3 by condition kind. Any
        // maximum from 2 upward is formatted into msg 4; for example, 3 gives msg 4 with 3. A
        // value of 0 or less sets null and clears the text.
        val maxCnt = couponInfo.maxUseCnt
        findViewById<TextView>(R.id.use_condition_message).text =
            if (maxCnt == null) {
                getString(R.string.label_coupon_use_cond_msg_5)
            } else if (maxCnt == 1.toLong()) {
                val condKind = CouponCondKind.from(couponInfo.condKind)
                if (condKind != null) {
                    when (condKind) {
                        CouponCondKind.None -> getString(R.string.label_coupon_use_cond_msg_1)
                        CouponCondKind.Price -> getString(R.string.label_coupon_use_cond_msg_2)
                        CouponCondKind.Amount -> getString(R.string.label_coupon_use_cond_msg_3)
                        else -> null
                    }
                } else {
                    null
                }
            } else if (LongRange(2, Long.MAX_VALUE).contains(maxCnt)) {
                // The field is formatted again here instead of using maxCnt; both hold the same
                // value at this point.
                String.format(getString(R.string.label_coupon_use_cond_msg_4), couponInfo.maxUseCnt)
            } else {
                null
            }
    }

    /**
     * クーポン利用端末の表記文字列に対応するStringIDを取得する.
     *
     * @param useDevice クーポン利用端末.
     * @return 対応するStingID.
     */
    private fun getDeviceTextId(useDevice: Int): Int? {
        // Only Pc, Sp and App have labels. All and unknown values return null, so setUseCondition
        // treats All before calling this and skips nulls.
        val device = CouponUseDevice.from(useDevice)
        if (device != null) {
            when (device) {
                CouponUseDevice.Pc -> return R.string.label_coupon_use_cond_device_pc
                CouponUseDevice.Sp -> return R.string.label_coupon_use_cond_device_sp
                CouponUseDevice.App -> return R.string.label_coupon_use_cond_device_app
                else -> {
                    // ignore.
                }
            }
        }
        return null
    }

    /**
     * クーポン対象のタイトル・内容.を設定する.
     *
     * @param couponInfo クーポン詳細情報
     */
    private fun setTargetTitleAndDescription(couponInfo: CouponDetailInfo) {
        // isLast becomes false only for the Item type. The complement text is hidden beside the
        // item grid and shown for every other type, including an unknown one.
        var isLast = true
        val type = CouponTargetType.from(couponInfo.targetType)
        if (type != null) {
            when (type) {
                // 対象項目種別が「全商品」「除外商品」「除外カテゴリ」の場合.
                CouponTargetType.All,
                CouponTargetType.ExcludeItem,
                CouponTargetType.ExcludeCategory -> {
                    // For coupons run by R, the all-item types read as mall-wide; for shop coupons
                    // they read as all items. In both cases the search button is revealed.
                    if (couponInfo.couponCapitalKind == CouponCapitalKind.R.value) {
                        findViewById<TextView>(R.id.target_description).text = getString(R.string.label_coupon_target_mall)
                    } else {
                        findViewById<TextView>(R.id.target_description).text = getString(R.string.label_coupon_target_all)
                    }
                    // 対象をもっと見るボタンを表示する.
                    findViewById<RelativeLayout>(R.id.button_search_target_item).visibility = View.VISIBLE
                }

                // 対象項目種別が「商品」の場合.
                CouponTargetType.Item -> {
                    // 商品のGridViewを表示する.
                    findViewById<TextView>(R.id.target_description).text = getString(R.string.label_coupon_item)
                    // The capital kind and width are set before setItems, since the grid uses the
                    // kind when handling item clicks. The width is taken from the description
                    // view's current measuredWidth.
                    findViewById<CouponItemListGridView>(R.id.coupon_item_list_grid_view).couponCapitalKind = couponInfo.couponCapitalKind
                    findViewById<CouponItemListGridView>(R.id.coupon_item_list_grid_view).calculateViewWidth(findViewById<TextView>(R.id.target_description).measuredWidth)
                    // A null item list is passed through as null.
                    findViewById<CouponItemListGridView>(R.id.coupon_item_list_grid_view).setItems(couponInfo.couponItemList?.toMutableList())
                    findViewById<CouponItemListGridView>(R.id.coupon_item_list_grid_view).visibility = View.VISIBLE
                    // Marks the item grid as the last visible target block, so the complement text
                    // is hidden below.
                    isLast = false
                }

                // 対象項目種別が「カテゴリ」の場合.
                CouponTargetType.Category -> {
                    // Category targets reuse the genre list area, with a category title.
                    findViewById<TextView>(R.id.target_description).text = getString(R.string.label_coupon_target_category)
                    // カテゴリ名リストを表示する.
                    setTargetCategoryList(couponInfo.couponItemCategoryList, true)
                }

                // 対象項目種別が「ジャンル」の場合.
                CouponTargetType.Genre -> {
                    // Genre items are read from the couponInfo field inside setTargetGenreList,
                    // not from this parameter.
                    findViewById<TextView>(R.id.target_description).text = getString(R.string.label_coupon_target_genre)
                    // ジャンル名リストを表示する.
                    setTargetGenreList()
                }

                // 対象項目種別が「店舗」の場合.
                CouponTargetType.Shop -> {
                    // Both the Shop and the GenreAndShop types fill only the shop list.
                    findViewById<TextView>(R.id.target_description).text = getString(R.string.label_coupon_target_shop)
                    // 店舗の値詳細を表示する.
                    setTargetShopList()
                }

                // 対象項目種別が「ジャンル・店舗」の場合.
                CouponTargetType.GenreAndShop -> {
                    // Only the description text differs from the Shop branch.
                    findViewById<TextView>(R.id.target_description).text = getString(R.string.label_coupon_target_shop_genre)
                    // 店舗リストを表示する.
                    setTargetShopList()
                }

                else -> {
                }
            }
        }
        // Recomputed on every load, so switching from an item coupon to another type shows the
        // complement again.
        findViewById<TextView>(R.id.target_description_complement).visibility = getViewVisibility(isLast)
    }

    /**
     * Shows the representative items only when the list is non-empty. Otherwise the area keeps its
     * layout or earlier visibility.
     */
    private fun showRepresentItemList(couponInfo: CouponDetailInfo) {
        couponInfo.couponRepresentItemList?.let {
            if (!it.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.represent_item_area).visibility = View.VISIBLE
                // The capital kind is given to the adapter before the reset, so the items are
                // bound with the current coupon's kind.
                representItemAdapter?.couponCapitalKind = couponInfo.couponCapitalKind
                representItemAdapter?.reset(it.toMutableList())
                // The adapter was already attached in onCreate; attaching it again makes the
                // RecyclerView rebind from the new list.
                findViewById<RecyclerView>(R.id.represent_item_viewpager).adapter = representItemAdapter
            }
        }
    }

    /**
     * Converts categories into GenreInfo rows so the genre list view can show them. The first
     * component becomes the name and the second the id. The one caller,
     * setTargetTitleAndDescription, passes true, so the click listener is always installed.
     */
    private fun setTargetCategoryList(categoryList: List<CouponItemCategory>?, isLast: Boolean = true) {
        // 商品カテゴリタイトルを表示する.
        findViewById<TextView>(R.id.target_genre_list_title).text = getString(R.string.label_coupon_category)

        // 商品カテゴリ情報を設定.
        // ※ParentGenreListView＆ParentGenreListViewAdapterを流用.
        val genreInfoList = ArrayList<GenreInfo>()
        // A null list gives an empty row set, yet the area is still made visible, with only its
        // title.
        categoryList?.forEach {
            val categoryName = it.component1()
            val categoryId = it.component2()
            val genreInfo = GenreInfo()
            genreInfo.childGenreName = categoryName
            genreInfo.childGenreId = categoryId

            genreInfoList.add(genreInfo)
        }
        // The link-style row layout is set before the items so the rows are inflated with it.
        findViewById<ParentGenreListView>(R.id.target_genre_list).setLayoutResource(R.layout.adapter_layout_parent_genre_link)
        findViewById<ParentGenreListView>(R.id.target_genre_list).setItems(genreInfoList)

        if (isLast) {
            // A tapped category starts a shop-category search limited to the coupon's shop.
            findViewById<ParentGenreListView>(R.id.target_genre_list).onListItemSelectedListener = object : StaticListView.OnListItemSelectedListener<GenreInfo> {
                override fun onItemSelected(view: View, item: GenreInfo) {
                    // SC送信.
                    sendSiteCatalyst(ScCouponDetail.Action.TargetCategory)

                    // The shop URL and name come from the couponInfo field at tap time; the
                    // category comes from the tapped row.
                    val intent = Intent(applicationContext, SearchResultActivity::class.java)
                    val searchCondition = SearchCondition()
                    searchCondition.shopUrl = couponInfo?.shopUrl
                    searchCondition.shopName = couponInfo?.shopName
                    searchCondition.shopCtgryId = item.childGenreId
                    searchCondition.shopCtgryName = item.childGenreName

                    // The Serializable cast selects the putExtra overload that takes a
                    // Serializable. The key is the class name, the same as in the other search
                    // launches in this class.
                    intent.putExtra(SearchCondition::class.java.name, searchCondition as Serializable)
                    intent.putExtra("searchKind", SearchKind.ShopCategory.value)
                    startActivity(intent)
                }
            }
        }

        // 商品カテゴリ情報表示.
        findViewById<LinearLayout>(R.id.target_genre_list_area).visibility = View.VISIBLE
    }

    /**
     * 対象のジャンル名リストを表示する.
     * クーポン詳細APIのパラメータでは「couponItemGenreList」が該当する.
     */
    private fun setTargetGenreList(isLast: Boolean = true) {
        // ジャンルタイトルを表示する.
        findViewById<TextView>(R.id.target_genre_list_title).text = getString(R.string.label_coupon_genre)

        // ジャンル情報を設定.
        // ※ParentGenreListView＆ParentGenreListViewAdapterを流用.
        val genreInfoList = ArrayList<GenreInfo>()
        // Unlike categories, genre entries use their second component as the name and their third
        // as the id. A null list leaves the list empty but still shown.
        couponInfo?.couponItemGenreList?.let {
            it.forEach { genreItem ->
                val genreName = genreItem.component2()
                val genreId = genreItem.component3()
                val genreInfo = GenreInfo()
                genreInfo.childGenreName = genreName
                genreInfo.childGenreId = genreId
                genreInfoList.add(genreInfo)
            }
        }
        // The link layout is set before the rows, as in setTargetCategoryList.
        findViewById<ParentGenreListView>(R.id.target_genre_list).setLayoutResource(R.layout.adapter_layout_parent_genre_link)
        findViewById<ParentGenreListView>(R.id.target_genre_list).setItems(genreInfoList)


        // Always true for the one caller, which uses the default.
        if (isLast) {
            // A genre tap searches by genre only, without any shop condition.
            findViewById<ParentGenreListView>(R.id.target_genre_list).onListItemSelectedListener = object : StaticListView.OnListItemSelectedListener<GenreInfo> {
                override fun onItemSelected(view: View, item: GenreInfo) {
                    // SC送信.
                    sendSiteCatalyst(ScCouponDetail.Action.TargetGenre)

                    // Uses the same class-name key, Serializable overload and searchKind extra as
                    // the category search.
                    val intent = Intent(applicationContext, SearchResultActivity::class.java)
                    val searchCondition = SearchCondition()
                    searchCondition.genreId = item.childGenreId
                    searchCondition.genreName = item.childGenreName

                    intent.putExtra(SearchCondition::class.java.name, searchCondition as Serializable)
                    intent.putExtra("searchKind", SearchKind.Genre.value)
                    startActivity(intent)
                }
            }
        }

        // ジャンル情報表示.
        findViewById<LinearLayout>(R.id.target_genre_list_area).visibility = View.VISIBLE
    }

    /**
     * 対象の店舗リストを設定する.
     */
    private fun setTargetShopList() {
        // Maps the five components of each shop entry into ShopInfo rows. A null shop list leaves
        // the shop area hidden, so the target description shows alone.
        couponInfo?.let {
            it.couponItemShopList?.let {
                val targetList = ArrayList<ShopInfo>()
                it.forEach {
                    // The components are read in order: name, logo URL, review score, description
                    // and URL.
                    val shopName = it.component1()
                    val shopLogoUrl = it.component2()
                    val shopReviewScore = it.component3()
                    val shopDescription = it.component4()
                    val shopUrl = it.component5()

                    val shopInfo = ShopInfo()
                    shopInfo.shopName = shopName
                    shopInfo.shopDescription = shopDescription
                    shopInfo.shopLogoUrl = shopLogoUrl
                    shopInfo.shopReviewScore = shopReviewScore
                    shopInfo.shopUrl = shopUrl
                    targetList.add(shopInfo)
                }
                // 店舗情報を表示.
                findViewById<ShopListView>(R.id.target_shop_list).setItems(targetList)
                // A shop tap opens that shop's item results, using the tapped row's URL and name
                // rather than the coupon's shop.
                findViewById<ShopListView>(R.id.target_shop_list).onTargetAreaSelectedListener = object : StaticListView.OnListItemSelectedListener<ShopInfo> {
                    override fun onItemSelected(view: View, item: ShopInfo) {
                        // SC送信.
                        sendSiteCatalyst(ScCouponDetail.Action.TargetShop)

                        showSearchResultByShop(item.shopUrl, item.shopName)
                    }
                }
                // The area is shown only after the rows and the listener are in place.
                findViewById<LinearLayout>(R.id.target_shop_list_area).visibility = View.VISIBLE
            }
        }
    }


    /**
     * 商品カテゴリ名.のテキストを取得する.
     *
     * @param categoryList 商品カテゴリ名リスト
     * @return カテゴリ名.
     */
    private fun getTargetCategoryText(categoryList: List<CouponItemCategory>): String {
        // Joins the category names with the category separator string. For names A, B and C, the
        // result is "A", separator, "B", separator, "C". An empty list gives "".
        val sb = StringBuilder()
        var i = 0
        categoryList.forEach {
            val name = it.component1()
            if (i++ > 0) {
                sb.append(getString(R.string.label_coupon_target_category_sep))
            }
            sb.append(name)
        }
        return sb.toString()
    }

    /**
     * 店舗で絞り込んだ検索結果画面を起動する.
     *
     * @param shopUrl 店舗URL
     * @param shopName 店舗名
     */
    private fun showSearchResultByShop(shopUrl: String?, shopName: String?) {
        // The shop search passes a null URL or name through unchanged when the caller has none.
        val intent = Intent(applicationContext, SearchResultActivity::class.java)

        // 検索条件.
        val condition = SearchCondition()
        condition.shopUrl = shopUrl
        condition.shopName = shopName

        intent.putExtra(SearchCondition::class.java.name, condition as Serializable)
        // searchKind is Shop, unlike the ShopCategory and Genre searches started from the target
        // lists.
        intent.putExtra("searchKind", SearchKind.Shop.value)

        startActivity(intent)
    }

    /**
     * 検索画面を表示する.
     */
    private fun showSearch() {
        // Opens the search screen with no extras, so it starts without any condition.
        val intent = Intent(applicationContext, SearchActivity::class.java)
        startActivity(intent)
    }

    /**
     * クーポン取得ボタンにする.
     */
    private fun showGetCouponButton() {
        // The get and got buttons are kept mutually exclusive; every call site uses this pair of
        // methods.
        findViewById<RelativeLayout>(R.id.button_get_coupon).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.button_got_coupon_already).visibility = View.GONE
    }

    /**
     * クーポン取得済ボタンにする.
     */
    private fun showGotCouponAlreadyButton() {
        // Also called after a successful get, so the button changes without waiting for a reload.
        findViewById<RelativeLayout>(R.id.button_get_coupon).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.button_got_coupon_already).visibility = View.VISIBLE
    }

    /**
     * クーポン取得完了ポップアップを表示する.
     */
    private fun showGotCouponPopup() {

        // At most one popup exists at a time. The field is cleared only by the delayed dismiss or
        // by onPause.
        if (gotCouponPopup != null) {
            // 既に表示されている場合は何もしない.
            return
        }

        // The view is inflated with no parent; its size then comes from the WRAP_CONTENT values
        // set below.
        val popupView = layoutInflater.inflate(R.layout.layout_got_coupon_popup, null)

        // ポップアップウィンドウ初期化.
        gotCouponPopup = PopupWindow(this)
        gotCouponPopup?.run {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Without a background drawable, a PopupWindow does not dismiss when touched outside;
            // a transparent shape avoids a visible frame.
            setBackgroundDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.shape_transparent))
            contentView = popupView
            // Not outside-touchable and not focusable, so the popup neither closes on outside taps
            // nor takes input focus; only the timer or onPause closes it.
            isOutsideTouchable = false
            isFocusable = false
        }

        // ポップアップ表示するViewの位置を計算.
        val xOff = (findViewById<View>(R.id.popupReferencePoint).width -
                resources.getDimensionPixelSize(R.dimen.got_coupon_popup_width)) / 2
        // xOff centers the popup over the reference view: a 300 px anchor and a 200 px popup give
        // (300 - 200) / 2 = 50. showAsDropDown places content below the anchor, so the negative
        // yOff moves it above. For an anchor of 100 px, a popup of 80 px and an arrow of 10 px,
        // yOff is -190.
        val yOff = -(findViewById<View>(R.id.popupReferencePoint).height +
                resources.getDimensionPixelSize(R.dimen.got_coupon_popup_height) +
                resources.getDimensionPixelSize(R.dimen.got_coupon_popup_arrow))

        // ポップアップ表示.
        gotCouponPopup?.showAsDropDown(findViewById(R.id.popupReferencePoint), xOff, yOff)

        // 遅延して自動的にポップアップを閉じる.
        val handler = Handler()
        // After 2000 ms the popup is dismissed and both fields are cleared, so a later get can
        // show it again. If the screen pauses first, onPause removes this callback and does the
        // same cleanup.
        handler.postDelayed({
            gotCouponPopup?.dismiss()
            gotCouponPopup = null
            popupHandler = null
        }, 2000)

        // The handler is stored only after posting, so onPause can remove the pending dismiss.
        popupHandler = handler
    }

    /**
     * ステート情報を送信する.
     */
    private fun trackState() {
        // A new tracker is created for each send; only the state call is made here.
        ScCouponDetail(applicationContext).sendState()
    }

    /**
     * SiteCatalystアクション送信.
     */
    private fun sendSiteCatalyst(action: ScCouponDetail.Action) {
        // The enum constant's name is what gets sent as the action string.
        ScCouponDetail(applicationContext).sendAction(action.name)
    }

    /**
     * The launch helpers all build their intent through getIntent and run through the shared
     * startThrottle.
     */
    companion object {

        /** クーポンIDのIntentパラメータ名. */
        private const val PARAM_COUPON_ID = "couponId"

        /** クーポン取得APIのリクエストコード. */
        private const val REQUEST_CODE_COUPON_GET = 0
        /** クーポン詳細取得APIのリクエストコード. */
        private const val REQUEST_CODE = 1
        /** お気に入り店舗登録/削除APIのリクエストコード. */
        private const val REQUEST_CODE_FAVORITE_SHOP = 2

        /**
         * 画面を起動する.
         *
         * @param activity 遷移元Activity
         * @param couponId クーポンID
         */
        fun startForResult(activity: AbstractActivity, couponId: String?) {
            // The for-result launch always uses request code 25.
            start(activity, couponId, 25)
        }

        /**
         * 画面を起動する.
         *
         * @param activity 遷移元Activity
         * @param couponId クーポンID
         */
        fun start(activity: AbstractActivity, couponId: String?) {
            // A null request code selects a plain startActivity in the private start.
            start(activity, couponId, null)
        }

        /**
         * 画面を起動する.
         *
         * @param activity 遷移元Activity
         * @param couponId クーポンID
         * @param requestCode 結果Code
         */
        private fun start(activity: AbstractActivity, couponId: String?, requestCode: Int?) {
            // A null id starts nothing, so no screen opens without an id from the caller.
            if (couponId == null) {
                return
            }

            // The launch runs inside the shared throttle, so the same guard covers all callers,
            // both Activity and Fragment.
            startThrottle.invoke {
                val intent = getIntent(activity, couponId)
                if (requestCode != null) {
                    // A result is delivered to the calling activity's onActivityResult with the
                    // given code.
                    activity.startActivityForResult(intent, requestCode)
                } else {
                    activity.startActivity(intent)
                }
            }
        }

        /**
         * 画面を起動する.
         *
         * @param fragment 遷移元Fragment
         * @param couponId クーポンID
         */
        fun startForResult(fragment: AbstractFragment, couponId: String?) {
            // Request code 25 is used here too, but the result goes to the fragment.
            start(fragment, couponId, 25)
        }

        /**
         * 画面を起動する.
         *
         * @param fragment 遷移元Fragment
         * @param couponId クーポンID
         */
        fun start(fragment: AbstractFragment, couponId: String?) {
            // Fragment version of the plain launch, with no request code.
            start(fragment, couponId, null)
        }

        /**
         * 画面を起動する.
         *
         * @param fragment 遷移元Fragment
         * @param couponId クーポンID
         * @param requestCode 結果Code
         */
        private fun start(fragment: AbstractFragment, couponId: String?, requestCode: Int?) {
            // Both a null id and a fragment without an attached activity end the call before
            // anything is started.
            if (couponId == null) {
                return
            }
            val activity = fragment.activity ?: return
            // The application context is used to build the intent, so the intent does not hold the
            // fragment's activity.
            val context = activity.applicationContext
            startThrottle.invoke {
                val intent = getIntent(context, couponId)
                if (requestCode != null) {
                    // Launching through the fragment sends the result to the fragment's own
                    // onActivityResult.
                    fragment.startActivityForResult(intent, requestCode)
                } else {
                    fragment.startActivity(intent)
                }
            }
        }

        /**
         * Puts the id under PARAM_COUPON_ID, which onCreate reads back. A null id is allowed here;
         * onCreate then falls back to handleIntent.
         */
        internal fun getIntent(context: Context, couponId: String?): Intent {
            return Intent(context, CouponDetailActivity::class.java)
                .putExtra(PARAM_COUPON_ID, couponId)
        }

        /**
         * 短時間での画面遷移を抑制するためのスロットル.
         */
        private val startThrottle = RunThrottle()
    }
}
