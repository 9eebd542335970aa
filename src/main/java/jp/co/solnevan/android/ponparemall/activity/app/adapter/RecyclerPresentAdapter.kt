/*
 * Shows present entries in a horizontal list, each row holding an image, a count, a present name
 * and a shop name. Callers append entries with addAll and empty the list with clear. Tapping a
 * row's content container passes the entry's iUrl to the listener.
 */
package jp.co.solnevan.android.ponparemall.activity.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.network.present.response.dto.PresentInfo
import jp.co.solnevan.android.ponparemall.util.PicassoUtil

/**
 * おすすめプレゼント　のイベントアダプター
 *
 * @property dataSet MutableList<PresentInfo>
 */
class RecyclerPresentAdapter : RecyclerView.Adapter<RecyclerPresentAdapter.PresentViewHolder>() {

    /**
     * Backing rows; they grow only through addAll and empty only through clear.
     */
    private var dataSet = mutableListOf<PresentInfo>()

    var listener: OnClickImagesListener? = null

    /**
     * OnCreateViewHolder
     *
     * @param parent ViewGroup
     * @param viewType Int
     * @return PresentViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PresentViewHolder {
        // Inflates against the parent with attachToRoot false, so the parent's layout params apply
        // while the RecyclerView still attaches the view itself.
        return PresentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_horizon_image_present, parent, false))
    }

    /**
     * OnBindViewHolder
     *
     * @param holder PresentViewHolder
     * @param position Int
     */
    override fun onBindViewHolder(holder: PresentViewHolder, position: Int) {
        // An out-of-range position leaves the holder untouched.
        dataSet.getOrNull(position)?.let { data ->
            PicassoUtil.loadUriCrop(data.imgUrlFull, holder.recyclerImage)
            // The count is shown as its plain toString form, with no formatting.
            holder.presentCount.text = data.electionCnt.toString()
            holder.presentName.text  = data.presentName
            holder.shopName.text = data.shopName
            // The click is set on the recycler_content container rather than on the image, and it
            // reports the entry captured at bind time.
            holder.recyclerContent.setOnClickListener {
                if (listener != null) listener?.onClick(data.iUrl)
            }
        }
    }

    /**
     * GetItemCount
     *
     * @return Int
     */
    override fun getItemCount(): Int {
        return dataSet.size
    }

    /**
     * Add all
     *
     * @param infoList List<PresentInfo>?
     */
    fun addAll(infoList: List<PresentInfo>?){

        // The size before appending is the index of the first new row. For example, 2 existing
        // rows plus 3 new ones are reported as inserted at index 2 with a count of 3.
        val itemCount = itemCount
        // A null list changes nothing and sends no notification.
        infoList?.run {
            dataSet.addAll(infoList)
            notifyItemRangeInserted(itemCount, infoList.count())
        }
    }

    /**
     * Clear
     *
     */
    fun clear(){
        val itemCount = itemCount
        dataSet.clear()
        // All rows are removed, so a full refresh is sent.
        notifyDataSetChanged()

    }

    /**
     * メイン画像タップリスナー
     */
    interface OnClickImagesListener {
        fun onClick(iUrl: String?)
    }

    /**
     * ViewHolder PresentViewHolder
     *
     * @constructor
     *
     * @param view View
     */
    class PresentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var recyclerImage: ImageView = itemView.findViewById(R.id.recycler_image)
        var recyclerContent: ConstraintLayout = itemView.findViewById(R.id.recycler_content)
        var presentCount: TextView = itemView.findViewById(R.id.present_count)
        var presentName: TextView = itemView.findViewById(R.id.present_name)
        var shopName: TextView = itemView.findViewById(R.id.shop_name)
    }
}
