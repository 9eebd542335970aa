/*
 * Shows item reviews in a RecyclerView with one inflated row per Review. refresh replaces the list
 * and addAll appends to it, and both redraw every row; onBindViewHolder reads the review at each
 * position.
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
import jp.co.solnevan.android.ponparemall.network.item.response.ItemReviewResponse.Review
import jp.co.solnevan.android.ponparemall.util.ReviewUtil

class ItemReviewAdapter(val context: Context) :
    RecyclerView.Adapter<ItemReviewAdapter.ViewHolder>() {

    /**
     * Holds the reviews in display order. After refresh, this is the caller's own list object, so
     * a later addAll appends into that same list.
     */
    private var dataSet: MutableList<Review> = mutableListOf()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var reviewStar: ImageView = view.findViewById(R.id.review_star)
        var reviewText: TextView = view.findViewById(R.id.review_text)
        var reviewContent: TextView = view.findViewById(R.id.review_content)
        var reviewTimeStamp: TextView = view.findViewById(R.id.review_timestamp)
        var buyer: TextView = view.findViewById(R.id.buyer)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater
            .from(context)
            .inflate(
                R.layout.adapter_layout_item_review,
                parent,
                false
            )

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        dataSet[position].apply {
            holder.reviewText.text = evaluate
            holder.reviewStar.setImageResource(ReviewUtil.getStarResource(evaluate))

            // Each field is written on both branches because holders are recycled; setting ""
            // stops an earlier review's comment, name or date from staying on screen.
            if (evaluateComment.isNullOrEmpty().not()) {
                holder.reviewContent.text = evaluateComment
            } else {
                holder.reviewContent.text = ""
            }

            if (nickname.isNullOrEmpty().not()) {
                holder.buyer.text = nickname
            } else {
                holder.buyer.text = ""
            }

            if (reviewTs.isNullOrEmpty().not()) {
                // Only the text before the first space is shown; a value with no space is shown
                // whole.
                holder.reviewTimeStamp.text = reviewTs?.split(" ")?.first()
            } else {
                holder.reviewTimeStamp.text = ""
            }
        }
    }

    override fun getItemCount(): Int = dataSet.size


    fun refresh(infoList: MutableList<Review>?) {

        // A null list is ignored and the current rows stay; an empty list clears the view.
        infoList?.let {
            dataSet = it
            notifyDataSetChanged()
        }
    }

    fun addAll(infoList: List<Review>?) {

        infoList?.let {
            dataSet.addAll(it)
            notifyDataSetChanged()
        }
    }

}
