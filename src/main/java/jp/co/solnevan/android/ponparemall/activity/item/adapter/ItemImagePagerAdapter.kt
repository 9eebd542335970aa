/*
 * Pages through a product's images, one zoomable PhotoView per page. addItem appends images and
 * tells the pager to refresh. instantiateItem inflates a page, starts the image load for that
 * position and adds the page to the container; destroyItem removes it again. Each inflated page is
 * its own key object, which is why isViewFromObject compares the view with it. Taps on any image
 * go to imageClickedListener, which is read at tap time, so it can be set after pages exist.
 */
package jp.co.solnevan.android.ponparemall.activity.item.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.github.chrisbanes.photoview.PhotoView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.network.item.response.dto.ItemImgInfo
import jp.co.solnevan.android.ponparemall.util.PicassoUtil

/**
 * 商品画像を表示するためのPagerAdapter.
 *
 */
class ItemImagePagerAdapter(val context: Context) : PagerAdapter() {

    /**
     * Images in page order; only addItem changes it, and only by appending.
     */
    private val mDataSet: MutableList<ItemImgInfo> = mutableListOf()

    /** 画像がクリックされた時に呼ばれるリスナー */
    var imageClickedListener: (()->Unit)? = null

    /**
     * アイテムの総数.
     */
    override fun getCount(): Int = mDataSet.size

    /**
     * Instantiate the Page.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // attachToRoot is false because the page is added to the container explicitly just before
        // returning.
        val layout = LayoutInflater.from(context).inflate(
                R.layout.adapter_item_image_pager,
                container, false) as ViewGroup

        val image = layout.findViewById<PhotoView>(R.id.control_item_image)

        val url = mDataSet[position].itemImgUrl

        // クエリパラメータを除いたURLを作り、元のURLと合わせて読み込みに渡す
        val paramUrl = Uri.parse(url).buildUpon().query(null).build().toString()

        // Both the query-free URL and the full URL are passed; for example, a URL ending in ?w=100
        // loses that part in paramUrl but keeps it in url.
        PicassoUtil.loadUriInsideAddSub(paramUrl, url, image, R.drawable.top_err)

        image.setOnClickListener {
            // The listener is looked up on each tap, so while it is null a tap does nothing.
            imageClickedListener?.let {
                it()
            }
        }

        container.addView(layout)
        return layout
    }

    override fun isViewFromObject(view: View, any: Any): Boolean = view == any

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) = container.removeView(view as View)

    /**
     * 商品画像リストを受け取り、ビューアに登録する.
     */
    fun addItem(list: List<ItemImgInfo>?) {
        // A null list is ignored and causes no refresh; any non-null list, even an empty one, is
        // appended and triggers notifyDataSetChanged.
        list?.let {
            mDataSet.addAll(list)
            notifyDataSetChanged()
        }
    }
}
