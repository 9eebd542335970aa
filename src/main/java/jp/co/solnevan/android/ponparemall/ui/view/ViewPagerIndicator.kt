/*
 * Draws a row of page indicators for a ViewPager: one image per adapter page in a horizontal
 * LinearLayout, with a CurrentIndicateView stacked over the same bounds that draws the
 * selected-page image. Callers set both drawables, and optionally padding and flags, then call
 * setViewPager, which registers a page-change listener and builds the views through
 * updateIndicator. After each layout, getOverIndicatePositionList computes one centring coordinate
 * per base image and hands the list to the overlay. Scroll callbacks then move the overlay between
 * neighbouring coordinates and, when enabled, scale the base images.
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
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

class ViewPagerIndicator : RelativeLayout {

    private lateinit var baseLayout: LinearLayout
    private var baseImageResource: Int? = null
    private var currImageResource: Int? = null
    /**
     * Half of the dimension given to setHorizontalIntervalSize, applied as padding on both sides
     * of each base image, so two neighbouring images end up a full dimension apart.
     */
    private var hInterval: Int = 0
    private var vPadding: Int = 0
    private var isBaseIndicatorAnimation: Boolean = false
    private lateinit var currIndicateView: CurrentIndicateView

    /**
     * Centring coordinates filled only after a layout pass; while the list is empty,
     * offsetIndicatorCoordinate does nothing.
     */
    private var coordinateList: List<Coordinate> = ArrayList()
    /**
     * Nothing in this class changes this flag, so a tap on a base image moves the ViewPager; only
     * the smooth-scroll choice can be changed.
     */
    private var isClickedTransition: Boolean = true
    private var isClickedSmoothScroll: Boolean = true

    /**
     * サイズ
     */
    data class Dimension(var width: Float, var height: Float)
    /**
     * インジケータの座標
     */
    data class Coordinate(var x: Float, var y: Float)

    /**
     * ViewPager
     */
    private var viewPager: ViewPager? = null


    /**
     * No constructor builds child views; the view stays empty until updateIndicator runs with both
     * drawables and a ViewPager set.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttrs: Int) : super(context, attrs, defStyleAttrs)


    /**
     * 初期配置
     */
    private fun initialize() {
        // Removing all children makes a repeated updateIndicator replace the indicators instead of
        // adding another row; the new overlay has no coordinates until the next layout.
        this.removeAllViews()

        baseLayout = LinearLayout(context).apply {
            // A generated id is needed because the overlay's layout rules refer to baseLayout by
            // id.
            id = View.generateViewId()
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
        }


        // 選択中インジケータのView。座標はレイアウト後に createBaseIndicator で登録したリスナーから設定される
        currIndicateView = CurrentIndicateView(context)
        currImageResource?.let { currRes -> currIndicateView.setCurrentIndicatorImageResource(currRes) }

        val baseLayoutParams = RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }

        val currIndicatorLayoutParams = RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        ).apply {
            // ベースインジケータの領域に重ねる
            addRule(RelativeLayout.ALIGN_BOTTOM, baseLayout.id)
            addRule(RelativeLayout.ALIGN_TOP, baseLayout.id)
            // Aligning start and top with baseLayout gives the overlay the same origin, so child x
            // and y values read from baseLayout can be used directly as the overlay's translation.
            addRule(RelativeLayout.ALIGN_START, baseLayout.id)
            addRule(RelativeLayout.ALIGN_END, baseLayout.id)
        }

        this.addView(baseLayout, baseLayoutParams)
        // Added after baseLayout so the selected image is drawn on top of the base images.
        this.addView(currIndicateView, currIndicatorLayoutParams)
    }

    /**
     * ViewPagerのセッター
     */
    fun setViewPager(vp: ViewPager) {
        this.viewPager = vp
        // Each call adds another listener to the given pager; none is removed here.
        vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                if (isBaseIndicatorAnimation) {
                    offsetIndicatorCoordinate(position, positionOffset)
                }
                // The selected indicator follows the scroll once it is built. Base scaling happens
                // only when enabled.
                if (::currIndicateView.isInitialized) currIndicateView.offsetIndicatorCoordinate(position, positionOffset)
            }

            override fun onPageSelected(position: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // Builds only if both drawables were set before this call; otherwise updateIndicator has
        // to be called again later.
        updateIndicator()
    }

    /**
     * インジケータ更新（update）
     * 対象データの更新時に呼ぶ
     */
    fun updateIndicator() {
        // 画像が準備できていない場合は表示しないため、Indicatorの生成に入らない
        if (baseImageResource == null) {
            return
        }
        if (currImageResource == null) {
            return
        }
        val _viewPager = viewPager ?: return
        initialize()
        // A pager without an adapter counts as zero pages, which hides this view.
        createBaseIndicator(_viewPager.adapter?.count ?: 0)
    }

    /***
     * スクロール位置に応じてベースインジケータを拡大縮小する
     */
    fun offsetIndicatorCoordinate(position: Int, positionOffset: Float) {
        // Coordinates exist only after the first layout, so no scaling happens before then.
        if (this.coordinateList.isEmpty()) {
            return
        }
        val count = baseLayout.childCount
        if (position < 0 || (count <= position)) {
            return
        }

        // 次のインジケータが範囲外の場合は拡大縮小しない
        val nextPosition = position + 1
        // Example: with five images, position 4 gives nextPosition 5, which equals count, so only
        // the image at position 4 is scaled.
        val isSmallerThanCurrentIndex = (nextPosition < 0 || (count <= nextPosition))

        // 要素を0-1に限定した拡大縮小により、指定座標に拡大縮小アニメーションをつける
        baseLayout.getChildAt(position).apply {
            // Example: at offset 0.3 the image at position is scaled to 0.3 and the next image to
            // 0.7; every other image is reset to 1 by the loop below.
            scaleX = positionOffset
            scaleY = positionOffset
        }

        if (!isSmallerThanCurrentIndex) {
            baseLayout.getChildAt(nextPosition).apply {
                scaleX = 1 - positionOffset
                scaleY = 1 - positionOffset
            }
        }

        // 対象以外を元のサイズに戻す
        for (i in 0..(count-1)) {
            if (i == position || i == nextPosition) {
                continue
            }
            baseLayout.getChildAt(i).apply {
                scaleX = 1.0f
                scaleY = 1.0f
            }
        }
    }

    /**
     * インジケータ生成
     */
    private fun createBaseIndicator(count: Int) {
        // A single page still builds one image but keeps the whole view hidden; two or more pages
        // make it visible.
        this.visibility = if (count > 1) VISIBLE else GONE
        if (count <= 0) {
            return
        }

        val _baseImageResource = this.baseImageResource ?: return
        for (i in 0 until count) {
            val imgView = ImageView(context).apply {
                // Each click handler captures its own index i, so tapping the third image calls
                // setCurrentItem(2, isClickedSmoothScroll).
                setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        viewPager?.let {
                            if (isClickedTransition) {
                                it.setCurrentItem(i, isClickedSmoothScroll)
                            }
                        }
                    }
                })

                // 画像パディング対応
                setPadding(hInterval, vPadding, hInterval, vPadding)

                setImageResource(_baseImageResource)
            }
            baseLayout.addView(imgView)
        }

        // レイアウト確定後にインジケータの座標を取得する
        this.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                getOverIndicatePositionList()
            }
        })
    }

    /**
     * インジケータをクリックしたときの移動方法
     * 1. TRUEなら時間をかけてクリックしたタブへ移動する
     * 2. FALSEなら即座にクリックしたタブへ移動する
     */
    fun setClickedSmoothScroll(flg: Boolean) {
        // Read when an image is tapped, so a change takes effect on later taps without a rebuild.
        this.isClickedSmoothScroll = flg
    }

    /**
     * スクロールに合わせてベースインジケータを拡大縮小するかどうか
     */
    fun setBaseIndicatorAnimation(flg: Boolean) {
        // Read on each scroll callback, so no rebuild is needed.
        this.isBaseIndicatorAnimation = flg
    }

    /**
     * ベースindicatorに設定するdrawable
     */
    fun setBaseIndicatorImageResource(@DrawableRes resourceId: Int) {
        // Only stored; it takes effect on the next updateIndicator or setViewPager.
        this.baseImageResource = resourceId
    }

    /**
     * 選択中indicatorに設定するdrawable
     */
    fun setCurrentIndicatorImageResource(@DrawableRes resourceId: Int) {
        // Only stored; initialize passes it to the overlay on the next build.
        this.currImageResource = resourceId
    }

    /**
     * drawableの固有サイズを取得する
     * 取得できない場合はNullを返す
     */
    private fun getResourceDimension(@DrawableRes resourceId: Int?): Dimension? {
        val imgResource = resourceId ?: return null
        val drawableImage = ContextCompat.getDrawable(context, imgResource) ?: return null

        val width = drawableImage.intrinsicWidth.toFloat()
        val height = drawableImage.intrinsicHeight.toFloat()
        return Dimension(width, height)
    }

    /**
     * paddingSizeを指定
     * indicatorにかける縦方向の余白を設定するためのメソッド
     * DIMENで指定してもらう
     */
    fun setVerticalPaddingSize(@DimenRes paddingSize: Int) {
        // Halved because it is applied to both top and bottom, so a 10px dimension gives 5px above
        // and 5px below each image.
        this.vPadding = (resources.getDimensionPixelSize(paddingSize) / 2)
    }

    /**
     * hIntervalを指定
     * indicatorにかける横方向の余白を設定するためのメソッド
     * DIMENで指定してもらう
     */
    fun setHorizontalIntervalSize(@DimenRes hIntervalSize: Int) {
        this.hInterval = (resources.getDimensionPixelSize(hIntervalSize) / 2)
    }

    // 各ベースインジケータの中心に選択中インジケータを置くための座標を求める
    private fun getOverIndicatePositionList() {
        // 座標を取るViewPagerの取得
        val _viewPager = viewPager ?: return
        // Without a loadable selected drawable no coordinates are made, and the overlay stays at
        // its untranslated origin.
        val resourceDimension = getResourceDimension(this.currImageResource) ?: return
        // Half sizes of the selected drawable, used to step from an image centre back to the
        // drawable's top-left corner.
        val indicatorDimension = Dimension(resourceDimension.width / 2.0f,
                 resourceDimension.height / 2.0f)

        // indicatorをViewPagerのデータ個数分追加
        val count = _viewPager.adapter?.count ?: 0
        val alignImgView = this.baseLayout

        // レイアウトのたびに作り直す
        coordinateList = ArrayList()
        for (i in 0 until count) {
            val alignChild = alignImgView.getChildAt(i)

            // Example: a child at x 40 with width 24 and a 16px-wide drawable gives 12 + 40 - 8 =
            // 44, placing the drawable's centre on the child's centre.
            val centerX = (alignChild.width / 2) + alignChild.x - indicatorDimension.width
            val centerY = (alignChild.height / 2) + alignChild.y - indicatorDimension.height
            coordinateList += Coordinate(centerX, centerY)
        }
        currIndicateView.setCoordinateList(coordinateList)
        // Snaps the overlay to the pager's current page with zero offset, so it is placed
        // correctly before any scroll happens.
        currIndicateView.offsetIndicatorCoordinate(_viewPager.currentItem, 0f)
    }

    /**
     * 選択中のインジケータを表示するView
     */
    inner class CurrentIndicateView : View {

    /**
     * The overlay's own reference to the coordinates, replaced by the outer class after each
     * layout.
     */
    private var coordinateList: List<Coordinate> = ArrayList()
    /**
     * Last position and offset applied, replayed when drawableToBitmap rasterises a drawable.
     */
    private var indicatePosition: Int = 0
    private var indicateOffset: Float = 0f
    private var currImageResource: Int? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttrs: Int) : super(context, attrs, defStyleAttrs)

    /**
     * 親Viewでセットされた座標を元に動かす
     */
    fun offsetIndicatorCoordinate(position: Int, positionOffset: Float) {
        if (this.coordinateList.isEmpty()) {
            return
        }

        // Listで取得
        val count = coordinateList.size

        val currentX = coordinateList[position].x
        val currentY = coordinateList[position].y
        if (count > position + 1) {
            val nextX = coordinateList[position + 1].x
            val nextY = coordinateList[position + 1].y
            // Linear interpolation between neighbours; example: current x 44, next x 68, offset
            // 0.25 gives 44 + 24 × 0.25 = 50.
            this.translationX = currentX + (nextX - currentX) * positionOffset
            this.translationY = currentY + (nextY - currentY) * positionOffset
        } else {
            // On the last page there is no next coordinate, so the overlay stays on the current
            // one.
            this.translationX = currentX
            this.translationY = currentY
        }

        // Kept so a redraw can re-apply the position and offset.
        indicatePosition = position
        indicateOffset = positionOffset
    }

    fun setCoordinateList(coordinates: List<Coordinate>) {
        this.coordinateList = coordinates
    }

    fun setCurrentIndicatorImageResource(@DrawableRes resourceId: Int) {
        this.currImageResource = resourceId
    }

    /**
     * 選択中インジケータの画像を描画する
     */
    override fun onDraw(canvas: Canvas?) {
        val currRes = currImageResource ?: return
        val drawable = ContextCompat.getDrawable(context, currRes) ?: return
        val bitmap = this.drawableToBitmap(drawable)

        if (bitmap != null && canvas != null) {
            // Drawn at the view's own origin; where it appears on screen comes from translationX
            // and translationY.
            canvas.drawBitmap(bitmap, 0f, 0f, null)
        }
    }
    /**
     * drawableをBitmapに変換する
     */
    private fun drawableToBitmap(drawable: Drawable?): Bitmap? {
        val bitmap: Bitmap? = if (drawable != null) {
            // A BitmapDrawable's own bitmap is used as is; any other drawable is drawn into a new
            // ARGB_8888 bitmap at its intrinsic size on each draw.
            if (drawable is BitmapDrawable) {
                drawable.bitmap
            } else {
                Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888).apply {
                    val canvas = Canvas(this)
                    drawable.setBounds(0, 0, canvas.width, canvas.height)
                    drawable.draw(canvas)

                    // 現在の位置に座標を合わせる
                    offsetIndicatorCoordinate(indicatePosition, indicateOffset)
                }
            }
        } else {
            null
        }
        return bitmap
    }
    }
}
