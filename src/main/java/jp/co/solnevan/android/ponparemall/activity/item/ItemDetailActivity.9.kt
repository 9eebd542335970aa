package jp.co.solnevan.android.ponparemall.activity.item

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractActivity
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.AbstractFragment
import jp.co.solnevan.android.ponparemall.activity.app.adapter.RecentlyViewedItemAdapter
import jp.co.solnevan.android.ponparemall.common.NumberPickerDialog
import jp.co.solnevan.android.ponparemall.common.RunThrottle
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.enums.InvKind
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScItemDetail
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.footprint.FootprintService
import jp.co.solnevan.android.ponparemall.network.footprint.response.FootprintResponse
import jp.co.solnevan.android.ponparemall.network.item.response.dto.ItemInfo
import jp.co.solnevan.android.ponparemall.network.item.response.dto.ItemOptSubInfo
import retrofit2.Call

class ItemDetailActivity : AbstractDrawerActivity() {

    private var shopUrl: String? = null

    private var itemManageId: String? = null

    private var itemInfo: ItemInfo? = null

    private var queryId: String? = null

    private var isAd: Boolean? = null

    private var recentlyViewedItemAdapter: RecentlyViewedItemAdapter? = null

    internal var footprintListCall: Call<FootprintResponse>? = null

    internal lateinit var controlAnimator: ValueAnimator

    /*
    閲覧履歴取得
     */
    private fun setItemViewHistoryList() {

        footprintListCall = FootprintService(applicationContext).callList(
            callback = object : AuthModelCallback<FootprintResponse>() {
                override fun onResponse(response: FootprintResponse) {
                    // An error response leaves the section's visibility as it was.
                    if (response.hasError) {
                        return
                    }

                    // Items are added before the visibility check, and a null list is treated as
                    // empty and hides the section.
                    recentlyViewedItemAdapter?.addAll(response.itemInfoList)

                    // 閲覧商品が0件の場合は非表示、それ以外は表示
                    if (response.itemInfoList?.isNotEmpty() != true) {
                        findViewById<LinearLayout>(R.id.group_recently_viewed_items).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.group_recently_viewed_items).visibility = View.VISIBLE
                    }

                }

                override fun onFailure(t: Throwable?) {
                    // A failed request hides the recently viewed section.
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
            // Only the cart button is hidden here, and the sold-out button keeps its current
            // visibility.
            findViewById<RelativeLayout>(R.id.button_item_add_cart).visibility = View.GONE
            return
        }

        // 在庫管理が通常またはSKUで、かつ在庫数が0の場合、品切れを表示
        if (item.invKind == InvKind.Normal.value || item.invKind == InvKind.Sku.value) {
            // A null invCnt counts as in stock, and only an explicit 0 shows sold out.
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

        // This is reached for other inventory kinds, and also when stock is positive or unknown.
        findViewById<RelativeLayout>(R.id.button_item_add_cart).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.button_item_sold_out).visibility = View.GONE
    }

    /*
    前後の画像へのボタンの表示
     */
    private fun showImageOperationButton() {
        // Any running animation is cancelled before the buttons are reset and it starts again.
        interruptControl()

        val pager = findViewById<ViewPager>(R.id.images_item_detail)
        val count = pager.adapter?.count ?: 0

        // The Triple is (previous, next, first). With one image or none, all three are hidden. For
        // example, with count 3 and currentItem 2, previous and first show and next is hidden.
        val array = when {
            (count <= 1) -> Triple(View.GONE, View.GONE, View.GONE)
            (pager.currentItem == 0) -> Triple(View.GONE, View.VISIBLE, View.GONE)
            (pager.currentItem + 1 == count) -> Triple(View.VISIBLE, View.GONE, View.VISIBLE)
            else -> Triple(View.VISIBLE, View.VISIBLE, View.GONE)
        }

        findViewById<ImageButton>(R.id.button_item_detail_image_previous).also {
            // Opacity goes back to fully opaque for every button before controlAnimator restarts.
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

        controlAnimator.start()
    }

    private fun interruptControl() {
        // A lateinit property read before assignment throws UninitializedPropertyAccessException,
        // so cancel runs only once controlAnimator has been set.
        if (this::controlAnimator.isInitialized) controlAnimator.cancel()
    }

    /*
    SiteCatalyst状態表示
     */
    private fun trackState() {
        // Nothing is tracked until itemInfo has been loaded.
        val item = itemInfo ?: return

        ScItemDetail(applicationContext).also { siteCatalyst ->
            siteCatalyst.getScContext().also { context ->
                // ページ名
                context.setPageNameVariable(item.shopUrl)

                // 商品詳細閲覧
                context.eventValues.event16 = true

                // 品切れの場合
                if ((item.invKind == "1" || item.invKind == "2") && item.invCnt != null) {
                    // event19 is set only when the stock count is known and zero.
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

                // The state is sent once, after every variable is set. For shop "shopA" and item
                // "123", products reads ";shopA_123".
                siteCatalyst.sendState(context)
            }
        }
    }

    /*
    SiteCatalystアクション送信
     */
    private fun sendSiteCatalyst(action: ScItemDetail.Action) {
        // The action is sent by its enum constant name.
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
        None("0"),
        Reduction("1"),
        Guerrilla("2"),
        ;

        companion object {
            /**
             * Any unknown code falls back to None, so "9" yields None.
             */
            fun from(code: String): PointCampaignKind = values().firstOrNull { it.code == code } ?: None
        }
    }

    /*
    プルダウンダイアログ
     */
    private class OptionPickerDialog {

        class Builder(context: Context) : NumberPickerDialog.Builder(context) {

            fun setPicker(selected: Int, itemOptSubInfoList: List<ItemOptSubInfo>, positiveClosure: ((Int) -> Unit)?) {
                val optionArrayList = createOptionArray(itemOptSubInfoList)
                // The picker range is 0 to size - 1 over the named options, and selected is a
                // position in that range.
                setPicker(optionArrayList, 0, optionArrayList.size - 1, selected)

                setPositiveButton(context.resources.getString(R.string.label_complete)) { positiveClosure?.invoke(it) }
                setNegativeButton(context.resources.getString(R.string.label_cancel), null)
            }

            @Suppress("unchecked_cast")
            private fun createOptionArray(itemOptSubInfoList: List<ItemOptSubInfo>): Array<String> {
                return ArrayList<String>().apply {
                    itemOptSubInfoList.forEach {
                        // Options with a null itemOptName are dropped, so picker positions count
                        // only the named options.
                        it.itemOptName?.let { optionName -> add(optionName) }
                    }
                }.toTypedArray()
            }
        }

    }

    companion object {

        private const val SHOP_URL = "shopUrl" // !< 店舗URL

        private const val ITEM_MANAGE_ID = "itemManageId" // !< 商品ID

        private const val QUERY_ID = "queryId" // !< クエリID

        private const val IS_AD = "isAd" // !< 広告フラグ

        /**
         * A single throttle lives in the companion and is shared by every start overload, for
         * activities and fragments alike.
         */
        private val startThrottle = RunThrottle()

        /** 遷移 */
        fun startForResult(activity: AbstractActivity, shopUrl: String?, itemManageId: String?,
            queryId: String? = null, isAd: Boolean? = null) {
            // Result requests always use request code 5, and onActivityResult must check that
            // value.
            start(activity, shopUrl, itemManageId, 5, queryId, isAd)
        }

        fun start(activity: AbstractActivity, shopUrl: String?, itemManageId: String?,
            queryId: String? = null, isAd: Boolean? = null) {
            start(activity, shopUrl, itemManageId, null, queryId, isAd)
        }

        /** 遷移 */
        private fun start(activity: AbstractActivity, shopUrl: String?, itemManageId: String?, requestCode: Int?,
            queryId: String?, isAd: Boolean?) {

            // 店舗URL、商品IDがnullの場合はスルー
            if (shopUrl == null || itemManageId == null) {
                // With either id missing, no navigation happens and the throttle is not touched.
                return
            }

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

        fun start(fragment: AbstractFragment, shopUrl: String?, itemManageId: String?) = start(fragment, shopUrl, itemManageId, null)

        private fun start(fragment: AbstractFragment, shopUrl: String?, itemManageId: String?, requestCode: Int?) {
            // 店舗URL、商品IDがnullの場合はスルー
            if (shopUrl == null || itemManageId == null) {
                return
            }

            // The Intent is built from the application context, and nothing happens if the
            // fragment has no activity.
            val context = fragment.activity?.applicationContext ?: return

            startThrottle.invoke {
                // The fragment path never passes queryId or isAd, so those extras are absent.
                val intent = getIntent(context, shopUrl, itemManageId)
                if (requestCode == null) {
                    fragment.startActivity(intent)
                } else {
                    fragment.startActivityForResult(intent, requestCode)
                }
            }
        }

        /** 遷移用Intent生成 */
        private fun getIntent(context: Context, shopUrl: String, itemManageId: String,
            queryId: String? = null, isAd: Boolean? = null): Intent {
            val intent = Intent(context, ItemDetailActivity::class.java)
            intent.putExtra(SHOP_URL, shopUrl)
            intent.putExtra(ITEM_MANAGE_ID, itemManageId)
            // Extras are written only when non-null, so a reader can tell an unset value from a
            // given one.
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
