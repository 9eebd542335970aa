/*
 * Click handler that smoothly scrolls the given ViewPager back to page 0, whatever the current
 * page is.
 */
package jp.co.solnevan.android.ponparemall.activity.item

import android.view.View
import androidx.viewpager.widget.ViewPager

internal class FirstPageClickListener(private val pager: ViewPager) : View.OnClickListener {

    override fun onClick(view: View) {

        pager.setCurrentItem(0, true)
    }
}
