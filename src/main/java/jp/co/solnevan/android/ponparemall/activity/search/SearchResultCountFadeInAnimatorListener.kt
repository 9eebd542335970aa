/*
 * Makes the result-count panel visible when a fade-in animator starts, and records the panel's
 * alpha if that animator is cancelled. It reaches the activity through the scroll listener that
 * built the animator. It shares alphaRangeRate with the update listeners.
 */
package jp.co.solnevan.android.ponparemall.activity.search

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import jp.co.solnevan.android.ponparemall.R

class SearchResultCountFadeInAnimatorListener(private val scrollListener: SearchResultRecyclerScrollListener) :
    AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        val pnl: ConstraintLayout = scrollListener.activity.findViewById(R.id.search_count)
        // The panel has to be VISIBLE before alpha changes can show, because the fade-out end
        // listener leaves it GONE.
        pnl.visibility = View.VISIBLE
    }

    override fun onAnimationCancel(animation: Animator) {
        super.onAnimationCancel(animation)
        // On cancel the panel keeps the alpha it reached, so the next animator starts from there.
        val pnl: ConstraintLayout = scrollListener.activity.findViewById(R.id.search_count)
        scrollListener.activity.alphaRangeRate = pnl.alpha
        pnl.alpha = scrollListener.activity.alphaRangeRate
    }
}
