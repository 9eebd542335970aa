package jp.co.solnevan.android.ponparemall.activity.item

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import androidx.preference.PreferenceManager
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.app.adapter.RelatedCategoryAdapter
import jp.co.solnevan.android.ponparemall.activity.app.dto.SearchCondition
import jp.co.solnevan.android.ponparemall.activity.app.fragment.UsableCouponFragment
import jp.co.solnevan.android.ponparemall.activity.item.adapter.ItemDetailImageAdapter
import jp.co.solnevan.android.ponparemall.common.PrefecturePickerDialog
import jp.co.solnevan.android.ponparemall.common.getViewVisibility
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.enums.ItemTaxRateKbn
import jp.co.solnevan.android.ponparemall.enums.TaxKind
import jp.co.solnevan.android.ponparemall.network.ResponseBase
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.item.ItemService
import jp.co.solnevan.android.ponparemall.network.item.response.SuperShipEventNotifyResponse
import jp.co.solnevan.android.ponparemall.network.item.response.dto.ItemInfo
import jp.co.solnevan.android.ponparemall.network.itemsearch.ItemSearchService
import jp.co.solnevan.android.ponparemall.network.itemsearch.response.ItemSearchResponse
import jp.co.solnevan.android.ponparemall.network.store.StoreService
import jp.co.solnevan.android.ponparemall.network.store.response.ItemCategoryListResponse
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.ErrcodeUtil
import jp.co.solnevan.android.ponparemall.util.FootprintUtil
import jp.co.solnevan.android.ponparemall.util.LayoutUtil
import jp.co.solnevan.android.ponparemall.util.LogUtil
import jp.co.solnevan.android.ponparemall.util.ReviewUtil
import jp.co.solnevan.android.ponparemall.util.toStringWithSeparator
import kotlinx.android.synthetic.main.activity_item_detail.*
import retrofit2.Call

class ItemDetailActivity : AbstractDrawerActivity() {

    companion object {
        private const val MAX_SHOW_RELATED_ITEM = 10

        private const val REQUEST_LINK_PRODUCT = 4

        const val REQUEST_WEB_VIEW = 46
    }

    private lateinit var shopUrl: String

    private var itemManageId: String? = null

    private var prefCode: String? = null

    internal var itemCategoryListCall: Call<ItemCategoryListResponse>? = null
    private var ssEventCall: Call<SuperShipEventNotifyResponse>? = null

    private fun showPrefecturePicker() {
        val builder = PrefecturePickerDialog.Builder(this@ItemDetailActivity)
        // The chosen prefecture is saved to the default preferences before the shipping fee is
        // requested again, so the fee uses the new value.
        builder.setPicker(prefCode) { selectedPrefCode ->
            prefCode = selectedPrefCode
            PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
                .putString("item_detail_prefecture", prefCode).apply()
            getShippingFee()
        }
        builder.create().show()
    }

    private fun loggingSsEventAccess(itemId: String, genreId: String, shopId: String, isAd: Boolean?) {
        val itemService = ItemService(applicationContext)
        ssEventCall = itemService.callSsAccessEventNotify(itemId = itemId, genreId = genreId, shopId = shopId,
            isAd = isAd == true, callback = object : ModelCallback<SuperShipEventNotifyResponse>() {
                override fun onResponse(response: SuperShipEventNotifyResponse) {
                    // アクセス記録のみのため、結果は使わない
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            REQUEST_LINK_PRODUCT -> {
                when (resultCode) {
                    // Only RESULT_OK enters the campaign; cancel is just logged, and other result
                    // codes do nothing.
                    Activity.RESULT_OK -> callCampaignEntry()
                    Activity.RESULT_CANCELED -> LogUtil.d("cancel")
                }
            }
            19 -> {
                if (intent != null) {
                    // Without a page number the pager goes back to page 0, with no scroll
                    // animation.
                    val pageNo = intent.getIntExtra("pageNo", 0)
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

    private lateinit var imageAdapter: ItemDetailImageAdapter
    private var itemInfo: ItemInfo? = null
    private var relatedCategoryAdapter: RelatedCategoryAdapter? = null
    private fun loadRelatedCategoryList() {
        itemInfo?.let {
            // With no shop category there is nothing to search, so the item is shown directly.
            if (it.shopCtgryInfoList.isNullOrEmpty()) {
                showItemInfo()
                return
            }
            // Only the first shop category is searched, capped at MAX_SHOW_RELATED_ITEM results.
            itemSearchCall = ItemSearchService(applicationContext).callSearch(SearchCondition().apply {
                limit = MAX_SHOW_RELATED_ITEM
                shopUrl = it.shopUrl
                    it.shopCtgryInfoList?.firstOrNull()?.let { category ->
                        category.shopCtgryId?.let { categoryId ->
                            shopCtgryId = categoryId } }
                                }, callback = createItemSearchCallback()) }
    }

    internal var itemSearchCall : Call<ItemSearchResponse>? = null

    private fun createItemSearchCallback() = object : ModelCallback<ItemSearchResponse>() {
        override fun onResponse(response: ItemSearchResponse) {
            dismissProgress()
            val resultList = response.itemInfoList
            if (resultList.isNullOrEmpty()) {
                group_related_category.visibility = View.GONE
            } else {
                // addAll appends to what the adapter already holds, and nothing is added while the
                // adapter is null.
                relatedCategoryAdapter?.addAll(response.itemInfoList)
                group_related_category.visibility = View.VISIBLE
            }
            // An empty result still shows the item; only onFailure skips showItemInfo and shows an
            // error dialog instead.
            showItemInfo()
        }

        override fun onFailure(t: Throwable) {
            dismissProgress()
            group_related_category.visibility = View.GONE
            showApiErrorDialog(1)
        }
    }

    private fun callItemCategoryList() {
        val service = StoreService(applicationContext)
        itemCategoryListCall = service.callItemCategoryList(shopUrl, callback = object : ModelCallback<ItemCategoryListResponse>() {
            override fun onResponse(response: ItemCategoryListResponse) {
                // Errors are ignored, so the category link stays in its current state; it is only
                // made visible when child categories exist.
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

    private fun isCommonDialogMessage(errors: List<ResponseBase.ErrorInfo>?): Boolean {
        // Null or empty error lists return false; any single matching error is enough to return
        // true.
        errors?.forEach {
            if (ErrcodeUtil(it.errCode, it.code).isItemDetailGetError()) {
                return true
            }
        }
        return false
    }

    private fun callFragments() {
        val bundle = Bundle().apply {
            putParcelable("itemInfo", itemInfo)
        }
        supportFragmentManager.beginTransaction().apply {
            // replace swaps out any coupon fragment already in the container, and the fragment
            // reads itemInfo from its arguments.
            replace(R.id.container_usable_coupon_fragment, UsableCouponFragment().apply {
                arguments = bundle
            })
            commit()
        }
    }

    private fun showItemInfo() {
        trackState()

        text_error.visibility = View.GONE

        val item = itemInfo
        val shopUrl = itemInfo?.shopUrl
        val itemManageId = itemInfo?.itemManageId
        // If any of these is missing, the screen stops here, after tracking has run and the error
        // text has been hidden, with the progress indicator still showing.
        if (item == null || shopUrl == null || itemManageId == null) return

        setItemImage(item)
        setItemFundamental(item)
        setIcons(item)
        setPoint()
        // Usable points are loaded only for a logged-in user.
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
        // The footprint is registered after every section is filled and before the progress
        // indicator is dismissed.
        FootprintUtil.registerFootprint(this@ItemDetailActivity, shopUrl, itemManageId, global_progress_layout)
        dismissProgress()
    }

    private fun setItemImage(item: ItemInfo) {
        imageAdapter.addItem(item.itemImgInfoList)
        indicator_item_detail_images.updateIndicator()
        showImageOperationButton()
    }

    private fun setItemFundamental(item: ItemInfo) {
        text_item_detail_shop_name.text = item.shopName
        group_shop_name.visibility = View.VISIBLE

        text_item_detail_name.text = item.itemName
        // Review views are filled only when the count is positive; otherwise the whole area is
        // hidden and the old values are left as they are.
        val hasReview = item.itemReviewCount > 0
        if (hasReview) {
            image_item_review_score.setImageResource(ReviewUtil.getStarResource(item.itemReviewScore))
            text_item_review_score.text = item.itemReviewScore
            text_item_review_link.text = getString(R.string.format_review_link, item.itemReviewCount)

        }
        item_review_area.visibility = getViewVisibility(hasReview)

        text_item_detail_price_before.text = LayoutUtil.getFormat3Separator(item.salePrice)
        // The second price view is only made visible when dispPrice exists, and it is drawn struck
        // through.
        item.dispPrice?.let {
            text_item_detail_price_after.apply {
                text = LayoutUtil.getFormat3Separator(it)
                // OR keeps the view's existing paint flags and adds strike-through.
                paint.flags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                paint.isAntiAlias = true
                visibility = View.VISIBLE
            }
        }

        // toLong() drops any fractional part before the separator is applied.
        text_item_detail_price.text = item.salePriceIncTax.toLong().toStringWithSeparator()
        //標記を表示する
        item_detail_price_after_suffix.visibility = View.VISIBLE
        //税区分、税率情報表示
        val taxKbn = item.itemTaxRateKbn
        val taxRate = item.itemTaxRate
        // The tax label is only written when both rate fields are present; otherwise the view
        // keeps whatever text it already had.
        if (taxKbn != null && taxRate != null) {
            val taxKind = TaxKind.from(item.taxKind)

            text_item_detail_price_kind.text =
                    when (taxKind) {
                        // Both Excluding and Including use the same rate label, chosen only by the
                        // tax-rate category.
                        TaxKind.Excluding, TaxKind.Including -> getString(
                                when (ItemTaxRateKbn.from(taxKbn)) {
                                    ItemTaxRateKbn.Discount -> R.string.label_item_tax_kind_discount
                                    else -> R.string.label_item_tax_kind_normal
                                }, (taxRate.toFloat() * 100F).toInt())
                        else -> getString(R.string.label_item_tax_kind_none)
                    }
        }

    }

}
