/*
 * Click handler that smoothly moves the ViewPager back one page. It does nothing when the pager is
 * already on page 0.
 */
package jp.co.solnevan.android.ponparemall.activity.item

import android.view.View
import androidx.viewpager.widget.ViewPager

internal class PreviousPageClickListener(private val pager: ViewPager) : View.OnClickListener {

    override fun onClick(view: View) {

        if (pager.currentItem - 1 >= 0) {
            pager.setCurrentItem(pager.currentItem - 1, true)
        }
    }
}
