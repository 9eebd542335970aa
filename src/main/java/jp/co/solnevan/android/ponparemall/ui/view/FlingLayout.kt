/*
 * Lets the user drag the first visible child of this frame up or down and either fling it off
 * screen or let it spring back. A ViewDragHelper handles the touch events. Its callbacks report
 * each movement through positionChangedListener and pass the release to onViewReleased, which
 * picks either a slide-out or a settle back to the rest position taken in onLayout. computeScroll
 * then drives that animation frame by frame. While the post-release animation carries the child
 * far enough, dismissListener fires.
 */
package jp.co.solnevan.android.ponparemall.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import jp.co.solnevan.android.ponparemall.R
import kotlin.math.abs
import kotlin.math.min

/**
 * The sign of each value matches the sign of the child's top offset or of its vertical velocity in
 * that direction.
 */
const val FLING_DIRECTION_BOTH = 0
const val FLING_DIRECTION_UP = -1
const val FLING_DIRECTION_DOWN = 1

class FlingLayout : FrameLayout {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    /**
     * Rest position of the first child, recorded in onLayout. It stays null until the first
     * layout, and until then onViewReleased does nothing.
     */
    private var defaultChildX: Int? = null
    internal var defaultChildY: Int? = null
    private var defaultChildWidth: Int? = null
    private var defaultChildHeight: Int? = null
    private var dragHelper: ViewDragHelper? = null
    /**
     * Set to DOWN on every drag move and reset to BOTH on release, so the dismiss check only runs
     * while the animation after release is moving the child.
     */
    internal var isDragStatus: Int = FLING_DIRECTION_BOTH
    internal var isDirectionStatus: Int = FLING_DIRECTION_BOTH
    internal var positionRangeRate: Float? = null
    var positionChangedListener: ((y: Int, x: Int, range: Float) -> Unit)? = null
    var dismissListener: (() -> Unit)? = null

    /**
     * Compared with the release velocity, which ViewDragHelper reports in pixels per second.
     */
    private val flingThreshold = resources.getInteger(R.integer.item_image_fling_threshold)

    private fun init() {
        dragHelper = ViewDragHelper.create(this, 1f, object : ViewDragHelper.Callback() {
            override fun tryCaptureView(child: View, pointerId: Int): Boolean {
                return child.visibility == View.VISIBLE
            }

            override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
                // Only the vertical clamp is overridden, so the default horizontal clamp keeps the
                // child at left 0.
                isDragStatus = FLING_DIRECTION_DOWN
                return top
            }

            override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
                super.onViewPositionChanged(changedView, left, top, dx, dy)
                val isDirectionUpOrDownOrBoth = when (isDirectionStatus) {
                    FLING_DIRECTION_UP -> top < 0
                    FLING_DIRECTION_DOWN -> top > 0
                    else -> top != 0
                }
                defaultChildY?.let { defaultY ->
                    val triggerDiff = (measuredHeight / 2)
                    // With a layout height of 1000 the divisor is 500, so a 250px offset gives
                    // 0.5, and anything past 500 is capped at 1.
                    positionRangeRate = min(1f, (abs(top - defaultY) / triggerDiff.toFloat()))
                    positionChangedListener?.invoke(top, left, positionRangeRate ?: 0f)
                    // For a 1000 tall and 600 wide child the limit is 1000 - 200 = 800, so
                    // dismissal needs |top| > 800 in an allowed direction.
                    if (isDragStatus == FLING_DIRECTION_BOTH && changedView.height - ((changedView.height - changedView.width) / 2) < abs(top)
                        && isDirectionUpOrDownOrBoth) {
                        dismissListener?.invoke()
                    }
                }
            }

            override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
                super.onViewReleased(releasedChild, xvel, yvel)
                isDragStatus = FLING_DIRECTION_BOTH
                this@FlingLayout.onViewReleased(releasedChild, yvel)
            }

            override fun getViewVerticalDragRange(child: View): Int {
                // A nonzero range lets ViewDragHelper capture the child even when the child
                // consumes touches itself.
                return 1
            }
        })
    }

    /**
     * Take half height 400 with y = -500 and yvel = -100. The target is -600, none of the stay
     * conditions hold, and the child slides out upward.
     */
    internal fun onViewReleased(view: View, yvel: Float) {
        // true when the view was dragged beyond half its height in an allowed direction
        val isDragRangeUpOrDown: Boolean = {
            val targetY = view.y + yvel
            val triggerDiff = (view.height / 2)
            !(view.y in (-triggerDiff.toFloat()..triggerDiff.toFloat())
                    ||
                    (when (view.y.compareTo(0f)) {
                        -1 -> isDirectionStatus == FLING_DIRECTION_DOWN || targetY >= 0 || yvel > 0 || abs(targetY) <= triggerDiff
                        1 -> isDirectionStatus == FLING_DIRECTION_UP || targetY <= 0 || yvel < 0 || abs(targetY) <= triggerDiff
                        else -> true
                    })
                    )
        }()
        val isDirectionUpOrDownOrBoth = when (isDirectionStatus) {
            FLING_DIRECTION_UP -> yvel < 0
            FLING_DIRECTION_DOWN -> yvel > 0
            else -> yvel != 0f
        }
        if (defaultChildX == null || defaultChildY == null) {
            return
        }
        // The second test is a fling: the velocity must point the same way as the offset and be
        // faster than flingThreshold.
        if (isDragRangeUpOrDown
            || (isDirectionUpOrDownOrBoth && yvel.compareTo(0) == view.y.compareTo(0) && abs(yvel) > flingThreshold)
        ) {
            // Positive velocity moves the child below this layout's bottom, and negative velocity
            // moves it above the top by its own height.
            val slideY = when {
                yvel > 0 -> measuredHeight
                yvel < 0 -> -view.measuredHeight
                else -> if (view.y > 0) measuredHeight else -view.measuredHeight
            }
            dragHelper?.smoothSlideViewTo(view, defaultChildX ?: 0, slideY)
            invalidate()
            return
        }
        // Otherwise the child springs back to its recorded rest position.
        dragHelper?.settleCapturedViewAt(defaultChildX ?: 0, defaultChildY ?: 0)
        invalidate()
    }

    fun setDirectionStatus(status: Int) {
        // Any unknown value falls back to BOTH.
        this.isDirectionStatus = when (status) {
            FLING_DIRECTION_UP, FLING_DIRECTION_BOTH, FLING_DIRECTION_DOWN -> {
                status
            }
            else -> FLING_DIRECTION_BOTH
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return dragHelper?.shouldInterceptTouchEvent(ev) ?: false
    }

    /**
     * Returning true keeps the rest of the gesture coming to this layout.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper?.processTouchEvent(event)
        return true
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (childCount == 0) {
            return
        }
        defaultChildX = getChildAt(0)?.left
        defaultChildY = getChildAt(0)?.top
        defaultChildWidth = getChildAt(0)?.right
        defaultChildHeight = getChildAt(0)?.bottom
    }

    override fun computeScroll() {
        super.computeScroll()
        // Each frame advances the settle animation and asks for another frame until the animation
        // ends.
        if (dragHelper != null && dragHelper?.continueSettling(true) ?: false) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }
}
