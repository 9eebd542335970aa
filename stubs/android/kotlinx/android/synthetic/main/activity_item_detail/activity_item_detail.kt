// Stand-in for the kotlinx.android.synthetic accessors that the Kotlin Android Extensions plugin
// (removed in Kotlin 1.8; it can't run in this build) generated for a layout, here
// res/layout/activity_item_detail.xml. Only the properties the app uses; own code, each a findViewById
// with the app's R.id.
package kotlinx.android.synthetic.main.activity_item_detail

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.ui.view.ViewPagerIndicator

/**
 * Each read calls findViewById again, unlike the plugin's Activity accessors, which cache the view
 * they found; keep a local when one view is read often.
 */
val Activity.images_item_detail: ViewPager
    get() = findViewById(R.id.images_item_detail)

val Activity.indicator_item_detail_images: ViewPagerIndicator
    get() = findViewById(R.id.indicator_item_detail_images)

val Activity.text_item_detail_shop_name: TextView
    get() = findViewById(R.id.text_item_detail_shop_name)

val Activity.group_shop_name: View
    get() = findViewById(R.id.group_shop_name)

val Activity.text_item_detail_name: TextView
    get() = findViewById(R.id.text_item_detail_name)

val Activity.item_review_area: View
    get() = findViewById(R.id.item_review_area)

val Activity.image_item_review_score: ImageView
    get() = findViewById(R.id.image_item_review_score)

val Activity.text_item_review_score: TextView
    get() = findViewById(R.id.text_item_review_score)

val Activity.text_item_review_link: TextView
    get() = findViewById(R.id.text_item_review_link)

val Activity.text_item_detail_price_before: TextView
    get() = findViewById(R.id.text_item_detail_price_before)

val Activity.text_item_detail_price_after: TextView
    get() = findViewById(R.id.text_item_detail_price_after)

val Activity.text_item_detail_price: TextView
    get() = findViewById(R.id.text_item_detail_price)

val Activity.item_detail_price_after_suffix: TextView
    get() = findViewById(R.id.item_detail_price_after_suffix)

val Activity.text_item_detail_price_kind: TextView
    get() = findViewById(R.id.text_item_detail_price_kind)

val Activity.link_shop_category_list: TextView
    get() = findViewById(R.id.link_shop_category_list)

val Activity.group_item_detail_inquiry: View
    get() = findViewById(R.id.group_item_detail_inquiry)

val Activity.group_related_category: View
    get() = findViewById(R.id.group_related_category)

val Activity.text_error: TextView
    get() = findViewById(R.id.text_error)

val Activity.global_progress_layout: ViewGroup
    get() = findViewById(R.id.global_progress_layout)
