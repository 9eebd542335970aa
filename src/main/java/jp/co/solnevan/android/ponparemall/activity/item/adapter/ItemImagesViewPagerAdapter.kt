/*
 * Supplies the image strip on the item screen. Each page inflates a layout, applies the side
 * padding and loads a cropped image from the URI at its position. URIs are added one at a time
 * with addImageUri and dropped all at once with clear. A tap reports that page's URI through
 * OnClickImageListener.
 */
package jp.co.solnevan.android.ponparemall.activity.item.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.util.PicassoUtil

/**
 * 商品画面の商品画像一覧のViewPagerAdapter.
 *
 */
class ItemImagesViewPagerAdapter(context: Context) : PagerAdapter() {

    private var imgUri: MutableList<String> = mutableListOf()
    private val inflater: LayoutInflater
        = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * Read only when a page is created, so a change applies only to pages instantiated afterwards.
     */
    var padding = 0 // 各ページの左右に付けるパディング
    var listener: OnClickImageListener? = null

    override fun getCount() = imgUri.size

    fun addImageUri(uri: String) {
        imgUri.add(uri)
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) = container.removeView(view as View)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated with no parent; the page gets its layout params when it is added to the
        // ViewPager below.
        val view = inflater.inflate(R.layout.adapter_layout_item_images_list_viewpager, null)
        view.setPadding(padding, 0, padding, 0)
        (container as ViewPager).addView(view, 0)

        val imgView = view.findViewById<View>(R.id.ItemImgWebImageView) as ImageView
        PicassoUtil.loadUriCrop(imgUri[position], imgView, R.drawable.top_err)

        // Captured per page, so the click reports this page's URI even if clear later replaces the
        // list.
        val uri = imgUri[position]
        imgView.setOnClickListener { listener?.onClickImage(uri) }

        return view
    }

    /**
     * Identity check, because instantiateItem returns the page view itself as its key.
     */
    override fun isViewFromObject(view: View, any: Any) = view === any

    interface OnClickImageListener {
        fun onClickImage(uri: String)
    }

    fun clear() {
        // Replaces the list with a new empty one rather than emptying the old one; getCount then
        // returns 0.
        imgUri = mutableListOf()
    }
}
