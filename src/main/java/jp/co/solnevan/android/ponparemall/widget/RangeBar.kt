/*
 * Draws a horizontal track with a selected sub-range, and the user drags two round thumbs to set
 * its lower and upper values. Setting any value property redraws the view, and the two
 * selected-value setters also pass each new value to the matching changed listener. On ACTION_DOWN
 * the nearer thumb is stored in touching. Each later move turns the finger's x back into a value
 * through updateRange, and on release that thumb's selected listener gets the final value. The
 * position helpers map values to pixels and updateRange maps pixels back to values, both over the
 * same padded track.
 */
package jp.co.solnevan.android.ponparemall.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import jp.co.solnevan.android.ponparemall.R
import kotlin.math.roundToInt

/**
 * 範囲内の最小値と最大値を設定できるウィジェット
 */
class RangeBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {
    /** 範囲バーの最小値 */
    var rangeMin: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    /** 範囲バーの最大値 */
    var rangeMax: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    /** 選択範囲の最小値 */
    var selectedRangeMin: Int = 0
        set(value) {
            field = value
            invalidate()
            onRangeChangedMinListener?.invoke(this, field)
        }

    /** 選択範囲の最大値 */
    var selectedRangeMax: Int = 0
        set(value) {
            field = value
            invalidate()
            onRangeChangedMaxListener?.invoke(this, field)
        }

    /** 選択範囲の最小値が変更中にコールされるコールバック */
    var onRangeChangedMinListener : ((RangeBar, Int) -> Unit)? = null
    /** 選択範囲の最大値が変更中にコールされるコールバック */
    var onRangeChangedMaxListener : ((RangeBar, Int) -> Unit)? = null
    /** 選択範囲の最小値が決定したときにコールされるコールバック */
    var onRangeSelectedMinListener : ((RangeBar, Int) -> Unit)? = null
    /** 選択範囲の最大値が決定したときにコールされるコールバック */
    var onRangeSelectedMaxListener : ((RangeBar, Int) -> Unit)? = null

    /**
     * Paints for, in order: the full track, the selected segment and thumbs, the translucent halo
     * around a pressed thumb, and the segment and thumbs while the view is disabled.
     */
    private val rangePaint = Paint()
    private val selectedRangePaint = Paint()
    private val selectedRangePressedPaint = Paint()
    private val selectedRangeDisabledPaint = Paint()

    /**
     * Thumb radius in pixels. Both track ends are also inset by this amount, so a thumb at either
     * end still fits inside the padding.
     */
    private val radius: Int

    /** 今触っているつまみ */
    enum class THUMB {LEFT, RIGHT}
    /**
     * Thumb being dragged, or null when none is. The setter redraws so the enlarged thumb and its
     * halo appear or disappear at once.
     */
    private var touching: THUMB? = null
        set(value) {
            field = value
            invalidate()
        }

    init {
        // The dimension defaults are raw pixels: 12 for the radius and 4 for the stroke width.
        // Values default to a 0..100 range with 10..90 selected. The listeners are still null
        // here, so the value setters only invalidate.
        context.obtainStyledAttributes(attrs, R.styleable.RangeBar, defStyle, 0).let {
            this.radius = it.getDimensionPixelSize(R.styleable.RangeBar_radius, 12)
            val width = it.getDimensionPixelSize(R.styleable.RangeBar_width, 4).toFloat()

            rangePaint.isAntiAlias = true
            rangePaint.color = it.getColor(R.styleable.RangeBar_range_color, Color.LTGRAY)
            rangePaint.strokeWidth = width

            val activeColor = it.getColor(R.styleable.RangeBar_active_color, Color.RED)
            selectedRangePaint.isAntiAlias = true
            selectedRangePaint.color = activeColor
            selectedRangePaint.strokeWidth = width

            selectedRangePressedPaint.isAntiAlias = true
            // Same RGB as the active color at alpha 127, which is about half opacity.
            selectedRangePressedPaint.color = Color.argb(127, Color.red(activeColor), Color.green(activeColor), Color.blue(activeColor))

            selectedRangeDisabledPaint.isAntiAlias = true
            selectedRangeDisabledPaint.color = it.getColor(R.styleable.RangeBar_disabled_color, Color.GRAY)
            selectedRangeDisabledPaint.strokeWidth = width

            rangeMin = it.getInt(R.styleable.RangeBar_rangeMin, 0)
            rangeMax = it.getInt(R.styleable.RangeBar_rangeMax, 100)
            selectedRangeMin = it.getInt(R.styleable.RangeBar_selectedRangeMin, 10)
            selectedRangeMax = it.getInt(R.styleable.RangeBar_selectedRangeMax, 90)
            it.recycle()
        }
    }

    private fun getRangeLeftPosition() =
            (paddingLeft + radius).toFloat()

    private fun getRangeRightPosition() =
            (width - paddingRight - radius).toFloat()

    /**
     * Linear map from value to x. Example: with no padding, radius 12 and width 224, the track
     * runs from 12 to 212. With a 0..100 range, selectedRangeMin 10 lands at 12 + 200 * 10 / 100 =
     * 32.
     */
    private fun getSelectedRangeLeftPosition() =
            getRangeLeftPosition() + (getRangeRightPosition() - getRangeLeftPosition()) * (selectedRangeMin - rangeMin) / (rangeMax - rangeMin)

    private fun getSelectedRangeRightPosition() =
            getRangeLeftPosition() + (getRangeRightPosition() - getRangeLeftPosition()) * (selectedRangeMax - rangeMin) / (rangeMax - rangeMin)

    override fun onDraw(canvas: Canvas) {
        val centerHeight = height / 2f
        val selectedRangePaint =
                if (isEnabled) {
                    selectedRangePaint
                } else {
                    selectedRangeDisabledPaint
                }
        // The dragged thumb is drawn at 1.5 times the radius.
        val leftRadius = if (touching == THUMB.LEFT) radius * 1.5f else radius.toFloat()
        val rightRadius = if (touching == THUMB.RIGHT) radius * 1.5f else radius.toFloat()
        // Drawing order matters: the track first, then the selected segment over it, then the
        // thumbs, then the halo on top.
        canvas.drawLine(getRangeLeftPosition(), centerHeight, getRangeRightPosition(), centerHeight, rangePaint)
        canvas.drawLine(getSelectedRangeLeftPosition(), centerHeight, getSelectedRangeRightPosition(), centerHeight, selectedRangePaint)
        canvas.drawCircle(getSelectedRangeLeftPosition(), centerHeight, leftRadius, selectedRangePaint)
        canvas.drawCircle(getSelectedRangeRightPosition(), centerHeight, rightRadius, selectedRangePaint)
        when (touching) {
            THUMB.LEFT -> {
                canvas.drawCircle(getSelectedRangeLeftPosition(), centerHeight, radius * 8f / 3f, selectedRangePressedPaint)
            }
            THUMB.RIGHT -> {
                canvas.drawCircle(getSelectedRangeRightPosition(), centerHeight, radius * 8f / 3f, selectedRangePressedPaint)
            }
            else -> {}
        }
    }

    /**
     * Width takes whatever size the parent offers. Height asks for one thumb diameter plus
     * vertical padding, resolved against the parent's spec.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec),
                resolveSizeAndState(radius * 2 + paddingTop + paddingBottom, heightMeasureSpec, 0))
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false while disabled leaves the events to other handlers.
        if (!isEnabled) {
            return false
        }

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // The thumb is chosen by which side of the midpoint between the two thumbs the
                // touch falls on. With thumbs at 32 and 192 the split is 112, so x = 100 picks
                // LEFT, and a touch exactly on the midpoint picks RIGHT. The chosen thumb then
                // jumps straight to the touch point.
                touching = if (event.x < (getSelectedRangeRightPosition() + getSelectedRangeLeftPosition()) / 2) THUMB.LEFT else THUMB.RIGHT
                updateRange(event.x)
                // Asks parent views not to intercept the rest of the gesture, so a scrolling
                // container does not take over the drag.
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)
                // The selected listener fires only here, once per gesture, while the changed
                // listeners fire on every update.
                when (touching) {
                    THUMB.LEFT -> onRangeSelectedMinListener?.invoke(this, selectedRangeMin)
                    THUMB.RIGHT -> onRangeSelectedMaxListener?.invoke(this, selectedRangeMax)
                    null -> {}
                }
                touching = null
            }
            MotionEvent.ACTION_MOVE -> {
                updateRange(event.x)
            }
            else -> return false
        }
        return true
    }

    private fun updateRange(x: Float) {
        when (touching) {
            THUMB.LEFT -> {
                // Inverse of the position mapping: x = 112 on the 12..212 track gives 0 + (112 -
                // 12) * 100 / 200 = 50. The upper clamp keeps the left value at least one below
                // the right value. The lower clamp runs second, so rangeMin wins if the two limits
                // conflict.
                var value = (rangeMin + (x - getRangeLeftPosition()) * (rangeMax - rangeMin) / (getRangeRightPosition() - getRangeLeftPosition())).roundToInt()
                if (value >= selectedRangeMax) {
                    value = selectedRangeMax - 1
                }
                if (value < rangeMin) {
                    value = rangeMin
                }
                // The setter notifies the changed listener once with the clamped value.
                selectedRangeMin = value
            }
            THUMB.RIGHT -> {
                // Mirror of the left case: the value is kept at least one above selectedRangeMin,
                // then capped at rangeMax, which wins any conflict.
                var value = (rangeMin + (x - getRangeLeftPosition()) * (rangeMax - rangeMin) / (getRangeRightPosition() - getRangeLeftPosition())).roundToInt()
                if (value <= selectedRangeMin) {
                    value = selectedRangeMin + 1
                }
                if (value > rangeMax) {
                    value = rangeMax
                }
                selectedRangeMax = value
            }
            null -> {}
        }
    }
}
