/*
 * Feeds a ViewPager with one page per ItemImgInfo in an internal list, loading each image URL
 * through PicassoUtil. addItem appends to the list and clear empties it, and both notify the
 * pager. A tap on a page passes that page's position to itemDetailImageClickedListener when it is
 * set.
 */
package jp.co.solnevan.android.ponparemall.activity.item.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.network.item.response.dto.ItemImgInfo
import jp.co.solnevan.android.ponparemall.util.PicassoUtil

class ItemDetailImageAdapter(val context: Context) : PagerAdapter() {

    private val dataSet: MutableList<ItemImgInfo> = mutableListOf()
    var itemDetailImageClickedListener: ((Int) -> Unit)? = null

    override fun getCount(): Int {
        return dataSet.size
    }

    /**
     * POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so cleared or
     * added images actually show.
     */
    override fun getItemPosition(obj: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    /**
     * instantiateItem returns the inflated root view as the page key, so comparing identity is
     * enough and destroyItem can cast it back to a View.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layoutInflater = LayoutInflater.from(context)
            .inflate(R.layout.adapter_item_detail_image, container, false) as ViewGroup
        val images = layoutInflater.findViewById<ImageView>(R.id.images_item_detail_adapter)
        PicassoUtil.loadUriCrop(dataSet[position].itemImgUrl, images)
        images.setOnClickListener { itemDetailImageClickedListener?.invoke(position) }
        container.addView(layoutInflater)
        return layoutInflater
    }

    fun addItem(imageList: List<ItemImgInfo>?) {
        // A null list is ignored and items are appended, so call clear first to replace the
        // images.
        imageList?.let {
            dataSet.addAll(it)
            notifyDataSetChanged()
        }
    }

    fun clear() {
        dataSet.clear()
        notifyDataSetChanged()
    }

}
