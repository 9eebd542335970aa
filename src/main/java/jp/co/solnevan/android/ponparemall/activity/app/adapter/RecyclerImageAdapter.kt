/*
 * Shows recommended item banners as a horizontal image list. Callers append entries with addAll
 * and empty the list with clear. Tapping an image passes the entry's shop URL, item manage id and
 * url to the listener, any of which may be null.
 */
package jp.co.solnevan.android.ponparemall.activity.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.network.settingfile.response.TopBannerResponse
import jp.co.solnevan.android.ponparemall.util.PicassoUtil

/**
 * あなたへのおすすめ　イベントアダプター
 *
 * @property dataSet MutableList<TopBannerResponse.ItemInfo>
 */
class RecyclerImageAdapter : RecyclerView.Adapter<RecyclerImageAdapter.ImageViewHolder>() {

    /**
     * Backing rows; they grow only through addAll and empty only through clear.
     */
    private var dataSet = mutableListOf<TopBannerResponse.ItemInfo>()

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
            PicassoUtil.loadUriCrop(it.itemImgUrl, holder.recyclerImage)
            holder.recyclerImage.setOnClickListener {
                // All three values are read from the entry at the bound position when the image is
                // tapped.
                listener?.onClick(dataSet[position].shopUrl, dataSet[position].itemManageId, dataSet[position].url)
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
     * @param infoList List<TopBannerResponse.ItemInfo>?
     */
    fun addAll(infoList: List<TopBannerResponse.ItemInfo>?) {

        // The size before appending is where the new rows start. For example, 5 existing rows plus
        // 4 new ones are reported as inserted at index 5 with a count of 4.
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
    fun clear() {
        val itemCount = itemCount
        dataSet.clear()
        // All rows are removed, so a full refresh is sent.
        notifyDataSetChanged()
    }

    /**
     * メイン画像タップリスナー
     */
    interface OnClickImagesListener {
        fun onClick(shopUrl: String?, itemManageId: String?, url: String?)
    }

    /**
     * ViewHolder ImageViewHolder
     *
     * @constructor
     *
     * @param view View
     */
    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var recyclerImage: AppCompatImageView = itemView.findViewById(R.id.recycler_image)
    }
}
