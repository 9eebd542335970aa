/*
 * Animates a FrameLayout's height between 0 and the tallest child's measured height. The
 * constructor reads expand and collapse durations from a styled attribute through convertDuration.
 * onMeasure caches the tallest height in expandedHeight and sizes the layout from status. expand,
 * collapse and toggle reach startValueAnimator, which writes layoutParams.height and calls
 * requestLayout on each frame. It sets status to MOVING when the animation starts and to the
 * target on end, then notifies statusChangedListener; animationPrepareListener is invoked before
 * the animator is built.
 */
package jp.co.solnevan.android.ponparemall.ui.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.enums.ExpandableStatus
import kotlin.math.max

/**
 * アニメーション付きのExpandableなレイアウト。
 *
 * XMLに@styleable/ExpandableAnimationLayout_animation_durationで開閉アニメーションとアニメーション時間を指定できる。<br/>
 * <ul>
 *     <li>"1000" : 開閉を1000ミリ秒で動作する</li>
 *     <li>"500:1000" : 開く動作が500ミリ秒、閉じる動作が1000ミリ秒で動作する。</li>
 * </ul>
 */
class ExpandableAnimationLayout : FrameLayout {

    /**
     * Stays 0 when the attribute is absent or cannot be parsed, so the animation then takes no
     * time.
     */
    private var expandDuration: Long = 0

    private var collapseDuration: Long = 0

    private val easing = FastOutSlowInInterpolator()

    /**
     * アニメーションが始まる前に呼ばれるリスナー
     * @see ExpandableStatus
     */
    var animationPrepareListener: ((status: ExpandableStatus) -> Unit)? = null

    /**
     * 展開・折りたたみが完了した時に呼ばれるリスナー
     * @see ExpandableStatus
     */
    var statusChangedListener: ((status: ExpandableStatus) -> Unit)? = null

    /**
     * 展開または折りたたみの動作が終わった時のステータス
     * @see ExpandableStatus
     */
    var status = ExpandableStatus.COLLAPSED

    /**
     * Recomputed on every measure except while MOVING, so the animation target stays fixed during
     * motion.
     */
    private var expandedHeight = 0

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        val array: TypedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.ExpandableAnimationLayout,
                0,
                0
        )

        try {
            if (array.hasValue(R.styleable.ExpandableAnimationLayout_animation_duration)) {

                val duration = array.getString(R.styleable.ExpandableAnimationLayout_animation_duration) ?: ""
                val length = convertDuration(duration)

                expandDuration = length.first
                collapseDuration = length.second
            }

        } finally {
            array.recycle()
        }
    }

    /**
     * 指定された文字列(ミリ秒単位)を拡張・折りたたみのアニメーション時間に変換する
     * 碌なバリデーションを行わない
     *
     * @param value 変換する文字列
     * @return Pairオブジェクト（展開アニメーションのミリ秒、折りたたみアニメーションのミリ秒）
     */
    private fun convertDuration(value: String): Pair<Long, Long> {

        // Any part that is not a whole number becomes 0 instead of throwing.
        val toLong = { str : String -> try{ str.toLong() }catch (e: NumberFormatException){ 0L } }

        val res = value.split(":")

        // Example: "1000" gives (1000, 1000), "500:1000" gives (500, 1000), and "1:2:3", which has
        // three parts, gives (0, 0).
        return when(res.size) {
            1 -> Pair(toLong(res[0]),toLong(res[0]))
            2 -> Pair(toLong(res[0]), toLong(res[1]))
            else -> Pair(0L, 0L)
        }
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if(!isMoving()){
            expandedHeight = getMaxChildHeight(widthMeasureSpec)
        }

        // Collapsed reports height 0 and expanded reports the cached maximum. While moving, the
        // incoming height spec is passed through, and that spec follows the layoutParams.height
        // the animator writes.
        when (status) {
            ExpandableStatus.EXPANDED -> {
                setMeasuredDimension(widthMeasureSpec, expandedHeight)
            }
            ExpandableStatus.COLLAPSED -> {
                setMeasuredDimension(widthMeasureSpec, 0)
            }
            else -> {
                setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
            }
        }

    }

    /**
     * レイアウトの子供ビューの最大の高さを返す
     */
    private fun getMaxChildHeight(widthMeasureSpec: Int): Int {

        var maxHeight = 0

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // A height spec of 0 is UNSPECIFIED with size 0, so each child reports its full
            // desired height.
            measureChild(child, widthMeasureSpec, 0)
            maxHeight = max(maxHeight, child.measuredHeight)
        }

        return maxHeight
    }

    /**
     * レイアウトを展開する。<br/>
     * 現在展開しているもしくは展開動作をしている最中であれば何も動作がない。
     */
    fun expand() {
        // Calls made while already expanded or during an animation are ignored, so toggle does
        // nothing during motion.
        if (isExpanded() or isMoving()) return

        animationPrepareListener?.invoke(ExpandableStatus.EXPANDED)

        startValueAnimator(ExpandableStatus.EXPANDED, Pair(0, expandedHeight))
    }

    /**
     * レイアウトを折りたたみ状態にする。<br/>
     * 現在閉じているもしくは折りたたむ動作をしている最中であれば何も動作がない。
     */
    fun collapse() {
        // The collapse animation runs from the height cached at the last non-moving measure down
        // to 0.
        if (isCollapsed() or isMoving()) return

        animationPrepareListener?.invoke(ExpandableStatus.COLLAPSED)

        startValueAnimator(ExpandableStatus.COLLAPSED, Pair(expandedHeight, 0))
    }

    private fun startValueAnimator(state: ExpandableStatus, range: Pair<Int, Int>) {
        // MOVING is not a valid target, so no animator is built for it.
        if(state == ExpandableStatus.MOVING){ return }

        val animator = ValueAnimator.ofInt(range.first, range.second)
        animator.duration = when (state) {
            ExpandableStatus.EXPANDED -> expandDuration
            ExpandableStatus.COLLAPSED -> collapseDuration
            else -> 0L
        }
        animator.interpolator = easing
        animator.addUpdateListener { valueAnimator ->
            val height: Int = valueAnimator.getAnimatedValue() as Int
            layoutParams.height = height
            requestLayout()
        }

        animator.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationStart(animation: Animator) {
                status = ExpandableStatus.MOVING
            }

            // status holds MOVING from start to end, which blocks expand and collapse calls and
            // freezes expandedHeight until then.
            override fun onAnimationEnd(animation: Animator) {
                status = state
                statusChangedListener?.invoke(state)
            }
        })
        animator.start()

    }

    /**
     * レイアウトの開閉をトグルする
     */
    fun toggle(): Unit = if (isExpanded()) collapse() else expand()

    /**
     * toggle treats any status other than EXPANDED, including COLLAPSED, as a request to expand.
     */
    private fun isExpanded() = status == ExpandableStatus.EXPANDED

    private fun isCollapsed() = status == ExpandableStatus.COLLAPSED

    private fun isMoving() = status == ExpandableStatus.MOVING
}
