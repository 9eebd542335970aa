/*
 * Shows shop reviews in a RecyclerView with one inflated row per Review. Each row has an
 * average-score star image and text, six per-aspect label and score slots, the comment, the buyer
 * name and the date. refresh replaces the list and addAll appends to it, and both redraw every
 * row. On bind, each entry of the review's evaluateItemList goes through ShopReviewItem to a fixed
 * slot and its label resource, so each aspect appears in the same place whatever the order of the
 * list.
 */
package jp.co.solnevan.android.ponparemall.activity.item.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.enums.ShopReviewItem
import jp.co.solnevan.android.ponparemall.network.store.response.ShopReviewResponse.Review
import jp.co.solnevan.android.ponparemall.util.ReviewUtil

class ShopReviewAdapter(val context: Context) :
    RecyclerView.Adapter<ShopReviewAdapter.ShopReviewViewHolder>() {

    /**
     * Holds the reviews in display order. After refresh, this is the caller's own list object, so
     * a later addAll appends into that same list.
     */
    private var dataSet: MutableList<Review> = mutableListOf()

    /**
     * The numbered label and score pairs are fixed slots: 1 Assortment, 2 Information, 3 Payment,
     * 4 Staff, 5 Delivery and 6 Package, as assigned in getReviewViewSet.
     */
    class ShopReviewViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var reviewScoreImage: ImageView = view.findViewById(R.id.review_score_image)
        var reviewScore: TextView = view.findViewById(R.id.review_score)
        var reviewItemLabel1: TextView = view.findViewById(R.id.review_item_label_1)
        var reviewItemScore1: TextView = view.findViewById(R.id.review_item_score_1)
        var reviewItemLabel2: TextView = view.findViewById(R.id.review_item_label_2)
        var reviewItemScore2: TextView = view.findViewById(R.id.review_item_score_2)
        var reviewItemLabel3: TextView = view.findViewById(R.id.review_item_label_3)
        var reviewItemScore3: TextView = view.findViewById(R.id.review_item_score_3)
        var reviewItemLabel4: TextView = view.findViewById(R.id.review_item_label_4)
        var reviewItemScore4: TextView = view.findViewById(R.id.review_item_score_4)
        var reviewItemLabel5: TextView = view.findViewById(R.id.review_item_label_5)
        var reviewItemScore5: TextView = view.findViewById(R.id.review_item_score_5)
        var reviewItemLabel6: TextView = view.findViewById(R.id.review_item_label_6)
        var reviewItemScore6: TextView = view.findViewById(R.id.review_item_score_6)
        var reviewContent: TextView = view.findViewById(R.id.review_content)
        var reviewTimestamp: TextView = view.findViewById(R.id.review_timestamp)
        var buyer: TextView = view.findViewById(R.id.buyer)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShopReviewViewHolder {

        val view = LayoutInflater
            .from(context)
            .inflate(
                R.layout.adapter_layout_shop_review,
                parent,
                false
            )

        return ShopReviewViewHolder(view)
    }

    override fun onBindViewHolder(holder: ShopReviewViewHolder, position: Int) {

        // A position outside the list binds nothing and leaves the holder as it was.
        val review = dataSet.getOrNull(position) ?: return

        // Visibility is set on every bind, so a recycled holder always shows the star image.
        holder.reviewScoreImage.visibility = View.VISIBLE
        holder.reviewScoreImage.setImageResource(ReviewUtil.getShopStarResource(review.evaluateAverage))

        holder.reviewScore.text = review.evaluateAverage

        // Rows with no matching item in this review keep their fixed label and show no score.
        listOf(
            holder.reviewItemScore1, holder.reviewItemScore2, holder.reviewItemScore3,
            holder.reviewItemScore4, holder.reviewItemScore5, holder.reviewItemScore6
        ).forEach { it.text = null }

        // A null list leaves all six scores blank. An entry whose id maps to no slot is skipped.
        // If two entries map to the same slot, the later entry's score is the one shown.
        review.evaluateItemList?.forEach {
            val viewSet = getReviewViewSet(holder, it.evalItemId)
            val itemText = getReviewLabelId(it.evalItemId)

            if (viewSet == null) return@forEach

            // getReviewLabelId covers the same six values as getReviewViewSet, so once viewSet is
            // non-null this check passes.
            if (itemText != null) {
                viewSet.first.text = context.getString(itemText)
            }

            viewSet.second.text = ReviewUtil.getEvaluateText(it.evaluateValue)
        }


        holder.reviewContent.text = review.evaluateComment
        // Keeps only the text before the first space of reviewTs; a null reviewTs leaves the field
        // empty.
        holder.reviewTimestamp.text = review.reviewTs?.split(" ")?.first()

        holder.buyer.text = review.nickname
    }

    /**
     * 評価項目に応じた Pair<ラベル, スコア> を取得する
     * @return Pair<ラベル, スコア>
     */
    private fun getReviewViewSet(holder: ShopReviewViewHolder, evalItemId: String?): Pair<TextView, TextView>? {
        // Any other result of ShopReviewItem.from gives null, which makes onBindViewHolder skip
        // that entry.
        return when (ShopReviewItem.from(evalItemId)) {
            ShopReviewItem.Assortment -> Pair(holder.reviewItemLabel1, holder.reviewItemScore1)
            ShopReviewItem.Information -> Pair(holder.reviewItemLabel2, holder.reviewItemScore2)
            ShopReviewItem.Payment -> Pair(holder.reviewItemLabel3, holder.reviewItemScore3)
            ShopReviewItem.Staff -> Pair(holder.reviewItemLabel4, holder.reviewItemScore4)
            ShopReviewItem.Delivery -> Pair(holder.reviewItemLabel5, holder.reviewItemScore5)
            ShopReviewItem.Package -> Pair(holder.reviewItemLabel6, holder.reviewItemScore6)
            else -> null
        }
    }

    /**
     * 評価項目から, ラベルの文字列リソース ID を取得する
     *
     */
    private fun getReviewLabelId(evalItemId: String?) =
        when (ShopReviewItem.from(evalItemId)) {
            ShopReviewItem.Assortment -> R.string.label_item_assortment
            ShopReviewItem.Information -> R.string.label_item_information
            ShopReviewItem.Payment -> R.string.label_item_payment
            ShopReviewItem.Staff -> R.string.label_item_staff
            ShopReviewItem.Delivery -> R.string.label_item_delivery
            ShopReviewItem.Package -> R.string.label_item_package
            else -> null
        }

    override fun getItemCount(): Int = dataSet.size

    /**
     * List 初回追加時・リプレイス用関数
     *
     * @param infoList List<Review>
     */
    fun refresh(infoList: MutableList<Review>?) {

        // A null list is ignored and the current rows stay; otherwise the passed list itself
        // becomes dataSet.
        infoList?.let {
            dataSet = it
            notifyDataSetChanged()
        }
    }

    /**
     * List 追加用関数
     *
     * @param infoList List<Review>
     */
    fun addAll(infoList: List<Review>?) {

        // New reviews are added after the existing rows, but the whole list is still redrawn
        // rather than only the added range.
        infoList?.let {
            dataSet.addAll(it)
            notifyDataSetChanged()
        }
    }

}
