package jp.co.solnevan.android.ponparemall.activity.item

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import java.util.regex.Pattern
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.app.adapter.RecentlyViewedItemAdapter
import jp.co.solnevan.android.ponparemall.activity.app.adapter.RelatedCategoryAdapter
import jp.co.solnevan.android.ponparemall.activity.item.adapter.ItemDetailImageAdapter
import jp.co.solnevan.android.ponparemall.activity.web.WebViewActivity
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScItemDetail
import jp.co.solnevan.android.ponparemall.network.advertise.response.CampaignEntryResponse
import jp.co.solnevan.android.ponparemall.network.advertise.response.CampaignEntrySearchResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteAddResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteDeleteResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteShopAddResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteShopDeleteResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteSituationResponse
import jp.co.solnevan.android.ponparemall.network.footprint.response.FootprintResponse
import jp.co.solnevan.android.ponparemall.network.item.response.CampaignPointResponse
import jp.co.solnevan.android.ponparemall.network.item.response.ItemDetailResponse
import jp.co.solnevan.android.ponparemall.network.item.response.ShippingCostResponse
import jp.co.solnevan.android.ponparemall.network.item.response.SuperShipEventNotifyResponse
import jp.co.solnevan.android.ponparemall.network.item.response.dto.ItemInfo
import jp.co.solnevan.android.ponparemall.network.itemsearch.response.ItemSearchResponse
import jp.co.solnevan.android.ponparemall.network.mypage.response.CashlessShopResponse
import jp.co.solnevan.android.ponparemall.network.mypage.response.MemberAccountResponse
import jp.co.solnevan.android.ponparemall.network.mypage.response.UsablePointListResponse
import jp.co.solnevan.android.ponparemall.network.store.response.ItemCategoryListResponse
import retrofit2.Call

class ItemDetailActivity : AbstractDrawerActivity() {

    /**
     * A new ScItemDetail is built on every read of this property.
     */
    override val scPageName: String
        get() = ScItemDetail(applicationContext).PAGE_NAME

    override val headerTitleId: Int? = R.string.activity_item_detail

    private lateinit var itemDetailCall: Call<ItemDetailResponse>

    private lateinit var favoriteAddCall: Call<FavoriteAddResponse>

    private lateinit var favoriteDeleteCall: Call<FavoriteDeleteResponse>

    private lateinit var favoriteSituationCall: Call<FavoriteSituationResponse>

    private lateinit var favoriteShopAddCall: Call<FavoriteShopAddResponse>

    private lateinit var favoriteShopDeleteCall: Call<FavoriteShopDeleteResponse>

    private lateinit var itemSearchCall: Call<ItemSearchResponse>

    private var prefCode: String? = null

    private lateinit var footprintListCall: Call<FootprintResponse>

    private var memberAccountCall: Call<MemberAccountResponse>? = null

    private lateinit var cashlessShopCall: Call<CashlessShopResponse>

    private lateinit var itemCategoryListCall: Call<ItemCategoryListResponse>

    private var shippingCostCall: Call<ShippingCostResponse>? = null

    private lateinit var campaignEntryStatusCall: Call<CampaignEntrySearchResponse>

    private lateinit var campaignEntryCall: Call<CampaignEntryResponse>

    private lateinit var campaignPointCall: Call<CampaignPointResponse>

    private var campaignPointInfo: CampaignPointResponse? = null

    private var webViewParams: WebViewActivity.WebViewParams? = null

    private var recentlyViewedItemAdapter: RecentlyViewedItemAdapter? = null

    private var relatedCategoryAdapter: RelatedCategoryAdapter? = null

    private var usablePointList: UsablePointListResponse? = null

    /**
     * Both are set only when an extra or a data URI supplies them. If neither does, they stay
     * uninitialized and reading them throws UninitializedPropertyAccessException.
     */
    private lateinit var shopUrl: String
    private lateinit var itemManageId: String
    private var queryId: String? = null
    /**
     * Null means the extra was absent, which is distinct from an explicit false.
     */
    private var isAd: Boolean? = null
    private var itemInfo: ItemInfo? = null
    private var itemDlvInfoList: List<ShippingCostResponse.ItemDlvInfo>? = null
    private var isFavoriteShop = false
    private var isFavoriteItem = false
    private lateinit var controlAnimator: ValueAnimator
    private lateinit var imageAdapter: ItemDetailImageAdapter
    private var optionSelectList: List<Int>? = null
    private var usablePointListCall: Call<UsablePointListResponse>? = null
    private var ssEventCall: Call<SuperShipEventNotifyResponse>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_item_detail)

        val intent = intent
        if (intent != null) {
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
            // A data URI overrides any extras read above. A query parameter it lacks becomes ""
            // here rather than keeping the extra's value.
            val uri = intent.data
            if (uri != null) {
                var value: String? = uri.getQueryParameter("shopUrl")
                this.shopUrl = if (value == null) "" else value
                value = uri.getQueryParameter("itemManageId")
                this.itemManageId = if (value == null) "" else value
            }
        }

        // This runs after the extras and query parsing above, so for ACTION_VIEW web links the
        // path segments win over both.
        handleIntent()
        initializeView()
        setView()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // handleIntent reads the activity's intent property, so it must be replaced first or the
        // previous intent would be parsed again.
        setIntent(intent)
        // Only the ACTION_VIEW data of the new intent is applied; its shopUrl, queryId and isAd
        // extras are not read, and setView is not called again.
        handleIntent()
        initializeView()
    }

    private fun handleIntent() {
        val action = intent.action
        val uri = intent.data
        if (Intent.ACTION_VIEW == action && uri != null) {
            // find() matches anywhere in the whole URI string, not only at its start.
            val schemeMatcher = Pattern.compile(getString(R.string.url_scheme_scheme)).matcher(uri.toString())
            if (schemeMatcher.find()) {
                // Unlike onCreate, a missing query parameter leaves the previous value in place
                // instead of blanking it.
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
                var value: String? = uri.pathSegments[uri.pathSegments.size - 3]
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

}
