/*
 * Hides the result-count panel once a fade-out animator ends. Animator.cancel also delivers
 * onAnimationEnd, so a fade-out cut short by a new scroll state hides the panel too, until the
 * fade-in's onAnimationStart shows it again.
 */
package jp.co.solnevan.android.ponparemall.activity.search

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import jp.co.solnevan.android.ponparemall.R

class SearchResultCountFadeOutAnimatorListener(private val scrollListener: SearchResultRecyclerScrollListener) :
    AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        val pnl: ConstraintLayout = scrollListener.activity.findViewById(R.id.search_count)
        pnl.visibility = View.GONE
    }
}
