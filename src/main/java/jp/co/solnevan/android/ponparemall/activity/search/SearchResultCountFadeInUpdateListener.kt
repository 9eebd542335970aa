/*
 * Applies each fade-in frame by copying the animated value into both alphaRangeRate and the
 * panel's alpha. This lets the next animator built in onScrollStateChanged start from the alpha
 * reached here.
 */
package jp.co.solnevan.android.ponparemall.activity.search

import android.animation.ValueAnimator

import androidx.constraintlayout.widget.ConstraintLayout

import jp.co.solnevan.android.ponparemall.R

class SearchResultCountFadeInUpdateListener(private val scrollListener: SearchResultRecyclerScrollListener) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        scrollListener.activity.alphaRangeRate = animator.animatedValue as Float
        val pnl: ConstraintLayout = scrollListener.activity.findViewById(R.id.search_count)
        pnl.alpha = animator.animatedValue as Float
    }
}
