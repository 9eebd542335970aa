/*
 * RecyclerView adapter that lists the items of one order in the purchase history. Rows come from
 * dataSet, which refresh and addAll replace as a whole and clear empties, each followed by a full
 * redraw. onBindViewHolder fills a row from its ItemInfo plus the shared orderInfo, which supplies
 * the shop name and shop review state for every row. It routes four tap targets to clickListener,
 * so taps do nothing while the listener is null, and isCanceled hides the whole button area on
 * every row.
 */
package jp.co.solnevan.android.ponparemall.activity.account.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.enums.ReviewStatus
import jp.co.solnevan.android.ponparemall.network.purchase.response.dto.ItemInfo
import jp.co.solnevan.android.ponparemall.network.purchase.response.dto.OrderHistoryInfo
import jp.co.solnevan.android.ponparemall.util.LayoutUtil
import jp.co.solnevan.android.ponparemall.util.PicassoUtil
import jp.co.solnevan.android.ponparemall.util.ReviewUtil

/**
 * 購入履歴アイテムアダプタークラス
 */
class PurchaseHistoryItemAdapter(
    /**
     * Context
     */
    val context: Context,
    /**
     * 注文情報
     */
    val orderInfo: OrderHistoryInfo,
    /**
     * キャンセル済み注文かどうか
     */
    val isCanceled: Boolean
) : RecyclerView.Adapter<PurchaseHistoryItemAdapter.ViewHolder>() {

    /**
     * Each child view is looked up once when the holder is built, so binding never searches the
     * tree again; because the fields are non-null, a layout missing any of these ids makes
     * construction throw.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemImage: ImageView = view.findViewById(R.id.image_item)
        val shopNameText: TextView = view.findViewById(R.id.text_shop_name)
        val itemNameText: TextView = view.findViewById(R.id.text_item_name)
        val priceText: TextView = view.findViewById(R.id.text_price)
        val countText: TextView = view.findViewById(R.id.text_count)
        val itemDetailArea: LinearLayout = view.findViewById(R.id.area_item_detail)
        val addCartButton: RelativeLayout = view.findViewById(R.id.button_item_add_cart)
        val itemReviewButton: ConstraintLayout = view.findViewById(R.id.button_item_review)
        val itemReviewStarImage: ImageView = view.findViewById(R.id.image_item_review_star)
        val itemReviewTitle: TextView = view.findViewById(R.id.text_item_review)
        val shopReviewButton: ConstraintLayout = view.findViewById(R.id.button_shop_review)
        val shopReviewStarImage: ImageView = view.findViewById(R.id.image_shop_review_star)
        val shopReviewTitle: TextView = view.findViewById(R.id.text_shop_review)
        val buttonsArea: LinearLayout = view.findViewById(R.id.layout_buttons)
    }

    /**
     * Starts empty, so getItemCount returns 0 and no rows are drawn until refresh or addAll
     * supplies a list.
     */
    private var dataSet: List<ItemInfo> = emptyList()

    /** クリックリスナー */
    var clickListener: OnPurchaseHistoryItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // Creates a new view for a list item
        val adapterLayout = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_layout_purchase_history_item, parent, false)

        return ViewHolder(adapterLayout)
    }

    /**
     * Holders are recycled, so every visibility, image and listener is set again on each bind; a
     * row that last showed a Done review must not keep that state for a new item.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Gets an item based on position
        val itemInfo = dataSet[position]

        // タップイベント
        holder.itemDetailArea.setOnClickListener {
            // アイテム詳細へ遷移
            clickListener?.onClickItem(orderInfo, itemInfo)
        }

        // Listeners are reassigned on every bind so each lambda captures this position's itemInfo
        // rather than the item a recycled holder showed before.
        holder.addCartButton.setOnClickListener {
            // カートへ追加
            clickListener?.onClickAddCart(orderInfo, itemInfo)
        }

        holder.itemReviewButton.setOnClickListener {
            // 商品レビュー
            clickListener?.onClickItemReview(orderInfo, itemInfo)
        }

        // Only orderInfo is passed because the shop review belongs to the whole order, so every
        // row of the order sends the same argument.
        holder.shopReviewButton.setOnClickListener {
            // ショップレビュー
            clickListener?.onClickShopReview(orderInfo)
        }

        // 商品画像
        PicassoUtil.loadUriInside(itemInfo.itemImgUrl, holder.itemImage, 120, 120, R.drawable.top_err)

        // ショップ名
        holder.shopNameText.text = orderInfo.shopName

        // 商品名
        holder.itemNameText.text = itemInfo.itemName

        // 価格
        holder.priceText.text = LayoutUtil.getFormatPrice(itemInfo.salePriceIncTax)

        // 購入数
        holder.countText.text = itemInfo.purchaseCnt

        // アイテムレビュー情報表示
        when (ReviewStatus.from(itemInfo.reviewDispSts)) {
            // Yet shows the star image for score "0" with the write label, Done shows the stored
            // reviewScore with the edit label, and any other status hides the button with
            // INVISIBLE, which still keeps its space in the row.
            ReviewStatus.Yet -> {
                // アイテムレビュー未投稿
                holder.itemReviewButton.visibility = View.VISIBLE
                holder.itemReviewStarImage.setImageResource(ReviewUtil.getStarResource("0"))
                holder.itemReviewTitle.setText(R.string.label_purchase_history_write_item_review)
            }
            ReviewStatus.Done -> {
                // アイテムレビュー投稿済み
                holder.itemReviewButton.visibility = View.VISIBLE
                holder.itemReviewStarImage.setImageResource(ReviewUtil.getStarResource(itemInfo.reviewScore))
                holder.itemReviewTitle.setText(R.string.label_purchase_history_edit_item_review)
            }
            else -> {
                // 表示対象外
                holder.itemReviewButton.visibility = View.INVISIBLE
            }
        }

        // ショップレビュー情報表示
        when (ReviewStatus.from(orderInfo.reviewDispSts)) {
            // The status and score come from orderInfo, not the item, so all rows of one order
            // show the same shop review state. It uses getShopStarResource instead of
            // getStarResource.
            ReviewStatus.Yet -> {
                // ショップレビュー未投稿
                holder.shopReviewButton.visibility = View.VISIBLE
                holder.shopReviewStarImage.setImageResource(ReviewUtil.getShopStarResource("0"))
                holder.shopReviewTitle.setText(R.string.label_purchase_history_write_shop_review)
            }
            ReviewStatus.Done -> {
                // ショップレビュー投稿済み
                holder.shopReviewButton.visibility = View.VISIBLE
                holder.shopReviewStarImage.setImageResource(ReviewUtil.getShopStarResource(orderInfo.reviewScore))
                holder.shopReviewTitle.setText(R.string.label_purchase_history_edit_shop_review)
            }
            else -> {
                // 表示対象外
                holder.shopReviewButton.visibility = View.INVISIBLE
            }
        }

        // 注文キャンセル済みの場合はボタン類非表示
        holder.buttonsArea.visibility = if (isCanceled) {
            // GONE removes the area's space as well, unlike the INVISIBLE used for the review
            // buttons. It applies to every row because isCanceled is fixed for the adapter.
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * Always equals the size of the current dataSet, so it changes only through refresh, addAll or
     * clear.
     */
    override fun getItemCount(): Int {
        return dataSet.size
    }

    /**
     * リストの中身を更新する
     */
    fun refresh(infoList: List<ItemInfo>?) {
        // A null list is ignored and the current rows stay. An empty list empties the view.
        if (infoList != null) {
            dataSet = infoList
            notifyDataSetChanged()
        }
    }

    /**
     * データをリストに設定する
     */
    fun addAll(infoList: List<ItemInfo>?) {
        // Replaces dataSet exactly as refresh does rather than appending. Calling it twice leaves
        // only the second list.
        if (infoList != null) {
            dataSet = infoList
            notifyDataSetChanged()
        }
    }

    /**
     * リストをクリアする
     */
    fun clear() {
        // Drops all rows regardless of the current content; the caller's previous list is no
        // longer referenced.
        dataSet = emptyList()
        notifyDataSetChanged()
    }
}
