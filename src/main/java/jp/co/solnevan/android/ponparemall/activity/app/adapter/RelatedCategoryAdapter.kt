/*
 * Shows related-category items as RecyclerView cards, each with an image, name and price taken
 * from an ItemInfo. Callers fill the list through addAll or clear, both of which redraw the whole
 * list with notifyDataSetChanged. They register a click listener through setOnClickItemListener. A
 * tap on a card always sends a CategoryCassette tracking action first. It then forwards the shop
 * URL and item manage id to the listener, but only when both are non-null and a listener has been
 * set.
 */
package jp.co.solnevan.android.ponparemall.activity.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScItemDetail
import jp.co.solnevan.android.ponparemall.network.itemsearch.response.dto.ItemInfo
import jp.co.solnevan.android.ponparemall.util.LayoutUtil
import jp.co.solnevan.android.ponparemall.util.PicassoUtil

class RelatedCategoryAdapter(val mContext: Context) : RecyclerView.Adapter<RelatedCategoryAdapter.RelatedCategoryHolder>() {
    private var dataSet = mutableListOf<ItemInfo>()
    /**
     * Late-initialised, so until setOnClickItemListener runs, taps only send the tracking action,
     * because the click handler checks isInitialized first.
     */
    private lateinit var mListener: OnClickRelatedCategoryItemListener

    interface OnClickRelatedCategoryItemListener {
        fun onClickItem(shopUrl: String, itemManageId: String)
    }

    class RelatedCategoryHolder(view: View) : RecyclerView.ViewHolder(view) {
        val relatedCategoryCassette: ConstraintLayout = view.findViewById(R.id.item_cassette)
        val relatedCategoryImage: ImageView = view.findViewById(R.id.item_image)
        val relatedCategoryName: TextView = view.findViewById(R.id.item_name)
        val relatedCategoryPrice: TextView = view.findViewById(R.id.item_price)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RelatedCategoryHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_detail_item_cassette, parent, false)
        return RelatedCategoryHolder(view)
    }

    override fun onBindViewHolder(holder: RelatedCategoryHolder, position: Int) {
        val info = dataSet[position]
        holder.apply {
            relatedCategoryCassette.setOnClickListener {
                ScItemDetail(mContext).sendAction(ScItemDetail.Action.CategoryCassette.name)
                // A missing shopUrl or itemManageId drops the callback, so the listener never
                // receives null strings.
                info.shopUrl?.let { url ->
                    info.itemManageId?.let { itemCode ->
                        if (::mListener.isInitialized) {
                            mListener.onClickItem(url, itemCode)
                        }
                    }
                }
            }

            // Only the first image of the list is used; a null or empty image list, or a null URL
            // on that first entry, skips the Picasso load entirely.
            info.itemImgInfoList?.firstOrNull()
                    ?.let { itemImgInfo ->
                        itemImgInfo.itemImgUrl?.let { imgUrl ->
                            PicassoUtil.loadUriInside(imgUrl, relatedCategoryImage, 100, 100)
                        }
                    }
            relatedCategoryName.text = info.itemName
            relatedCategoryPrice.apply {
                // salePriceIncTax is converted to its string form before
                // LayoutUtil.getFormat3Separator formats it for display.
                text = LayoutUtil.getFormat3Separator(info.salePriceIncTax.toString())
            }
        }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    /**
     * Appends rather than replaces; a null list is ignored and triggers no refresh.
     */
    fun addAll(infoList: MutableList<ItemInfo>?) {
        (infoList)?.let {
            dataSet.addAll(it)
            notifyDataSetChanged()
        }
    }

    fun clear() {
        dataSet.clear()
        notifyDataSetChanged()
    }

    fun setOnClickItemListener(listener: OnClickRelatedCategoryItemListener) {
        mListener = listener
    }
}
