/*
 * Shows a row of page dots for a ViewPager2 and slides a separate "current" image over them as the
 * pager scrolls. The setters for images, spacing and click behaviour are meant to run before
 * setViewPager2, which registers a scroll callback and calls initIndicator; building happens only
 * once both images are set and the adapter has items. The base dots are ImageViews in a centered
 * LinearLayout. After each layout pass their centers become top-left anchors for the overlay
 * image, which the inner view blends between neighbouring anchors by the scroll offset. The base
 * dots can optionally scale with the offset too.
 */
package jp.co.solnevan.android.ponparemall.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2

class ViewPager2Indicator : RelativeLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Stays null until setViewPager2; every click, scroll and layout path checks it through a safe
     * call.
     */
    private var viewPager2: ViewPager2? = null
    private lateinit var baseLayout: LinearLayout
    private lateinit var currIndicateView: CurrentIndicateView
    /**
     * Both image resources must be non-null before initIndicator will build anything.
     */
    private var currImageResource: Int? = null
    private var baseImageResource: Int? = null
    /**
     * Holds half of the configured dimension, because it is applied on both sides of each dot.
     */
    private var vPadding: Int = 0
    private var hInterval: Int = 0
    /**
     * Stays empty until the first layout pass fills it, and the base-dot scaling does nothing
     * while it is empty.
     */
    private var coordinateList: List<Coordinate> = mutableListOf()
    private var isBaseIndicatorAnimation = false
    /**
     * Gates whether tapping a base dot changes the page; the click listener reads it at tap time.
     */
    private var isClickedTransition = true
    private var isClickedSmoothScroll = true


    fun setViewPager2(vp: ViewPager2) {
        viewPager2 = vp
        viewPager2?.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                offset: Float,
                offsetPixels: Int
            ) {
                // Base-dot scaling runs only when enabled; the overlay always follows the scroll.
                if (isBaseIndicatorAnimation) offsetIndicatorCoordinate(
                    position,
                    offset
                )
                // The callback can fire before the views exist, for example while an image
                // resource is still unset, so the lateinit check avoids an access error.
                if (::currIndicateView.isInitialized) currIndicateView.offsetIndicatorCoordinate(position, offset)
            }
        })
        initIndicator()
    }


    fun setHorizontalIntervalSize(dimenId: Int) {
        // For example, an 8px dimension gives 4px on each side, so two neighbouring dots sit 8px
        // apart. Integer division drops odd pixels, so 7px gives 3.
        this.hInterval = resources.getDimensionPixelSize(dimenId) / 2
    }

    fun setVerticalPaddingSize(dimenId: Int) {
        val itemSize = resources.getDimensionPixelSize(dimenId) / 2
        this.vPadding = itemSize
    }

    fun setBaseIndicatorImageResource(resourceId: Int) {
        baseImageResource = resourceId
    }

    fun setCurrentIndicatorImageResource(resourceId: Int) {
        currImageResource = resourceId
    }

    fun setBaseIndicatorAnimation(flg: Boolean) {
        isBaseIndicatorAnimation = flg
    }

    fun setClickedSmoothScroll(flg : Boolean){
        isClickedSmoothScroll = flg
    }

    fun initIndicator() {
        if (baseImageResource == null || currImageResource == null) return
        // Keeps the build to one run; later calls after a successful build return here.
        if (::baseLayout.isInitialized || ::currIndicateView.isInitialized) return
        val itemCount = viewPager2?.adapter?.itemCount ?: 0
        // Returns quietly while the adapter is missing or empty, so a caller can invoke
        // initIndicator again once data arrives.
        if (itemCount <= 0) return
        viewPager2?.let {
            initialize()
            createBaseIndicator(it.adapter?.itemCount ?: 0)
        }
    }

    private fun initialize() {
        // Clears any existing children so the indicator holds only the row and the overlay.
        removeAllViews()
        baseLayout = LinearLayout(context).apply {
            // A generated id is needed because the overlay's alignment rules refer to the row by
            // id.
            id = View.generateViewId()
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
        }
        currIndicateView = CurrentIndicateView(context).apply {
            this@ViewPager2Indicator.currImageResource?.let {
                setCurrentIndicatorImageResource(it)
            }
        }
        val baseLayoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply { addRule(CENTER_IN_PARENT) }
        // Aligning all four edges to the row gives the overlay the same origin as the row.
        // Translations measured from child positions inside the row therefore land on the right
        // dots.
        val currLayoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(
                ALIGN_BOTTOM,
                baseLayout.id
            )
            addRule(
                ALIGN_TOP,
                baseLayout.id
            )
            addRule(
                ALIGN_START,
                baseLayout.id
            )
            addRule(
                ALIGN_END,
                baseLayout.id
            )
        }
        addView(baseLayout, baseLayoutParams)
        addView(currIndicateView, currLayoutParams)
    }

    private fun createBaseIndicator(indicateCount: Int) {
        // A single page hides the whole indicator but still builds its one dot. Zero pages stop
        // here.
        visibility = if (indicateCount > 1) View.VISIBLE else View.GONE
        if (indicateCount <= 0) return
        val baseImageResource = baseImageResource ?: return
        for (i in 0 until indicateCount) {
            ImageView(this.context).apply {
                // Each listener captures its own i, so tapping dot 3 asks the pager for page 3.
                setOnClickListener {
                    viewPager2?.let {
                        if (isClickedTransition) {
                            it.setCurrentItem(i, isClickedSmoothScroll)
                        }
                    }

                }
                setPadding(
                    hInterval,
                    vPadding,
                    hInterval,
                    vPadding
                )
                setImageResource(baseImageResource)
            }.also {
                baseLayout.addView(it)
            }
        }
        // Child positions and sizes are known only after layout, so anchors are recomputed on
        // every layout change of the indicator.
        addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            getOverIndicatePositionList()

        }
    }

    /**
     * For example, at position 2 with offset 0.3, dot 2 scales to 0.3 and dot 3 to 0.7. At rest,
     * with offset 0, the current dot has scale 0 and only the overlay image shows there.
     */
    fun offsetIndicatorCoordinate(
        position: Int,
        positionOffset: Float
    ) {
        if (coordinateList.isEmpty()) return
        val viewCount = baseLayout.childCount

        // 現インデックスを進める場合のアニメーション
        if (position in 0 until viewCount) {
            val view = baseLayout.getChildAt(position)
            view.scaleX = positionOffset
            view.scaleY = positionOffset

            // 次インデックスを戻す場合のアニメーション
            if (position + 1 in 0 until viewCount) {
                val nextView = baseLayout.getChildAt(position + 1)
                nextView.scaleX = 1 - positionOffset
                nextView.scaleY = 1 - positionOffset
            }

            // 使い回されるViewを初期化する
            for (i in 0 until viewCount) {
                if (i == position || i == position + 1) continue
                val otherView = baseLayout.getChildAt(i)
                otherView.scaleX = 1.0f
                otherView.scaleY = 1.0f
            }
        }
    }

    /**
     * Returns the drawable's intrinsic pixel size, or null when the id is null or no drawable
     * loads.
     */
    private fun getResourceDimension(resourceId: Int?): Dimension? {
        resourceId ?: return null
        val drawable =
            ContextCompat.getDrawable(
                context,
                resourceId
            ) ?: return null
        return Dimension(
            drawable.intrinsicWidth.toFloat(),
            drawable.intrinsicHeight.toFloat()
        )
    }

    /**
     * Centers the overlay image on each dot. For example, a dot at x=40 with width 24 has its
     * center at 52; a 16px-wide image has pivot 8, so its anchor x is 44.
     */
    private fun getOverIndicatePositionList() {
        viewPager2?.let { viewPager ->
            val imageSize =
                getResourceDimension(currImageResource) ?: return
            val pivot = Dimension(
                imageSize.width / 2,
                imageSize.height / 2
            )
            // The list is rebuilt from scratch on each pass, so dots that moved get fresh anchors.
            coordinateList = mutableListOf()
            for (i in 0 until baseLayout.childCount) {
                val view = baseLayout.getChildAt(i)
                val pivotViewX = view.width / 2
                val pivotViewY = view.height / 2
                val anchorX =
                    view.x + pivotViewX - pivot.width
                val anchorY =
                    view.y + pivotViewY - pivot.height
                coordinateList = coordinateList +
                    Coordinate(
                        anchorX,
                        anchorY
                    )
            }
            // Pushes the fresh anchors into the overlay view.
            currIndicateView.setCoordinateList(coordinateList)
        }
    }

    inner class CurrentIndicateView : View {
        constructor(context: Context) : super(context)
        constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
        constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
            context,
            attrs,
            defStyle
        )

        private var currImageResource: Int? = null
        private var coordinateList: List<Coordinate> = mutableListOf()
        private var indicatePosition: Int = 0
        private var indicateOffset: Float = 0f

        fun setCoordinateList(list: List<Coordinate>) {
            this.coordinateList = list
        }


        fun setCurrentIndicatorImageResource(resourceId: Int) {
            currImageResource = resourceId
        }


        /**
         * Blends linearly between the current and next anchors. With anchors at x 44 and 76 and an
         * offset of 0.25, translationX becomes 44 + 32 × 0.25 = 52. On the last dot there is no
         * next anchor, so the overlay sits on its own anchor.
         */
        fun offsetIndicatorCoordinate(position: Int, positionOffset: Float) {
            // A page added after the dots were built has no dot to move to.
            if (position !in coordinateList.indices) return
            val itemCount = coordinateList.size
            val currentX = coordinateList[position].x
            val currentY = coordinateList[position].y
            if (itemCount > position + 1) {
                val nextX = coordinateList[position + 1].x
                val nextY = coordinateList[position + 1].y
                translationX = currentX + (nextX - currentX) * positionOffset
                translationY = currentY + (nextY - currentY) * positionOffset
            } else {
                translationX = currentX
                translationY = currentY
            }
            // Stores the position and offset so a later redraw can apply the same translation
            // again.
            indicatePosition = position
            indicateOffset = positionOffset
        }

        /**
         * Always draws the image at the view's own origin; the translation set from the anchors
         * does the moving.
         */
        override fun onDraw(canvas: Canvas?) {
            val resId = currImageResource ?: return
            val drawable =
                ContextCompat.getDrawable(
                    context,
                    resId
                ) ?: return
            val bitmap = drawableToBitmap(drawable)
            bitmap?.let {
                canvas?.drawBitmap(
                    it,
                    0f,
                    0f,
                    null
                )
            }
        }


        /**
         * A BitmapDrawable hands back its bitmap directly. Any other drawable is rendered into a
         * new ARGB_8888 bitmap at its intrinsic size.
         */
        private fun drawableToBitmap(drawable: Drawable?): Bitmap? {
            if (drawable == null) {
                return null
            } else if (drawable is BitmapDrawable) {
                return drawable.bitmap
            }
            val bitmap = drawable.let {
                Bitmap.createBitmap(it.intrinsicWidth, it.intrinsicHeight, Bitmap.Config.ARGB_8888)

            }
            Canvas(bitmap).apply {
                drawable.setBounds(0, 0, width, height)
                drawable.draw(this)
                val position = indicatePosition
                // Puts the translation back on the last reported position and offset.
                offsetIndicatorCoordinate(
                    position,
                    indicateOffset
                )
            }
            return bitmap
        }

    }

    /**
     * The overlay's top-left translation, in the row's coordinate space.
     */
    data class Coordinate(var x: Float, var y: Float)

    /**
     * A pixel size; it also holds the half-size pivot of the overlay image.
     */
    data class Dimension(var width: Float, var height: Float)

}
