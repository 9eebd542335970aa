/*
 * Applies each fade-out frame, which runs from the last recorded alpha down to 0. The value is
 * stored in alphaRangeRate first and then read back as the panel's alpha, so the field and the
 * view stay equal.
 */
package jp.co.solnevan.android.ponparemall.activity.search

import android.animation.ValueAnimator

import androidx.constraintlayout.widget.ConstraintLayout

import jp.co.solnevan.android.ponparemall.R

class SearchResultCountFadeOutUpdateListener(private val scrollListener: SearchResultRecyclerScrollListener) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        scrollListener.activity.alphaRangeRate = animator.animatedValue as Float
        val pnl: ConstraintLayout = scrollListener.activity.findViewById(R.id.search_count)
        pnl.alpha = scrollListener.activity.alphaRangeRate
    }
}
