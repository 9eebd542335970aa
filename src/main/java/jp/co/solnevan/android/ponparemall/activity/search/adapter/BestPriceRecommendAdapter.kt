/*
 * Shows feature-plan items in a RecyclerView, one card per item with image, name, tax-included
 * price, point rate and point count. Callers change the list through add, addAll, remove and
 * clear, and each one updates the backing list before sending the matching change notification.
 * Tapping a card passes that item's iUrl to itemClickListener, if one is set.
 */
package jp.co.solnevan.android.ponparemall.activity.search.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.constants.WebUrl
import jp.co.solnevan.android.ponparemall.network.advertise.response.FeaturePlanResponse
import jp.co.solnevan.android.ponparemall.ui.view.PointRateItemDetailTextView
import jp.co.solnevan.android.ponparemall.util.PicassoUtil

class BestPriceRecommendAdapter : RecyclerView.Adapter<BestPriceRecommendAdapter.BestPriceRecommendHolder>() {

    private val dataSet: MutableList<FeaturePlanResponse.FeaturePlanItem> = ArrayList()
    /**
     * Set from the parent in onCreateViewHolder, so binding depends on a holder having been
     * created first; it supplies the image domain.
     */
    private lateinit var context: Context
    var itemClickListener: ((String) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BestPriceRecommendHolder {
        context = parent.context
        val v = LayoutInflater.from(context)
            .inflate(R.layout.adapter_bestprice_recommend, parent , false)
        return BestPriceRecommendHolder(v)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun onBindViewHolder(holder: BestPriceRecommendHolder, position: Int) {
        val item = dataSet[position]

        // The listener is read at tap time, so a listener set after binding still works.
        holder.cassette.setOnClickListener { this.itemClickListener?.invoke(item.iUrl) }
        // The full URL is the image domain followed directly by the item's relative imgUrl, loaded
        // at 110 by 110.
        PicassoUtil.loadUriInside(
            "${WebUrl.getImgDomain(context)}${item.imgUrl}",
            holder.image, 110, 110
        )
        holder.itemName.text = item.iName
        holder.itemPrice.text = item.priceTaxIn
        holder.pointRate.setPointRate(item.pointRate)
        holder.pointCount.text = item.point
    }

    fun add(info: FeaturePlanResponse.FeaturePlanItem) {
        // The size is taken before adding, so the notice points at the new last index; with 3
        // items the new one lands at 3.
        val positionStart = itemCount
        dataSet.add(info)
        notifyItemInserted(positionStart)
    }

    fun addAll(infoList: List<FeaturePlanResponse.FeaturePlanItem>?) {
        val positionStart = itemCount
        // A null list adds nothing and sends no notification.
        if (infoList != null) {
            dataSet.addAll(infoList)
            notifyItemRangeInserted(positionStart, infoList.size)
        }
    }

    fun remove(index: Int) {
        dataSet.removeAt(index)
        notifyItemRemoved(index)
        // Rebinds the rows from index onward so their content matches their shifted positions.
        notifyItemRangeChanged(index, dataSet.size)
    }

    fun clear() {
        // Captured before clearing because itemCount reads dataSet.size, which is zero afterwards.
        val itemCount = itemCount
        dataSet.clear()
        notifyItemRangeRemoved(0, itemCount)
    }

    class BestPriceRecommendHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cassette: ConstraintLayout = view.findViewById(R.id.cassette_best_price_recommend_item)
        val image :ImageView = view.findViewById(R.id.image_best_price_recommend_item)
        val itemName :TextView= view.findViewById(R.id.label_best_price_recommend_item_name)
        val itemPrice :TextView= view.findViewById(R.id.label_best_price_recommend_item_price)
        val pointRate :PointRateItemDetailTextView=view.findViewById(R.id.label_best_price_recommend_point_rate)
        val pointCount :TextView=view.findViewById(R.id.label_best_price_recommend_point_count)
    }
}
