package jp.co.solnevan.android.ponparemall.activity.item

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.common.getViewVisibility
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.enums.PointKind
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.item.response.CampaignPointResponse
import jp.co.solnevan.android.ponparemall.network.item.response.dto.ItemInfo
import jp.co.solnevan.android.ponparemall.network.mypage.MemberService
import jp.co.solnevan.android.ponparemall.network.mypage.response.UsablePointListResponse
import jp.co.solnevan.android.ponparemall.ui.view.PointRateItemDetailTextView
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.LayoutUtil
import jp.co.solnevan.android.ponparemall.util.toStringWithSeparator
import retrofit2.Call

class ItemDetailActivity : AbstractDrawerActivity() {

    /**
     * Read by setPoint and by the usable point callback, and null until the item is known.
     */
    private var itemInfo: ItemInfo? = null
    /**
     * setPoint shows no point area while this is null.
     */
    private var campaignPointInfo: CampaignPointResponse? = null

    private var usablePointListCall: Call<UsablePointListResponse>? = null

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
        val tmpCampaignPointInfo = campaignPointInfo
        // Both the item and the campaign response are required. Until both are set, both point
        // areas are hidden rather than shown half filled.
        if (tmpItemInfo == null || tmpCampaignPointInfo == null) {
            // 情報が揃っていない場合はポイント表示を隠す
            findViewById<FrameLayout>(R.id.point_campaign_area).visibility = View.GONE
            findViewById<LinearLayout>(R.id.group_point_area).visibility = View.GONE
            return
        }

        val pointCampaignKind = PointCampaignKind.from(tmpCampaignPointInfo.campaignKind)
        when (pointCampaignKind) {
            // Both campaign kinds share this layout, and setPointCampaignDesign then restyles it
            // for the given kind.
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
                    // The total is normal points plus campaign points, so 100 plus 400 shows 500.
                    // When campaignPoint is null, the sale and total views keep their earlier
                    // text.
                    findViewById<TextView>(R.id.point_campaign_total).text =
                        (tmpItemInfo.pointCount + pointCampaignSale).toStringWithSeparator()
                }
                // キャンペーン上限ポイント
                tmpCampaignPointInfo.campaignLimitPoint?.let {
                    // When campaignLimitPoint is null, the limit comment keeps its earlier text.
                    findViewById<TextView>(R.id.point_campaign_limit_comment).text =
                        getString(R.string.label_item_point_campaign_limit, it)
                }
                // キャンペーンエントリー済み
                if (ApiFlag.from(tmpCampaignPointInfo.campaignEntryFlg) == ApiFlag.On) {
                    // Once the entry flag is On, the button is relabelled and disabled, and
                    // nothing in this class enables it again.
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
                findViewById<PointRateItemDetailTextView>(R.id.text_item_point_rate).setPointRate(tmpItemInfo.pointRate)
                findViewById<TextView>(R.id.text_item_point_value).text =
                    tmpItemInfo.pointCount.toStringWithSeparator()
            }
        }
    }

    /**
     * 使用ポイントの取得
     */
    private fun loadUsablePoint() {
        // The returned Call is kept in usablePointListCall, and onResponse writes to this
        // activity's views directly.
        usablePointListCall = MemberService(applicationContext).callUsablePointList(object :
            AuthModelCallback<UsablePointListResponse>() {
            // loadMainPoint runs before the item check, so the selected point logo and name update
            // even while itemInfo is still null.
            override fun onResponse(response: UsablePointListResponse) {

                // maintypeの設定
                loadMainPoint(response.mainPtShbts)

                // 商品情報の展開
                val itemInfo = itemInfo ?: return

                // ポイント情報の展開
                val totalPoint = response.totalPoint
                // The guide row stays hidden unless both the price and the point balance are
                // positive, so a free item or an empty balance shows nothing.
                if (itemInfo.salePriceIncTax > 0 && totalPoint > 0) {
                    // Amount left to pay after spending every usable point, floored at zero. A
                    // price of 3,000 with 1,200 points shows 1,800, and a price of 1,000 with
                    // 1,500 points shows 0.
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
        // A null kind leaves the logos, the point name and the not-logged-in message as they were.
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
            // Any unrecognised point kind falls back to the Ponta logo, while the name text below
            // still uses the raw kind.
            findViewById<ImageView>(R.id.logo_ponta_detail).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.selected_main_point).text = PointKind.getPointName(applicationContext, mainPoint)

        // Reaching here means the response carried a main point kind, so the not-logged-in message
        // is hidden.
        findViewById<TextView>(R.id.not_login_msg).visibility = View.GONE
    }

    private enum class PointCampaignKind(val code: String) {
        None("0"),
        Reduction("1"),
        Guerrilla("2");

        companion object {
            /**
             * Unknown codes map to None, which setPoint handles in its else branch by showing the
             * plain point rate area.
             */
            fun from(code: String) = values().find{ it.code == code } ?: None
        }
    }

    /** キャンペーンポイントデザイン変更 */
    private fun setPointCampaignDesign(pointCampaignKind: PointCampaignKind) {
        // 未ログイン時は全ポイント名と未ログインメッセージを表示する
        if(!AccountUtil.isStatusLogin(applicationContext)){
            // Logged-out users see all three point names joined with slashes, in docomo, Ponta,
            // Recruit order.
            findViewById<TextView>(R.id.selected_main_point).text = String.format("%s/%s/%s",
                PointKind.getPointName(applicationContext, PointKind.DOCOMO.kind),
                PointKind.getPointName(applicationContext, PointKind.PONTA.kind),
                PointKind.getPointName(applicationContext, PointKind.RECRUIT.kind)
            )
            // This message is only shown here for campaign items, and loadMainPoint hides it once
            // a main point kind arrives.
            findViewById<TextView>(R.id.not_login_msg).visibility =  View.VISIBLE
        }
        // デザイン変更する項目を一括変更
        when (pointCampaignKind) {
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
                // Only Reduction shows the entry button.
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
                // Guerrilla hides the entry button, whatever label the entry flag gave it.
                findViewById<Button>(R.id.point_campaign_entry).visibility = View.GONE
            }
            else -> {
            }
        }
    }
}
