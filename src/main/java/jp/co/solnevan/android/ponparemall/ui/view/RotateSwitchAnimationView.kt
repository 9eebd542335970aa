/*
 * Rotates the image between an OFF angle and an ON angle read from XML attributes, and animates
 * each change with a ValueAnimator and an ease curve. The status property doubles as a lock: the
 * animator's start callback sets it to ANIMATION, and later switch requests return early until the
 * end callback stores the target state. Each animation frame sets rotation and requests a layout.
 * onMeasure then snaps rotation to the resting angle only when the view is not mid-animation.
 */
package jp.co.solnevan.android.ponparemall.ui.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.enums.SwitchAnimationStatus

/**
 * 回転スイッチ用アニメーションView
 *
 * コンテンツの回転アニメーションを行う
 */
class RotateSwitchAnimationView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    // OFF時の角度
    private var ray1 = 0.0f
    // ON時の角度
    private var ray2 = 90.0f
    // ON時のアニメーション時間
    private var sDuration = 0L
    // OFF時のアニメーション時間
    private var eDuration = 0L

    // アニメーションのイージング
    private val easing = FastOutSlowInInterpolator()

    // 回転スイッチの状態
    var status = SwitchAnimationStatus.SWITCHED_OFF

    init {
        val attr = context.obtainStyledAttributes(attrs, R.styleable.RotateSwitchAnimationView, 0, 0)
        try {
            // OFF時の角度
            if (attr.hasValue(0)) {
                ray1 = attr.getFloat(0, 0.0f)
            }
            // OFF時からの回転角度
            if (attr.hasValue(2)) {
                // The rotation attribute is an offset, so it is added to ray1, which must already
                // be read: with an OFF angle of 45 and a rotation of 90, the ON angle becomes 135.
                ray2 = ray1 + attr.getFloat(2, 90.0f)
            }
            // アニメーション時間（"ON:OFF" または共通の1値）
            if (attr.hasValue(1)) {
                // Both durations stay 0 unless this attribute is set, so without it the rotation
                // completes at once.
                convertDuration(attr.getString(1) ?: "").run {
                    sDuration = this.first
                    eDuration = this.second
                }
            }
        } finally {
            attr.recycle()
        }
    }

    /**
     * ON/OFF のアニメーション時間をLongに変換
     *
     * @return アニメーション時間
     */
    private fun convertDuration(durationStr: String): Pair<Long, Long> {
        val query = durationStr.split(":")
        val f = { arg: String ->
            try {
                arg.toLong()
            } catch (_: NumberFormatException) {
                0L
            }
        }
        // Splits on colons: "300:200" gives 300 ms for ON and 200 for OFF, "250" gives 250 for
        // both, and three or more parts give 0 for both; any part that is not a whole number
        // becomes 0.
        return when (query.size) {
            1 -> Pair(f(query[0]), f(query[0]))
            2 -> Pair(f(query[0]), f(query[1]))
            else -> Pair(0L, 0L)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // While status is ANIMATION, rotation is left untouched, so the layout requests made on
        // every animation frame do not undo the animated angle.
        rotation = when(status) {
            SwitchAnimationStatus.SWITCHED_ON -> ray2
            SwitchAnimationStatus.SWITCHED_OFF -> ray1
            else -> rotation
        }
    }

    /**
     * ON状態にする
     */
    fun switchOn() {
        startValueAnimator(SwitchAnimationStatus.SWITCHED_ON, Pair(ray1, ray2))
    }

    /**
     * OFF状態にする
     */
    fun switchOff() {
        startValueAnimator(SwitchAnimationStatus.SWITCHED_OFF, Pair(ray2, ray1))
    }

    /**
     * アニメーションを開始する
     *
     * @param state スイッチアニメーションの状態
     * @param range 角度の範囲（開始, 終了 のペア）
     */
    private fun startValueAnimator(state: SwitchAnimationStatus, range: Pair<Float, Float>) {
        // The start callback sets ANIMATION, so a switch request made while an animation runs is
        // ignored rather than reversing it.
        if (status == SwitchAnimationStatus.ANIMATION) {
            return
        }

        // The start angle comes from range, not from the current rotation, so calling switchOn
        // while already ON replays the full sweep from ray1.
        val valueAnimator = ValueAnimator.ofFloat(range.first, range.second)
        val duration = when(state) {
            SwitchAnimationStatus.SWITCHED_ON -> sDuration
            SwitchAnimationStatus.SWITCHED_OFF -> eDuration
            else -> 0L
        }
        valueAnimator.duration = duration
        valueAnimator.interpolator = easing
        valueAnimator.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Float
            rotation = value
            requestLayout()
        }
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                status = SwitchAnimationStatus.ANIMATION
            }

            override fun onAnimationEnd(animation: Animator) {
                // The captured target state becomes the resting state that onMeasure snaps to.
                status = state
            }
        })
        valueAnimator.start()
    }

    /**
     * スイッチの ON/OFF 状態を切り替える
     */
    fun toggle() {
        // A status of ANIMATION falls through to switchOn, which returns early, so toggling
        // mid-animation does nothing.
        if (isExpanded()) {
            switchOff()
        } else {
            switchOn()
        }
    }

    /**
     * このViewが ON 状態かを返す
     *
     * @return スイッチが ON 状態の場合 true
     */
    private fun isExpanded(): Boolean = status == SwitchAnimationStatus.SWITCHED_ON

    /**
     * このViewが OFF 状態かを返す
     *
     * @return スイッチが OFF 状態の場合 true
     */
    private fun isCollapsed(): Boolean = status == SwitchAnimationStatus.SWITCHED_OFF

    /**
     * このViewがスイッチアニメーション中かを返す
     *
     * @return スイッチがアニメーション中の場合 true
     */
    private fun isMoving(): Boolean = status == SwitchAnimationStatus.ANIMATION
}
