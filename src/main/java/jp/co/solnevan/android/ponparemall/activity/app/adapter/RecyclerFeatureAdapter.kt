/*
 * Shows feature banners as a horizontal image list. Callers append entries with addAll and empty
 * the list with clear. Tapping an image passes that entry's url to the listener.
 */
package jp.co.solnevan.android.ponparemall.activity.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.network.settingfile.response.FeatureResponse
import jp.co.solnevan.android.ponparemall.util.PicassoUtil

/**
 * おすすめ　イベントアダプター
 *
 * @property dataSet MutableList<FeatureResponse.CategoryList.FeatureList>
 */
class RecyclerFeatureAdapter : RecyclerView.Adapter<RecyclerFeatureAdapter.ImageViewHolder>() {

    /**
     * Backing rows; they grow only through addAll and empty only through clear.
     */
    private var dataSet = mutableListOf<FeatureResponse.CategoryList.FeatureList>()

    var listener: OnClickImagesListener? = null

    /**
     * OnCreateViewHolder
     *
     * @param parent ViewGroup
     * @param viewType Int
     * @return ImageViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        return ImageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_horizon_banner_image, null))
    }

    /**
     * OnBindViewHolder
     *
     * @param holder ImageViewHolder
     * @param position Int
     */
    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        // An out-of-range position leaves the holder untouched.
        dataSet.getOrNull(position)?.let {
            PicassoUtil.loadUriCrop(it.imgUrl, holder.recyclerImage)
            holder.recyclerImage.setOnClickListener {
                // Reads the entry at the position captured at bind time when the image is tapped.
                listener?.onClick(dataSet[position].url)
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
     * @param featureList List<FeatureResponse.CategoryList.FeatureList>
     */
    fun addAll(featureList: List<FeatureResponse.CategoryList.FeatureList>?) {

        // The size before appending is the index of the first new row. For example, with 3 rows
        // and 2 new entries, the insertion is reported at index 3 with a count of 2.
        val itemCount = itemCount
        // A null list changes nothing and sends no notification.
        featureList?.run {
            dataSet.addAll(featureList)
            notifyItemRangeInserted(itemCount, featureList.count())
        }
    }

    /**
     * Clear
     *
     */
    fun clear() {
        dataSet.clear()
        // All rows are removed, so a full refresh is sent.
        notifyDataSetChanged()
    }

    /**
     * メイン画像タップリスナー
     */
    interface OnClickImagesListener {
        fun onClick(url: String?)
    }

    /**
     * ViewHolder
     *
     * @constructor
     *
     * @param view View
     */
    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var recyclerImage: AppCompatImageView = itemView.findViewById(R.id.recycler_image)
    }
}
