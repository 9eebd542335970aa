/*
 * Binds a list of PresentCouponInfo entries to image cells in a RecyclerView, and sends a tap on
 * an image to the optional listener along with that coupon's id. The adapter owns its own list,
 * and the list changes only through addAll, which appends, and clear, which empties it.
 */
package jp.co.solnevan.android.ponparemall.activity.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.network.coupon.response.dto.PresentCouponInfo
import jp.co.solnevan.android.ponparemall.util.EntityUtil
import jp.co.solnevan.android.ponparemall.util.PicassoUtil

class HomePresentCouponAdapter : RecyclerView.Adapter<HomePresentCouponAdapter.ViewHolder>() {
    interface OnClickListener {
        fun onClickImage(couponId: String?)
    }

    class ViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val image = view.findViewById(R.id.recycler_image) as ImageView

    }

    private val dataSet: MutableList<PresentCouponInfo> = mutableListOf()

    var listener: OnClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ViewHolder {
        val convertView = LayoutInflater.from(parent.context).inflate(R.layout.layout_horizon_image, null)
        return ViewHolder(convertView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        dataSet.getOrNull(position)?.let { coupon ->
            PicassoUtil.loadUriCrop(EntityUtil.optimizeItemImgUrl(coupon.couponImgUrl), holder.image)
            // The click handler is replaced on every bind, so a recycled holder always reports the
            // coupon that is bound to it now.
            holder.image.setOnClickListener {
                listener?.onClickImage(coupon.couponId) }
        }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    /**
     * Appends after the current last item and notifies only the new range. For example, 3 existing
     * items plus 2 new ones gives an insert at position 3 with a count of 2. A null list changes
     * nothing and sends no notification.
     */
    fun addAll(infoList: List<PresentCouponInfo>?) {
        val startPosition = itemCount
        infoList?.apply {
            val itemCount = infoList.size
            dataSet.addAll(this)
            notifyItemRangeInserted(startPosition, itemCount)
        }
    }

    /**
     * Empties the list and asks for a full rebind rather than a range removal.
     */
    fun clear() {
        val itemCount = itemCount
        dataSet.clear()
        notifyDataSetChanged()
    }

}
