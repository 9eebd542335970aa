package jp.co.solnevan.android.ponparemall.activity.item

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.web.WebViewActivity
import jp.co.solnevan.android.ponparemall.constants.WebUrl
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScItemDetail
import jp.co.solnevan.android.ponparemall.network.item.response.dto.ItemInfo
import jp.co.solnevan.android.ponparemall.util.AccountUtil

class ItemDetailActivity : AbstractDrawerActivity() {

    private var prefCode: String? = null

    private var webViewParams: WebViewActivity.WebViewParams? = null
    private var itemInfo: ItemInfo? = null
    private lateinit var shopUrl: String
    private var itemManageId: String? = null
    private var isFavoriteItem: Boolean = false
    private var isFavoriteShop: Boolean = false

    /**
     * 画面の見た目関係アクションを定義する
     */
    private fun setView() {
        findViewById<TextView>(R.id.text_item_detail_shop_notification).setOnClickListener {
            // Does nothing until the item is loaded and has a linkUrl.
            itemInfo?.apply {
                linkUrl?.run {
                    openUrlByBrowser(this)
                }
            }
        }

        findViewById<TextView>(R.id.text_item_review_link).setOnClickListener {
            // Tracking is sent even when itemInfo is still null and no dialog opens.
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
        // This button and button_shipping_area_none send the same action and open the same picker.
        findViewById<TextView>(R.id.button_shipping_area).setOnClickListener {
            sendSiteCatalyst(ScItemDetail.Action.Prefectures)
            showPrefecturePicker()
        }
        findViewById<TextView>(R.id.button_shipping_area_none).setOnClickListener {
            sendSiteCatalyst(ScItemDetail.Action.Prefectures)
            showPrefecturePicker()

        }
        findViewById<TextView>(R.id.button_delivery_type).setOnClickListener {
            sendSiteCatalyst(ScItemDetail.Action.Delivery)
            itemInfo?.also {
                // The result comes back to onActivityResult with request code 46. prefCode may
                // still be null here and is passed on as is.
                startActivityForResult(
                    ShippingTypeActivity.createIntent(applicationContext, prefCode, it.shopUrl, it.itemManageId),
                    46
                )
            }
        }

        findViewById<RelativeLayout>(R.id.button_item_add_cart).setOnClickListener {
            sendSiteCatalyst(ScItemDetail.Action.CartAdd)
            addCart()
        }

        findViewById<TextView>(R.id.button_item_detail_inquiry).setOnClickListener {
            sendSiteCatalyst(ScItemDetail.Action.Inquiry)

            itemInfo?.also { item ->
                webViewParams?.let { params ->
                    params + Pair("shopId", item.shopUrl)
                    params + Pair("itemId", item.itemId)
                }

                // The inquiry page opens only when the item has a shopUrl. webViewParams is passed
                // through even when null.
                item.shopUrl?.let { url ->
                    postUrlByWebView(WebUrl.getShopInquiry(applicationContext, url), webViewParams)
                }
            }
        }

        findViewById<TextView>(R.id.link_shop_item_list).setOnClickListener {
            sendSiteCatalyst(ScItemDetail.Action.ShopItem)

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
        // The listener stays attached, but the view is GONE, so it cannot be tapped.
        findViewById<TextView>(R.id.link_shop_category_list).also { view ->
            // アクションカテゴリ一覧は削除
            view.setOnClickListener {
                sendSiteCatalyst(ScItemDetail.Action.ShopCategory)
                showItemCategorySelect()
            }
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

        findViewById<TextView>(R.id.button_shop_favorite).setOnClickListener {
            // The current favorite state picks which action is tracked and whether to add or
            // delete.
            if (isFavoriteShop) {
                sendSiteCatalyst(ScItemDetail.Action.FavoriteShopDelete)
                deleteShopFavorite()
            } else {
                sendSiteCatalyst(ScItemDetail.Action.FavoriteShopAdd)
                addShopFavorite()
            }
        }

        // Inside apply, shopUrl is the item's own property, not the activity's lateinit field.
        // Nothing happens unless the item, its shopUrl and its itemManageId are all set. Tracking
        // is sent after the add or delete call.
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
            // Logged-out users are sent to login and the entry call is skipped.
            if (!AccountUtil.isStatusLogin(applicationContext)) {
                transitionLogin(applicationContext)
            } else {
                // ログイン済み
                callCampaignEntry()
            }
        }

        // ポイント詳細説明ボタン
        findViewById<LinearLayout>(R.id.point_campaign_detail).setOnClickListener {
            sendSiteCatalyst(ScItemDetail.Action.PointHelp)
            // 背景表示
            val bg = findViewById<FrameLayout>(R.id.point_kind_bg)
            // This overlay is hidden again only by tapping it, as set up below.
            bg.visibility = View.VISIBLE
        }

        findViewById<FrameLayout>(R.id.point_kind_bg).also {
            // 背景タップで非表示
            it.setOnClickListener {
                findViewById<FrameLayout>(R.id.point_kind_bg).visibility = View.GONE
            }
        }
    }
}
