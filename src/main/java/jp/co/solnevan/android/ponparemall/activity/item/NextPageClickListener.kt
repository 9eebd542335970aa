/*
 * Click handler that smoothly advances the ViewPager by one page and stays put on the last page.
 */
package jp.co.solnevan.android.ponparemall.activity.item

import android.view.View
import androidx.viewpager.widget.ViewPager

internal class NextPageClickListener(private val pager: ViewPager) : View.OnClickListener {

    override fun onClick(view: View) {

        val count = pager.adapter?.count ?: 0

        // For example, with 3 pages and the current page at 2, index 3 lies outside 0..2, so the
        // click is ignored. A missing adapter gives an empty range.
        if (pager.currentItem + 1 in 0..(count - 1)) {
            pager.setCurrentItem(pager.currentItem + 1, true)
        }
    }
}
