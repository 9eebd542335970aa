/*
 * Provides View animations for the favorite icon and a floating button, built on
 * ViewPropertyAnimator. Each animation first cancels any running animation on the view and snaps
 * alpha and scale to its start state, so repeated calls restart from a known point. Turning a
 * favorite on grows the 'on' icon from zero with an overshoot. Turning it off shrinks the 'on'
 * icon with an anticipate curve, then swaps to the 'off' icon and restores full size and opacity
 * only at the end. getFavoriteIconResourceId picks between the large and small drawable pairs.
 */
package jp.co.solnevan.android.ponparemall.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.animation.AnticipateInterpolator
import android.view.animation.OvershootInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import jp.co.solnevan.android.ponparemall.R

/**
 * 複数の画面で使用するUIに関するアニメーションユーティリティを提供する
 */

//ここからお気に入りアニメーション---------------------------------------------------------

private const val SHOW_HIDE_ANIM_DURATION = 200
/**
 * These are durations in milliseconds for the favorite on and off animations. showFab uses
 * SHOW_HIDE_ANIM_DURATION instead.
 */
private const val SHOW_ANIM_DURATION = 250
private const val HIDE_ANIM_DURATION = 200

/**
 * リニアのアニメーションインタポレーター
 */
private val LINEAR_OUT_SLOW_IN_INTERPOLATOR = LinearOutSlowInInterpolator()

/**
 * お気に入りがOFFからONへ変化時のアニメーション
 */
fun View.animateToTurnOnFavorite(isLargeIcon: Boolean = false) {
    // Cancelling before resetting the properties keeps a previous favorite animation from
    // continuing to drive scale and alpha against this one.
    animate().cancel()
    alpha = 0f
    scaleY = 0f
    scaleX = 0f

    animate()
        .scaleX(1f)
        .scaleY(1f)
        .alpha(1f)
        .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                // The icon is swapped when the animation starts, so the view grows with the 'on'
                // icon rather than whatever background it had before.
                this@animateToTurnOnFavorite.setBackgroundResource(
                    getFavoriteIconResourceId(true, isLargeIcon)
                )
                this@animateToTurnOnFavorite.visibility = View.VISIBLE
            }
        })
        .setDuration(SHOW_ANIM_DURATION.toLong())
        .setInterpolator(OvershootInterpolator(3.50f))
}

/**
 * お気に入りのONからOFFへ変化のアニメーション
 */
fun View.animateToTurnOffFavorite(isLargeIcon: Boolean = false) {
    animate().cancel()
    alpha = 1f
    scaleY = 1f
    scaleX = 1f

    animate()
        .scaleX(0f)
        .scaleY(0f)
        .alpha(0f)
        .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                // The view keeps the 'on' icon while it shrinks, and the disabled icon appears
                // only in onAnimationEnd.
                this@animateToTurnOffFavorite.setBackgroundResource(
                    getFavoriteIconResourceId(true, isLargeIcon)
                )
                this@animateToTurnOffFavorite.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                this@animateToTurnOffFavorite.setBackgroundResource(
                    getFavoriteIconResourceId(false, isLargeIcon)
                )
                // Restoring full alpha and scale makes the disabled icon show at normal size once
                // the shrink ends. Without this, the view would stay invisible at scale 0.
                this@animateToTurnOffFavorite.alpha = 1f
                this@animateToTurnOffFavorite.scaleY = 1f
                this@animateToTurnOffFavorite.scaleX = 1f
            }
        })
        .setDuration(HIDE_ANIM_DURATION.toLong())
        .setInterpolator(AnticipateInterpolator(3.0f))
}

/**
 * 指定されたレイアウトをフェードイン・表示する
 * @param view 表示対象の [View]
 * @param listener 表示アニメーションの状態を通知する [InternalVisibilityChangedListener]
 */
fun showFab(view: View, listener: InternalVisibilityChangedListener?) {
    // Views that are already visible are left alone, so repeated calls neither restart the
    // animation nor call onShown again.
    if (view.visibility == View.VISIBLE) return
    view.animate().cancel()
    view.alpha = 0f
    view.scaleY = 0f
    view.scaleX = 0f

    // Scale in the view back to 100%
    view.animate()
        .scaleX(1f)
        .scaleY(1f)
        .alpha(1f)
        .setDuration(SHOW_HIDE_ANIM_DURATION.toLong())
        .setInterpolator(LINEAR_OUT_SLOW_IN_INTERPOLATOR)
        .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // The view becomes visible only as the animation starts, at scale and alpha 0, so
                // it never appears at full size first.
                view.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                // onShown fires only after the animation ends, and a null listener is allowed.
                listener?.onShown()
                super.onAnimationEnd(animation)

            }
        })
}

/**
 * お気に入りの状態によって、サムネイルアイコンを分岐する
 */
private fun getFavoriteIconResourceId(isOn: Boolean, isLarge: Boolean = false): Int {
    return if (isLarge) {
        if (isOn) R.drawable.mt_icon_detail_favorite_action else R.drawable.mt_icon_detail_favorite_disabled
    } else {
        if (isOn) R.drawable.icon_favorite_action else R.drawable.icon_favorite_disabled
    }
}
