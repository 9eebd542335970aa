package jp.co.solnevan.android.ponparemall.activity.item

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.ApiErrorDialogFragment
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.enums.ImageSize
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.favorite.FavoriteService
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteShopDeleteResponse
import jp.co.solnevan.android.ponparemall.network.item.ItemService
import jp.co.solnevan.android.ponparemall.network.item.response.ItemDetailResponse
import jp.co.solnevan.android.ponparemall.network.item.response.ShippingCostResponse
import jp.co.solnevan.android.ponparemall.network.item.response.dto.ItemInfo
import jp.co.solnevan.android.ponparemall.network.mypage.MemberService
import jp.co.solnevan.android.ponparemall.network.mypage.response.MemberAccountResponse
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.ErrorMessageUtil
import jp.co.solnevan.android.ponparemall.util.LogUtil
import retrofit2.Call

class ItemDetailActivity : AbstractDrawerActivity() {

    /**
     * NONE_PREF shows the prompt to choose an area, SET_PREF shows the fee and delivery selector,
     * and HIDDEN removes the section.
     */
    private enum class BestShippingFeeShowType {
        NONE_PREF,
        SET_PREF,
        HIDDEN
    }

    private var itemDetailCall: Call<ItemDetailResponse>? = null
    private var shippingCostCall: Call<ShippingCostResponse>? = null
    private var prefCode: String? = null
    private var itemDlvInfoList: List<ShippingCostResponse.ItemDlvInfo>? = null

    private var isFavoriteShop: Boolean = false
    private var isAd: Boolean? = null

    // call
    private var memberAccountCall: Call<MemberAccountResponse>? = null
    private var favoriteShopDeleteCall: Call<FavoriteShopDeleteResponse>? = null

    private var itemInfo: ItemInfo? = null
    private var shopUrl: String? = null
    private var itemManageId: String? = null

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

            override fun onFailure(t: Throwable) {
                showApiErrorDialog(2)
            }
        })
    }

    private fun callItem(shopUrl: String, itemManageId: String) {
        showProgress()
        itemDetailCall = ItemService(applicationContext).callDetail(shopUrl, itemManageId, ImageSize.S500, createItemDetailCallback())
        LogUtil.d("execute :${System.currentTimeMillis()} shopUrl:${shopUrl} itemManageId:${itemManageId}")
    }

    private fun createItemDetailCallback(): ModelCallback<ItemDetailResponse> {
        return object : ModelCallback<ItemDetailResponse>() {
            override fun onResponse(response: ItemDetailResponse) {
                dismissProgress()
                setItemInfo(response)
                val itemId = response.itemInfo?.itemId
                val genreId = response.itemInfo?.genreId
                val shopId = response.itemInfo?.shopId
                // The access log is sent only when all three ids are present; a missing id skips
                // it without an error.
                if(itemId != null && genreId != null && shopId != null) {
                    loggingSsEventAccess(itemId, genreId, shopId, isAd)
                }
            }

            override fun onFailure(t: Throwable) {
                dismissProgress()
                showApiErrorDialog(1)
            }
        }
    }

    private fun setItemInfo(response: ItemDetailResponse) {
        response.itemInfo?.run {
            // Sets the field before the steps below, because bestShippingFee and callShippingCost
            // read itemInfo rather than the response.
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
                if (isCommonDialogMessage(response.errors)) {
                    message = getString(R.string.msg_unavailable)
                    button = getString(R.string.msg_unavailable_close)
                }
                // Committing a fragment transaction on a destroyed activity is not possible, so
                // the dialog is skipped.
                if (isDestroyed) return
                ApiErrorDialogFragment.newInstance(1, null, message, button).apply {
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
        prefCode?.let { code ->
            val typedArray = resources.obtainTypedArray(R.array.group_prefectures)
            try {
                var prefId = 0
                // prefId counts entries across all groups in order, starting at 1, so a code of
                // "13" matches the 13th name overall, whichever group it falls in.
                for (i in 0 until typedArray.length()) {
                    val prefs = resources.getStringArray(typedArray.getResourceId(i, 0))
                    for (index in prefs.indices) {
                        prefId++
                        val id = String.format(resources.getString(R.string.format_zero_fill_number_two_digits), prefId)
                        // Both sides go through the same zero-fill format, so codes "5" and "05"
                        // match the same entry. A non-numeric code makes toInt() throw
                        // NumberFormatException.
                        val base: String = String.format(resources.getString(R.string.format_zero_fill_number_two_digits), code.toInt())
                        if (id == base) return prefs[index]
                    }
                }
            } finally {
                // Runs on the early return inside the loop too, so the typed array is recycled on
                // every path.
                typedArray.recycle()
            }
        }
        return null
    }

    private fun callShippingCost(prefCode: String?) {
        // Without a shop URL or manage id, no request is made and the section stays as it was.
        val shopUrl = itemInfo?.shopUrl ?: return
        val itemManageId = itemInfo?.itemManageId ?: return
        shippingCostCall = ItemService(applicationContext).callShippingCost(shopUrl, itemManageId, prefCode, object : ModelCallback<ShippingCostResponse>() {
            override fun onResponse(response: ShippingCostResponse) {
                itemDlvInfoList = response.itemDlvInfoList
                getLowestShippingCost(response.itemDlvInfoList)
            }

            // On failure the whole section is hidden rather than left half-filled.
            override fun onFailure(t: Throwable) {
                displayBestShippingFee(BestShippingFeeShowType.HIDDEN)
                dismissProgress()
                showApiErrorDialog(1)
            }
        })
    }

    private fun bestShippingFee() {
        itemInfo?.let {
            // Items with this flag set to "1" hide the shipping-fee section and make no prefecture
            // or cost calls.
            if (it.incShippingFlg == "1") {
                displayBestShippingFee(BestShippingFeeShowType.HIDDEN)
                return
            }
            // A saved prefecture takes priority over the account's one; the return leaves
            // bestShippingFee, not just the let block.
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

    private fun getAccountInfo() {
        memberAccountCall = MemberService(this).callAccount(object : AuthModelCallback<MemberAccountResponse>() {
            override fun onResponse(response: MemberAccountResponse) {
                // Only a non-empty code is kept and saved, so an empty value leaves any earlier
                // prefCode in place.
                if (response.todofukenCd?.isNotEmpty() == true) {
                    prefCode = response.todofukenCd
                    PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putString("item_detail_prefecture", response.todofukenCd).apply()
                }
                // Called on success and on failure, so the section always ends up showing either a
                // fee or the not-set layout.
                getShippingFee()
            }

            override fun onFailure(t: Throwable) {
                getShippingFee()
            }
        })
    }

    private fun getShippingFee() {
        prefCode?.let {
            // A code with no matching name falls through to the not-set layout, just like a
            // missing code.
            getPrefectureName(it)?.let {
                val button = findViewById<TextView>(R.id.button_shipping_area)
                button.text = it
                callShippingCost(prefCode)
                return
            }
        }
        displayBestShippingFee(BestShippingFeeShowType.NONE_PREF)
    }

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
        // first() and last() throw on an empty list. The fee counts as fixed only when both the
        // first and last entries have flag "1" and the first one carries a fee; otherwise the
        // price shows as unknown.
        if (dlvInfo.last().dlvFeeFixFlg == "1" && dlvInfo.first().dlvFeeFixFlg == "1" && dlvInfo.first().dlvFee != null) {
            val before = dlvInfo.first()
            val bestShippingText = this.findViewById<TextView>(R.id.label_lowest_shipping_price)
            bestShippingText.visibility = View.VISIBLE
            val bestShippingPrice = before.dlvFee ?: 0L
            this.findViewById<TextView>(R.id.text_lowest_shipping_price).apply {
                // A fee of zero, or a null fee turned into 0, shows the free-shipping label
                // instead of a yen amount.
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
        // Both branches end by switching to the selected-prefecture layout, which hides the
        // not-set label and the area-none button.
        displayBestShippingFee(BestShippingFeeShowType.SET_PREF)
    }

}
