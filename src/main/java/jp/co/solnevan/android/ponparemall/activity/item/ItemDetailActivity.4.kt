package jp.co.solnevan.android.ponparemall.activity.item

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.app.dto.SearchCondition
import jp.co.solnevan.android.ponparemall.activity.app.fragment.UsableCouponFragment
import jp.co.solnevan.android.ponparemall.activity.item.dto.ItemOptGrpInfo
import jp.co.solnevan.android.ponparemall.activity.search.SearchResultActivity
import jp.co.solnevan.android.ponparemall.activity.web.WebViewActivity
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.enums.SearchKind
import jp.co.solnevan.android.ponparemall.network.advertise.AdvertiseService
import jp.co.solnevan.android.ponparemall.network.advertise.response.CampaignEntryResponse
import jp.co.solnevan.android.ponparemall.network.advertise.response.CampaignEntrySearchResponse
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.favorite.FavoriteService
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteAddResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteDeleteResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteShopAddResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteSituationResponse
import jp.co.solnevan.android.ponparemall.network.item.ItemService
import jp.co.solnevan.android.ponparemall.network.item.response.CampaignPointResponse
import jp.co.solnevan.android.ponparemall.network.item.response.dto.ItemInfo
import jp.co.solnevan.android.ponparemall.network.item.response.dto.ItemOptSubInfo
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.animateToTurnOffFavorite
import jp.co.solnevan.android.ponparemall.util.animateToTurnOnFavorite
import retrofit2.Call

/**
 * Item detail screen. It loads favorite status, point campaign and entry state over the network
 * and updates views from each callback.
 */
class ItemDetailActivity : AbstractDrawerActivity() {

    enum class PointCampaignKind(val code: String) {
        None("0"),
        Reduction("1"),
        Guerrilla("2");

        companion object {
            fun from(code: String): PointCampaignKind {
                // Unknown codes map to None instead of throwing.
                return PointCampaignKind.values().find { it.code == code } ?: None
            }
        }
    }

    private var itemInfo: ItemInfo? = null
    private var shopUrl: String? = null
    private var isFavoriteShop = false
    private var isFavoriteItem = false
    private var campaignPointInfo: CampaignPointResponse? = null
    private var optionSelectList: List<Int>? = null
    private var queryId: String? = null
    private var isAd: Boolean? = null

    private var webViewParams: WebViewActivity.WebViewParams? = null

    /**
     * Each field holds only the latest call. Starting another request of the same kind replaces
     * the reference.
     */
    private var favoriteSituationCall: Call<FavoriteSituationResponse>? = null
    private var favoriteAddCall: Call<FavoriteAddResponse>? = null
    private var favoriteDeleteCall: Call<FavoriteDeleteResponse>? = null
    private var favoriteShopAddCall: Call<FavoriteShopAddResponse>? = null

    private var campaignPointCall: Call<CampaignPointResponse>? = null
    private var campaignEntryStatusCall: Call<CampaignEntrySearchResponse>? = null
    private var campaignEntryCall: Call<CampaignEntryResponse>? = null

    /**
     * Replaces any earlier params. The token and member id are read at call time, so a later login
     * change is not picked up until this runs again.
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
                        // itemInfo is read when the fragment is created and may still be null at
                        // that point.
                        putParcelable("itemInfo", itemInfo)
                    }
                })
                .commit()
    }

    /**
     * Opens search results limited to the given shop.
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
     * Opens the add-to-cart screen with the currently selected options, or with null options when
     * nothing can be built.
     */
    private fun addCart(){
        // Does nothing while itemInfo is null. The result comes back through onActivityResult with
        // request code 6.
        itemInfo?.let { itemInfo->
            startActivityForResult(
                AddCartActivity.getIntent(applicationContext, itemInfo, null, createOptGrpSelectInfo(), queryId, isAd), 6)
        }
    }

    private fun createOptGrpSelectInfo(): ArrayList<ItemOptGrpInfo>? {
        itemInfo?.let { itemInfo->
            optionSelectList?.let { optionList->
                return ArrayList<ItemOptGrpInfo>().apply {
                    // The position in optionSelectList picks the option group, and the value picks
                    // the sub-option within it. For example, [1, 0] gives sub-option 1 of group 0
                    // and sub-option 0 of group 1. Out-of-range pairs are skipped, so the result
                    // can be shorter than the selection.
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
        // Reached only when itemInfo or optionSelectList is null. An empty selection returns an
        // empty list, not null.
        return null
    }

    private fun callCampaignPoint(shopUrl: String?, itemManageId: String?) {
        val itemService = ItemService(applicationContext)
        campaignPointCall = itemService.callCampaignPoint(shopUrl, itemManageId, object : AuthModelCallback<CampaignPointResponse>() {
            override fun onResponse(response: CampaignPointResponse) {
                applyCampaignPointInfo(response)
            }

            override fun onFailure(t: Throwable) {
                applyCampaignPointInfo(null)
            }

            private fun applyCampaignPointInfo(info: CampaignPointResponse?) {
                // A null response and an error response both fall back to a None campaign, so
                // campaignPointInfo is never left null once a reply or failure arrives. setPoint
                // runs in every case.
                campaignPointInfo = (if (info?.hasError ?: true) {
                    CampaignPointResponse(PointCampaignKind.None.code)
                } else {
                    info
                })
                setPoint()
            }
        })
    }

    private fun callCampaignEntryStatus() {
        // With no campaignPointInfo or no campaignId, no request is sent.
        campaignPointInfo?.campaignId?.let { campaignId ->
            val advertiseService = AdvertiseService(applicationContext)
            campaignEntryStatusCall = advertiseService.callCampaignEntrySearch(campaignId, object : AuthModelCallback<CampaignEntrySearchResponse>() {
                override fun onResponse(response: CampaignEntrySearchResponse) {
                    // Only an already-entered status changes the button. Any other flag leaves it
                    // as it is.
                    if (response.entryFlg == ApiFlag.On.stringValue) {
                        // エントリー済
                        findViewById<Button>(R.id.point_campaign_entry).setText(R.string.label_item_point_campaign_entry_complete)
                        findViewById<Button>(R.id.point_campaign_entry).isEnabled = false
                    }
                }
            })
        }
    }

    private fun callCampaignEntry() {
        // Without a campaignId the entry request is skipped silently.
        campaignPointInfo?.campaignId?.let { campaignId ->
            val advertiseService = AdvertiseService(applicationContext)
            campaignEntryCall = advertiseService.callCampaignEntry(campaignId, object : AuthModelCallback<CampaignEntryResponse>() {
                override fun onResponse(response: CampaignEntryResponse) {
                    when {
                        response.hasError -> showApiErrorDialog(2)
                        else -> {
                            // After a successful entry the campaign point data is fetched again,
                            // which reruns setPoint with the new state.
                            callCampaignPoint(shopUrl, itemManageId)
                            response.message?.let { message -> if (!message.isBlank()) showAlertDialog(2, message) }
                        }
                    }
                }

                // Only this call sends the user to login on an invalid token.
                override fun onInvalidToken(response: CampaignEntryResponse) {
                    transitionLogin(applicationContext)
                }

                override fun onFailure(t: Throwable) {
                    showApiErrorDialog(2)
                }
            })
        }
    }

    /**
     * The favorite state is reset before the request. No onFailure is overridden here, so a failed
     * or empty reply leaves both item and shop shown as not favorite.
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

    private fun addFavorite(shopUrl: String?, itemManageId: String?) {
        val favoriteService = FavoriteService(applicationContext)
        favoriteAddCall = favoriteService.callAdd(shopUrl, itemManageId, object : AuthModelCallback<FavoriteAddResponse>() {
            override fun onResponse(response: FavoriteAddResponse) {
                when {
                    response.hasError -> {
                        showApiErrorDialog(2, response.errors)
                    }
                    // A reply with no error and no On success flag changes neither the icon nor
                    // isFavoriteItem.
                    response.successFlg == ApiFlag.On.stringValue -> {
                        // お気に入りに登録した場合
                        animateToTurnOnFavorite(findViewById(R.id.logo_item_favorite), true)
                        setFavoriteCount(response.favoriteCount)
                        isFavoriteItem = true
                    }
                }
            }

            override fun onFailure(t: Throwable) {
                // Network failures show the generic error dialog without touching the favorite
                // state.
                showApiErrorDialog(2)
            }
        })
    }

    private fun deleteFavorite(shopUrl: String?, itemManageId: String?) {
        val favoriteService = FavoriteService(applicationContext)
        favoriteDeleteCall = favoriteService.callDelete(shopUrl, itemManageId, object : AuthModelCallback<FavoriteDeleteResponse>() {
            override fun onResponse(response: FavoriteDeleteResponse) {
                when {
                    response.hasError -> {
                        showApiErrorDialog(2, response.errors)
                    }
                    // As with adding, a reply with no error and no On success flag leaves the
                    // state untouched.
                    response.successFlg == ApiFlag.On.stringValue -> {
                        // お気に入りから削除した場合
                        animateToTurnOffFavorite(findViewById(R.id.logo_item_favorite), true)
                        setFavoriteCount(response.favoriteCount)
                        isFavoriteItem = false
                    }
                }
            }

            override fun onFailure(t: Throwable) {
                showApiErrorDialog(2)
            }
        })
    }

    /**
     * Shows the favorite count and shrinks the font when the number is long.
     */
    private fun setFavoriteCount(count: Long?) {
        // 表示文字数に応じてフォントサイズを縮小する
        var size = 12f
        // Six or more characters drop the size to 10. For example, 123456 or -12345 shows at 10,
        // 99999 stays at 12, and null shows "-" at 12.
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

    private fun setFavoriteButton(isFavorite: String?) {
        // Only an exact Off flag shows the add label. A null or any other value, On included,
        // marks the shop as a favorite.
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

    private fun addShopFavorite() {
        val shopUrl = itemInfo?.shopUrl
        // The shop URL comes from itemInfo, not from the shopUrl field. With no itemInfo nothing
        // is sent.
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

                override fun onFailure(t: Throwable) {
                    showApiErrorDialog(2)
                }
            })
        }
    }
}
