/*
 * Builds the home screen. Each onResume attaches its RecyclerView and ViewPager2 adapters, but
 * only the first time, and then starts a set of independent network requests; each callback shows,
 * fills or hides one card of the layout. Every request in flight is kept in a Call field so
 * onPause can cancel it. The display-control response decides whether the main banner, present,
 * sub banner, auto-open page, top-genre and item-detail banner sections load. The member account
 * response leads to the point, purchase history, present coupon and ranking loads, and a ranking
 * response leads to a favorite-situation lookup. Notifications pass through default
 * SharedPreferences keys: registerNotificationListener writes them and refreshNoticeLabel reads
 * them.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.account.PurchaseHistoryActivity
import jp.co.solnevan.android.ponparemall.activity.app.adapter.CouponRankingAdapter
import jp.co.solnevan.android.ponparemall.activity.app.adapter.HomePresentCouponAdapter
import jp.co.solnevan.android.ponparemall.activity.app.adapter.HorizontalFavoriteAdapter
import jp.co.solnevan.android.ponparemall.activity.app.adapter.HorizontalFootprintAdapter
import jp.co.solnevan.android.ponparemall.activity.app.adapter.PurhcaseItemAdapter
import jp.co.solnevan.android.ponparemall.activity.app.adapter.RecyclerCpKangensaiAdapter
import jp.co.solnevan.android.ponparemall.activity.app.adapter.RecyclerFeatureAdapter
import jp.co.solnevan.android.ponparemall.activity.app.adapter.RecyclerImageAdapter
import jp.co.solnevan.android.ponparemall.activity.app.adapter.RecyclerPresentAdapter
import jp.co.solnevan.android.ponparemall.activity.app.adapter.Top10PercentsGenreAdapter
import jp.co.solnevan.android.ponparemall.activity.app.decoration.BannerDecoration
import jp.co.solnevan.android.ponparemall.activity.app.decoration.HorizontalRecyclerViewDecoration
import jp.co.solnevan.android.ponparemall.activity.app.decoration.VerticalListDividerDecoration
import jp.co.solnevan.android.ponparemall.activity.app.dto.SearchCondition
import jp.co.solnevan.android.ponparemall.activity.app.fragment.FinishDialog
import jp.co.solnevan.android.ponparemall.activity.app.fragment.MajorNotificationDialogFragment
import jp.co.solnevan.android.ponparemall.activity.favorite.FavoriteActivity
import jp.co.solnevan.android.ponparemall.activity.feature.FeatureListActivity
import jp.co.solnevan.android.ponparemall.activity.item.ItemDetailActivity
import jp.co.solnevan.android.ponparemall.activity.mypage.CouponRankingActivity
import jp.co.solnevan.android.ponparemall.activity.mypage.FootprintActivity
import jp.co.solnevan.android.ponparemall.activity.mypage.MyCouponActivity
import jp.co.solnevan.android.ponparemall.activity.ranking.RankingActivity
import jp.co.solnevan.android.ponparemall.activity.ranking.adapter.OnRankingItemClickListener
import jp.co.solnevan.android.ponparemall.activity.ranking.adapter.RankingItemAdapter
import jp.co.solnevan.android.ponparemall.activity.search.BestPriceActivity
import jp.co.solnevan.android.ponparemall.activity.search.SearchResultActivity
import jp.co.solnevan.android.ponparemall.common.setAdapterSafety
import jp.co.solnevan.android.ponparemall.common.getViewVisibility
import jp.co.solnevan.android.ponparemall.common.gson.GsonWrapper
import jp.co.solnevan.android.ponparemall.constants.WebUrl
import jp.co.solnevan.android.ponparemall.ds.db.AppDatabase
import jp.co.solnevan.android.ponparemall.ds.entity.SearchConditionHistoryEntity
import jp.co.solnevan.android.ponparemall.dto.AppNotificationDto
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.enums.ImageSize
import jp.co.solnevan.android.ponparemall.enums.PointKind
import jp.co.solnevan.android.ponparemall.enums.SearchKind
import jp.co.solnevan.android.ponparemall.enums.ZeroGenre
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScHome
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.coupon.CouponService
import jp.co.solnevan.android.ponparemall.network.coupon.response.CouponListResponse
import jp.co.solnevan.android.ponparemall.network.coupon.response.CouponRankingResponse
import jp.co.solnevan.android.ponparemall.network.favorite.FavoriteService
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteItemListResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteSituationResponse
import jp.co.solnevan.android.ponparemall.network.footprint.FootprintService
import jp.co.solnevan.android.ponparemall.network.footprint.response.FootprintResponse
import jp.co.solnevan.android.ponparemall.network.footprint.response.dto.FootprintItemInfo
import jp.co.solnevan.android.ponparemall.network.genre.GenreService
import jp.co.solnevan.android.ponparemall.network.genre.response.GenreSearchResponse
import jp.co.solnevan.android.ponparemall.network.mypage.MemberService
import jp.co.solnevan.android.ponparemall.network.mypage.response.MemberAccountResponse
import jp.co.solnevan.android.ponparemall.network.mypage.response.PointListResponse
import jp.co.solnevan.android.ponparemall.network.present.PresentService
import jp.co.solnevan.android.ponparemall.network.present.response.PresentListResponse
import jp.co.solnevan.android.ponparemall.network.purchase.PurchaseService
import jp.co.solnevan.android.ponparemall.network.purchase.response.PurchaseHistoryListResponse
import jp.co.solnevan.android.ponparemall.network.purchase.response.dto.ItemInfo
import jp.co.solnevan.android.ponparemall.network.purchase.response.dto.OrderHistoryInfo
import jp.co.solnevan.android.ponparemall.network.purchase.response.dto.PurchaseHistoryInfo
import jp.co.solnevan.android.ponparemall.network.ranking.RankingService
import jp.co.solnevan.android.ponparemall.network.ranking.response.RankingResponse
import jp.co.solnevan.android.ponparemall.network.settingfile.SettingFileService
import jp.co.solnevan.android.ponparemall.network.settingfile.response.FeatureResponse
import jp.co.solnevan.android.ponparemall.network.settingfile.response.Top10PercentsGenreResponse
import jp.co.solnevan.android.ponparemall.network.settingfile.response.TopBannerResponse
import jp.co.solnevan.android.ponparemall.network.settingfile.response.TopDisplayControlResponse
import jp.co.solnevan.android.ponparemall.network.settingfile.response.TopKangensaiResponse
import jp.co.solnevan.android.ponparemall.ui.view.AspectRatioImageView
import jp.co.solnevan.android.ponparemall.ui.view.IosLikeArrowTextView
import jp.co.solnevan.android.ponparemall.ui.view.ViewPager2Indicator
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.AppNotificationListener
import jp.co.solnevan.android.ponparemall.util.AppNotificationUtil
import jp.co.solnevan.android.ponparemall.util.ApplicationUtils
import jp.co.solnevan.android.ponparemall.util.EntityUtil
import jp.co.solnevan.android.ponparemall.util.FootprintUtil
import jp.co.solnevan.android.ponparemall.util.LayoutUtil
import jp.co.solnevan.android.ponparemall.util.LogUtil
import jp.co.solnevan.android.ponparemall.util.PicassoUtil
import jp.co.solnevan.android.ponparemall.util.preferences.PreferencesUtil
import jp.co.prilelor.ridsso.RIDSSO

import kotlinx.coroutines.runBlocking
import calvizo.core.util.StringUtil
import retrofit2.Call

/**
 * ホーム画面
 */
class HomeActivity : AbstractDrawerActivity() {

    /**
     * Companion values belong to the class, not to one screen instance, so they outlive activity
     * recreation for as long as the process lives.
     */
    companion object {
        /** ランキング表示数  */
        private const val DISPLAY_RANKING_COUNT = 5

        /**
         * Shared by every HomeActivity instance in the process. onStart sets it to false after the
         * first background-restriction check, so later starts skip the check until the process
         * restarts.
         */
        var isFirstBoot = true
    }

    /*
    リサイクラービュー
    */
    internal lateinit var bannerAdapter: RecyclerImageAdapter
    /**
     * Like bannerAdapter above, these lateinit adapters are created by initAdapter on the first
     * onResume. Network callbacks that fill them depend on updateDisplay calling initAdapter
     * before any load starts; touching one earlier would throw
     * UninitializedPropertyAccessException.
     */
    internal lateinit var top10PercentsGenreAdapter: Top10PercentsGenreAdapter
    internal lateinit var purchaseItemAdapter: PurhcaseItemAdapter
    internal lateinit var presentCouponAdapter: HomePresentCouponAdapter
    internal lateinit var couponRankingAdapter: CouponRankingAdapter
    internal lateinit var rankingItemAdapter: RankingItemAdapter
    internal lateinit var footprintAdapter: HorizontalFootprintAdapter
    internal lateinit var favoriteAdapter: HorizontalFavoriteAdapter
    internal lateinit var recyclerPresentAdapter: RecyclerPresentAdapter
    internal lateinit var cpKangenseaiAdapter: RecyclerCpKangensaiAdapter
    internal lateinit var featureAdapter: RecyclerFeatureAdapter
    /**
     * Each Call field holds the latest request of its kind. A new load replaces the reference, and
     * onPause cancels whatever the field holds at that moment; a null field means that load has
     * not started yet.
     */
    internal var topDisplayControlCall: Call<TopDisplayControlResponse>? = null
    internal var top10PercentsGenreCall: Call<Top10PercentsGenreResponse>? = null
    internal var genreSearchCall: Call<GenreSearchResponse>? = null
    internal var genreSettingCall: Call<TopKangensaiResponse>? = null
    internal var topBannerCall: Call<TopBannerResponse>? = null
    internal var favoriteCall: Call<FavoriteItemListResponse>? = null
    internal var footprintCall: Call<FootprintResponse>? = null
    internal var memberCall: Call<MemberAccountResponse>? = null
    internal var purchaseHistoryCall: Call<PurchaseHistoryListResponse>? = null
    internal var presentCouponCall: Call<CouponListResponse>? = null
    internal var couponRankingCall: Call<CouponRankingResponse>? = null
    internal var pointListCall: Call<PointListResponse>? = null
    internal var rankingCall: Call<RankingResponse>? = null
    internal var favoriteSituationCall: Call<FavoriteSituationResponse>? = null
    internal var presentListCall: Call<PresentListResponse>? = null
    internal var featureCall: Call<FeatureResponse>? = null

    /**
     * Title resource handed to the drawer base class for the header.
     */
    override val headerTitleId: Int? = R.string.activity_home

    override val isRootPage = true

    override val currentPageMenu = AbstractDrawerActivity.DrawerMenu.Home

    /**
     * Computed on every read from a fresh ScHome, so the page name comes from that class rather
     * than being cached here.
     */
    override val scPageName: String get() {
        return ScHome(applicationContext).PAGE_NAME
    }

    /**
     * onCreate only inflates the layout and attaches click listeners. Data loading waits for
     * onResume so it runs again every time the user returns to this screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        initialize()

        // Paired with the setVisitCount(this, -1) call in onBackPressed; the counter kept by
        // ApplicationUtils decides whether back shows the finish dialog.
        ApplicationUtils.setVisitCount(applicationContext, 1)

        // ソフトキーボード表示時は画面をパンする
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
    }

    /**
     * Replaces the stored intent, so later getIntent() calls see the newest launch instead of the
     * one that first created the activity.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    /**
     * The notification listener is registered on every start, so the notice check runs each time
     * the screen becomes visible, not only on creation.
     */
    override fun onStart() {
        super.onStart()
        registerNotificationListener()

        // 初回起動時のみバックグラウンド制限を確認する
        if (isFirstBoot) {
            // Runs only while isFirstBoot is true, so it happens once per process no matter how
            // often the screen restarts.
            RIDSSO.checkBackgroundRestrict(this)
            isFirstBoot = false
        }
        // Both account cassettes are reset before any data arrives: login becomes GONE and guest
        // INVISIBLE, which keeps the guest cassette's space reserved while hiding it.
        // refreshLogin's callbacks later pick which one becomes visible.
        findViewById<View>(R.id.login_cassette).visibility = View.GONE
        findViewById<View>(R.id.guest_cassette).visibility = View.INVISIBLE
    }

    /**
     * updateDisplay runs before the analytics state is sent, so every resume reloads all sections
     * and then reports the page view.
     */
    override fun onResume() {
        super.onResume()
        updateDisplay()
        val sc = ScHome(applicationContext)
        val home = sc.getScContext()
        // eVar76 of the ScHome context carries the value from ApplicationUtils.getCapUUID, and
        // sendState then posts that context as the page state.
        home.eVar76 = ApplicationUtils.getCapUUID(applicationContext)
        sc.sendState(home)
    }

    /**
     * Cancels every tracked request so their callbacks stop updating views while the screen is not
     * in the foreground. Fields still null are skipped by the safe call, and onResume starts all
     * of them again through updateDisplay.
     */
    override fun onPause() {
        super.onPause()
        footprintCall?.cancel()
        favoriteCall?.cancel()
        memberCall?.cancel()
        rankingCall?.cancel()
        top10PercentsGenreCall?.cancel()
        favoriteSituationCall?.cancel()
        topBannerCall?.cancel()
        pointListCall?.cancel()
        purchaseHistoryCall?.cancel()
        presentCouponCall?.cancel()
        couponRankingCall?.cancel()
        rankingCall?.cancel()
        topDisplayControlCall?.cancel()
        presentListCall?.cancel()
        genreSettingCall?.cancel()
        genreSearchCall?.cancel()
        featureCall?.cancel()
    }

    /**
     * The counter decides the behavior. If getVisitCount returns 1, 1 - 1 = 0 passes the check: a
     * finish dialog appears and nothing navigates. If it returns 3, normal back navigation runs
     * and the counter is adjusted with -1.
     */
    override fun onBackPressed() {
        if (ApplicationUtils.getVisitCount(this) - 1 <= 0) {
            // Only the positive callback is supplied; it finishes the activity. Any other
            // dismissal leaves the screen open.
            val dialog = FinishDialog.newInstance()
            // コールバック設定
            dialog.setCallbacks(object : FinishDialog.ButtonCallBack {
                override fun positive() {
                    finish()
                }
            })
            // Shown with an empty tag on the support fragment manager.
            dialog.show(supportFragmentManager, "")
        } else {
            super.onBackPressed()
            ApplicationUtils.setVisitCount(this, -1)
        }
    }

    /**
     * Activity The Initialize.
     */
    private fun initialize() {
        // Setup here is limited to event listeners; adapters are created later by initAdapter from
        // onResume.
        setEventListener()
    }

    /**
     * Attaches every click handler once. Retry buttons rerun the matching load method; "more"
     * links send an analytics action and then start the related list screen.
     */
    private fun setEventListener() {
        findViewById<View>(R.id.guest_cassette).setOnClickListener {
            // Passes false to AccountUtil.setInvalidTokenLogout before sending the guest to the
            // login flow, then records the Point action.
            AccountUtil.setInvalidTokenLogout(applicationContext, false)
            sendSiteCatalyst(ScHome.Action.Point)
            transitionLogin(applicationContext)
        }
        // This area is shown by loadMainPoint when the main point kind is stopped or quit. It
        // opens the main-point settings page through openUrlByBrowser, while the other links here
        // use openUrl.
        findViewById<View>(R.id.point_invalid_area).setOnClickListener {
            sendSiteCatalyst(ScHome.Action.PointSetting)
            openUrlByBrowser(WebUrl.getEditMainPoint(applicationContext))
        }

        // ログインしてるカセット
        findViewById<View>(R.id.login_cassette_userarea)
            .setOnClickListener {
                sendSiteCatalyst(ScHome.Action.Point)
                // The logged-in user area opens the point web page from WebUrl.getPontaWeb.
                openUrl(WebUrl.getPontaWeb(applicationContext))
            }

        // ポンパレ購入履歴
        findViewById<View>(R.id.purchase_history_more)
            .setOnClickListener {
                sendSiteCatalyst(ScHome.Action.PurchaseHistoryMore)
                startActivity(
                    Intent(
                        applicationContext,
                        PurchaseHistoryActivity::class.java
                    )
                )
            }
        findViewById<View>(R.id.purchase_history_error_button)
            .setOnClickListener {
                // Retry calls loadPurchaseHistory directly, which checks login again before
                // requesting.
                loadPurchaseHistory()
            }

        // プレゼントクーポン一覧
        findViewById<View>(R.id.present_coupon_more)
            .setOnClickListener {
                sendSiteCatalyst(ScHome.Action.PresentCouponMore)
                startActivity(
                    MyCouponActivity.getIntentForPresent(
                        applicationContext
                    )
                )
            }
        findViewById<View>(R.id.present_coupon_error_button)
            .setOnClickListener { loadPresentCoupon() }

        // 上位1割のジャンル
        findViewById<View>(R.id.genre_error_button)
            .setOnClickListener { loadTop10PercentsGenre() }

        // 足跡
        findViewById<View>(R.id.footprint_more)
            .setOnClickListener {
                sendSiteCatalyst(ScHome.Action.ItemHistoryMore)
                startActivity(
                    Intent(
                        applicationContext,
                        FootprintActivity::class.java
                    )
                )
            }
        // Retry goes through initFootPrint, not callFootprint, so the login and footprint-key
        // check is applied again.
        findViewById<View>(R.id.footprint_error_button)
            .setOnClickListener { initFootPrint() }

        // お気に入り
        findViewById<View>(R.id.favorite_more)
            .setOnClickListener {
                sendSiteCatalyst(ScHome.Action.FavoriteMore)
                // The favorites "more" link uses FavoriteActivity.showInItem with this activity
                // instead of building an Intent here.
                FavoriteActivity.showInItem(this)
            }
        findViewById<View>(R.id.favorite_error_button)
            .setOnClickListener { initFavorite() }

        // ランキング
        findViewById<View>(R.id.ranking_more)
            .setOnClickListener {
                sendSiteCatalyst(ScHome.Action.RankingMore)
                startActivity(
                    Intent(
                        applicationContext,
                        RankingActivity::class.java
                    )
                )
            }
        findViewById<View>(R.id.ranking_error_button)
            .setOnClickListener { loadRanking() }

        // クーポンランキング
        findViewById<View>(R.id.coupon_ranking_more)
            .setOnClickListener {
                sendSiteCatalyst(ScHome.Action.CouponRankingMore)
                startActivity(
                    CouponRankingActivity.getIntent(
                        applicationContext
                    )
                )
            }
        findViewById<View>(R.id.coupon_ranking_error_button)
            .setOnClickListener { loadCouponRanking() }

        // 毎日の特集
        findViewById<View>(R.id.reload_content_banner)
            .setOnClickListener { loadBanner() }

        //プレゼントよりもっと見る
        findViewById<View>(R.id.present_more)
            .setOnClickListener {
                // Opens the present page URL from WebUrl.getPresent after recording the
                // PresentMore action.
                sendSiteCatalyst(ScHome.Action.PresentMore)
                openUrl(WebUrl.getPresent(applicationContext))
            }

        // Opens the full feature list. The home card itself shows at most six shuffled features,
        // chosen by loadFeature.
        findViewById<View>(R.id.feature_more)
            .setOnClickListener {
                sendSiteCatalyst(ScHome.Action.FeatureMore)
                startActivity(
                    Intent(
                        applicationContext,
                        FeatureListActivity::class.java
                    )
                )
            }
    }

    /**
     * Order matters. initAdapter must come first because every load callback writes into the
     * adapters. loadTopDisplayControl controls the banner, present and genre sections.
     * refreshLogin chains into the point, purchase, present coupon and ranking loads.
     */
    private fun updateDisplay() {
        initAdapter()
        loadTopDisplayControl()
        refreshNoticeLabel()
        initFootPrint()
        initFavorite()
        loadCouponRanking()
        refreshLogin()
        loadFeature()
    }

    private fun initAdapter() {
        // Each isInitialized check makes sure the adapter, decoration and listener are attached
        // only once. Without it every onResume would call addItemDecoration again on the same
        // RecyclerView, and the spacing would stack.
        if (!::bannerAdapter.isInitialized)
            initBannerAdapter()

        if (!::top10PercentsGenreAdapter.isInitialized)
            initTop10PercentsGenreAdapter()

        if (!::purchaseItemAdapter.isInitialized)
            initPurchaseItemAdapter()

        if (!::presentCouponAdapter.isInitialized)
            initPresentCouponAdapter()

        if (!::couponRankingAdapter.isInitialized)
            initCouponRankingAdapter()

        if (!::rankingItemAdapter.isInitialized)
            initRankingAdapter()

        if (!::footprintAdapter.isInitialized)
            initFootPrintAdapter()

        if (!::favoriteAdapter.isInitialized)
            initFavoriteAdapter()

        if (!::recyclerPresentAdapter.isInitialized)
            initPresentAdapter()

        if (!::cpKangenseaiAdapter.isInitialized)
            initCpKangensaiAdapter()
        if (!::featureAdapter.isInitialized)
            initFeatureAdapter()
    }

    /**
     * Banner list with banner spacing and a fixed size; the click listener routes each image to a
     * screen or a URL.
     */
    private fun initBannerAdapter() {
        bannerAdapter = RecyclerImageAdapter()
        findViewById<RecyclerView>(R.id.content_banner)
            .addItemDecoration(BannerDecoration.createItemDecoration(applicationContext))
        findViewById<RecyclerView>(R.id.content_banner).setAdapterSafety(bannerAdapter)
        findViewById<RecyclerView>(R.id.content_banner).setHasFixedSize(true)

        bannerAdapter.listener = object : RecyclerImageAdapter.OnClickImagesListener {
            override fun onClick(shopUrl: String?, itemManageId: String?, url: String?) {
                sendSiteCatalyst(ScHome.Action.ContentBanner)
                // A URL containing "best_price" opens BestPriceActivity. Any other case, including
                // a null URL, goes to transitionItemDetail, which prefers shop URL plus item
                // manage ID and only then falls back to the URL.
                if (url != null && url.contains("best_price")) {
                    val intent = Intent(applicationContext, BestPriceActivity::class.java)
                    startActivity(intent)
                } else
                    transitionItemDetail(shopUrl, itemManageId, url)
            }
        }
    }

    /**
     * Banner-style list for the genre campaign section. Its data is filled in two steps by
     * getGenreKangensaiInfo and fechGenre.
     */
    private fun initCpKangensaiAdapter() {
        cpKangenseaiAdapter = RecyclerCpKangensaiAdapter()

        findViewById<RecyclerView>(R.id.cpKangensai_banner)
            .addItemDecoration(BannerDecoration.createItemDecoration(applicationContext))
        findViewById<RecyclerView>(R.id.cpKangensai_banner)
            .setAdapterSafety(cpKangenseaiAdapter)
        findViewById<RecyclerView>(R.id.cpKangensai_banner).setHasFixedSize(true)

        cpKangenseaiAdapter.listener = object : RecyclerCpKangensaiAdapter.OnClickImagesListener {
            // A genre tap records the PointGenre action and starts a genre search with the tapped
            // ID and name.
            override fun onClick(genreId: String, genreName: String?) {
                sendSiteCatalyst(ScHome.Action.PointGenre)
                showSearchResult(genreId, genreName)
            }
        }
    }

    private fun initFeatureAdapter() {
        featureAdapter = RecyclerFeatureAdapter()
        findViewById<RecyclerView>(R.id.feature)
            .addItemDecoration(BannerDecoration.createItemDecoration(applicationContext))
        findViewById<RecyclerView>(R.id.feature)
            .setAdapterSafety(featureAdapter)
        findViewById<RecyclerView>(R.id.feature).setHasFixedSize(true)

        // Feature tap records FeatureBanner and opens the feature's URL as given; a null URL is
        // passed straight to openUrl.
        featureAdapter.listener = object : RecyclerFeatureAdapter.OnClickImagesListener {
            override fun onClick(url: String?) {
                sendSiteCatalyst(ScHome.Action.FeatureBanner)
                openUrl(url)
            }
        }
    }

    private fun initTop10PercentsGenreAdapter() {
        // The adapter receives both the application context and this activity.
        top10PercentsGenreAdapter = Top10PercentsGenreAdapter(applicationContext, this)
        findViewById<ViewPager2>(R.id.top_10_percents_genre).apply {
            adapter = top10PercentsGenreAdapter
            // Not focusable, so the pager does not take focus from other views on the scrolling
            // home screen.
            isFocusable = false
        }

        findViewById<ViewPager2Indicator>(R.id.indicator_top_10_percents_genre).apply {
            setBaseIndicatorImageResource(R.drawable.shape_indicator_base)
            setCurrentIndicatorImageResource(R.drawable.shape_indicator_selected)
            setVerticalPaddingSize(R.dimen.item_detail_indicator_padding)
            setHorizontalIntervalSize(R.dimen.item_detail_indicator_interval)
            // this@HomeActivity is required: inside apply, `this` is the indicator, and its
            // findViewById would only search the indicator's own children.
            setViewPager2(this@HomeActivity.findViewById(R.id.top_10_percents_genre))
        }
    }

    /**
     * ジャンルから検索するのでジャンルIDのみセットする
     *
     * @param genreId   ジャンルID
     * @param genreName ジャンル名
     */
    private fun showSearchResult(genreId: String, genreName: String?) {
        // Builds a SearchCondition with only the genre ID and name. It is passed under the
        // SearchCondition class name as the extra key, with searchKind set to the Genre value, so
        // SearchResultActivity runs a genre search.
        val intent = Intent(applicationContext, SearchResultActivity::class.java)
        val condition = SearchCondition()
        condition.genreId = genreId
        condition.genreName = genreName

        intent.putExtra(SearchCondition::class.java.name, condition)
        intent.putExtra("searchKind", SearchKind.Genre.value)
        startActivity(intent)
    }

    /**
     * Vertical present list with divider lines; a tap opens the present's URL.
     */
    private fun initPresentAdapter() {
        recyclerPresentAdapter = RecyclerPresentAdapter()
        findViewById<RecyclerView>(R.id.present_recycler).addItemDecoration(
            VerticalListDividerDecoration(
                applicationContext
            )
        )

        findViewById<RecyclerView>(R.id.present_recycler).setAdapterSafety(recyclerPresentAdapter)
        findViewById<RecyclerView>(R.id.present_recycler).setHasFixedSize(true)

        recyclerPresentAdapter.listener = object : RecyclerPresentAdapter.OnClickImagesListener {
            override fun onClick(iUrl: String?) {
                sendSiteCatalyst(ScHome.Action.PresentCassette)
                openUrl(iUrl)
            }
        }
    }

    /**
     * The footprint adapter is built with the activity and uses horizontal item spacing.
     */
    private fun initFootPrintAdapter() {
        footprintAdapter = HorizontalFootprintAdapter(this)
        findViewById<RecyclerView>(R.id.footprint_recycler)
            .addItemDecoration(HorizontalRecyclerViewDecoration.createItemDecoration(applicationContext))
        findViewById<RecyclerView>(R.id.footprint_recycler)
            .setAdapterSafety(footprintAdapter)
        findViewById<RecyclerView>(R.id.footprint_recycler).setHasFixedSize(true)
        footprintAdapter.setOnClickImagesListener(object :
            HorizontalFootprintAdapter.OnClickFootPrintListener {
            override fun onClickImage(shopUrl: String, itemManageId: String, url: String) {
                sendSiteCatalyst(ScHome.Action.ItemHistoryCassette)
                transitionItemDetail(shopUrl, itemManageId, url)
            }

            // Toggling a favorite from the footprint list reloads the ranking. That response path
            // refreshes the ranking's favorite marks through callFavoriteSituation.
            override fun onClickFavorite(shopUrl: String, itemManageId: String, isFavorite: Int) {
                loadRanking()
            }
        })
    }

    private fun initFavoriteAdapter() {
        favoriteAdapter = HorizontalFavoriteAdapter(applicationContext)
        findViewById<RecyclerView>(R.id.favorite_recycler)
            .addItemDecoration(HorizontalRecyclerViewDecoration.createItemDecoration(applicationContext))
        findViewById<RecyclerView>(R.id.favorite_recycler).setAdapterSafety(favoriteAdapter)
        findViewById<RecyclerView>(R.id.favorite_recycler).setHasFixedSize(true)
        favoriteAdapter.listener = object : HorizontalFavoriteAdapter.OnClickListener {
            override fun onClickImage(shopUrl: String, itemManageId: String, url: String) {
                sendSiteCatalyst(ScHome.Action.FavoriteCassette)
                transitionItemDetail(shopUrl, itemManageId, url)
            }
        }
    }

    /**
     * The listener is attached before the adapter goes on the RecyclerView; taps go through
     * transitionItemDetail with the stored shop URL, manage ID and URL.
     */
    private fun initPurchaseItemAdapter() {
        purchaseItemAdapter = PurhcaseItemAdapter()
        purchaseItemAdapter.listener = object : PurhcaseItemAdapter.OnClickPurchaseHistoryListener {
            override fun onClickImage(shopUrl: String?, itemManageId: String?, url: String?) {
                sendSiteCatalyst(ScHome.Action.PurchaseHistoryCassette)
                transitionItemDetail(shopUrl, itemManageId, url)
            }
        }
        findViewById<RecyclerView>(R.id.purchase_history_recycler)
            .setAdapterSafety(purchaseItemAdapter)
        findViewById<RecyclerView>(R.id.purchase_history_recycler).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.purchase_history_recycler)
            .addItemDecoration(HorizontalRecyclerViewDecoration.createItemDecoration(applicationContext))
    }

    private fun initPresentCouponAdapter() {
        presentCouponAdapter = HomePresentCouponAdapter()
        presentCouponAdapter.listener = object : HomePresentCouponAdapter.OnClickListener {
            override fun onClickImage(couponId: String?) {
                sendSiteCatalyst(ScHome.Action.PresentCouponCassette)
                showCouponDetail(couponId)
            }
        }
        findViewById<RecyclerView>(R.id.present_coupon_recycler)
            .setAdapterSafety(presentCouponAdapter)
        findViewById<RecyclerView>(R.id.present_coupon_recycler).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.present_coupon_recycler)
            .addItemDecoration(HorizontalRecyclerViewDecoration.createItemDecoration(applicationContext))
    }

    private fun initCouponRankingAdapter() {
        // Limited to DISPLAY_RANKING_COUNT (5), the same count loadCouponRanking requests.
        couponRankingAdapter = CouponRankingAdapter(applicationContext, DISPLAY_RANKING_COUNT)
        couponRankingAdapter.listener = object : CouponRankingAdapter.OnClickListener {
            override fun onClick(couponId: String?) {
                sendSiteCatalyst(ScHome.Action.CouponRankingCassette)
                showCouponDetail(couponId)
            }
        }
        findViewById<RecyclerView>(R.id.coupon_ranking_recycler)
            .addItemDecoration(VerticalListDividerDecoration(applicationContext))
        findViewById<RecyclerView>(R.id.coupon_ranking_recycler)
            .setAdapterSafety(couponRankingAdapter)
    }

    /**
     * The two ranking callbacks cross-link sections: an item tap opens item detail, and a favorite
     * change reloads the footprint list.
     */
    private fun initRankingAdapter() {
        val listener: OnRankingItemClickListener = object : OnRankingItemClickListener {
            override fun onClick(
                shopUrl: String, itemManageId: String,
                itemUrl: String
            ) {
                // Only the shop URL and item manage ID are passed to showItemDetail; the analytics
                // action is sent after the navigation call.
                showItemDetail(shopUrl, itemManageId)
                sendSiteCatalyst(ScHome.Action.RankingCassette)
            }

            override fun onClickFavorite(
                shopUrl: String, itemManageId: String,
                isFavorite: Boolean
            ) {
                // isFavorite picks which action is sent: true sends RankingFavoriteAdd, false
                // sends RankingFavoriteDelete. The footprint list is then requested again.
                sendSiteCatalyst(if (isFavorite) ScHome.Action.RankingFavoriteAdd else ScHome.Action.RankingFavoriteDelete)
                callFootprint()
            }
        }
        // The ranking adapter holds at most DISPLAY_RANKING_COUNT rows, matching the count
        // loadRanking requests.
        rankingItemAdapter = RankingItemAdapter(this, DISPLAY_RANKING_COUNT, listener)
        // Turns on the adapter's shouldShowCountItem flag for the home ranking.
        rankingItemAdapter.shouldShowCountItem = true
        findViewById<RecyclerView>(R.id.ranking_list)
            .addItemDecoration(VerticalListDividerDecoration(applicationContext))
        findViewById<RecyclerView>(R.id.ranking_list).setAdapterSafety(rankingItemAdapter)
        findViewById<RecyclerView>(R.id.ranking_list).setHasFixedSize(true)
    }

    /**
     * アプリ内からお知らせを受け取るリスナーを登録する
     */
    private fun registerNotificationListener() {
        // 保存済みのお知らせを除去する
        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // "fab" and "dialog" are cleared at every start, before the new check runs. "minor" is
        // kept, so refreshNoticeLabel can still show stored minor notices until new ones arrive.
        prefs.edit().remove("fab").apply()
        prefs.edit().remove("dialog").apply()
        // listenerを登録する
        val listener =
            AppNotificationListener(this)
        // The callbacks fill three preference keys from the notification check: "minor", "fab" and
        // "dialog". Only the minor and reset paths refresh the label.
        listener.setListener(object : AppNotificationListener.NotificationListenerCallback {
            override fun onReceiveMinorNotification(appNotificationList: List<AppNotificationDto>) {
                val sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(applicationContext)
                val editor = sharedPreferences.edit()
                // The list is serialized to JSON with GsonWrapper under "minor";
                // refreshNoticeLabel parses the same key as List<AppNotificationDto>, so the key
                // and element type must stay in step.
                val json = GsonWrapper().toJson(appNotificationList)
                editor.putString("minor", json)
                editor.apply()
                // The label is redrawn right after saving, so the new minor list appears without
                // waiting for the next resume.
                refreshNoticeLabel()
            }

            override fun onReceiveNoticeList(appNotificationList: List<AppNotificationDto>) {
                val sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(applicationContext)
                val editor = sharedPreferences.edit()
                val json = GsonWrapper().toJson(appNotificationList)
                // Stored only; this path updates no view.
                editor.putString("fab", json)
                editor.apply()
            }

            override fun onReceiveDialogList(appNotificationList: List<AppNotificationDto>) {
                // 重要なお知らせ（ダイアログ）は先頭の一件のみ表示する
                val sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(applicationContext)
                val editor = sharedPreferences.edit()
                val json = GsonWrapper().toJson(appNotificationList)
                editor.putString("dialog", json)
                editor.apply()
                // An empty list stores "[]" and shows no dialog. The fragment is not cancelable,
                // so the user must close it through its own controls, and it is tagged
                // "major_dialog".
                for (dto in appNotificationList) {
                    val bundle = Bundle()
                        .apply {
                            putSerializable(AppNotificationDto.PARAM_NAME, dto)
                        }
                    val dialog = MajorNotificationDialogFragment.newInstance(true)
                    dialog.arguments = bundle
                    dialog.isCancelable = false
                    dialog.show(supportFragmentManager, "major_dialog")
                    break
                }
            }

            // On reset the label is redrawn from whatever "minor" holds now.
            override fun onReset() {
                refreshNoticeLabel()
            }
        })
        // お知らせ取得を実行する
        AppNotificationUtil.check(this, listener)
    }

    /**
     * お知らせラベルの表示を更新する<br></br>
     * 保存済みのお知らせが無ければ非表示にし、あれば表示対象の先頭の一件を表示する
     */
    private fun refreshNoticeLabel() {
        // A missing "minor" key gives null JSON, and a null result from fromJson becomes an empty
        // ArrayList, so the empty branch hides the label instead of failing.
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val json = sharedPreferences.getString("minor", null)
        val notificationListType: Type = object : TypeToken<List<AppNotificationDto>>() {}.type
        val notificationList: MutableList<AppNotificationDto> =
            GsonWrapper().fromJson(json, notificationListType) ?: ArrayList()
        if (notificationList.isEmpty()) {
            // ローカルにお知らせが存在しない場合、非表示にする
            findViewById<RelativeLayout>(R.id.notification_layout).visibility = View.GONE
            return
        }
        // The sort puts unreadFlag 1 first and 0 last, and sortWith on a MutableList is stable.
        // Example: flags [0, 1, 0] become [1, 0, 0], and the two 0 entries keep their order.
        notificationList.sortWith(Comparator { dto1: AppNotificationDto?, dto2: AppNotificationDto? ->
            if (dto1 == null) {
                return@Comparator 0
            }
            if (dto2 == null) {
                return@Comparator 0
            }
            // 未読が先に、既読が後に来るようにする
            val unreadFlag1 = dto1.unreadFlag
            val unreadFlag2 = dto2.unreadFlag
            if (unreadFlag1 == unreadFlag2) return@Comparator 0
            // 未読 == 1 が先に来るようにする
            if (1 == unreadFlag1) return@Comparator -1
            // 既読 == 0 が後に来るようにする
            if (0 == unreadFlag1) return@Comparator 1
            0
        })
        // Shows the first entry that passes the level-1 filter, then returns. If every entry is
        // skipped, the method returns without touching the layout's visibility.
        for (dto in notificationList) {
            // レベル1でタイトルも本文も無いお知らせは表示しない
            if (1 == dto.level && dto.title.isNullOrEmpty() && dto.content.isNullOrEmpty()) {
                continue
            }
            findViewById<RelativeLayout>(R.id.notification_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.normal_notification).text = dto.title
            // The click handler captures this dto and passes it to NoticeDetailActivity under the
            // "fromlist" extra.
            findViewById<RelativeLayout>(R.id.notification_layout).setOnClickListener { v ->
                val intent = Intent(
                    v.context,
                    NoticeDetailActivity::class.java
                )
                intent.putExtra("fromlist", dto)
                startActivity(intent)
            }
            return
        }
    }

    /******************** データ通信パート  */
    /*
     ログインカセットを得る処理。
     ログインユーザの場合この中でポイント情報を取得する
     */
    private fun refreshLogin() {
        // On success it saves gender, loads points, fills the nickname and starts the purchase
        // history, present coupon and ranking loads. On failure it picks the cassette from
        // AccountUtil.isStatusLogin and shows error states.
        memberCall = MemberService(applicationContext)
            .callAccount(object : AuthModelCallback<MemberAccountResponse>() {
                override fun onResponse(response: MemberAccountResponse) {
                    // 特定のエラーコードの場合は接続エラーを表示する
                    if (response.errors != null) {
                        for (error in response.errors) {
                            // Each error entry with this exact code shows a long connection-error
                            // toast. The rest of the response is still processed.
                            if (error.code == "E12-MAPI1015") {
                                Toast.makeText(
                                    applicationContext,
                                    application.getString(R.string.msg_connection_error),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    }
                    val sex = response.sex
                    if (sex.isNullOrEmpty().not()) {
                        // Saved only when the sex string is non-empty, converted with toInt.
                        AccountUtil.saveGenderValue(applicationContext, sex?.toInt() ?: 0)
                    }

                    // ポイント情報の取得
                    loadPointInfo()
                    // With an empty nickname the cassettes keep the state from onStart, login GONE
                    // and guest INVISIBLE, unless the point callback changes them.
                    if (response.nickname.isNullOrEmpty().not()) {
                        findViewById<TextView>(R.id.login_user_name)
                            .text = response.nickname
                        findViewById<LinearLayout>(R.id.login_cassette).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.guest_cassette).visibility = View.GONE
                    }
                    // These three start on every successful account response. The purchase and
                    // present coupon loads check login themselves and hide their cards for guests.
                    loadPurchaseHistory()
                    loadPresentCoupon()
                    loadRanking()
                }

                override fun onFailure(t: Throwable?) {
                    // Logged in but the account request failed: the login cassette shows "-"
                    // placeholders for name and points. Otherwise the guest cassette is shown.
                    if (AccountUtil.isStatusLogin(applicationContext)) {
                        findViewById<LinearLayout>(R.id.login_cassette).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.guest_cassette).visibility = View.GONE
                        findViewById<TextView>(R.id.login_user_name).text = "-"
                        findViewById<TextView>(R.id.login_point).text = "-"
                    } else {
                        findViewById<LinearLayout>(R.id.login_cassette).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.guest_cassette).visibility = View.VISIBLE
                    }
                    findViewById<CardView>(R.id.purchase_history_layout).visibility = View.GONE
                    findViewById<CardView>(R.id.present_coupon_layout).visibility = View.GONE
                    findViewById<TextView>(R.id.ranking_error_button).visibility = View.VISIBLE
                    findViewById<IosLikeArrowTextView>(R.id.ranking_more).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.ranking_list).visibility = View.GONE
                    // A failed account request also hides the purchase and coupon cards, switches
                    // ranking to its error button and puts the top-genre section into its error
                    // state.
                    applyChangeTop10PercentsGenreError()
                }
            })
    }


    /**
     * Only delegates to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * APIでrankingを取得する。
     */
    private fun loadRanking() {
        // Requests DISPLAY_RANKING_COUNT (5) items. A non-empty response makes the views visible
        // but does not fill the adapter; callFavoriteSituation adds the items together with their
        // favorite states.
        rankingCall =
            RankingService(applicationContext)
                .callSegment(DISPLAY_RANKING_COUNT, null, null, object :
                    ModelCallback<RankingResponse>() {
                    override fun onResponse(response: RankingResponse) {
                        val itemInfoList = response.itemInfoList
                        if (!itemInfoList.isNullOrEmpty()) {
                            findViewById<CardView>(R.id.ranking_layout).visibility = View.VISIBLE
                            findViewById<IosLikeArrowTextView>(R.id.ranking_more).visibility =
                                View.VISIBLE
                            findViewById<TextView>(R.id.ranking_error_button).visibility =
                                View.GONE
                            findViewById<RecyclerView>(R.id.ranking_list).visibility = View.VISIBLE
                            callFavoriteSituation(itemInfoList)
                        } else {
                            // With business errors only the first error's message is logged before
                            // the error state is shown; errors must be non-empty for errors[0] to
                            // exist.
                            if (response.errors != null) {
                                // パターン①：正常に通信取得できたが業務エラーがある場合
                                LogUtil.d(
                                    "BusinessError",
                                    response.errors[0].message
                                )
                                applyChangeRankingError()
                            } else {
                                // パターン②：全データが無い場合
                                // 不要な場合は非表示
                                findViewById<CardView>(R.id.ranking_layout).visibility = View.GONE
                            }
                        }
                    }

                    override fun onFailure(t: Throwable?) {
                        // パターン③：通信取得失敗
                        applyChangeRankingError()
                    }
                })
    }

    /**
     * ランキングが取得できない場合のエラー表示
     */
    private fun applyChangeRankingError() {
        // Only the more link, list and error button change. ranking_layout is left as it is, so a
        // card hidden by an earlier empty response stays hidden.
        findViewById<IosLikeArrowTextView>(R.id.ranking_more).visibility = View.GONE
        findViewById<RecyclerView>(R.id.ranking_list).visibility = View.GONE
        findViewById<TextView>(R.id.ranking_error_button).visibility = View.VISIBLE
    }

    /**
     * お気に入り状況の取得
     *
     * @param itemInfoList ランキングレコメンド情報リスト
     */
    private fun callFavoriteSituation(itemInfoList: List<RankingResponse.ItemInfo>) {
        // Favorite states are requested with null arguments. Only onResponse is overridden, and it
        // is the only place in this class that gives the ranking adapter its items, paired with
        // the favorite list.
        favoriteSituationCall = FavoriteService(applicationContext)
            .callSituation(null, null, object : AuthModelCallback<FavoriteSituationResponse>() {
                override fun onResponse(response: FavoriteSituationResponse) {
                    // お気に入り状態を反映
                    rankingItemAdapter.refresh(itemInfoList, response.itemInfoList)
                }
            })
    }

    /**
     * The lapse area is hidden before responseSuccess runs, so it only shows again when this
     * response has a positive point total and positive points expiring this month.
     */
    private fun loadPointInfo() {
        pointListCall = MemberService(applicationContext)
            .callPointList(object : AuthModelCallback<PointListResponse>() {
                override fun onResponse(response: PointListResponse) {
                    // 加算ポイント非表示
                    findViewById<LinearLayout>(R.id.lapse_point_area).visibility = View.GONE
                    responseSuccess(response)
                    loadMainPoint(response)

                }

                // An invalid token switches the cassette back to guest, even if refreshLogin
                // already showed the login cassette.
                override fun onInvalidToken(response: PointListResponse) {
                    //不正トークンは login_cassetteを非表示に変更
                    findViewById<LinearLayout>(R.id.login_cassette).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.guest_cassette).visibility = View.VISIBLE
                }
            })
    }

    /**
     * ポイント情報を各表示へ設定する
     *
     * @param result ポイント一覧のレスポンス
     */
    private fun responseSuccess(result: PointListResponse) {
        // On success the total is saved as a string under "TOTAL_POINT" and shown with comma
        // grouping. On error only "-" is shown.
        if (!result.hasError) {
            // 保有ポイント
            PreferencesUtil.save(
                applicationContext,
                "TOTAL_POINT",
                result.totalPoint.toString()
            )
            findViewById<TextView>(R.id.login_point).text =
                EntityUtil.numberFormatComma(result.totalPoint)
            // 加算ポイント
            val isExpiration =
                result.mainPtShbts == PointKind.PONTA.kind && result.useStopKbn.equals(
                    ApiFlag.On.stringValue
                )
                        || (
                        result.mainPtShbts == PointKind.DOCOMO.kind
                                && (result.docomoQuitFlg
                            .equals(ApiFlag.On.stringValue)
                                || result.useStopKbn.equals(ApiFlag.On.stringValue, ignoreCase = false)))
            // && binds tighter than ||. Example: a PONTA main kind with useStopKbn On, or a DOCOMO
            // main kind with docomoQuitFlg or useStopKbn On, gives true, so the lapse area stays
            // GONE. A RECRUIT main kind always gives false.
            val vitalPoint = if (isExpiration) View.GONE else View.VISIBLE
            // ポイントが0より大きい場合のみ表示
            if (result.totalPoint > 0) {
                // 加算ポイントの計算
                val addPoint = createDisplayPointMap(result)
                // Example: 100 common points expiring this month, one 50-point limited entry
                // expiring next month, and 30 points of the pontaPointInfo kind expiring this
                // month give 130, shown with three-digit separators.
                if (addPoint > 0) {
                    findViewById<TextView>(R.id.lapse_point).text =
                        LayoutUtil.getFormat3Separator(addPoint.toLong())
                    findViewById<LinearLayout>(R.id.lapse_point_area).visibility = vitalPoint
                }
            }
        } else {
            // On an error response the lapse area stays hidden from loadPointInfo; only the total
            // is replaced.
            findViewById<TextView>(R.id.login_point).text = "-"
        }
    }

    /**
     * ポイント情報の表示用加算ポイントを計算します。
     *
     * @param result ポイント一覧のレスポンス
     * @return 今月期限のポイント合計
     */
    private fun createDisplayPointMap(result: PointListResponse): Int {
        // Adds the three expiring sources. Each helper returns 0 when its info is missing, its
        // date is blank, its amount is not positive, or isThisMonth rejects the date.
        var lapsePoint = 0
        // レコメンポイントを加算
        lapsePoint += putPointInfo(result)
        // 期限付きポイントを加算
        lapsePoint += putTermPointInfo(result)
        // Pontaポイントを加算
        lapsePoint += putPontaPointInfo(result)
        return lapsePoint
    }

    private fun putPointInfo(result: PointListResponse): Int {
        var lapsePoint = 0
        val comPointInfo = result.comPointInfo
        if (comPointInfo != null) {
            // Uses the common info's validity date but the response-level recruitComPoint amount,
            // converted with toInt.
            if (!comPointInfo.pointValidTermDt.isNullOrBlank() && result.recruitComPoint > 0) {
                if (isThisMonth(comPointInfo.pointValidTermDt)) {
                    lapsePoint += result.recruitComPoint.toInt()
                }
            }
        }
        return lapsePoint
    }

    private fun putTermPointInfo(result: PointListResponse): Int {
        var lapsePoint = 0
        val limPointInfoList = result.limPointInfoList
        if (!limPointInfoList.isNullOrEmpty()) {
            // Each limited-term entry is checked on its own. Example: entries of 20 and 40 points
            // expiring this month plus 10 expiring later add 60.
            for (limPoint in limPointInfoList) {
                if (StringUtil.isNotBlank(limPoint.pointValidTermDt) && limPoint.point > 0) {
                    if (isThisMonth(limPoint.pointValidTermDt)) {
                        lapsePoint += limPoint.point.toInt()
                    }
                }
            }
        }
        return lapsePoint
    }

    private fun putPontaPointInfo(result: PointListResponse): Int {
        var lapsePoint = 0
        val pontaPointInfo = result.pontaPointInfo
        if (pontaPointInfo != null) {
            // Counted only when its validity date is non-blank, its point is positive and
            // isThisMonth accepts the date.
            if (StringUtil.isNotBlank(pontaPointInfo.pointValidTermDt) && pontaPointInfo.point > 0) {
                if (isThisMonth(pontaPointInfo.pointValidTermDt)) {
                    lapsePoint += pontaPointInfo.point.toInt()
                }
            }
        }
        return lapsePoint
    }

    private fun loadMainPoint(result: PointListResponse) {
        // All logos and the invalid area are hidden first, so at most one logo shows. For a
        // logged-in user with an unrecognized main kind, all stay hidden.
        if (AccountUtil.isStatusLogin(applicationContext)) {
            val pointShbts = result.mainPtShbts
            // 全ロゴを非表示にする、有効ポイントなら表示する
            findViewById<LinearLayout>(R.id.login_cassette).findViewById<ImageView>(R.id.logo_recruit_detail).visibility =
                View.GONE
            findViewById<LinearLayout>(R.id.login_cassette).findViewById<ImageView>(R.id.logo_ponta_detail).visibility =
                View.GONE
            findViewById<LinearLayout>(R.id.login_cassette).findViewById<ImageView>(R.id.logo_dpoint_detail).visibility =
                View.GONE
            findViewById<LinearLayout>(R.id.login_cassette).findViewById<LinearLayout>(R.id.point_invalid_area).visibility =
                View.GONE
            // A null main kind falls back to the logo_ponta_detail logo.
            if (pointShbts == null) {
                // pointShbts が null の場合は Ponta ポイントを表示する
                findViewById<LinearLayout>(R.id.login_cassette).findViewById<ImageView>(R.id.logo_ponta_detail).visibility =
                    View.VISIBLE
            } else if (pointShbts == PointKind.RECRUIT.kind) {
                findViewById<LinearLayout>(R.id.login_cassette).findViewById<ImageView>(R.id.logo_recruit_detail).visibility =
                    View.VISIBLE
            } else if (pointShbts == PointKind.PONTA.kind) {
                findViewById<LinearLayout>(R.id.login_cassette).findViewById<ImageView>(R.id.logo_ponta_detail).visibility =
                    View.VISIBLE
                // Ponta利用停止の場合
                if (result.useStopKbn
                        .equals(ApiFlag.On.stringValue, ignoreCase = false)
                ) {
                    findViewById<LinearLayout>(R.id.login_cassette).findViewById<LinearLayout>(R.id.point_invalid_area).visibility =
                        View.VISIBLE
                    // The invalid message fills the point_invalid format string with the
                    // point_ponta name.
                    findViewById<LinearLayout>(R.id.login_cassette).findViewById<TextView>(R.id.point_invalid_msg).text = String.format(
                        application.getString(R.string.point_invalid),
                        application.getString(R.string.point_ponta)
                    )
                }
            } else if (pointShbts == PointKind.DOCOMO.kind) {
                findViewById<LinearLayout>(R.id.login_cassette).findViewById<ImageView>(R.id.logo_dpoint_detail).visibility =
                    View.VISIBLE
                // dポイント利用解除または利用停止の場合
                if (result.docomoQuitFlg
                        .equals(ApiFlag.On.stringValue)
                    || result.useStopKbn
                        .equals(ApiFlag.On.stringValue, ignoreCase = false)
                ) {
                    findViewById<LinearLayout>(R.id.login_cassette).findViewById<LinearLayout>(R.id.point_invalid_area).visibility =
                        View.VISIBLE
                    findViewById<LinearLayout>(R.id.login_cassette).findViewById<TextView>(R.id.point_invalid_msg).text =
                        String.format(
                            application.getString(R.string.point_invalid),
                            application.getString(R.string.point_docomo)
                        )
                }
            }
        } else if (result.mainPtShbts != null) {
            // 主ポイントの設定がある場合は表示
            findViewById<LinearLayout>(R.id.login_cassette).findViewById<ImageView>(R.id.logo_dpoint_guest).visibility =
                View.VISIBLE
        }
    }

    /**
     * 購入履歴の読み込み
     */
    private fun loadPurchaseHistory() {
        // The card is shown before the request, so a retry makes it visible again. Up to 30
        // entries with S150 images are requested, and the deduplicated list is also capped at 30.
        if (AccountUtil.isStatusLogin(applicationContext)) {
            findViewById<CardView>(R.id.purchase_history_layout).visibility = View.VISIBLE
            purchaseHistoryCall = PurchaseService(applicationContext)
                .getHistoryListCaller(
                    30,null,ImageSize.S150,null,null,
                    object : AuthModelCallback<PurchaseHistoryListResponse>() {
                        override fun onResponse(response: PurchaseHistoryListResponse) {
                            // Identical items bought in several orders appear once, and the list
                            // stops at 30.
                            val purchaseItemList = createDistinctPurchaseItemList(response.orderHistoryInfoList,30)
                            if (purchaseItemList.isNotEmpty()) {
                                // The adapter is cleared before addAll, so each reload replaces
                                // the items instead of appending to them.
                                purchaseItemAdapter.clear()
                                purchaseItemAdapter.addAll(purchaseItemList)
                                findViewById<TextView>(R.id.purchase_history_error_button).visibility = View.GONE
                            } else {
                                // データがない場合は非表示
                                findViewById<CardView>(R.id.purchase_history_layout).visibility =
                                    View.GONE
                            }
                        }

                        // On failure the card stays visible and the error button's visibility is
                        // not changed here.
                        override fun onFailure(t: Throwable?) {
                            findViewById<CardView>(R.id.purchase_history_layout).visibility =
                                View.VISIBLE
                        }
                    }
                )
        } else {
            // Guests never see the purchase card.
            findViewById<CardView>(R.id.purchase_history_layout).visibility = View.GONE
        }
    }

    /**
     * プレゼントクーポン一覧の取得
     */
    private fun loadPresentCoupon() {
        // Same pattern as purchase history: a logged-in user gets up to 30 coupons with S150
        // images, the card is hidden for an empty result or a guest, and a failure keeps it
        // visible.
        if (AccountUtil.isStatusLogin(applicationContext)) {
            findViewById<CardView>(R.id.present_coupon_layout).visibility = View.VISIBLE
            presentCouponCall = CouponService(applicationContext).callList(
                30, null, ImageSize.S150, null, object : AuthModelCallback<CouponListResponse>() {
                    override fun onResponse(response: CouponListResponse) {
                        if (!response.presentCouponList.isNullOrEmpty()) {
                            presentCouponAdapter.clear()
                            presentCouponAdapter.addAll(response.presentCouponList)
                            findViewById<TextView>(R.id.present_coupon_error_button).visibility =
                                View.GONE
                        } else {
                            findViewById<CardView>(R.id.present_coupon_layout).visibility =
                                View.GONE
                        }
                    }

                    override fun onFailure(t: Throwable?) {
                        findViewById<CardView>(R.id.present_coupon_layout).visibility =
                            View.VISIBLE
                    }
                }
            )
        } else {
            findViewById<CardView>(R.id.present_coupon_layout).visibility = View.GONE
        }
    }

    /**
     * Requests DISPLAY_RANKING_COUNT coupons. An empty result shows the empty-list text instead of
     * hiding the card, and the error button is hidden after any response.
     */
    private fun loadCouponRanking() {
        couponRankingCall = CouponService(applicationContext)
            .callRankingDaily(
                DISPLAY_RANKING_COUNT,
                1,
                null,
                object : AuthModelCallback<CouponRankingResponse>() {
                    override fun onResponse(response: CouponRankingResponse) {
                        val couponInfoList = response.couponInfoList
                        if (!couponInfoList.isNullOrEmpty()) {
                            couponRankingAdapter.resetAll(couponInfoList)
                            findViewById<TextView>(R.id.coupon_ranking_list_empty).visibility =
                                View.GONE
                            findViewById<RecyclerView>(R.id.coupon_ranking_recycler).visibility =
                                View.VISIBLE
                        } else {
                            findViewById<TextView>(R.id.coupon_ranking_list_empty).visibility =
                                View.VISIBLE
                            findViewById<RecyclerView>(R.id.coupon_ranking_recycler).visibility =
                                View.GONE
                        }
                        findViewById<TextView>(R.id.coupon_ranking_error_button).visibility =
                            View.GONE
                    }

                    override fun onFailure(t: Throwable?) {
                        findViewById<TextView>(R.id.coupon_ranking_error_button).visibility =
                            View.VISIBLE
                    }
                })
    }

    /**
     * 購入リストを元に一覧の作成を行う
     * 店舗URL＋商品管理IDで同一商品を識別し、重複を除く。
     */
    private fun createDistinctPurchaseItemList(orderList: List<OrderHistoryInfo>?, maxCount: Int =Int.MAX_VALUE): List<PurchaseHistoryInfo> {
        // Orders are walked in order. An order without a shop URL or item list is skipped.
        // Example: order A (shop s1, items x, y) and order B (shop s1, items x, z) with maxCount 3
        // give x, y, z, because the second x is rejected as a duplicate.
        val purchaseHistoryInfoList: MutableList<PurchaseHistoryInfo> = ArrayList()
        // キーは店舗URL+商品管理IDで作られる。
        val purchaseHistoryInfoMap =
            LinkedHashMap<String, PurchaseHistoryInfo>()
        // A null order list returns the empty list.
        orderList?.let { orders ->
            for (orderHistoryInfo in orders) {
                val shopCode = orderHistoryInfo.shopUrl
                // 注文内の商品ごとに追加する
                shopCode?.let { shopUrl ->
                    orderHistoryInfo.itemInfoList?.let {items->

                        for (itemInfo in items) {
                            // A true return means the list just reached maxCount, so the method
                            // returns right away without reading further items or orders.
                            if (appendItemToDistinctPurchaseItemList(
                                    shopUrl,
                                    itemInfo,
                                    maxCount,
                                    purchaseHistoryInfoList,
                                    purchaseHistoryInfoMap
                                )
                            ) {
                                // 上限に達したら終了
                                return purchaseHistoryInfoList
                            }
                        }
                    }
                }
                    ?: continue
            }
        }
        return purchaseHistoryInfoList
    }

    /**
     * Adds one item unless its manage ID is null or its key is already in the map. Returns true
     * only when an item was added and the list size reached itemCount.
     */
    private fun appendItemToDistinctPurchaseItemList(
        shopCode: String,
        itemInfo: ItemInfo,
        itemCount: Int,
        purchaseHistoryInfoList: MutableList<PurchaseHistoryInfo>,
        purchaseHistoryInfoMap: MutableMap<String, PurchaseHistoryInfo>
    ): Boolean {
        itemInfo.itemManageId?.let {
            // The key joins shop and manage ID with an underscore; example: shop "s1" and ID "A"
            // give "s1_A". The LinkedHashMap is used only for this key check, and the list holds
            // the output order.
            val joinedId: String =
                shopCode + "_" + itemInfo.itemManageId
            // 既に存在する商品の場合は同一商品の為拒否
            if (purchaseHistoryInfoMap.containsKey(joinedId)) {
                return false
            }
            val purchaseHistoryInfo = PurchaseHistoryInfo()
            purchaseHistoryInfo.itemInfo = itemInfo
            purchaseHistoryInfo.shopUrl = shopCode
            purchaseHistoryInfoList.add(purchaseHistoryInfo)
            purchaseHistoryInfoMap[joinedId] = purchaseHistoryInfo
            return purchaseHistoryInfoList.size >= itemCount
        }
        return false
    }

    /**
     * The card is made visible first. A request is made only for a logged-in user or when a local
     * footprint key ID exists; otherwise the card is hidden.
     */
    private fun initFootPrint() {
        findViewById<CardView>(R.id.foot_print_layout).visibility = View.VISIBLE
        if (AccountUtil.isStatusLogin(
                applicationContext
            ) || FootprintUtil.readFootprintKeyId(applicationContext) != null
        ) {
            callFootprint()
        } else {
            // データがない場合は非表示
            findViewById<CardView>(R.id.foot_print_layout).visibility = View.GONE
        }
    }

    /**
     * Requests up to 30 footprints. A non-empty result fills the horizontal list, an empty one
     * hides the whole card, and a failure keeps the card with a retry button.
     */
    private fun callFootprint() {
        footprintCall = FootprintService(applicationContext)
            .callList(30, null, object : AuthModelCallback<FootprintResponse>() {
                override fun onResponse(response: FootprintResponse) {
                    val itemInfoList = response.itemInfoList
                    if (!itemInfoList.isNullOrEmpty()) {
                        findViewById<CardView>(R.id.foot_print_layout).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.footprint_error_button).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.footprint_recycler).visibility = View.VISIBLE
                        loadFootprint(itemInfoList)
                    } else {
                        findViewById<CardView>(R.id.foot_print_layout).visibility = View.GONE
                        findViewById<TextView>(R.id.footprint_error_button).visibility = View.GONE
                    }
                }

                override fun onFailure(t: Throwable?) {
                    findViewById<RecyclerView>(R.id.footprint_recycler).visibility = View.GONE
                    findViewById<TextView>(R.id.footprint_error_button).visibility = View.VISIBLE
                }
            })
    }

    /**
     * 取得した足跡情報リストをHorizontalFootprintAdapterにセットします。
     */
    private fun loadFootprint(footprintList: List<FootprintItemInfo>) {
        // Cleared first so a reload replaces the footprint items instead of appending them.
        footprintAdapter.clear()
        footprintAdapter.addAll(footprintList)
    }

    /**
     * Same gate as footprints, using the favorite key ID from AccountUtil instead of the footprint
     * key.
     */
    private fun initFavorite() {
        findViewById<CardView>(R.id.favorite_layout).visibility = View.VISIBLE
        if (AccountUtil.isStatusLogin(applicationContext) || AccountUtil.getFavoriteKeyId(
                applicationContext
            ) != null
        ) {
            callFavorite()
        } else {
            // データがない場合は非表示
            findViewById<CardView>(R.id.favorite_layout).visibility = View.GONE
        }
    }

    /**
     * Requests up to 30 favorites with S150 images; results are handled the same way as in
     * callFootprint.
     */
    private fun callFavorite() {
        favoriteCall = FavoriteService(applicationContext)
            .callList(30, null, ImageSize.S150,null, object : AuthModelCallback<FavoriteItemListResponse>() {
                override fun onResponse(response: FavoriteItemListResponse) {
                    val itemInfoList = response.itemInfoList
                    if (!itemInfoList.isNullOrEmpty()) {
                        findViewById<CardView>(R.id.favorite_layout).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.favorite_error_button).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.favorite_recycler).visibility = View.VISIBLE
                        loadFavorite(itemInfoList)
                    } else {
                        findViewById<CardView>(R.id.favorite_layout).visibility = View.GONE
                        findViewById<TextView>(R.id.favorite_error_button).visibility = View.GONE
                    }
                }

                override fun onFailure(t: Throwable?) {
                    findViewById<RecyclerView>(R.id.favorite_recycler).visibility = View.GONE
                    findViewById<TextView>(R.id.favorite_error_button).visibility = View.VISIBLE
                }
            })
    }

    /**
     * Cleared first so a reload replaces the favorite items.
     */
    private fun loadFavorite(favoriteItemList: List<FavoriteItemListResponse.FavoriteItemInfo>) {
        favoriteAdapter.clear()
        favoriteAdapter.addAll(favoriteItemList)
    }

    /**
     * A non-empty genre list refreshes the pager and shows it with its indicator. An empty list or
     * a failure shows the genre retry button.
     */
    private fun loadTop10PercentsGenre() {
        top10PercentsGenreCall = SettingFileService(applicationContext)
            .getTop10PercentsGenre(object : ModelCallback<Top10PercentsGenreResponse>() {
                override fun onResponse(response: Top10PercentsGenreResponse) {
                    if (!response.genreList.isNullOrEmpty()) {
                        top10PercentsGenreAdapter.refresh(response.genreList)
                        findViewById<ViewPager2>(R.id.top_10_percents_genre).visibility = View.VISIBLE
                        findViewById<ViewPager2Indicator>(R.id.indicator_top_10_percents_genre).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.genre_error_button).visibility = View.GONE
                        // initIndicator runs last, after the adapter holds the new genre list and
                        // both views are visible.
                        findViewById<ViewPager2Indicator>(R.id.indicator_top_10_percents_genre).initIndicator()
                    } else {
                        applyChangeTop10PercentsGenreError()
                    }
                }

                override fun onFailure(t: Throwable?) {
                    applyChangeTop10PercentsGenreError()
                }
            })
    }

    /**
     * runBlocking blocks the calling thread until all three DAO queries finish. Results are joined
     * in order: by content, by genre ID, then search history, each up to limit, so up to 3 × limit
     * entries with possible repeats across queries.
     */
    private fun findLatestGenres(limit: Int = 10): List<SearchConditionHistoryEntity> {
        val list = mutableListOf<SearchConditionHistoryEntity>()
        runBlocking {
            // Every ZeroGenre ID except "0" is quoted and joined with commas; example: IDs "1" and
            // "2" give "'1','2'".
            val genreIdStrs =
                ZeroGenre.values().filterNot { it.genreId == "0" }
                    .map { "'" + it.genreId + "'" }
                    .joinToString(",")
            val latestGenresByContent =
                AppDatabase.getInstance(applicationContext).searchConditionHistoryDao()
                    .findLatestGenresByContent(
                        SearchConditionHistoryEntity.GENRE_CONTENT_ID,
                        genreIdStrs, limit
                    )
            list.addAll(latestGenresByContent)
            val latestGenresById =
                AppDatabase.getInstance(applicationContext).searchConditionHistoryDao()
                    .findLatestGenresByGenreId(
                        SearchConditionHistoryEntity.GENRE_CONTENT_ID,
                        genreIdStrs, limit
                    )
            list.addAll(latestGenresById)
            val searchHistories =
                AppDatabase.getInstance(applicationContext).searchConditionHistoryDao()
                    .getAllSearchHistories(
                        Integer.valueOf(SearchConditionHistoryEntity.GENRE_CONTENT_ID),
                        limit
                    )
            list.addAll(searchHistories)
        }
        return list
    }

    /**
     * Hides the pager and its indicator and shows the retry button. genre_layout itself stays
     * visible.
     */
    private fun applyChangeTop10PercentsGenreError() {
        findViewById<ViewPager2>(R.id.top_10_percents_genre).visibility = View.GONE
        findViewById<ViewPager2Indicator>(R.id.indicator_top_10_percents_genre).visibility = View.GONE
        findViewById<TextView>(R.id.genre_error_button).visibility = View.VISIBLE
    }

    /**
     * A null android section gives each show method null, which hides its section. On failure only
     * the banner reload button appears and the other sections keep their earlier state.
     */
    private fun loadTopDisplayControl() {
        topDisplayControlCall = SettingFileService(applicationContext)
            .getTopDisplayControl(object : ModelCallback<TopDisplayControlResponse>() {
                override fun onResponse(response: TopDisplayControlResponse) {
                    val android = response.android
                    showMainBanner(android?.mainBanner)
                    // The genre campaign load is not gated by any display flag; it runs on every
                    // successful response for ZeroGenre.ALL.
                    getGenreKangensaiInfo(ZeroGenre.ALL.genreId)
                    showPresent(android?.present)
                    showSubBanner(android?.subBanner1)
                    // May open a campaign URL automatically when the screen loads, depending on
                    // showAutoPage's checks.
                    showAutoPage(android?.autoShowPage)
                    showTop10PercentsGenre(android?.top10PercentsGenre)
                    saveItemDetailBanner(android?.itemDetailBanner)
                }

                override fun onFailure(t: Throwable?) {
                    findViewById<TextView>(R.id.reload_content_banner).visibility = View.VISIBLE
                }
            })
    }

    /**
     * アプリ表示制御設定情報から取得したバナーを表示する
     * @param mainBanner メインバナー設定
     */
    private fun showMainBanner(mainBanner: TopDisplayControlResponse.MainBanner?) {
        // A missing or hidden main-banner setting hides the whole content card; otherwise the
        // banner list is requested.
        if (mainBanner != null && mainBanner.isDisplayed()) {
            loadBanner()
        } else {
            findViewById<CardView>(R.id.content_layout).visibility = View.GONE
        }
    }

    /**
     * アプリ表示制御設定情報から取得したポンパレプレゼントを表示する
     * @param present プレゼント設定
     */
    private fun showPresent(present: TopDisplayControlResponse.Present?) {
        // The present card is hidden unless enabled. Even when enabled, loadPresent only makes it
        // visible once it has items.
        if (present != null && present.isDisplayed()) {
            loadPresent()
        } else {
            findViewById<CardView>(R.id.present_layout).visibility = View.GONE
        }
    }

    /**
     * アプリ表示制御設定情報から取得したサブバナーを表示する
     * @param banner サブバナー設定
     */
    private fun showSubBanner(banner: TopDisplayControlResponse.SubBanner?) {
        // Hides the sub banner when the setting is missing or hidden; loadFesBanner makes it
        // visible only when both URLs exist.
        if (banner != null && banner.isDisplayed()) {
            loadFesBanner(banner)
        } else {
            findViewById<AspectRatioImageView>(R.id.fes_campaign_banner).visibility = View.GONE
        }
    }

    /**
     * Opens the link only when the setting is displayed and ApplicationUtils.isDisplayCampaign
     * accepts its ID; otherwise nothing happens.
     */
    private fun showAutoPage(autoPage: TopDisplayControlResponse.AutoShowPage?) {
        if (autoPage != null && autoPage.isDisplayed()
                && ApplicationUtils.isDisplayCampaign(applicationContext, autoPage.id)
        ) {
            openUrl(autoPage.linkUrl)
        }
    }

    /**
     * アプリ表示制御設定情報から取得した上位10%ジャンルを表示する
     * @param genreList 上位10%ジャンル設定
     */
    private fun showTop10PercentsGenre(genreList: TopDisplayControlResponse.Top10PercentsGenre?) {
        if (genreList != null && genreList.isDisplayed()) {
            loadTop10PercentsGenre()
        } else {
            findViewById<CardView>(R.id.genre_layout).visibility = View.GONE
        }
    }

    /**
     * アプリ表示制御設定情報から取得した商品詳細バナーを保存する
     *
     * @param itemBanner バナー情報
     */
    private fun saveItemDetailBanner(itemBanner: TopDisplayControlResponse.ItemDetailBanner?) {
        // When displayed, the link and image URLs are saved under "itemBanner" and
        // "itemBannerImage". Otherwise both keys are removed so no old banner stays in
        // preferences.
        if (itemBanner != null && itemBanner.isDisplayed()) {
            PreferencesUtil.save(
                applicationContext, "itemBanner", itemBanner.linkUrl
            )
            PreferencesUtil.save(
                applicationContext, "itemBannerImage", itemBanner.imageUrl
            )
        } else {
            PreferencesUtil.remove(applicationContext, "itemBanner")
            PreferencesUtil.remove(applicationContext, "itemBannerImage")
        }
    }

    /**
     * An empty banner list is treated like a failure: the list is hidden and the reload button
     * shown.
     */
    private fun loadBanner() {
        topBannerCall = SettingFileService(applicationContext)
            .getTopBanner(object : ModelCallback<TopBannerResponse>() {
                override fun onResponse(response: TopBannerResponse) {
                    val itemInfoList = response.itemInfoList
                    if (!itemInfoList.isNullOrEmpty()) {
                        findViewById<RecyclerView>(R.id.content_banner).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.reload_content_banner).visibility = View.GONE
                        bannerAdapter.clear()
                        bannerAdapter.addAll(itemInfoList)
                    } else {
                        findViewById<RecyclerView>(R.id.content_banner).visibility = View.GONE
                        findViewById<TextView>(R.id.reload_content_banner).visibility =
                            View.VISIBLE
                    }
                }

                override fun onFailure(t: Throwable?) {
                    findViewById<RecyclerView>(R.id.content_banner).visibility = View.GONE
                    findViewById<TextView>(R.id.reload_content_banner).visibility = View.VISIBLE
                }
            })
    }

    /**
     * 店舗URLと商品管理IDがあれば商品詳細へ遷移し、無ければURLを開く
     */
    private fun transitionItemDetail(shopCode: String?, itemId: String?, itemUrl: String?) {
        // Example: shop "s", ID null and URL "u" open "u". Shop and ID both present go to
        // ItemDetailActivity even when a URL exists. All empty does nothing.
        if (shopCode.isNullOrEmpty() || itemId.isNullOrEmpty()) {
            if (itemUrl.isNullOrEmpty().not()) {
                openUrl(itemUrl)
            }
            return
        }
        ItemDetailActivity.start(this, shopCode, itemId)
    }

    private fun loadFesBanner(banner: TopDisplayControlResponse.SubBanner) {
        // Returns with the banner's visibility unchanged when either URL is missing.
        if (banner.imageUrl.isNullOrEmpty() || banner.linkUrl.isNullOrEmpty()) {
            return
        }
        findViewById<AspectRatioImageView>(R.id.fes_campaign_banner).visibility = View.VISIBLE
        // PicassoUtil.loadUriNoFit loads the image into the aspect-ratio view; the click handler
        // then opens the banner's link URL.
        PicassoUtil.loadUriNoFit(
            banner.imageUrl,
            findViewById<AspectRatioImageView>(R.id.fes_campaign_banner)
        )
        findViewById<AspectRatioImageView>(R.id.fes_campaign_banner)
            .setOnClickListener {
                sendSiteCatalyst(ScHome.Action.CampaignBanner)
                openUrl(banner.linkUrl)
            }
    }

    /**
     * Calls PresentService.callList with 1. A non-empty list shows the card and replaces the
     * items; an empty one leaves visibility unchanged.
     */
    private fun loadPresent() {
        presentListCall = PresentService(applicationContext)
            .callList(1, object : AuthModelCallback<PresentListResponse>() {
                override fun onResponse(response: PresentListResponse) {
                    val list = response.list
                    if (!list.isNullOrEmpty()) {
                        findViewById<CardView>(R.id.present_layout).visibility = View.VISIBLE
                        recyclerPresentAdapter.clear()
                        recyclerPresentAdapter.addAll(list)
                    }
                }
            })
    }

    /**
     * Both parts of the adapter are cleared before the request, so repeated resumes do not pile up
     * data. Setting first, then genre info: fechGenre runs only for an enabled setting.
     */
    private fun getGenreKangensaiInfo(genreId: String) {
        cpKangenseaiAdapter.clearGenreSetting()
        cpKangenseaiAdapter.clearGenreInfo()
        genreSettingCall =
            SettingFileService(applicationContext).getKangensai(object : ModelCallback<TopKangensaiResponse>() {
                override fun onResponse(response: TopKangensaiResponse) {
                    if (response.isEnabled) {
                        cpKangenseaiAdapter.addGenreSetting(response)
                        fechGenre(genreId)
                    } else {
                        findViewById<CardView>(R.id.point_genre_layout).visibility = View.GONE
                    }
                }

                override fun onFailure(t: Throwable?) {
                    findViewById<CardView>(R.id.point_genre_layout).visibility = View.GONE
                }
            })
    }

    private fun fechGenre(genreId: String) {
        // Searches the given genre with all three ApiFlag arguments set to On.
        genreSearchCall = GenreService(applicationContext)
            .callSearch(genreId, null, ApiFlag.On, ApiFlag.On, ApiFlag.On, object : ModelCallback<GenreSearchResponse>() {
                override fun onResponse(response: GenreSearchResponse) {
                    cpKangenseaiAdapter.addGenreInfo(response)
                    // Card visibility comes from the adapter's isVisibility, converted by
                    // getViewVisibility, only after both the setting and the genre info are in
                    // place.
                    findViewById<CardView>(R.id.point_genre_layout).visibility =
                        getViewVisibility(cpKangenseaiAdapter.isVisibility())
                    // refreshData runs after the genre info is added.
                    cpKangenseaiAdapter.refreshData()
                }

                override fun onFailure(t: Throwable?) {
                    findViewById<CardView>(R.id.point_genre_layout).visibility = View.GONE
                }
            })
    }

    /**
     * Needs exactly three categories and uses the first. Its features are shuffled and at most six
     * are shown. Example: 10 features show 6 random ones, 4 show all 4 in random order.
     */
    private fun loadFeature() {
        featureCall = SettingFileService(applicationContext)
            .getFeature(object : ModelCallback<FeatureResponse>() {
                override fun onResponse(response: FeatureResponse) {
                    val categoryList = response.categoryList
                    // Any other category count, including null, hides the feature card.
                    if (categoryList != null && categoryList.size == 3) {
                        val features = categoryList[0].featureList
                        if (!features.isNullOrEmpty()) {
                            // ランダムに並べ替えて最大6件表示する
                            val featureList = features.shuffled()
                            // subList returns a view of the shuffled copy, not a new list; addAll
                            // copies from it.
                            val smallList: List<FeatureResponse.CategoryList.FeatureList> =
                                if (featureList.size > 6) featureList.subList(0, 6)
                                else featureList
                            featureAdapter.clear()
                            featureAdapter.addAll(smallList)
                            findViewById<RecyclerView>(R.id.feature).visibility = View.VISIBLE
                            findViewById<IosLikeArrowTextView>(R.id.feature_more).visibility =
                                View.VISIBLE
                        } else {
                            findViewById<CardView>(R.id.feature_layout).visibility = View.GONE
                        }

                    } else {
                        findViewById<CardView>(R.id.feature_layout).visibility = View.GONE
                    }
                }

                override fun onFailure(t: Throwable?) {
                    findViewById<CardView>(R.id.feature_layout).visibility = View.GONE
                }
            })
    }

    /**
     * ユーザーアクションをSiteCatalystへ送信します。
     *
     * @param action ユーザーアクション動作
     */
    private fun sendSiteCatalyst(action: ScHome.Action) {
        // A new ScHome is created for each action, and the enum constant's name is sent; example:
        // ScHome.Action.RankingMore sends "RankingMore".
        val sc = ScHome(applicationContext)
        sc.sendAction(action.name)
    }
}
