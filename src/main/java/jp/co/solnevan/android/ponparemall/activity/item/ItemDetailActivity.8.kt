package jp.co.solnevan.android.ponparemall.activity.item

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.category.ItemCategorySelectActivity
import jp.co.solnevan.android.ponparemall.activity.item.view.RegionView
import jp.co.solnevan.android.ponparemall.activity.web.WebViewActivity
import jp.co.solnevan.android.ponparemall.common.getViewVisibility
import jp.co.solnevan.android.ponparemall.constants.WebUrl
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.enums.InvDispKind
import jp.co.solnevan.android.ponparemall.enums.InvKind
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScItemDetail
import jp.co.solnevan.android.ponparemall.network.item.response.dto.ItemInfo
import jp.co.solnevan.android.ponparemall.network.item.response.dto.ItemOptSubInfo
import jp.co.solnevan.android.ponparemall.ui.view.WebTextView
import jp.co.solnevan.android.ponparemall.util.LogUtil
import jp.co.solnevan.android.ponparemall.util.ReviewUtil

class ItemDetailActivity : AbstractDrawerActivity() {

    private var shopUrl: String? = null
    private var itemManageId: String? = null
    private var itemInfo: ItemInfo? = null
    private var optionSelectList: MutableList<Int>? = null
    private var webViewParams: WebViewActivity.WebViewParams? = null

    /**
     * 商品情報から翌日配送可能エリアを設定する
     *
     * @param item 商品情報
     */
    private fun setNxdayDlv(item: ItemInfo) {
        if (item.nxdayDlvAvailableFlg == ApiFlag.On.value) {
            (findViewById<LinearLayout>(R.id.group_item_delivery_morrow))
                    .visibility = View.VISIBLE
            (findViewById<TextView>(R.id.text_nxday_dlv_available_condition))
                    .text = item.nxdayDlvUseCondition
            // Region views are appended without clearing the container, so a second call for the
            // same screen adds every region again.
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
        // A null or empty group list hides the options area the same way.
        itemInfo.itemOptGrpInfoList?.let {
            if (it.isNotEmpty()) {
                optionSelectList = mutableListOf()
                var grpIndex = 0
                // grpIndex counts every group in itemOptGrpInfoList, including ones with a null
                // sub list, because the click handler looks the group up again by this same
                // position.
                for (itemOpt in it) {
                    itemOpt.itemOptSubInfoList?.let {
                        (findViewById<LinearLayout>(R.id.layoutOptions)).addView(
                                if (it.size > 1) {
                                    // first() throws NoSuchElementException on an empty sub list,
                                    // so each group's list must hold at least one entry.
                                    createOptionGroupSelectView(grpIndex, itemOpt.optGrpName, it.first())
                                } else {
                                    createOptionGroupFixView(itemOpt.optGrpName, it.first())
                                }
                        )
                        // Every shown group starts at selection 0, matching the first() entry used
                        // as the initial label; single-choice groups also get an entry so the list
                        // has one slot per added view.
                        optionSelectList?.add(0)
                    }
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
                it.itemOptGrpInfoList?.let{
                    it[grpIndex]?.let {
                        it.itemOptSubInfoList?.let {
                            val dialogBulder = OptionPickerDialog.Builder(this)
                            // The picker opens on the group's last chosen index, falling back to 0
                            // when no selection list exists.
                            dialogBulder.setPicker(optionSelectList?.get(grpIndex)?: 0, it) { index ->
                                itemInfo?.let{
                                    it.itemOptGrpInfoList?.let{
                                        it[grpIndex]?.let{
                                            it.itemOptSubInfoList?.let{
                                                it[index]?.let {
                                                    textview.text = it.itemOptName
                                                    // Remembers the choice so the next opening of this
                                                    // group starts on it.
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
        var isSalesPeriodVisible = try {
            // The period is shown only when both start and end are present; if either is missing
            // or fails to parse, the row is hidden.
            if (itemInfo.saleStartTs != null && itemInfo.saleEndTs != null) {
                // Timestamps are parsed with one format string and printed with another; Locale.US
                // keeps parsing independent of the device language.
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
            // A parse failure is logged, and only the sales period row is hidden; stock is still
            // handled below.
            LogUtil.e(e)
            false
        }
        (findViewById<LinearLayout>(R.id.group_item_sales_period))
                .visibility = isSalesPeriodVisible.getViewVisibility()

        (findViewById<TextView>(R.id.text_item_stock))
                .text = getString(R.string.label_item_inv, itemInfo.invCnt ?: 0L)
        // Stock is shown only when the kind is Normal and the display kind is VISIBLE; the count
        // text is set regardless, with a null count shown as 0.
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
                .text = itemInfo.itemDescriptionText
        (findViewById<WebTextView>(R.id.text_item_description)).setForceOpenUrlByBrowser(true)
        (findViewById<WebTextView>(R.id.text_item_description_sp))
                .text = itemInfo.itemDescriptionSp
        (findViewById<WebTextView>(R.id.text_item_description_sp)).setForceOpenUrlByBrowser(true)
        (findViewById<WebTextView>(R.id.text_item_description_medicine))
                .text = itemInfo.medicineDescription
        (findViewById<WebTextView>(R.id.text_item_description_medicine)).setForceOpenUrlByBrowser(true)


        // The description group appears when any one of the three texts is non-empty.
        val isVisibleDescription = !itemInfo.itemDescriptionText.isNullOrEmpty()
                || !itemInfo.itemDescriptionSp.isNullOrEmpty()
                || !itemInfo.medicineDescription.isNullOrEmpty()
        (findViewById<LinearLayout>(R.id.group_item_description))
                .visibility = isVisibleDescription.getViewVisibility()

        (findViewById<TextView>(R.id.label_item_description_pc)).setOnClickListener {
            // The tap is logged even when shopUrl or itemManageId is null and no screen opens.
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
        // The link to the PC description is offered when either itemDescription1 or
        // itemDescription2 has text, although neither is displayed on this screen.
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

        // With no message, the notification view keeps the visibility set in the layout.
        item.msgDescription?.let {
            (findViewById<TextView>(R.id.text_item_detail_shop_notification)).visibility = View.VISIBLE
            (findViewById<TextView>(R.id.text_item_detail_shop_notification)).text = it
            //文字色を設定
            (findViewById<TextView>(R.id.text_item_detail_shop_notification)).setTextColor(
                resources.getColor(if (item.linkUrl != null) R.color.link_text2 else R.color.main_text, null)
            )
        }

        // With zero reviews, the score views are left untouched and the whole review area is
        // hidden.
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
        itemInfo.shopCtgryInfoList?.let {
            // Only the first shop category is kept, as the tag of the related-category list; a
            // null or empty list leaves the previous tag in place.
            it.firstOrNull()?.let { shopCategory ->
                (findViewById<RecyclerView>(R.id.images_related_category)).tag = shopCategory
            }
        }
    }

    /**
     * カテゴリ一覧からカテゴリを選択する画面を表示する
     */
    private fun showItemCategorySelect() {
        applicationContext?.let { context ->
            itemInfo?.let {
                // Opens category selection for this item's shop; nothing happens before itemInfo
                // is set.
                startActivity(ItemCategorySelectActivity.getIntent(
                        context, it.shopUrl, it.shopName))
            }
        }
    }
}
