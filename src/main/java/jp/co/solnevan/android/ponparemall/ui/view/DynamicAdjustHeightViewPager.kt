/*
 * Animates the pager's height toward the height of one child. onMeasure measures the child at
 * index currentItem with unbounded height. It then either applies that height at once as an exact
 * spec or starts a ValueAnimator that writes layoutParams.height and calls requestLayout on each
 * frame, which re-enters onMeasure. isAnimStarted is shared by onMeasure and the animator
 * listener, and it keeps those re-entrant passes from starting another animation.
 */
package jp.co.solnevan.android.ponparemall.ui.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.viewpager.widget.ViewPager

/**
 * 表示中のページの高さに合わせて、自身の高さをアニメーションで調整するViewPager
 */
class DynamicAdjustHeightViewPager : ViewPager {

    private val easing = FastOutSlowInInterpolator()

    private var isAnimStarted = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        var heightSpec = heightMeasureSpec

        // While an animation runs, the parent's spec is used unchanged, so the animated
        // layoutParams.height sets the size.
        if (!isAnimStarted && adapter != null) {

            val child = this.getChildAt(this.currentItem)

            val height: Int

            if (child != null) {
                child.measure(widthMeasureSpec,
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                height = child.measuredHeight
            } else {
                height = 0
            }

            val exactSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)

            val childLayoutHeight = this.layoutParams.height//現状の高さ

            // The animation is skipped when the layout height is 0 or the spec already equals
            // exactSpec. Example: a height of 300 and a child of 500 animate from 300 to 500 over
            // 250 ms; shrinking takes 200 ms.
            if (childLayoutHeight != 0 && heightMeasureSpec != exactSpec) {//高さ変えないとき(初期化時)以外

                val animator = ValueAnimator.ofInt(childLayoutHeight, height)
                animator.duration = if (height > childLayoutHeight) 250 else 200
                animator.interpolator = easing

                val childHeight = height

                animator.addUpdateListener { valueAnimator ->
                    val value: Int

                    // The last frame writes the exact target height.
                    if (valueAnimator.getAnimatedFraction() >= 1) {
                        value = childHeight
                    } else {
                        value = valueAnimator.getAnimatedValue() as Int
                    }

                    layoutParams.height = value
                    requestLayout()
                }

                animator.addListener(object : AnimatorListenerAdapter() {

                    override fun onAnimationStart(animation: Animator) {
                        isAnimStarted = true
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        isAnimStarted = false
                    }
                })
                animator.start()

                // Set right after start so the requestLayout passes from the update listener do
                // not start more animations.
                isAnimStarted = true
            } else {
                heightSpec = exactSpec
            }
        }

        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
