/*
 * A ViewPager whose touch interception swallows an IllegalArgumentException from the base class
 * and reports no interception instead.
 */
package jp.co.solnevan.android.ponparemall.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

/**
 * タッチイベント横取り時のIllegalArgumentExceptionを回避
 */
class PhotoViewPager : ViewPager {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        try {
            return super.onInterceptTouchEvent(ev)
        } catch (ignore: IllegalArgumentException) {
        }

        // Returning false leaves the gesture with the child views.
        return false
    }
}
