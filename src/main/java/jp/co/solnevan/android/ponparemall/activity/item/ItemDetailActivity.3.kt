package jp.co.solnevan.android.ponparemall.activity.item

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.ImageButton
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.app.adapter.RecentlyViewedItemAdapter
import jp.co.solnevan.android.ponparemall.activity.app.adapter.RelatedCategoryAdapter
import jp.co.solnevan.android.ponparemall.activity.app.decoration.HorizontalSpaceDecoration
import jp.co.solnevan.android.ponparemall.activity.item.adapter.ItemDetailImageAdapter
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
import jp.co.solnevan.android.ponparemall.network.item.response.dto.ItemInfo
import jp.co.solnevan.android.ponparemall.network.itemsearch.response.ItemSearchResponse
import jp.co.solnevan.android.ponparemall.network.mypage.response.CashlessShopResponse
import jp.co.solnevan.android.ponparemall.network.store.response.ItemCategoryListResponse
import jp.co.solnevan.android.ponparemall.ui.view.AspectRatioImageView
import jp.co.solnevan.android.ponparemall.ui.view.ViewPagerIndicator
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.PicassoUtil
import jp.co.solnevan.android.ponparemall.util.preferences.PreferencesUtil
import retrofit2.Call

/**
 * Item detail screen for one item, identified by shopUrl and itemManageId; both must be set before
 * onResume runs, or reading them throws.
 */
class ItemDetailActivity : AbstractDrawerActivity() {

    private lateinit var shopUrl: String
    private lateinit var itemManageId: String
    private var itemInfo: ItemInfo? = null

    private var relatedCategoryAdapter: RelatedCategoryAdapter? = null
    private var recentlyViewedItemAdapter: RecentlyViewedItemAdapter? = null

    lateinit var imageAdapter: ItemDetailImageAdapter

    lateinit var controlAnimator: ValueAnimator

    /**
     * Each field holds the latest request of its kind so onPause can cancel it. A field stays
     * uninitialized until that request is first made.
     */
    lateinit var itemDetailCall: Call<ItemDetailResponse>
    lateinit var itemSearchCall: Call<ItemSearchResponse>
    lateinit var itemCategoryListCall: Call<ItemCategoryListResponse>
    lateinit var favoriteSituationCall: Call<FavoriteSituationResponse>
    lateinit var favoriteAddCall: Call<FavoriteAddResponse>
    lateinit var favoriteDeleteCall: Call<FavoriteDeleteResponse>
    lateinit var favoriteShopAddCall: Call<FavoriteShopAddResponse>
    lateinit var favoriteShopDeleteCall: Call<FavoriteShopDeleteResponse>
    lateinit var footprintListCall: Call<FootprintResponse>
    lateinit var campaignPointCall: Call<CampaignPointResponse>
    lateinit var campaignEntryCall: Call<CampaignEntryResponse>
    lateinit var campaignEntryStatusCall: Call<CampaignEntrySearchResponse>
    lateinit var cashlessShopCall: Call<CashlessShopResponse>

    /**
     * Builds the adapters, pager controls, fade animator and banner. controlAnimator is only
     * assigned here, so this must run before anything starts or cancels it.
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
            pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int,
                                            positionOffset: Float,
                                            positionOffsetPixels: Int) {
                    // Runs on every scroll frame, so the image buttons stay visible while the user
                    // swipes and fade only after the pager settles.
                    showImageOperationButton()
                }

                override fun onPageSelected(position: Int) {

                }
            })
        }
        imageAdapter.setItemDetailImageClickedListener {
            // Ignores taps until the item response has filled itemInfo, since the image screen
            // needs it.
            val itemInfo = itemInfo ?: return@setItemDetailImageClickedListener
            val intent = Intent(applicationContext, ItemImageActivity::class.java)
            // The adapter passes the tapped page index, so the image screen opens on the same
            // image.
            intent.putExtra("pageNo", it)
            intent.putExtra(ItemInfo::class.java.name, itemInfo as Parcelable)

            sendSiteCatalyst(ScItemDetail.Action.ItemImage)

            // Request code 19 tells this result apart from other activity results.
            startActivityForResult(intent, 19)
        }

        relatedCategoryAdapter?.let {
            findViewById<RecyclerView>(R.id.images_related_category).adapter = it
            findViewById<RecyclerView>(R.id.images_related_category).addItemDecoration(
                    HorizontalSpaceDecoration.createItemDecoration(this, R.dimen.basic_and_half_margin)
            )
            it.setOnClickItemListener(
                    object : RelatedCategoryAdapter.OnClickRelatedCategoryItemListener {
                        override fun onClickItem(shopUrl: String, itemManageId: String) {
                            sendSiteCatalyst(ScItemDetail.Action.CategoryCassette)
                            // Opens another detail screen for the chosen item rather than
                            // reloading this one.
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
                override fun onClickItem(shopUrl: String, itemManageId: String) {
                    sendSiteCatalyst(ScItemDetail.Action.ItemHistoryCassette)
                    startForResult(this@ItemDetailActivity, shopUrl, itemManageId)
                }
            })
        }

        // Fades the previous, next and first buttons from fully opaque (1) to transparent (0),
        // starting only after the configured wait time.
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
            addListener(object : AnimatorListenerAdapter() {
                // Android also calls onAnimationEnd after a cancel, so the buttons are hidden
                // whenever the fade stops.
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
        // The banner is shown only when a non-empty link is stored. The image URL is not checked
        // separately.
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

    override fun onResume() {
        super.onResume()
        // Once the item is loaded, a resume only refreshes tracking, shipping fee and, for
        // logged-in users, usable points, without fetching the item again.
        if (itemInfo != null) {
            trackState()
            bestShippingFee()
            if (AccountUtil.isStatusLogin(this)) {
                loadUsablePoint()
            }
        } else {
            callItem(shopUrl, itemManageId)
        }
        // Favorite status and campaign points are fetched on every resume, because they can change
        // while another screen is on top.
        callFavoriteSituation(shopUrl, itemManageId)
        callCampaignPoint(shopUrl, itemManageId)
        showImageOperationButton()
    }

    override fun onPause() {
        super.onPause()
        // The isInitialized checks are needed because reading a lateinit field that was never
        // assigned throws, and a request type may never have run.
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
        interruptControl()
    }

    /**
     * Stops the button fade again in case it was restarted between onPause and destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        interruptControl()
    }

    private inner class ImageButtonPreviousClickListener(val pager: ViewPager) : View.OnClickListener {

        override fun onClick(v: View) {
            val currentPosition = pager.currentItem
            // Does nothing on the first image, so the pager never gets a negative index.
            if (currentPosition > 0) {
                pager.setCurrentItem(currentPosition - 1, true)
            }
        }
    }

    private inner class ImageButtonNextClickListener(val pager: ViewPager) : View.OnClickListener {

        override fun onClick(v: View) {
            val currentPosition = pager.currentItem
            // Requires an adapter on the pager. With 0 images the limit is -1, so this never
            // advances.
            if (currentPosition < pager.adapter!!.count - 1) {
                pager.setCurrentItem(currentPosition + 1, true)
            }
        }
    }

    private inner class ImageButtonFirstClickListener(val pager: ViewPager) : View.OnClickListener {

        override fun onClick(v: View) {
            // Jumps straight to the first image without a scroll animation, unlike the previous
            // and next buttons.
            pager.currentItem = 0
        }
    }

}
