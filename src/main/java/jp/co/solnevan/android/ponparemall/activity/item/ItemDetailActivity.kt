/*
 * Shows one item's detail page and keeps it in step with several independent network answers. The
 * item key comes from intent extras or a VIEW link in onCreate and handleIntent. onResume either
 * starts a full load, when itemInfo is null, or refreshes tracking, shipping and usable points; it
 * also asks for favorite state and campaign points on every resume. A successful detail load
 * stores itemInfo and starts the related-item search, the shop category list, the shipping fee
 * chain and the coupon fragment, and the search path then calls showItemInfo to fill every
 * section. Shared fields such as itemInfo, campaignPointInfo, prefCode and optionSelectList carry
 * state between callbacks, and every request's Call is kept so onPause can cancel it.
 */
package jp.co.solnevan.android.ponparemall.activity.item

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.regex.Pattern
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractActivity
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.AbstractFragment
import jp.co.solnevan.android.ponparemall.activity.ApiErrorDialogFragment
import jp.co.solnevan.android.ponparemall.activity.app.adapter.RecentlyViewedItemAdapter
import jp.co.solnevan.android.ponparemall.activity.app.adapter.RelatedCategoryAdapter
import jp.co.solnevan.android.ponparemall.activity.app.decoration.HorizontalSpaceDecoration
import jp.co.solnevan.android.ponparemall.activity.app.dto.SearchCondition
import jp.co.solnevan.android.ponparemall.activity.app.fragment.UsableCouponFragment
import jp.co.solnevan.android.ponparemall.activity.category.ItemCategorySelectActivity
import jp.co.solnevan.android.ponparemall.activity.item.adapter.ItemDetailImageAdapter
import jp.co.solnevan.android.ponparemall.activity.item.dto.ItemOptGrpInfo
import jp.co.solnevan.android.ponparemall.activity.item.view.RegionView
import jp.co.solnevan.android.ponparemall.activity.search.SearchResultActivity
import jp.co.solnevan.android.ponparemall.activity.web.WebViewActivity
import jp.co.solnevan.android.ponparemall.common.NumberPickerDialog
import jp.co.solnevan.android.ponparemall.common.PrefecturePickerDialog
import jp.co.solnevan.android.ponparemall.common.RunThrottle
import jp.co.solnevan.android.ponparemall.common.getViewVisibility
import jp.co.solnevan.android.ponparemall.constants.WebUrl
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.enums.ImageSize
import jp.co.solnevan.android.ponparemall.enums.InvDispKind
import jp.co.solnevan.android.ponparemall.enums.InvKind
import jp.co.solnevan.android.ponparemall.enums.ItemTaxRateKbn
import jp.co.solnevan.android.ponparemall.enums.PointKind
import jp.co.solnevan.android.ponparemall.enums.SearchKind
import jp.co.solnevan.android.ponparemall.enums.TaxKind
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScItemDetail
import jp.co.solnevan.android.ponparemall.network.ResponseBase
import jp.co.solnevan.android.ponparemall.network.advertise.AdvertiseService
import jp.co.solnevan.android.ponparemall.network.advertise.response.CampaignEntryResponse
import jp.co.solnevan.android.ponparemall.network.advertise.response.CampaignEntrySearchResponse
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.favorite.FavoriteService
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteAddResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteDeleteResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteShopAddResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteShopDeleteResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteSituationResponse
import jp.co.solnevan.android.ponparemall.network.footprint.FootprintService
import jp.co.solnevan.android.ponparemall.network.footprint.response.FootprintResponse
import jp.co.solnevan.android.ponparemall.network.item.ItemService
import jp.co.solnevan.android.ponparemall.network.item.response.CampaignPointResponse
import jp.co.solnevan.android.ponparemall.network.item.response.ItemDetailResponse
import jp.co.solnevan.android.ponparemall.network.item.response.ShippingCostResponse
import jp.co.solnevan.android.ponparemall.network.item.response.SuperShipEventNotifyResponse
import jp.co.solnevan.android.ponparemall.network.item.response.dto.ItemInfo
import jp.co.solnevan.android.ponparemall.network.item.response.dto.ItemOptSubInfo
import jp.co.solnevan.android.ponparemall.network.itemsearch.ItemSearchService
import jp.co.solnevan.android.ponparemall.network.itemsearch.response.ItemSearchResponse
import jp.co.solnevan.android.ponparemall.network.mypage.MemberService
import jp.co.solnevan.android.ponparemall.network.mypage.response.CashlessShopResponse
import jp.co.solnevan.android.ponparemall.network.mypage.response.MemberAccountResponse
import jp.co.solnevan.android.ponparemall.network.mypage.response.UsablePointListResponse
import jp.co.solnevan.android.ponparemall.network.store.StoreService
import jp.co.solnevan.android.ponparemall.network.store.response.ItemCategoryListResponse
import jp.co.solnevan.android.ponparemall.ui.view.AspectRatioImageView
import jp.co.solnevan.android.ponparemall.ui.view.PointRateItemDetailTextView
import jp.co.solnevan.android.ponparemall.ui.view.ViewPagerIndicator
import jp.co.solnevan.android.ponparemall.ui.view.WebTextView
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.ErrcodeUtil
import jp.co.solnevan.android.ponparemall.util.ErrorMessageUtil
import jp.co.solnevan.android.ponparemall.util.FootprintUtil
import jp.co.solnevan.android.ponparemall.util.LayoutUtil
import jp.co.solnevan.android.ponparemall.util.LogUtil
import jp.co.solnevan.android.ponparemall.util.PicassoUtil
import jp.co.solnevan.android.ponparemall.util.ReviewUtil
import jp.co.solnevan.android.ponparemall.util.animateToTurnOffFavorite
import jp.co.solnevan.android.ponparemall.util.animateToTurnOnFavorite
import jp.co.solnevan.android.ponparemall.util.preferences.PreferencesUtil
import jp.co.solnevan.android.ponparemall.util.toStringWithSeparator
import kotlinx.android.synthetic.main.activity_item_detail.*
import retrofit2.Call

/**
 * Item detail screen for one item, identified by shopUrl and itemManageId; both must be set before
 * onResume runs, or reading them throws.
 *
 * Item detail screen. It loads favorite status, point campaign and entry state over the network
 * and updates views from each callback.
 */
class ItemDetailActivity : AbstractDrawerActivity() {

    /**
     * Built from a new ScItemDetail on the application context each time the property is read; the
     * same name is what trackState and sendSiteCatalyst report under.
     */
    override val scPageName: String
        get() = ScItemDetail(applicationContext).PAGE_NAME

    override val headerTitleId: Int? = R.string.activity_item_detail

    /**
     * Each field holds the latest request of its kind so onPause can cancel it. A field stays
     * uninitialized until that request is first made.
     *
     * Each field holds only the latest call. Starting another request of the same kind replaces
     * the reference.
     */
    lateinit var itemDetailCall: Call<ItemDetailResponse>

    lateinit var favoriteAddCall: Call<FavoriteAddResponse>

    lateinit var favoriteDeleteCall: Call<FavoriteDeleteResponse>

    lateinit var favoriteSituationCall: Call<FavoriteSituationResponse>

    lateinit var favoriteShopAddCall: Call<FavoriteShopAddResponse>

    lateinit var favoriteShopDeleteCall: Call<FavoriteShopDeleteResponse>

    lateinit var itemSearchCall: Call<ItemSearchResponse>

    /**
     * Prefecture code behind the shipping fee. It is filled from the saved
     * "item_detail_prefecture" preference, from the member account, or from the picker, then
     * mapped to a name by getPrefectureName and sent to callShippingCost.
     */
    private var prefCode: String? = null

    lateinit var footprintListCall: Call<FootprintResponse>

    // call
    private var memberAccountCall: Call<MemberAccountResponse>? = null

    lateinit var cashlessShopCall: Call<CashlessShopResponse>

    lateinit var itemCategoryListCall: Call<ItemCategoryListResponse>

    /**
     * Nullable like memberAccountCall; it is set only once callShippingCost finds a loaded item
     * with both a shop URL and a manage id.
     */
    private var shippingCostCall: Call<ShippingCostResponse>? = null

    lateinit var campaignEntryStatusCall: Call<CampaignEntrySearchResponse>

    lateinit var campaignEntryCall: Call<CampaignEntryResponse>

    lateinit var campaignPointCall: Call<CampaignPointResponse>

    /**
     * Latest campaign point answer. applyCampaignPointInfo turns an error or a failure into a None
     * response, so after the first callback this is never null and setPoint can always pick a
     * branch.
     */
    private var campaignPointInfo: CampaignPointResponse? = null

    /**
     * POST parameters for web pages. initializeView rebuilds them, and the inquiry tap adds shop
     * and item ids to this same map, so those ids also travel with the PC description request made
     * afterwards.
     */
    private var webViewParams: WebViewActivity.WebViewParams? = null

    private var recentlyViewedItemAdapter: RecentlyViewedItemAdapter? = null

    private var relatedCategoryAdapter: RelatedCategoryAdapter? = null

    private var usablePointList: UsablePointListResponse? = null

    private lateinit var shopUrl: String
    private lateinit var itemManageId: String
    /**
     * Passed through unchanged to AddCartActivity. isAd is also sent with the access event, where
     * null is sent as false.
     */
    private var queryId: String? = null
    private var isAd: Boolean? = null
    /**
     * Loaded item. Null means onResume must fetch the detail, which is why onNewIntent clears it;
     * most click handlers do nothing while it is null.
     */
    private var itemInfo: ItemInfo? = null
    private var itemDlvInfoList: List<ShippingCostResponse.ItemDlvInfo>? = null
    /**
     * Local copies of the favorite states. Click handlers read them to choose add or delete;
     * callFavoriteSituation resets both to false and they turn true only on a favorite answer or a
     * successful add.
     */
    private var isFavoriteShop = false
    private var isFavoriteItem = false
    /**
     * Fades the three image navigation buttons from alpha 1 to 0 and then hides them; created in
     * initializeView and restarted by showImageOperationButton.
     */
    lateinit var controlAnimator: ValueAnimator
    lateinit var imageAdapter: ItemDetailImageAdapter
    /**
     * Chosen sub-option index per option group, in group order. setOptions creates it, the option
     * picker updates it, and createOptGrpSelectInfo reads it when adding to the cart.
     */
    private var optionSelectList: MutableList<Int>? = null
    private var usablePointListCall: Call<UsablePointListResponse>? = null
    private var ssEventCall: Call<SuperShipEventNotifyResponse>? = null

    /**
     * Reads the item key, wires views, and leaves the network load to onResume, which runs after
     * this and needs shopUrl and itemManageId set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_item_detail)

        val intent = intent
        if (intent != null) {
            // The shop URL extra gates both values, so an intent with only itemManageId leaves
            // both unset here; a present key with a null string becomes "".
            if (intent.hasExtra("shopUrl")) {
                if (intent.hasExtra("shopUrl")) {
                    this.shopUrl = intent.getStringExtra("shopUrl") ?: ""
                    this.itemManageId = intent.getStringExtra("itemManageId") ?: ""
                }
            }
            if (intent.hasExtra("queryId")) {
                queryId = intent.getStringExtra("queryId")
            }
            if (intent.hasExtra("isAd")) {
                isAd = intent.getBooleanExtra("isAd", false)
            }
            // Any data URI overwrites the extras, and a missing query parameter becomes "" here,
            // whereas handleIntent keeps the previous value when a parameter is missing.
            val uri = intent.data
            if (uri != null) {
                var value: String? = uri.getQueryParameter("shopUrl")
                this.shopUrl = if (value == null) "" else value
                value = uri.getQueryParameter("itemManageId")
                this.itemManageId = if (value == null) "" else value
            }
        }

        // handleIntent runs after the extras were read, so for a VIEW link its parsing wins.
        // initializeView creates the adapters and controlAnimator that onResume and
        // showImageOperationButton use.
        handleIntent()
        initializeView()
        setView()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // setIntent is needed because handleIntent reads the activity's intent property, not this
        // parameter.
        setIntent(intent)
        // The new item is loaded on resume; the previous item's option and region rows go.
        itemInfo = null
        findViewById<LinearLayout>(R.id.layoutOptions).removeAllViews()
        findViewById<LinearLayout>(R.id.layout_nxday_dlv_available_are).removeAllViews()
        handleIntent()
        // initializeView replaces the adapters, animator and web parameters for the new item;
        // setView is not repeated because its listeners read the current fields when tapped.
        initializeView()
    }

    /**
     * Only an ACTION_VIEW intent with a URI changes the key. A URI matching the scheme pattern
     * supplies both values as query parameters; any other link is read from its path, so
     * /x/shop1/y/item9 gives segments [x, shop1, y, item9], index 4 - 3 = 1 gives shop1 and the
     * last segment gives item9. getOrNull yields null for paths under three segments, and a value
     * not found keeps whatever onCreate set.
     */
    private fun handleIntent() {
        val action = intent.action
        val uri = intent.data
        if (Intent.ACTION_VIEW == action && uri != null) {
            // find() searches anywhere in the URI string, so the pattern does not have to match
            // from the start.
            val schemeMatcher = Pattern.compile(getString(R.string.url_scheme_scheme)).matcher(uri.toString())
            if (schemeMatcher.find()) {
                var value: String? = uri.getQueryParameter("shopUrl")
                if (value != null) {
                    this.shopUrl = value
                }
                value = uri.getQueryParameter("itemManageId")
                if (value != null) {
                    this.itemManageId = value
                }
            } else {
                // Web links: the shop URL is the third-to-last path segment, the item id the last
                var value: String? = uri.pathSegments.getOrNull(uri.pathSegments.size - 3)
                if (value != null) {
                    this.shopUrl = value
                }
                value = uri.lastPathSegment
                if (value != null) {
                    this.itemManageId = value
                }
            }
        }
    }


    /**
     * 画面の見た目関係アクションを定義する
     */
    private fun setView() {
        // Opens linkUrl in a browser only when the loaded item has one; setShopInfo colors the
        // notice as a link in exactly that case.
        findViewById<TextView>(R.id.text_item_detail_shop_notification).setOnClickListener {
            itemInfo?.apply {
                linkUrl?.run {
                    openUrlByBrowser(this)
                }
            }
        }

        // Both review links log the action even before the item loads, but show a dialog only once
        // itemInfo is set.
        findViewById<TextView>(R.id.text_item_review_link).setOnClickListener {
            sendSiteCatalyst(ScItemDetail.Action.ItemReview)
            itemInfo?.also {
                ItemReviewDialog.show(this, it)
            }
        }
        findViewById<TextView>(R.id.text_shop_review_link).setOnClickListener {
            sendSiteCatalyst(ScItemDetail.Action.ShopReview)
            itemInfo?.also {
                ShopReviewDialog.show(this, it)
            }
        }
        // Both shipping area buttons open the same picker; button_shipping_area_none is the one
        // displayBestShippingFee shows while no prefecture is set.
        findViewById<TextView>(R.id.button_shipping_area).setOnClickListener {
            sendSiteCatalyst(ScItemDetail.Action.Prefectures)
            showPrefecturePicker()
        }
        findViewById<TextView>(R.id.button_shipping_area_none).setOnClickListener {
            sendSiteCatalyst(ScItemDetail.Action.Prefectures)
            showPrefecturePicker()

        }
        // Request code 46 equals REQUEST_WEB_VIEW, so returning from the shipping type screen
        // lands in that branch of onActivityResult and recomputes the best shipping fee.
        findViewById<TextView>(R.id.button_delivery_type).setOnClickListener {
            sendSiteCatalyst(ScItemDetail.Action.Delivery)
            itemInfo?.also {
                startActivityForResult(
                    ShippingTypeActivity.createIntent(applicationContext, prefCode, it.shopUrl, it.itemManageId),
                    46
                )
            }
        }

        // addCart starts the cart screen with request code 6, and that result makes
        // onActivityResult refresh the cart badge.
        findViewById<RelativeLayout>(R.id.button_item_add_cart).setOnClickListener {
            sendSiteCatalyst(ScItemDetail.Action.CartAdd)
            addCart()
        }

        findViewById<TextView>(R.id.button_item_detail_inquiry).setOnClickListener {
            sendSiteCatalyst(ScItemDetail.Action.Inquiry)

            // The ids are added to the shared webViewParams before posting, so they remain in the
            // map for later POSTs such as the PC description page.
            itemInfo?.also { item ->
                webViewParams?.let { params ->
                    params += Pair("shopId", item.shopUrl)
                    params += Pair("itemId", item.itemId)
                }

                item.shopUrl?.let { url ->
                    postUrlByWebView(WebUrl.getShopInquiry(applicationContext, url), webViewParams)
                }
            }
        }

        findViewById<TextView>(R.id.link_shop_item_list).setOnClickListener {
            sendSiteCatalyst(ScItemDetail.Action.ShopItem)

            // The search uses this.shopUrl, the key the screen was opened with, while the shop
            // name comes from the loaded item; without a name nothing starts.
            itemInfo?.also { item ->
                item.shopName?.let { name ->
                    startShopSearch(this.shopUrl, name)
                }
            }
        }
        findViewById<TextView>(R.id.link_shop_top).setOnClickListener {
            sendSiteCatalyst(ScItemDetail.Action.ShopTop)

            itemInfo?.also { item ->
                item.shopUrl?.run {
                    openUrl(WebUrl.getShopTop(applicationContext, this))
                }
            }
        }
        findViewById<TextView>(R.id.link_shop_category_list).also { view ->
            // アクションカテゴリ一覧は削除
            view.setOnClickListener {
                sendSiteCatalyst(ScItemDetail.Action.ShopCategory)
                showItemCategorySelect()
            }
            // Hidden at first; callItemCategoryList makes it visible again when the shop has at
            // least one child category.
            view.visibility = View.GONE
        }

        findViewById<TextView>(R.id.link_shop_about).setOnClickListener {
            sendSiteCatalyst(ScItemDetail.Action.CompanyProfile)
            itemInfo?.also {
                it.shopUrl?.run {
                    openUrl(WebUrl.getShopProfile(applicationContext, this))
                }
            }
        }
        findViewById<TextView>(R.id.link_shop_regarding_shipping).setOnClickListener {
            sendSiteCatalyst(ScItemDetail.Action.Payment)
            itemInfo?.also {
                it.shopUrl?.run {
                    openUrl(WebUrl.getShopPaymentInfo(applicationContext, this))
                }
            }
        }

        // The branch follows isFavoriteShop, which callFavoriteSituation resets to false on each
        // resume until the server answers.
        findViewById<TextView>(R.id.button_shop_favorite).setOnClickListener {
            if (isFavoriteShop) {
                sendSiteCatalyst(ScItemDetail.Action.FavoriteShopDelete)
                deleteShopFavorite()
            } else {
                sendSiteCatalyst(ScItemDetail.Action.FavoriteShopAdd)
                addShopFavorite()
            }
        }

        // Needs the loaded item with both a shop URL and a manage id; the tracking action is sent
        // after the request has been started.
        findViewById<ImageView>(R.id.button_item_favorite_base).setOnClickListener {
            itemInfo?.apply {
                shopUrl?.let { url ->
                    itemInfo?.also { info ->
                        info.itemManageId?.let { manageId ->
                            if (isFavoriteItem) {
                                deleteFavorite(url, manageId)
                                sendSiteCatalyst(ScItemDetail.Action.FavoriteDelete)
                            } else {
                                addFavorite(url, manageId)
                                sendSiteCatalyst(ScItemDetail.Action.FavoriteAdd)
                            }
                        }
                    }
                }
            }
        }

        // エントリーボタン
        findViewById<Button>(R.id.point_campaign_entry).setOnClickListener {
            sendSiteCatalyst(ScItemDetail.Action.EntryBtn)
            // Entry needs a login: without one transitionLogin is called and no entry request is
            // made; with one, callCampaignEntry needs a campaign id from the last point answer.
            if (!AccountUtil.isStatusLogin(applicationContext)) {
                transitionLogin(applicationContext)
            } else {
                // ログイン済み
                callCampaignEntry()
            }
        }

        // ポイント詳細説明ボタン
        findViewById<LinearLayout>(R.id.point_campaign_detail).setOnClickListener {
            // Shows the point explanation overlay; the overlay's own click listener below hides it
            // again, so a tap anywhere on it closes it.
            sendSiteCatalyst(ScItemDetail.Action.PointHelp)
            // 背景表示
            val bg = findViewById<FrameLayout>(R.id.point_kind_bg)
            bg.visibility = View.VISIBLE
        }

        findViewById<FrameLayout>(R.id.point_kind_bg).also {
            // 背景タップで非表示
            it.setOnClickListener {
                findViewById<FrameLayout>(R.id.point_kind_bg).visibility = View.GONE
            }
        }
    }

    /**
     * Builds adapters, the image pager controls, the fade animator and the banner. It runs again
     * on every onNewIntent, replacing the adapters, animator and web parameters with new ones.
     */
    private fun initializeView() {
        defaultWebViewParams()

        relatedCategoryAdapter = RelatedCategoryAdapter(this)
        recentlyViewedItemAdapter = RecentlyViewedItemAdapter(this)
        imageAdapter = ItemDetailImageAdapter(this)
        if (::imageAdapter.isInitialized) {
            val pager = findViewById<ViewPager>(R.id.images_item_detail)
            pager.adapter = imageAdapter
            val indicator = findViewById<ViewPagerIndicator>(R.id.indicator_item_detail_images)
            indicator.apply {
                this.setBaseIndicatorImageResource(R.drawable.shape_indicator_base)
                this.setCurrentIndicatorImageResource(R.drawable.shape_indicator_selected)
                this.setVerticalPaddingSize(R.dimen.item_detail_indicator_padding)
                this.setHorizontalIntervalSize(R.dimen.item_detail_indicator_interval)
                this.setViewPager(pager)
            }
            findViewById<ImageButton>(R.id.button_item_detail_image_previous).setOnClickListener(ImageButtonPreviousClickListener(pager))
            findViewById<ImageButton>(R.id.button_item_detail_image_next).setOnClickListener(ImageButtonNextClickListener(pager))
            findViewById<ImageButton>(R.id.button_item_detail_image_first).setOnClickListener(ImageButtonFirstClickListener(pager))
            // Any scroll movement re-shows the navigation buttons and restarts the fade, so the
            // buttons reappear while the user swipes.
            pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int,
                                            positionOffset: Float,
                                            positionOffsetPixels: Int) {
                    showImageOperationButton()
                }

                override fun onPageSelected(position: Int) {

                }
            })
        }
        // Opens the full image screen at the tapped page with the item as a Parcelable; request
        // code 19 brings the last viewed page back to onActivityResult, which moves the pager
        // there.
        imageAdapter.itemDetailImageClickedListener = setItemDetailImageClickedListener@{
            val itemInfo = itemInfo ?: return@setItemDetailImageClickedListener
            val intent = Intent(applicationContext, ItemImageActivity::class.java)
            intent.putExtra("pageNo", it)
            intent.putExtra(ItemInfo::class.java.name, itemInfo as Parcelable)

            sendSiteCatalyst(ScItemDetail.Action.ItemImage)

            startActivityForResult(intent, 19)
        }

        relatedCategoryAdapter?.let {
            findViewById<RecyclerView>(R.id.images_related_category).adapter = it
            findViewById<RecyclerView>(R.id.images_related_category).addItemDecoration(
                    HorizontalSpaceDecoration.createItemDecoration(this, R.dimen.basic_and_half_margin)
            )
            // A related item opens another detail screen through startForResult, which uses
            // request code 5.
            it.setOnClickItemListener(
                    object : RelatedCategoryAdapter.OnClickRelatedCategoryItemListener {
                        override fun onClickItem(shopUrl: String, itemManageId: String) {
                            sendSiteCatalyst(ScItemDetail.Action.CategoryCassette)
                            startForResult(this@ItemDetailActivity, shopUrl, itemManageId)
                        }
                    }
            )
        }

        recentlyViewedItemAdapter?.let {
            findViewById<RecyclerView>(R.id.images_recently_viewed_items).adapter = it
            findViewById<RecyclerView>(R.id.images_recently_viewed_items).addItemDecoration(
                    HorizontalSpaceDecoration.createItemDecoration(this, R.dimen.basic_and_half_margin)
            )
            it.setOnClickItemListener(object : RecentlyViewedItemAdapter.OnClickRecentlyViewedItemListener {
                override fun onClickItem(shopUrl: String?, itemManageId: String?) {
                    sendSiteCatalyst(ScItemDetail.Action.ItemHistoryCassette)
                    startForResult(this@ItemDetailActivity, shopUrl, itemManageId)
                }
            })
        }

        // Runs from alpha 1 to 0 after the start delay, so the buttons stay fully visible for that
        // wait before fading.
        controlAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
            duration = resources.getInteger(
                    R.integer.item_image_control_button_duration).toLong()
            startDelay = resources.getInteger(
                    R.integer.item_image_control_button_wait_time).toLong()
            interpolator = FastOutSlowInInterpolator()
            addUpdateListener { anim ->
                findViewById<ImageButton>(R.id.button_item_detail_image_previous).alpha = anim.animatedValue as Float
                findViewById<ImageButton>(R.id.button_item_detail_image_next).alpha = anim.animatedValue as Float
                findViewById<ImageButton>(R.id.button_item_detail_image_first).alpha = anim.animatedValue as Float
            }
            // cancel() on a running animator also calls onAnimationEnd, so interruptControl hides
            // all three buttons too; showImageOperationButton relies on this ordering by setting
            // visibilities after cancelling.
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<ImageButton>(R.id.button_item_detail_image_previous).visibility = View.GONE
                    findViewById<ImageButton>(R.id.button_item_detail_image_next).visibility = View.GONE
                    findViewById<ImageButton>(R.id.button_item_detail_image_first).visibility = View.GONE
                }
            })
        }

        // バナー設定
        val url = PreferencesUtil.load(this, "itemBanner", "")
        val imageUrl = PreferencesUtil.load(this, "itemBannerImage", "")
        if (url != null && url.length > 0) {
            findViewById<AspectRatioImageView>(R.id.item_banner).setVisibility(View.VISIBLE)
            PicassoUtil.loadUriNoFit(imageUrl, findViewById<AspectRatioImageView>(R.id.item_banner))
            findViewById<AspectRatioImageView>(R.id.item_banner).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    sendSiteCatalyst(ScItemDetail.Action.CampaignBanner)
                    openUrl(url)
                }
            })
        }
    }

    /**
     * With no item, callItem starts the chain whose callbacks handle tracking, shipping and
     * points. With an item, only per-visit data is refreshed: tracking state, shipping fee and,
     * for logged-in users, usable points.
     */
    override fun onResume() {
        super.onResume()
        if (itemInfo != null) {
            trackState()
            bestShippingFee()
            if (AccountUtil.isStatusLogin(this)) {
                loadUsablePoint()
            }
        } else {
            callItem(shopUrl, itemManageId)
        }
        // Favorite state and campaign points are fetched on every resume using the screen's key,
        // not the loaded item's fields.
        callFavoriteSituation(shopUrl, itemManageId)
        callCampaignPoint(shopUrl, itemManageId)
        showImageOperationButton()
    }

    /**
     * Cancels each stored call; lateinit fields are checked first because reading one never
     * assigned throws. interruptControl also fires the animator's end listener if it was running,
     * which hides the image buttons.
     */
    override fun onPause() {
        super.onPause()
        if (::itemDetailCall.isInitialized) itemDetailCall.cancel()
        if (::itemSearchCall.isInitialized) itemSearchCall.cancel()
        if (::itemCategoryListCall.isInitialized) itemCategoryListCall.cancel()
        if (::favoriteSituationCall.isInitialized) favoriteSituationCall.cancel()
        if (::favoriteAddCall.isInitialized) favoriteAddCall.cancel()
        if (::favoriteDeleteCall.isInitialized) favoriteDeleteCall.cancel()
        if (::favoriteShopAddCall.isInitialized) favoriteShopAddCall.cancel()
        if (::favoriteShopDeleteCall.isInitialized) favoriteShopDeleteCall.cancel()
        if (::footprintListCall.isInitialized) footprintListCall.cancel()
        if (::campaignPointCall.isInitialized) campaignPointCall.cancel()
        if (::campaignEntryCall.isInitialized) campaignEntryCall.cancel()
        if (::campaignEntryStatusCall.isInitialized) campaignEntryStatusCall.cancel()
        if (::cashlessShopCall.isInitialized) cashlessShopCall.cancel()
        shippingCostCall?.cancel()
        memberAccountCall?.cancel()
        usablePointListCall?.cancel()
        interruptControl()
    }

    override fun onDestroy() {
        super.onDestroy()
        interruptControl()
    }

    /**
     * Moves one page back with smooth scrolling; on page 0 it does nothing.
     */
    private inner class ImageButtonPreviousClickListener(val pager: ViewPager) : View.OnClickListener {

        override fun onClick(v: View) {
            val currentPosition = pager.currentItem
            if (currentPosition > 0) {
                pager.setCurrentItem(currentPosition - 1, true)
            }
        }
    }

    /**
     * Stops at the last page: with 5 images, page 4 stays put. The adapter was set in
     * initializeView before this listener was attached.
     */
    private inner class ImageButtonNextClickListener(val pager: ViewPager) : View.OnClickListener {

        override fun onClick(v: View) {
            val currentPosition = pager.currentItem
            if (currentPosition < pager.adapter!!.count - 1) {
                pager.setCurrentItem(currentPosition + 1, true)
            }
        }
    }

    /**
     * Returns to page 0; showImageOperationButton shows this button only on the last page when
     * there are two or more images.
     */
    private inner class ImageButtonFirstClickListener(val pager: ViewPager) : View.OnClickListener {

        override fun onClick(v: View) {
            pager.currentItem = 0
        }
    }


    /**
     * Token and member id are read when the map is built, so later changes reach it only when
     * initializeView runs again.
     */
    private fun defaultWebViewParams() {
        webViewParams = WebViewActivity.WebViewParams().apply {
            put("accessToken", AccountUtil.getAccessToken(applicationContext))
            put("sCapMemberId", AccountUtil.getCapMemberId(applicationContext))
        }
    }

    private fun replaceAvailableCouponFragment() {
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.container_usable_coupon_fragment, UsableCouponFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable("itemInfo", itemInfo)
                    }
                })
                .commit()
    }

    /**
     * Opens search results limited to one shop, passing the condition object and the shop search
     * kind as extras.
     */
    private fun startShopSearch(shopUrl: String?, shopName: String?) {
        startActivity(Intent(applicationContext, SearchResultActivity::class.java).apply {
            putExtra(SearchCondition::class.java.name, SearchCondition().apply {
                this.shopUrl = shopUrl
                this.shopName = shopName
            })
            putExtra("searchKind", SearchKind.Shop.value)
        })
    }

    /**
     * Passes the item, the selected options, queryId and isAd; request code 6 routes the return to
     * the cart badge refresh.
     */
    private fun addCart(){
        itemInfo?.let { itemInfo->
            startActivityForResult(
                AddCartActivity.getIntent(applicationContext, itemInfo, null, createOptGrpSelectInfo(), queryId, isAd), 6)
        }
    }

    /**
     * Pairs each group index with its chosen sub index: selections [0, 2] for two groups give the
     * first sub of group 0 and the third sub of group 1. Pairs whose group or sub is missing are
     * skipped. Returns null without an item or before setOptions created the list, and an empty
     * list when no pair resolves.
     */
    private fun createOptGrpSelectInfo(): ArrayList<ItemOptGrpInfo>? {
        itemInfo?.let { itemInfo->
            optionSelectList?.let { optionList->
                return ArrayList<ItemOptGrpInfo>().apply {
                    optionList.forEachIndexed { index, optNo ->
                        val optGrp = itemInfo.itemOptGrpInfoList?.getOrNull(index)
                        val optItem: ItemOptSubInfo? = optGrp?.itemOptSubInfoList?.getOrNull(optNo)
                        if(optGrp != null && optItem != null){
                            add(ItemOptGrpInfo().apply {
                                itemOptGrpId = optGrp.itemOptGrpId.toString()
                                itemOptSubNo = optItem.itemOptSubNo.toString()
                            })
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Both the answer and the failure end in applyCampaignPointInfo and then setPoint, so the
     * point section is redrawn after every campaign request.
     */
    private fun callCampaignPoint(shopUrl: String, itemManageId: String) {
        val itemService = ItemService(applicationContext)
        campaignPointCall = itemService.callCampaignPoint(shopUrl, itemManageId, object : AuthModelCallback<CampaignPointResponse>() {
            override fun onResponse(response: CampaignPointResponse) {
                applyCampaignPointInfo(response)
            }

            override fun onFailure(t: Throwable?) {
                applyCampaignPointInfo(null)
            }

            private fun applyCampaignPointInfo(info: CampaignPointResponse?) {
                // info?.hasError ?: true treats a missing response as an error, so both cases
                // become a None campaign and setPoint shows the plain point area.
                campaignPointInfo = (if (info?.hasError ?: true) {
                    CampaignPointResponse(PointCampaignKind.None.code)
                } else {
                    info
                })
                setPoint()
            }
        })
    }

    /**
     * Needs a campaign id from the last point answer; an entry flag of On disables the entry
     * button, and any other answer leaves it as it is.
     */
    private fun callCampaignEntryStatus() {
        campaignPointInfo?.campaignId?.let { campaignId ->
            val advertiseService = AdvertiseService(applicationContext)
            campaignEntryStatusCall = advertiseService.callCampaignEntrySearch(campaignId, object : AuthModelCallback<CampaignEntrySearchResponse>() {
                override fun onResponse(response: CampaignEntrySearchResponse) {
                    if (response.entryFlg == ApiFlag.On.stringValue) {
                        // エントリー済
                        findViewById<Button>(R.id.point_campaign_entry).setText(R.string.label_item_point_campaign_entry_complete)
                        findViewById<Button>(R.id.point_campaign_entry).isEnabled = false
                    }
                }
            })
        }
    }

    /**
     * Without a campaign id the tap does nothing. On success the campaign points are fetched
     * again, which lets setPoint mark the button as entered when the server reports it, and a
     * non-blank message is shown; an invalid token sends the user to login.
     */
    private fun callCampaignEntry() {
        campaignPointInfo?.campaignId?.let { campaignId ->
            val advertiseService = AdvertiseService(applicationContext)
            campaignEntryCall = advertiseService.callCampaignEntry(campaignId, object : AuthModelCallback<CampaignEntryResponse>() {
                override fun onResponse(response: CampaignEntryResponse) {
                    when {
                        response.hasError -> showApiErrorDialog(2)
                        else -> {
                            callCampaignPoint(shopUrl, itemManageId)
                            response.message?.let { message -> if (!message.isBlank()) showAlertDialog(2, message) }
                        }
                    }
                }

                override fun onInvalidToken(response: CampaignEntryResponse) {
                    transitionLogin(applicationContext)
                }

                override fun onFailure(t: Throwable?) {
                    showApiErrorDialog(2)
                }
            })
        }
    }

    /**
     * Both favorite displays are reset to "not favorite" before the request, so a failed or empty
     * answer leaves them off; only the first item entry and the first shop entry are read.
     */
    private fun callFavoriteSituation(shopUrl: String?, itemManageId: String?) {
        findViewById<ImageView>(R.id.logo_item_favorite).setBackgroundResource(R.drawable.mt_icon_detail_favorite_disabled)
        isFavoriteItem = false
        findViewById<TextView>(R.id.button_shop_favorite).text = getString(R.string.label_add_favorite_shop)
        isFavoriteShop = false
        val favoriteService = FavoriteService(applicationContext)
        favoriteSituationCall = favoriteService.callSituation(shopUrl, itemManageId, object : AuthModelCallback<FavoriteSituationResponse>() {
            override fun onResponse(response: FavoriteSituationResponse) {
                // お気に入り取得
                response.itemInfoList?.firstOrNull()?.let {
                    // Only the exact On string counts as a favorite; null or any other value shows
                    // the disabled icon.
                    isFavoriteItem = ApiFlag.On.stringValue == it.isFavorite
                    findViewById<ImageView>(R.id.logo_item_favorite).setBackgroundResource(if(isFavoriteItem) R.drawable.mt_icon_detail_favorite_action else R.drawable.mt_icon_detail_favorite_disabled)
                    setFavoriteCount(it.favoriteCount)
                }
                // ショップお気に入り取得
                response.shopInfoList?.firstOrNull()?.let {
                    setFavoriteButton(it.isFavorite)
                }
            }
        })
    }

    /**
     * The heart animates, the count updates and the flag turns true only when successFlg is On; an
     * answer with neither error nor success changes nothing.
     */
    private fun addFavorite(shopUrl: String, itemManageId: String) {
        val favoriteService = FavoriteService(applicationContext)
        favoriteAddCall = favoriteService.callAdd(shopUrl, itemManageId, object : AuthModelCallback<FavoriteAddResponse>() {
            override fun onResponse(response: FavoriteAddResponse) {
                when {
                    response.hasError -> {
                        showApiErrorDialog(2, response.errors)
                    }
                    response.successFlg == ApiFlag.On.stringValue -> {
                        // お気に入りに登録した場合
                        findViewById<View>(R.id.logo_item_favorite).animateToTurnOnFavorite(true)
                        setFavoriteCount(response.favoriteCount)
                        isFavoriteItem = true
                    }
                }
            }

            override fun onFailure(t: Throwable?) {
                showApiErrorDialog(2)
            }
        })
    }

    private fun deleteFavorite(shopUrl: String, itemManageId: String) {
        val favoriteService = FavoriteService(applicationContext)
        favoriteDeleteCall = favoriteService.callDelete(shopUrl, itemManageId, object : AuthModelCallback<FavoriteDeleteResponse>() {
            override fun onResponse(response: FavoriteDeleteResponse) {
                when {
                    response.hasError -> {
                        showApiErrorDialog(2, response.errors)
                    }
                    response.successFlg == ApiFlag.On.stringValue -> {
                        // お気に入りから削除した場合
                        findViewById<View>(R.id.logo_item_favorite).animateToTurnOffFavorite(true)
                        setFavoriteCount(response.favoriteCount)
                        isFavoriteItem = false
                    }
                }
            }

            override fun onFailure(t: Throwable?) {
                showApiErrorDialog(2)
            }
        })
    }

    /**
     * Counts of six or more digits shrink the text to 10dp: 123456 shows at 10, 99999 at 12. A
     * null count shows "-" at 12.
     */
    private fun setFavoriteCount(count: Long?) {
        // 表示文字数に応じてフォントサイズを縮小する
        var size = 12f
        val str = count?.let {
            it.toString().apply {
                if (length >= 6) {
                    size = 10f
                }
            }
        } ?: "-"
        findViewById<TextView>(R.id.text_item_favorite_count).text = str
        findViewById<TextView>(R.id.text_item_favorite_count).setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
    }

    /**
     * when (Off) with the branch isFavorite means isFavorite == Off. Only the exact Off string
     * shows the add label; null or any other value is treated as already a favorite and shows the
     * delete label.
     */
    private fun setFavoriteButton(isFavorite: String?) {
        when (ApiFlag.Off.stringValue) {
            isFavorite -> {
                // お気に入り表示
                findViewById<TextView>(R.id.button_shop_favorite).text = getString(R.string.label_add_favorite_shop)
                isFavoriteShop = false
            }
            else -> {
                // お気に入り削除表示
                findViewById<TextView>(R.id.button_shop_favorite).text = getString(R.string.label_del_favorite_shop)
                isFavoriteShop = true
            }
        }
    }

    /**
     * Uses the loaded item's shop URL, so a tap before the detail arrives sends nothing.
     */
    private fun addShopFavorite() {
        val shopUrl = itemInfo?.shopUrl
        if (shopUrl != null) {
            val favoriteService = FavoriteService(applicationContext)
            favoriteShopAddCall = favoriteService.callShopAdd(shopUrl, object : AuthModelCallback<FavoriteShopAddResponse>() {
                override fun onResponse(response: FavoriteShopAddResponse) {
                    when {
                        response.hasError -> showApiErrorDialog(2, response.errors)
                        response.successFlg == ApiFlag.On.stringValue -> {
                            // お気に入り削除表示
                            findViewById<TextView>(R.id.button_shop_favorite).text = getString(R.string.label_del_favorite_shop)
                            isFavoriteShop = true
                        }
                    }
                }

                override fun onFailure(t: Throwable?) {
                    showApiErrorDialog(2)
                }
            })
        }
    }

    private fun deleteShopFavorite() {
        val itemInfo = itemInfo ?: return
        val shopUrl = itemInfo.shopUrl ?: return
        favoriteShopDeleteCall = FavoriteService(applicationContext).callShopDelete(shopUrl, object : AuthModelCallback<FavoriteShopDeleteResponse>() {
            override fun onResponse(response: FavoriteShopDeleteResponse) {
                if (response.hasError) {
                    showApiErrorDialog(2, response.errors)
                } else if (response.successFlg == ApiFlag.On.stringValue) {
                    val button = findViewById<TextView>(R.id.button_shop_favorite)
                    button.text = getString(R.string.label_add_favorite_shop)
                    isFavoriteShop = false
                }
            }

            override fun onFailure(t: Throwable?) {
                showApiErrorDialog(2)
            }
        })
    }

    /**
     * The progress shown here is dismissed by either callback of the detail request; showItemInfo
     * dismisses it again at the end of the successful path.
     */
    private fun callItem(shopUrl: String, itemManageId: String) {
        showProgress()
        itemDetailCall = ItemService(applicationContext).callDetail(shopUrl, itemManageId, ImageSize.S500, createItemDetailCallback())
        LogUtil.d("execute :${System.currentTimeMillis()} shopUrl:${shopUrl} itemManageId:${itemManageId}")
    }

    /**
     * After setItemInfo, the access event is sent only when item id, genre id and shop id are all
     * present.
     */
    private fun createItemDetailCallback(): ModelCallback<ItemDetailResponse> {
        return object : ModelCallback<ItemDetailResponse>() {
            override fun onResponse(response: ItemDetailResponse) {
                dismissProgress()
                setItemInfo(response)
                val itemId = response.itemInfo?.itemId
                val genreId = response.itemInfo?.genreId
                val shopId = response.itemInfo?.shopId
                if(itemId != null && genreId != null && shopId != null) {
                    loggingSsEventAccess(itemId, genreId, shopId, isAd)
                }
            }

            override fun onFailure(t: Throwable?) {
                dismissProgress()
                showApiErrorDialog(1)
            }
        }
    }

    /**
     * With item info, it stores the item and starts the dependent loads: related items, which lead
     * to showItemInfo, shop categories, shipping fee and the coupon fragment. Without it, a
     * message built from the errors is shown inline with the error image; if none can be built, a
     * dialog appears instead.
     */
    private fun setItemInfo(response: ItemDetailResponse) {
        response.itemInfo?.run {
            this.let { itemInfo = it }
            loadRelatedCategoryList()
            callItemCategoryList()
            bestShippingFee()
            callFragments()
        } ?: run {
            val html = ErrorMessageUtil.getDisplayMessage(applicationContext, response.errors)
            html?.let {
                val errorText = findViewById<TextView>(R.id.text_error)
                errorText.text = html
                val errorTextView = findViewById<TextView>(R.id.text_error)
                errorTextView.visibility = View.VISIBLE
                val errorImageView = findViewById<ImageView>(R.id.image_error)
                errorImageView.visibility = View.VISIBLE

            } ?: run {
                var message = getString(R.string.msg_connection_error)
                var button = getString(R.string.label_ok)
                // Any error matching the item detail fetch check switches the dialog to the
                // unavailable wording and close button; other errors keep the connection error
                // text.
                if (isCommonDialogMessage(response.errors)) {
                    message = getString(R.string.msg_unavailable)
                    button = getString(R.string.msg_unavailable_close)
                }
                // A fragment transaction on a destroyed activity's fragment manager throws, so the
                // dialog is skipped once the activity is destroyed.
                if (isDestroyed) return
                ApiErrorDialogFragment.newInstance(1, message, null, button).apply {
                    supportFragmentManager.beginTransaction().add(this, "alertDialog").commit()
                }
            }
        }
    }

    /**
     * 都道府県コードの都道府県名取得
     *
     */
    private fun getPrefectureName(prefCode: String?): String? {
        // group_prefectures holds grouped string arrays. Prefectures are numbered from 1 across
        // all groups in order, and the name whose running number equals the code is returned. With
        // groups of sizes 1 and 6, code "07" matches the sixth entry of the second group. No match
        // returns null, and a non-numeric code makes toInt throw.
        prefCode?.let { code ->
            val typedArray = resources.obtainTypedArray(R.array.group_prefectures)
            try {
                var prefId = 0
                for (i in 0 until typedArray.length()) {
                    val prefs = resources.getStringArray(typedArray.getResourceId(i, 0))
                    for (index in prefs.indices) {
                        prefId++
                        val id = String.format(resources.getString(R.string.format_zero_fill_number_two_digits), prefId)
                        val base: String = String.format(resources.getString(R.string.format_zero_fill_number_two_digits), code.toInt())
                        if (id == base) return prefs[index]
                    }
                }
            } finally {
                // recycle runs in finally, so the typed array is released on the early return
                // inside the loop too.
                typedArray.recycle()
            }
        }
        return null
    }

    /**
     * Needs the loaded item's shop URL and manage id. Success stores the delivery list and picks
     * the shown fee; failure hides the fee block and shows an error dialog.
     */
    private fun callShippingCost(prefCode: String?) {
        val shopUrl = itemInfo?.shopUrl ?: return
        val itemManageId = itemInfo?.itemManageId ?: return
        shippingCostCall = ItemService(applicationContext).callShippingCost(shopUrl, itemManageId, prefCode!!, object : ModelCallback<ShippingCostResponse>() {
            override fun onResponse(response: ShippingCostResponse) {
                itemDlvInfoList = response.itemDlvInfoList
                getLowestShippingCost(response.itemDlvInfoList)
            }

            override fun onFailure(t: Throwable?) {
                displayBestShippingFee(BestShippingFeeShowType.HIDDEN)
                dismissProgress()
                showApiErrorDialog(1)
            }
        })
    }

    /**
     * Items with incShippingFlg "1" hide the fee block. Otherwise a saved "item_detail_prefecture"
     * is used first, then the logged-in member's account prefecture, and otherwise the "no
     * prefecture" layout is shown.
     */
    private fun bestShippingFee() {
        itemInfo?.let {
            if (it.incShippingFlg == "1") {
                displayBestShippingFee(BestShippingFeeShowType.HIDDEN)
                return
            }
            PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("item_detail_prefecture", null)?.let {
                prefCode = it
                getShippingFee()
                return
            }
            if (AccountUtil.isStatusLogin(applicationContext)) {
                getAccountInfo()
            } else {
                displayBestShippingFee(BestShippingFeeShowType.NONE_PREF)
            }
        }
    }

    /**
     * A non-empty account prefecture is used and also saved, so later visits take the saved path
     * and skip this call. On failure or an empty code getShippingFee still runs and falls back to
     * the "no prefecture" layout if prefCode is null.
     */
    private fun getAccountInfo() {
        memberAccountCall = MemberService(this).callAccount(object : AuthModelCallback<MemberAccountResponse>() {
            override fun onResponse(response: MemberAccountResponse) {
                if (response.todofukenCd?.isNotEmpty() == true) {
                    prefCode = response.todofukenCd
                    PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putString("item_detail_prefecture", response.todofukenCd).apply()
                }
                getShippingFee()
            }

            override fun onFailure(t: Throwable?) {
                getShippingFee()
            }
        })
    }

    /**
     * The cost is requested only when the code maps to a prefecture name; a null or unknown code
     * gives NONE_PREF. The area button shows the name before the cost arrives.
     */
    private fun getShippingFee() {
        prefCode?.let {
            getPrefectureName(it)?.let {
                val button = findViewById<TextView>(R.id.button_shipping_area)
                button.text = it
                callShippingCost(prefCode)
                return
            }
        }
        displayBestShippingFee(BestShippingFeeShowType.NONE_PREF)
    }

    /**
     * NONE_PREF shows the block with the "not set" label and the lone area button. SET_PREF shows
     * the select buttons row but leaves the price labels alone, because getLowestShippingCost sets
     * them just before calling it. HIDDEN, the else branch, hides the whole block.
     */
    private fun displayBestShippingFee(type: BestShippingFeeShowType) {
        when (type) {
            BestShippingFeeShowType.NONE_PREF -> {
                val bestShippingLayout = findViewById<LinearLayout>(R.id.group_item_detail_lowest_shipping)
                bestShippingLayout.visibility = View.VISIBLE
                val bestShippingText = findViewById<TextView>(R.id.label_lowest_shipping_price)
                bestShippingText.visibility = View.GONE
                val bestShippingPrice = findViewById<TextView>(R.id.text_lowest_shipping_price)
                bestShippingPrice.visibility = View.INVISIBLE
                val bestShippingUnknown = findViewById<TextView>(R.id.label_lowest_shipping_price_unknown)
                bestShippingUnknown.visibility = View.GONE
                val bestShippingNotSetting = findViewById<TextView>(R.id.label_lowest_shipping_price_not_setting)
                bestShippingNotSetting.visibility = View.VISIBLE
                val bestShippingSelectView = findViewById<LinearLayout>(R.id.group_shipping_select_button)
                bestShippingSelectView.visibility = View.GONE
                val bestShippingArea: TextView = findViewById(R.id.button_shipping_area_none)
                bestShippingArea.visibility = View.VISIBLE
                val bestShippingTip = findViewById<TextView>(R.id.label_lowest_shipping_tips)
                bestShippingTip.visibility = View.GONE
            }
            BestShippingFeeShowType.SET_PREF -> {
                val bestShippingLayout = findViewById<LinearLayout>(R.id.group_item_detail_lowest_shipping)
                bestShippingLayout.visibility = View.VISIBLE
                val bestShippingNotSetting = findViewById<TextView>(R.id.label_lowest_shipping_price_not_setting)
                bestShippingNotSetting.visibility = View.GONE
                val bestShippingSelectView = findViewById<LinearLayout>(R.id.group_shipping_select_button)
                bestShippingSelectView.visibility = View.VISIBLE
                val bestShippingArea = findViewById<TextView>(R.id.button_shipping_area_none)
                bestShippingArea.visibility = View.GONE
            }
            else -> {
                val bestShippingLayout = findViewById<LinearLayout>(R.id.group_item_detail_lowest_shipping)
                bestShippingLayout.visibility = View.GONE
            }
        }
    }

    private fun getLowestShippingCost(dlvInfo: List<ShippingCostResponse.ItemDlvInfo>) {
        // An empty list shows the price as unknown. The fee counts as fixed only when both the
        // first and last entries have flag "1" and the first one carries a fee; otherwise the
        // price shows as unknown.
        if (dlvInfo.lastOrNull()?.dlvFeeFixFlg == "1" && dlvInfo.firstOrNull()?.dlvFeeFixFlg == "1" && dlvInfo.firstOrNull()?.dlvFee != null) {
            val before = dlvInfo.first()
            val bestShippingText = this.findViewById<TextView>(R.id.label_lowest_shipping_price)
            bestShippingText.visibility = View.VISIBLE
            // The null check above makes the fee non-null here. A fee of 550 is printed through
            // label_yen_format, while 0 shows the free-shipping label instead.
            val bestShippingPrice = before.dlvFee ?: 0L
            this.findViewById<TextView>(R.id.text_lowest_shipping_price).apply {
                if (bestShippingPrice > 0L) {
                    text = String.format(resources.getString(R.string.label_yen_format), bestShippingPrice)
                    setTextColor(ContextCompat.getColor(applicationContext, R.color.price_text))
                } else {
                    text = resources.getString(R.string.label_item_best_shipping_fee_free)
                    setTextColor(ContextCompat.getColor(applicationContext, R.color.price_text))
                }
                visibility = View.VISIBLE
            }
            val bestShippingUnknown = this.findViewById<TextView>(R.id.label_lowest_shipping_price_unknown)
            bestShippingUnknown.visibility = View.GONE
            val bestShippingSelectView: TextView = this.findViewById(R.id.button_delivery_type)
            // The delivery type button names the first entry, the one whose fee is displayed.
            bestShippingSelectView.text = before.dlvName
            val bestShippingTip = this.findViewById<TextView>(R.id.label_lowest_shipping_tips)
            bestShippingTip.visibility = View.VISIBLE
        } else {
            val bestShippingText = findViewById<TextView>(R.id.label_lowest_shipping_price)
            bestShippingText.visibility = View.VISIBLE
            findViewById<TextView>(R.id.text_lowest_shipping_price).apply {
                visibility = View.INVISIBLE
            }
            val bestShippingUnknown = this.findViewById<TextView>(R.id.label_lowest_shipping_price_unknown)
            bestShippingUnknown.visibility = View.VISIBLE
            val bestShippingSelectView: TextView = this.findViewById(R.id.button_delivery_type)
            bestShippingSelectView.text = resources.getString(R.string.label_item_shipping_type_list_select)
            val bestShippingTip = this.findViewById<TextView>(R.id.label_lowest_shipping_tips)
            bestShippingTip.visibility = View.GONE
        }
        displayBestShippingFee(BestShippingFeeShowType.SET_PREF)
    }


    /**
     * The picker opens on the current code. A choice is saved to the shared preference, so later
     * visits use it too, and the fee is recomputed through getShippingFee.
     */
    private fun showPrefecturePicker() {
        val builder = PrefecturePickerDialog.Builder(this@ItemDetailActivity)
        builder.setPicker(prefCode) { selectedPrefCode ->
            prefCode = selectedPrefCode
            PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
                .putString("item_detail_prefecture", prefCode).apply()
            getShippingFee()
        }
        builder.create().show()
    }

    /**
     * Only records the access, and the answer is ignored; a null ad flag is sent as false.
     */
    private fun loggingSsEventAccess(itemId: String, genreId: String, shopId: String, isAd: Boolean?) {
        val itemService = ItemService(applicationContext)
        ssEventCall = itemService.callSsAccessEventNotify(itemId = itemId, genreId = genreId, shopId = shopId,
            isAd = isAd == true, callback = object : ModelCallback<SuperShipEventNotifyResponse>() {
                override fun onResponse(response: SuperShipEventNotifyResponse) {
                    // アクセス記録のみのため、結果は使わない
                }
            })
    }

    /**
     * The result code matters only for REQUEST_LINK_PRODUCT, where OK retries the campaign entry.
     * 19 returns the image page, 6 refreshes the cart badge, and REQUEST_WEB_VIEW (46, also used
     * for the shipping type screen) recomputes the fee.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            REQUEST_LINK_PRODUCT -> {
                when (resultCode) {
                    Activity.RESULT_OK -> callCampaignEntry()
                    Activity.RESULT_CANCELED -> LogUtil.d("cancel")
                }
            }
            19 -> {
                if (intent != null) {
                    val pageNo = intent.getIntExtra("pageNo", 0)
                    // A missing page extra gives 0; the jump is made without smooth scrolling.
                    images_item_detail.setCurrentItem(pageNo, false)
                }
            }
            6 -> {
                refreshCartBadge()
            }
            REQUEST_WEB_VIEW -> {
                bestShippingFee()
            }
        }
    }

    /**
     * Without shop categories, showItemInfo runs right away. Otherwise up to MAX_SHOW_RELATED_ITEM
     * items from the same shop and its first category are searched, and the search callback calls
     * showItemInfo.
     */
    private fun loadRelatedCategoryList() {
        itemInfo?.let {
            if (it.shopCtgryInfoList.isNullOrEmpty()) {
                showItemInfo()
                return
            }
            itemSearchCall = ItemSearchService(applicationContext).callSearch(SearchCondition().apply {
                limit = MAX_SHOW_RELATED_ITEM
                shopUrl = it.shopUrl
                    it.shopCtgryInfoList?.firstOrNull()?.let { category ->
                        category.shopCtgryId?.let { categoryId ->
                            shopCtgryId = categoryId } }
                                }, callback = createItemSearchCallback()) }
    }


    /**
     * Success fills the related adapter and reveals the section only for a non-empty list, then
     * draws the item. Failure hides the section and shows an error dialog without drawing it.
     */
    private fun createItemSearchCallback() = object : ModelCallback<ItemSearchResponse>() {
        override fun onResponse(response: ItemSearchResponse) {
            dismissProgress()
            val resultList = response.itemInfoList
            if (resultList.isNullOrEmpty()) {
                group_related_category.visibility = View.GONE
            } else {
                relatedCategoryAdapter?.addAll(response.itemInfoList?.toMutableList())
                group_related_category.visibility = View.VISIBLE
            }
            showItemInfo()
        }

        override fun onFailure(t: Throwable?) {
            dismissProgress()
            group_related_category.visibility = View.GONE
            showApiErrorDialog(1)
        }
    }

    /**
     * Uses the screen's shopUrl. Only a non-empty child category list reveals the category link
     * hidden in setView; an error answer leaves it hidden.
     */
    private fun callItemCategoryList() {
        val service = StoreService(applicationContext)
        itemCategoryListCall = service.callItemCategoryList(shopUrl, callback = object : ModelCallback<ItemCategoryListResponse>() {
            override fun onResponse(response: ItemCategoryListResponse) {
                if (response.hasError) {
                    // エラーはここでは通知しない
                } else {
                    response.childrenCategoryList?.let {
                        if (it.isNotEmpty()) {
                            link_shop_category_list.visibility = View.VISIBLE
                        }
                    }
                }
            }

        })
    }

    /**
     * Returns true at the first error that passes the item detail fetch check; a null or empty
     * list gives false.
     */
    private fun isCommonDialogMessage(errors: List<ResponseBase.ErrorInfo>?): Boolean {
        errors?.forEach {
            if (ErrcodeUtil(it.errCode, it.code).isItemDetailGetError()) {
                return true
            }
        }
        return false
    }

    /**
     * replace keeps a single coupon fragment in the container across repeated loads, and the item
     * reaches it as a Parcelable argument.
     */
    private fun callFragments() {
        val bundle = Bundle().apply {
            putParcelable("itemInfo", itemInfo)
        }
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.container_usable_coupon_fragment, UsableCouponFragment().apply {
                arguments = bundle
            })
            commit()
        }
    }

    /**
     * The error text is cleared first, and nothing is drawn unless the item, its shop URL and its
     * manage id are all present. Each setter fills its own section from the same item; usable
     * points load only for logged-in users, a footprint is registered for this item, and the
     * progress indicator goes last.
     */
    private fun showItemInfo() {
        trackState()

        text_error.visibility = View.GONE

        val item = itemInfo
        val shopUrl = itemInfo?.shopUrl
        val itemManageId = itemInfo?.itemManageId
        if (item == null || shopUrl == null || itemManageId == null) return

        setItemImage(item)
        setItemFundamental(item)
        setIcons(item)
        setPoint()
        if(AccountUtil.isStatusLogin(this@ItemDetailActivity))  loadUsablePoint()
        setNxdayDlv(item)
        setOptions(item)
        setSalesPeriodAndStock(item)
        group_item_detail_inquiry.visibility = getViewVisibility(item.inquiryEnableFlg == ApiFlag.On.stringValue)
        setDescription(item)
        setShopInfo(item)
        setRelatedCategoryList(item)
        setItemViewHistoryList()
        setAddToCartButton(item)
        FootprintUtil.registerFootprint(this@ItemDetailActivity, shopUrl, itemManageId, global_progress_layout)
        dismissProgress()
    }

    /**
     * Adds the images to the pager adapter, then refreshes the indicator and the navigation
     * buttons so they follow the new page count.
     */
    private fun setItemImage(item: ItemInfo) {
        imageAdapter.addItem(item.itemImgInfoList)
        indicator_item_detail_images.updateIndicator()
        showImageOperationButton()
    }

    private fun setItemFundamental(item: ItemInfo) {
        text_item_detail_shop_name.text = item.shopName
        group_shop_name.visibility = View.VISIBLE

        text_item_detail_name.text = item.itemName
        // The star image, score and review link are filled only with at least one review, and the
        // review area is hidden otherwise.
        val hasReview = item.itemReviewCount > 0
        if (hasReview) {
            image_item_review_score.setImageResource(ReviewUtil.getStarResource(item.itemReviewScore))
            text_item_review_score.text = item.itemReviewScore
            text_item_review_link.text = getString(R.string.format_review_link, item.itemReviewCount)

        }
        item_review_area.visibility = getViewVisibility(hasReview)

        // price_before gets the sale price; when dispPrice exists, price_after shows it struck
        // through, with anti-aliasing on.
        text_item_detail_price_before.text = LayoutUtil.getFormat3Separator(item.salePrice)
        item.dispPrice?.let {
            text_item_detail_price_after.apply {
                text = LayoutUtil.getFormat3Separator(it)
                paint.flags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                paint.isAntiAlias = true
                visibility = View.VISIBLE
            }
        }

        // The main price is the tax-included sale price, converted to Long and formatted by
        // toStringWithSeparator.
        text_item_detail_price.text = item.salePriceIncTax.toLong().toStringWithSeparator()
        //標記を表示する
        item_detail_price_after_suffix.visibility = View.VISIBLE
        //税区分、税率情報表示
        val taxKbn = item.itemTaxRateKbn
        val taxRate = item.itemTaxRate
        if (taxKbn != null && taxRate != null) {
            val taxKind = TaxKind.from(item.taxKind)

            // Excluding and Including show the rate as a whole percent, so a rate of 0.1 becomes
            // 10 in the discount or normal label; toInt truncates any fraction. Other tax kinds
            // show the "none" label, and the label is left unchanged when either tax field is
            // null.
            text_item_detail_price_kind.text =
                    when (taxKind) {
                        TaxKind.Excluding, TaxKind.Including -> getString(
                                when (ItemTaxRateKbn.from(taxKbn)) {
                                    ItemTaxRateKbn.Discount -> R.string.label_item_tax_kind_discount
                                    else -> R.string.label_item_tax_kind_normal
                                }, (taxRate.toFloat() * 100F).toInt())
                        else -> getString(R.string.label_item_tax_kind_none)
                    }
        }

    }


    /** アイコン表示設定 */
    private fun setIcons(itemInfo: ItemInfo) {
        // 送料無料
        findViewById<TextView>(R.id.sign_item_detail_free_shipping).visibility =
            (ApiFlag.On.stringValue == itemInfo.incShippingFlg).getViewVisibility()
        //明日着
        findViewById<TextView>(R.id.sign_item_detail_delivery_of_morrow).visibility =
            (ApiFlag.On.value == itemInfo.nxdayDlvAvailableFlg).getViewVisibility()
        // 毎月
        findViewById<TextView>(R.id.sign_item_detail_prchs_step_disp).visibility =
            (ApiFlag.On.value == itemInfo.prchsStepDispFlg).getViewVisibility()
        // 代引き
        findViewById<TextView>(R.id.sign_item_detail_cod).visibility =
            (ApiFlag.On.value == itemInfo.codAvailableFlg).getViewVisibility()
        // 後払い
        findViewById<TextView>(R.id.sign_item_detail_deferred_pymnt).visibility =
            (ApiFlag.On.value == itemInfo.deferredPymntAvailableFlg).getViewVisibility()
        // キャリア決済可
        findViewById<TextView>(R.id.sign_item_detail_carrier_pymnt).visibility =
            (ApiFlag.On.value == itemInfo.carrierPymntAvailableFlg).getViewVisibility()
        // ギフト設定可
        findViewById<TextView>(R.id.sign_item_detail_gift).visibility =
            (ApiFlag.On.value == itemInfo.giftAvailableFlg).getViewVisibility()
    }

    /** ポイント積立表示設定 **/
    private fun setPoint() {
        // 表示内容の展開
        val tmpItemInfo = itemInfo
        // Needs both the item and the campaign answer. The detail path and the campaign callback
        // each call this method, so whichever arrives second draws the section.
        val tmpCampaignPointInfo = campaignPointInfo
        if (tmpItemInfo == null || tmpCampaignPointInfo == null) {
            // 情報が揃っていない場合はポイント表示を隠す
            findViewById<FrameLayout>(R.id.point_campaign_area).visibility = View.GONE
            findViewById<LinearLayout>(R.id.group_point_area).visibility = View.GONE
            return
        }

        // Kinds Reduction and Guerrilla show the campaign box; every other kind, None included,
        // shows the plain rate and count. In the campaign box, 30 normal and 120 campaign points
        // show a total of 150; total and campaign text are set only when campaignPoint is present.
        val pointCampaignKind = PointCampaignKind.from(tmpCampaignPointInfo.campaignKind)
        when (pointCampaignKind) {
            PointCampaignKind.Reduction, PointCampaignKind.Guerrilla -> {
                // キャンペーンポイントの表示
                findViewById<FrameLayout>(R.id.point_campaign_area).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.group_point_area).visibility = View.GONE

                // 通常ポイント
                findViewById<TextView>(R.id.point_campaign_normal).text =
                    tmpItemInfo.pointCount.toStringWithSeparator()

                // キャンペーンポイント
                tmpCampaignPointInfo.campaignPoint?.let { pointCampaignSale ->
                    findViewById<TextView>(R.id.point_campaign_sale).text =
                        pointCampaignSale.toStringWithSeparator()
                    findViewById<TextView>(R.id.point_campaign_total).text =
                        (tmpItemInfo.pointCount + pointCampaignSale).toStringWithSeparator()
                }
                // キャンペーン上限ポイント
                tmpCampaignPointInfo.campaignLimitPoint?.let {
                    findViewById<TextView>(R.id.point_campaign_limit_comment).text =
                        getString(R.string.label_item_point_campaign_limit, it)
                }
                // キャンペーンエントリー済み
                if (ApiFlag.from(tmpCampaignPointInfo.campaignEntryFlg) == ApiFlag.On) {
                    // The button is only ever disabled here when the entry flag is On; other flags
                    // leave it as it already is.
                    findViewById<Button>(R.id.point_campaign_entry).setText(R.string.label_item_point_campaign_entry_complete)
                    findViewById<Button>(R.id.point_campaign_entry).isEnabled = false
                }
                // デザイン変更
                setPointCampaignDesign(pointCampaignKind)
            }
            else -> {
                // キャンペーンポイントが非表示の場合
                findViewById<FrameLayout>(R.id.point_campaign_area).visibility = View.GONE
                findViewById<LinearLayout>(R.id.group_point_area).visibility = View.VISIBLE

                // 通常ポイント
                findViewById<PointRateItemDetailTextView>(R.id.text_item_point_rate).setPointRate(tmpItemInfo.pointRate.toInt())
                findViewById<TextView>(R.id.text_item_point_value).text =
                    tmpItemInfo.pointCount.toStringWithSeparator()
            }
        }
    }

    /**
     * 使用ポイントの取得
     */
    private fun loadUsablePoint() {
        // Shows the price minus all usable points, floored at zero: a price of 3,000 with 1,200
        // points shows 1,800, and with 5,000 points it shows 0. The row is not shown when price or
        // points are zero or less. The main point logo is set first, even if the item is gone.
        usablePointListCall = MemberService(applicationContext).callUsablePointList(object :
            AuthModelCallback<UsablePointListResponse>() {
            override fun onResponse(response: UsablePointListResponse) {

                // maintypeの設定
                loadMainPoint(response.mainPtShbts)

                // 商品情報の展開
                val itemInfo = itemInfo ?: return

                // ポイント情報の展開
                val totalPoint = response.totalPoint
                if (itemInfo.salePriceIncTax > 0 && totalPoint > 0) {
                    val value = itemInfo.salePriceIncTax - totalPoint
                    findViewById<TextView>(R.id.text_guide_use_point_value).text =
                        LayoutUtil.getFormat3Separator(if (value >= 0) value else 0).trim()

                    // 表示
                    findViewById<RelativeLayout>(R.id.group_item_detail_used_point).visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * MainPointのロード
     */
    private fun loadMainPoint(mainPoint: String?) {
        // A null kind changes nothing. A known kind turns on its own logo, names it, and hides the
        // not-logged-in message; this method only turns a logo on.
        if (null == mainPoint) {
            return
        }

        // 選択中ポイント
        if (mainPoint == PointKind.RECRUIT.kind) {
            findViewById<ImageView>(R.id.logo_recruit_detail).visibility = View.VISIBLE
        } else if (mainPoint == PointKind.PONTA.kind) {
            findViewById<ImageView>(R.id.logo_ponta_detail).visibility = View.VISIBLE
        } else if (mainPoint == PointKind.DOCOMO.kind) {
            findViewById<ImageView>(R.id.logo_dpoint_detail).visibility = View.VISIBLE
        } else {
            // An unrecognized kind shows the same logo as the second branch.
            findViewById<ImageView>(R.id.logo_ponta_detail).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.selected_main_point).text = PointKind.getPointName(applicationContext, mainPoint)

        findViewById<TextView>(R.id.not_login_msg).visibility = View.GONE
    }


    /** キャンペーンポイントデザイン変更 */
    private fun setPointCampaignDesign(pointCampaignKind: PointCampaignKind) {
        // 未ログイン時は全ポイント名と未ログインメッセージを表示する
        if(!AccountUtil.isStatusLogin(applicationContext)){
            // Logged-out users have no main point, so all three point names are joined with
            // slashes and the login prompt is shown.
            findViewById<TextView>(R.id.selected_main_point).text = String.format("%s/%s/%s",
                PointKind.getPointName(applicationContext, PointKind.DOCOMO.kind),
                PointKind.getPointName(applicationContext, PointKind.PONTA.kind),
                PointKind.getPointName(applicationContext, PointKind.RECRUIT.kind)
            )
            findViewById<TextView>(R.id.not_login_msg).visibility =  View.VISIBLE
        }
        // デザイン変更する項目を一括変更
        when (pointCampaignKind) {
            // Only Reduction keeps the entry button visible; Guerrilla hides it, so entry is
            // offered for Reduction campaigns alone.
            PointCampaignKind.Reduction -> {
                findViewById<TextView>(R.id.point_prefix_sale).setText(R.string.label_item_point_campaign_reduction)
                findViewById<TextView>(R.id.point_campaign_limit_comment_prefix).setText(R.string.label_item_point_campaign_limit_prefix_reduction)
                findViewById<ImageView>(R.id.point_campaign_image).setImageResource(R.drawable.icon_question_kangensai)

                findViewById<LinearLayout>(R.id.point_campaign_detail).setBackgroundResource(R.drawable.shape_bg_campaign_guerrilla_under)
                findViewById<View>(R.id.callout_diamond_bg).setBackgroundResource(R.drawable.shape_bg_campaign_guerrilla_diamond)
                findViewById<RelativeLayout>(R.id.point_campaign_area_up).setBackgroundResource(R.drawable.shape_bg_campaign_guerrilla_up)
                findViewById<View>(R.id.point_campaign_divider).setBackgroundResource(R.color.campaign_guerrilla_border)
                findViewById<TextView>(R.id.point_campaign_detail_text).setTextColor(
                    ContextCompat.getColor(applicationContext, R.color.campaign_guerrilla_text)
                )
                findViewById<Button>(R.id.point_campaign_entry).visibility = View.VISIBLE
            }
            PointCampaignKind.Guerrilla -> {
                findViewById<TextView>(R.id.point_prefix_sale).setText(R.string.label_item_point_campaign_guerrilla)
                findViewById<TextView>(R.id.point_campaign_limit_comment_prefix).setText(R.string.label_item_point_campaign_limit_prefix_guerrilla)
                findViewById<ImageView>(R.id.point_campaign_image).setImageResource(R.drawable.icon_question_guerrilla)

                findViewById<LinearLayout>(R.id.point_campaign_detail).setBackgroundResource(R.drawable.shape_bg_campaign_reduction_under)
                findViewById<View>(R.id.callout_diamond_bg).setBackgroundResource(R.drawable.shape_bg_campaign_reduction_diamond)
                findViewById<RelativeLayout>(R.id.point_campaign_area_up).setBackgroundResource(R.drawable.shape_bg_campaign_reduction_up)
                findViewById<View>(R.id.point_campaign_divider).setBackgroundResource(R.color.campaign_reduction_border)
                findViewById<TextView>(R.id.point_campaign_detail_text).setTextColor(
                    ContextCompat.getColor(applicationContext, R.color.campaign_reduction_text)
                )
                findViewById<Button>(R.id.point_campaign_entry).visibility = View.GONE
            }
            else -> {
            }
        }
    }

    /**
     * 商品情報から翌日配送可能エリアを設定する
     *
     * @param item 商品情報
     */
    private fun setNxdayDlv(item: ItemInfo) {
        // The comparison uses ApiFlag.On.value; an off flag hides the whole next-day block.
        if (item.nxdayDlvAvailableFlg == ApiFlag.On.value) {
            (findViewById<LinearLayout>(R.id.group_item_delivery_morrow))
                    .visibility = View.VISIBLE
            (findViewById<TextView>(R.id.text_nxday_dlv_available_condition))
                    .text = item.nxdayDlvUseCondition
            // Region rows are appended each time; onNewIntent clears this container so one item's
            // regions do not add onto another's.
            item.nxdayDlvAreaList?.forEach {
                (findViewById<LinearLayout>(R.id.layout_nxday_dlv_available_are))
                        .addView(RegionView(applicationContext, it))
            }
        } else {
            (findViewById<LinearLayout>(R.id.group_item_delivery_morrow))
                    .visibility = View.GONE
        }

    }

    /**
     * オプションの設定処理
     *
     * @param itemInfo 商品情報
     */
    private fun setOptions(itemInfo: ItemInfo) {
        // Groups with more than one sub-option get a selectable row, and a group with a single
        // sub-option gets a fixed row showing it.
        itemInfo.itemOptGrpInfoList?.let {
            if (it.isNotEmpty()) {
                optionSelectList = mutableListOf()
                var grpIndex = 0
                for (itemOpt in it) {
                    itemOpt.itemOptSubInfoList?.let {
                        (findViewById<LinearLayout>(R.id.layoutOptions)).addView(
                                if (it.size > 1) {
                                    createOptionGroupSelectView(grpIndex, itemOpt.optGrpName, it.first())
                                } else {
                                    createOptionGroupFixView(itemOpt.optGrpName, it.first())
                                }
                        )
                    }
                    // Every group starts at selection 0, matching the first() entry used as the
                    // initial label; single-choice groups and groups without a sub list also get
                    // an entry so the list has one slot per group index.
                    optionSelectList?.add(0)
                    grpIndex++
                }
                (findViewById<LinearLayout>(R.id.layoutOptions)).visibility = View.VISIBLE
            }
            else {
                (findViewById<LinearLayout>(R.id.layoutOptions)).visibility = View.GONE
            }
        }
                ?: run {
                    (findViewById<LinearLayout>(R.id.layoutOptions)).visibility = View.GONE
                }
    }

    /**
     * オプション選択のビューを作成
     *
     * @param grpIndex オプショングループ
     * @param grpName オプショングルプ名
     * @param optionFirstItem 初期表示用文字列
     */
    private fun createOptionGroupSelectView(grpIndex: Int,
                                            grpName: String?,
                                            optionFirstItem: ItemOptSubInfo): View {
        // The button starts on the first sub-option, matching the index 0 that setOptions stores
        // for the group; a tap opens the picker for this group index.
        val view = layoutInflater.inflate(R.layout.layout_item_option_group_select, null)
        val optionName = view.findViewById<TextView>(R.id.option_label)
        val optionSelectButton = view.findViewById<TextView>(R.id.option_select_button)
        optionName.text = grpName
        optionSelectButton.text = optionFirstItem.itemOptName
        optionSelectButton.setOnClickListener {
            sendSiteCatalyst(ScItemDetail.Action.PurchaseOptions)
            onClickOptionSelectButton(it, grpIndex)
        }
        return view
    }

    private fun createOptionGroupFixView(grpName: String?,optionFirstItem: ItemOptSubInfo): View{
        val view = layoutInflater.inflate(R.layout.layout_item_option_group_fix,null)
        val optionName = view.findViewById<TextView>(R.id.option_label)
        val optionSelected = view.findViewById<TextView>(R.id.option_selected)
        optionName.text = grpName
        optionSelected.text = optionFirstItem.itemOptName
        return view
    }

    /**
     * オプショングループの選択ボタンを押したときの動作
     *
     * @param view 押されたビュー
     * @param grpIndex グループ
     */
    private fun onClickOptionSelectButton(view: View, grpIndex: Int) {
        (view as? TextView)?.let { textview ->
            itemInfo?.let {
                // The picker opens on the stored choice for the group, or 0 when there is none.
                it.itemOptGrpInfoList?.let{
                    it[grpIndex]?.let {
                        it.itemOptSubInfoList?.let {
                            val dialogBulder = OptionPickerDialog.Builder(this)
                            dialogBulder.setPicker(optionSelectList?.get(grpIndex)?: 0, it) { index ->
                                itemInfo?.let{
                                    it.itemOptGrpInfoList?.let{
                                        it[grpIndex]?.let{
                                            it.itemOptSubInfoList?.let{
                                                it[index]?.let {
                                                    textview.text = it.itemOptName
                                                    // The chosen option's name replaces the button text,
                                                    // and its index is stored so createOptGrpSelectInfo
                                                    // sends it to the cart.
                                                    optionSelectList?.set(grpIndex, index)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            dialogBulder.create().show()
                        }
                    }
                }
            }
        }
    }

    /**
     * 商品情報から販売期間と在庫の設定処理
     *
     * @param itemInfo 商品情報
     */
    private fun setSalesPeriodAndStock(itemInfo: ItemInfo) {
        // Both timestamps are parsed with the coupon format and printed with the item format in
        // Locale.US. If either is null or fails to parse, the period row hides.
        var isSalesPeriodVisible = try {
            if (itemInfo.saleStartTs != null && itemInfo.saleEndTs != null) {
                val formatParser = SimpleDateFormat(
                        getString(R.string.label_coupon_ts_format), Locale.US)
                val formatPrinter = SimpleDateFormat(
                        getString(R.string.label_item_ts_format), Locale.US)

                val saleDateStart = formatPrinter.format(formatParser.parse(itemInfo.saleStartTs))
                val saleDateEnd = formatPrinter.format(formatParser.parse(itemInfo.saleEndTs))

                (findViewById<TextView>(R.id.text_item_sales_period))
                        .text = getString(R.string.label_item_sales_format, saleDateStart, saleDateEnd)

                true
            } else {
                false
            }
        } catch (e: ParseException) {
            LogUtil.e(e)
            false
        }
        (findViewById<LinearLayout>(R.id.group_item_sales_period))
                .visibility = isSalesPeriodVisible.getViewVisibility()

        (findViewById<TextView>(R.id.text_item_stock))
                .text = getString(R.string.label_item_inv, itemInfo.invCnt ?: 0L)
        // Stock shows only for normal inventory with a visible display kind, and a null invCnt
        // prints as 0. The outer area hides when neither row is visible.
        val isInventoryVisible = itemInfo.invKind == InvKind.Normal.value
                && itemInfo.invDispKind == InvDispKind.VISIBLE.value
        (findViewById<LinearLayout>(R.id.group_item_stock))
                .visibility = isInventoryVisible.getViewVisibility()

        (findViewById<LinearLayout>(R.id.sales_period_and_stock_area)).visibility =
                (isSalesPeriodVisible || isInventoryVisible).getViewVisibility()
    }

    /**
     * 商品説明文の設定処理
     *
     * @param itemInfo 商品情報
     */
    private fun setDescription(itemInfo: ItemInfo) {
        (findViewById<WebTextView>(R.id.text_item_description))
                .setText(itemInfo.itemDescriptionText)
        (findViewById<WebTextView>(R.id.text_item_description)).setForceOpenUrlByBrowser(true)
        (findViewById<WebTextView>(R.id.text_item_description_sp))
                .setText(itemInfo.itemDescriptionSp)
        (findViewById<WebTextView>(R.id.text_item_description_sp)).setForceOpenUrlByBrowser(true)
        (findViewById<WebTextView>(R.id.text_item_description_medicine))
                .setText(itemInfo.medicineDescription)
        (findViewById<WebTextView>(R.id.text_item_description_medicine)).setForceOpenUrlByBrowser(true)


        // Any of the three HTML texts makes the description group visible; links in them open in
        // the browser.
        val isVisibleDescription = !itemInfo.itemDescriptionText.isNullOrEmpty()
                || !itemInfo.itemDescriptionSp.isNullOrEmpty()
                || !itemInfo.medicineDescription.isNullOrEmpty()
        (findViewById<LinearLayout>(R.id.group_item_description))
                .visibility = isVisibleDescription.getViewVisibility()

        (findViewById<TextView>(R.id.label_item_description_pc)).setOnClickListener {
            // The PC description is fetched as a POST through WebViewActivity with webViewParams,
            // using request code 22.
            sendSiteCatalyst(ScItemDetail.Action.ItemDescription)
            //ポストのためWebView経由でリクエストする
            itemInfo.shopUrl?.let { shopUrl ->
                itemInfo.itemManageId?.let { itemManageId ->
                    startActivityForResult(Intent(applicationContext, WebViewActivity::class.java)
                            .putExtra("URL",
                                    WebUrl.getItemDescriptionPc(applicationContext,
                                            shopUrl, itemManageId))
                            .putExtra("PARAMS", webViewParams)
                            .putExtra("IS_POST_REQUEST", true),
                            22)
                }
            }
        }
        // The PC description row depends on description 1 and 2, although its content is loaded
        // only on tap; the outer area hides when both groups are hidden.
        val isVisibleDescriptionPc = !itemInfo.itemDescription1.isNullOrEmpty()
                || !itemInfo.itemDescription2.isNullOrEmpty()
        (findViewById<LinearLayout>(R.id.group_item_description_pc))
                .visibility = isVisibleDescriptionPc.getViewVisibility()


        (findViewById<LinearLayout>(R.id.item_description_area))
                .visibility = (isVisibleDescription || isVisibleDescriptionPc).getViewVisibility()
    }

    /**
     * 出品ショップ情報の設定処理
     *
     * @param item 商品情報
     */
    private fun setShopInfo(item: ItemInfo) {
        (findViewById<TextView>(R.id.shop_name)).text = item.shopName

        // The notice appears only when msgDescription exists. It is colored as a link only when
        // linkUrl exists, which matches the tap handler in setView.
        item.msgDescription?.let {
            (findViewById<TextView>(R.id.text_item_detail_shop_notification)).visibility = View.VISIBLE
            (findViewById<TextView>(R.id.text_item_detail_shop_notification)).text = it
            //文字色を設定
            (findViewById<TextView>(R.id.text_item_detail_shop_notification)).setTextColor(
                resources.getColor(if (item.linkUrl != null) R.color.link_text2 else R.color.main_text, null)
            )
        }

        // The shop star, score and review link are filled only with at least one review.
        val isReviewVisible = item.shopReviewCount > 0

        if (isReviewVisible) {
            (findViewById<ImageView>(R.id.image_shop_review_score)).setImageResource(
                    ReviewUtil.getShopStarResource(item.shopReviewScore)
            )
            (findViewById<TextView>(R.id.text_shop_review_score)).text = item.shopReviewScore
            (findViewById<TextView>(R.id.text_shop_review_link)).text =
                    getString(R.string.format_review_link, item.shopReviewCount)
        }

        (findViewById<LinearLayout>(R.id.shop_review_area))
                .visibility = isReviewVisible.getViewVisibility()
    }

    /**
     * 関連カテゴリ名、ショップカテゴリ情報の設定処理
     *
     * @param itemInfo 商品情報
     */
    private fun setRelatedCategoryList(itemInfo: ItemInfo) {
        // Tags the related list view with the first shop category object; with no category the tag
        // is left as it is.
        itemInfo.shopCtgryInfoList?.let {
            it.firstOrNull()?.let { shopCategory ->
                (findViewById<RecyclerView>(R.id.images_related_category)).tag = shopCategory
            }
        }
    }

    /**
     * カテゴリ一覧からカテゴリを選択する画面を表示する
     */
    private fun showItemCategorySelect() {
        // Opens category selection for the loaded item's shop and name; only the category link
        // calls this.
        applicationContext?.let { context ->
            itemInfo?.let {
                startActivity(ItemCategorySelectActivity.getIntent(
                        context, it.shopUrl, it.shopName))
            }
        }
    }

    /*
    閲覧履歴取得
     */
    private fun setItemViewHistoryList() {

        // An error answer returns early and leaves the section as it was, while a failure hides
        // it.
        footprintListCall = FootprintService(applicationContext).callList(
            callback = object : AuthModelCallback<FootprintResponse>() {
                override fun onResponse(response: FootprintResponse) {
                    if (response.hasError) {
                        return
                    }

                    // The adapter receives the list before visibility is decided; an empty or null
                    // list hides the section.
                    recentlyViewedItemAdapter?.addAll(response.itemInfoList)

                    // 閲覧商品が0件の場合は非表示、それ以外は表示
                    if (response.itemInfoList?.isNotEmpty() != true) {
                        findViewById<LinearLayout>(R.id.group_recently_viewed_items).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.group_recently_viewed_items).visibility = View.VISIBLE
                    }

                }

                override fun onFailure(t: Throwable?) {
                    findViewById<LinearLayout>(R.id.group_recently_viewed_items).visibility = View.GONE
                }
            }
        )
    }

    /*
    カートに入れるボタンの設定
     */
    private fun setAddToCartButton(item: ItemInfo) {
        // 注文可能フラグがオンでない場合、カートに入れるボタンを非表示
        if (item.orderEnableFlg != ApiFlag.On.stringValue) {
            // A non-orderable item hides the cart button and returns, leaving the sold-out button
            // as the layout has it.
            findViewById<RelativeLayout>(R.id.button_item_add_cart).visibility = View.GONE
            return
        }

        // 在庫管理が通常またはSKUで、かつ在庫数が0の場合、品切れを表示
        if (item.invKind == InvKind.Normal.value || item.invKind == InvKind.Sku.value) {
            // Only a count of exactly 0 means sold out; a null count falls through to the normal
            // in-stock buttons.
            if (item.invCnt != null && item.invCnt == 0L) {
                findViewById<RelativeLayout>(R.id.button_item_add_cart).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.button_item_sold_out).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.button_item_sold_out).isEnabled = false

                // 品切れの場合の文字色
                val grayTextColor = ContextCompat.getColor(applicationContext, R.color.light_gray2)
                // 価格
                findViewById<TextView>(R.id.text_item_detail_price).setTextColor(grayTextColor)
                // 税込
                findViewById<TextView>(R.id.item_detail_price_after_suffix).setTextColor(grayTextColor)

                return
            }
        }

        findViewById<RelativeLayout>(R.id.button_item_add_cart).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.button_item_sold_out).visibility = View.GONE
    }

    /*
    前後の画像へのボタンの表示
     */
    private fun showImageOperationButton() {
        // Cancelling a running fade fires the end listener, which sets all three buttons GONE, so
        // the visibilities below must be applied after this call.
        interruptControl()

        val pager = findViewById<ViewPager>(R.id.images_item_detail)
        val count = pager.adapter?.count ?: 0

        // Zero or one image hides all buttons; page 0 shows only next; the last page shows
        // previous and first; middle pages show previous and next. With 3 images on page 2,
        // previous and first appear.
        val array = when {
            (count <= 1) -> Triple(View.GONE, View.GONE, View.GONE)
            (pager.currentItem == 0) -> Triple(View.GONE, View.VISIBLE, View.GONE)
            (pager.currentItem + 1 == count) -> Triple(View.VISIBLE, View.GONE, View.VISIBLE)
            else -> Triple(View.VISIBLE, View.VISIBLE, View.GONE)
        }

        findViewById<ImageButton>(R.id.button_item_detail_image_previous).also {
            it.alpha = 1F
            it.visibility = array.first
        }
        findViewById<ImageButton>(R.id.button_item_detail_image_next).also {
            it.alpha = 1F
            it.visibility = array.second
        }
        findViewById<ImageButton>(R.id.button_item_detail_image_first).also {
            it.alpha = 1F
            it.visibility = array.third
        }

        // Restarts the fade, so the buttons stay opaque for the start delay and then fade out and
        // hide.
        controlAnimator.start()
    }

    /**
     * The isInitialized check avoids reading the lateinit animator before initializeView has
     * created it.
     */
    private fun interruptControl() {
        if (this::controlAnimator.isInitialized) controlAnimator.cancel()
    }

    /*
    SiteCatalyst状態表示
     */
    private fun trackState() {
        // Nothing is sent until the item is loaded. invKind "1" or "2" with invCnt 0 adds the
        // out-of-stock event, and products is ";" + shop URL + "_" + manage id, so shop abc with
        // id 123 gives ";abc_123".
        val item = itemInfo ?: return

        ScItemDetail(applicationContext).also { siteCatalyst ->
            siteCatalyst.getScContext().also { context ->
                // ページ名
                context.setPageNameVariable(item.shopUrl.toString())

                // 商品詳細閲覧
                context.eventValues.event16 = true

                // 品切れの場合
                if ((item.invKind == "1" || item.invKind == "2") && item.invCnt != null) {
                    if (item.invCnt == 0L) {
                        context.eventValues.event19 = true
                    }
                }

                // 商品詳細を閲覧
                context.eventValues.prodView = true

                // 店舗URL
                context.prop52 = item.shopUrl

                // 商品(店コードを追加する)
                context.products = ";" + item.shopUrl + "_" + item.itemManageId

                // 商品ID
                context.eVar46 = item.itemId

                // レビュー件数
                context.eVar66 = item.itemReviewCount.toString()

                // 店舗URL
                context.eVar67 = item.shopUrl

                siteCatalyst.sendState(context)
            }
        }
    }

    /*
    SiteCatalystアクション送信
     */
    private fun sendSiteCatalyst(action: ScItemDetail.Action) {
        // Sends the enum constant's name through a new ScItemDetail each call.
        ScItemDetail(applicationContext).sendAction(action.name)
    }

    /*
    送料表示方式
     */
    private enum class BestShippingFeeShowType {
        /** 都道府県未設定 */
        NONE_PREF,
        /** 都道府県設定済み */
        SET_PREF,
        /** 非表示 */
        HIDDEN,
    }

    /*
    ポイントキャンペーン種類
     */
    private enum class PointCampaignKind(val code: String) {
        /**
         * Codes are compared with campaignKind from the campaign point answer; callCampaignPoint
         * builds a response with None's code for errors.
         */
        None("0"),
        Reduction("1"),
        Guerrilla("2"),
        ;

        companion object {
            /**
             * Any unknown code falls back to None, so "9" yields None.
             *
             * Unknown codes map to None, which setPoint handles in its else branch by showing the
             * plain point rate area.
             */
            // Unknown codes map to None instead of throwing.
            fun from(code: String): PointCampaignKind = values().firstOrNull { it.code == code } ?: None
        }
    }

    /*
    プルダウンダイアログ
     */
    private class OptionPickerDialog {

        /**
         * Extends the number picker builder with a list of option names; confirm reports the
         * picked position, and cancel passes no callback.
         */
        class Builder(context: Context) : NumberPickerDialog.Builder(context) {

            fun setPicker(selected: Int, itemOptSubInfoList: List<ItemOptSubInfo>, positiveClosure: ((Int) -> Unit)?) {
                val optionArrayList = createOptionArray(itemOptSubInfoList)
                // The picker range is 0 to size - 1 over all options, and selected is a position
                // in that range.
                setPicker(optionArrayList, 0, optionArrayList.size - 1, selected)

                // A null closure makes the confirm button report nothing.
                setPositiveButton(context.resources.getString(R.string.label_complete)) { positiveClosure?.invoke(it) }
                setNegativeButton(context.resources.getString(R.string.label_cancel), null)
            }

            @Suppress("unchecked_cast")
            private fun createOptionArray(itemOptSubInfoList: List<ItemOptSubInfo>): Array<String> {
                return ArrayList<String>().apply {
                    itemOptSubInfoList.forEach {
                        // Options with a null itemOptName show as blank, so picker positions match
                        // the list indexes.
                        add(it.itemOptName ?: "")
                    }
                }.toTypedArray()
            }
        }

    }

    companion object {

        /**
         * Limit passed to the related item search.
         */
        private const val MAX_SHOW_RELATED_ITEM = 10

        /**
         * An OK result for this code retries callCampaignEntry in onActivityResult.
         */
        private const val REQUEST_LINK_PRODUCT = 4

        /**
         * Same value as the literal request code used for the shipping type screen, so both
         * returns recompute the shipping fee.
         */
        const val REQUEST_WEB_VIEW = 46

        /**
         * Extra keys written by getIntent; onCreate reads the same strings as literals, so both
         * must stay equal.
         */
        private const val SHOP_URL = "shopUrl" // !< 店舗URL

        private const val ITEM_MANAGE_ID = "itemManageId" // !< 商品ID

        private const val QUERY_ID = "queryId" // !< クエリID

        private const val IS_AD = "isAd" // !< 広告フラグ

        /**
         * Shared by every navigation into this screen, from activities and fragments alike, so
         * they all pass through one RunThrottle instance.
         */
        private val startThrottle = RunThrottle()

        /** 遷移 */
        fun startForResult(activity: AbstractActivity, shopUrl: String?, itemManageId: String?,
            queryId: String? = null, isAd: Boolean? = null) {
            // Launches for result with request code 5; the same screen key rules apply as in
            // start.
            start(activity, shopUrl, itemManageId, 5, queryId, isAd)
        }

        /**
         * A null request code makes the private overload call startActivity instead of
         * startActivityForResult.
         */
        fun start(activity: AbstractActivity, shopUrl: String?, itemManageId: String?,
            queryId: String? = null, isAd: Boolean? = null) {
            start(activity, shopUrl, itemManageId, null, queryId, isAd)
        }

        /** 遷移 */
        private fun start(activity: AbstractActivity, shopUrl: String?, itemManageId: String?, requestCode: Int?,
            queryId: String?, isAd: Boolean?) {

            // 店舗URL、商品IDがnullの場合はスルー
            if (shopUrl == null || itemManageId == null) {
                return
            }

            // The intent is built and started inside the throttle block, so whether a launch
            // happens is left to RunThrottle.
            startThrottle.invoke {
                val intent = getIntent(activity, shopUrl, itemManageId, queryId, isAd)
                if (requestCode == null) {
                    activity.startActivity(intent)
                } else {
                    activity.startActivityForResult(intent, requestCode)
                }
            }
        }

        // Fragmentから用の遷移用メソッド
        fun startForResult(fragment: AbstractFragment, shopUrl: String?, itemManageId: String?) = start(fragment, shopUrl, itemManageId, 5)

        /**
         * Unlike the activity path, this path never forwards queryId or isAd.
         */
        fun start(fragment: AbstractFragment, shopUrl: String?, itemManageId: String?) = start(fragment, shopUrl, itemManageId, null)

        private fun start(fragment: AbstractFragment, shopUrl: String?, itemManageId: String?, requestCode: Int?) {
            // 店舗URL、商品IDがnullの場合はスルー
            if (shopUrl == null || itemManageId == null) {
                return
            }

            // Nothing starts when the fragment is no longer attached to an activity.
            val context = fragment.activity?.applicationContext ?: return

            startThrottle.invoke {
                val intent = getIntent(context, shopUrl, itemManageId)
                if (requestCode == null) {
                    fragment.startActivity(intent)
                } else {
                    fragment.startActivityForResult(intent, requestCode)
                }
            }
        }

        /** 遷移用Intent生成 */
        internal fun getIntent(context: Context, shopUrl: String, itemManageId: String,
            queryId: String? = null, isAd: Boolean? = null): Intent {
            // shopUrl and itemManageId are always written, so onCreate's shopUrl gate is met for
            // every intent built here.
            val intent = Intent(context, ItemDetailActivity::class.java)
            intent.putExtra(SHOP_URL, shopUrl)
            intent.putExtra(ITEM_MANAGE_ID, itemManageId)
            // queryId and isAd are added only when non-null, so onCreate's hasExtra checks keep
            // isAd null, not false, for callers that omit it.
            if (queryId != null) {
                intent.putExtra(QUERY_ID, queryId)
            }
            if (isAd != null) {
                intent.putExtra(IS_AD, isAd)
            }
            return intent
        }

    }

}
