/*
 * Shows a row of five star images that work as a 0–5 rating picker, with an optional title.
 * Tapping star n sets value to n, and every change to value or style repaints all five stars
 * through updateStar. The initial style, title and value are read from XML attributes after the
 * layout is inflated.
 */
package jp.co.solnevan.android.ponparemall.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import jp.co.solnevan.android.ponparemall.R

class SelectReviewStarView @JvmOverloads constructor(context : Context, attrs : AttributeSet? = null, defStyle : Int = 0) : LinearLayout(context, attrs, defStyle) {
    var value: Int = 0
        set(value) {
            // Out-of-range input is clamped rather than rejected: 7 becomes 5 and -1 becomes 0.
            field = when {
                value < 0 -> 0
                value > 5 -> 5
                else -> value
            }
            updateStar()
        }
    var style: Style = Style.Shop
        set(value) {
            field = value
            updateStar()
        }

    /**
     * value is the integer stored in the shop_style XML attribute.
     */
    enum class Style(val value: Int) {
        Shop(0), Item(1)
    }

    init {
        // Inflation must come first. Both setView and setAttributes look up the inflated child
        // views, and the setters they trigger call updateStar, which looks them up too.
        LayoutInflater.from(context).inflate(R.layout.layout_select_review_star, this, true)
        setView()
        setAttributes(context, attrs)
    }

    private fun getStarImageId(isActive: Boolean): Int {
        return if (isActive) {
            when (style) {
                Style.Shop -> R.drawable.icon_star_shop_active
                Style.Item -> R.drawable.icon_star_item_active
            }
        } else {
            R.drawable.icon_star_inactive
        }
    }

    private fun setView() {
        findViewById<ImageView>(R.id.star_image_1).setOnClickListener { value = 1 }
        findViewById<ImageView>(R.id.star_image_2).setOnClickListener { value = 2 }
        findViewById<ImageView>(R.id.star_image_3).setOnClickListener { value = 3 }
        findViewById<ImageView>(R.id.star_image_4).setOnClickListener { value = 4 }
        findViewById<ImageView>(R.id.star_image_5).setOnClickListener { value = 5 }
    }

    private fun setAttributes(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SelectReviewStarView)
        val styleValue = typedArray.getInteger(R.styleable.SelectReviewStarView_shop_style, Style.Shop.value)
        // Any integer other than Shop's 0 selects Item.
        style = if (Style.Shop.value == styleValue) Style.Shop else Style.Item

        val title = typedArray.getString(R.styleable.SelectReviewStarView_title)
        // Without a title attribute, the layout's own text is left unchanged.
        if (title != null) {
            val titleText = findViewById<TextView>(R.id.title_text)
            titleText.text = title
        }
        // Defaults to 0, which leaves all stars inactive. The setter clamps the attribute value.
        value = typedArray.getInteger(R.styleable.SelectReviewStarView_value, 0)
        typedArray.recycle()
    }

    private fun updateStar() {
        // Star i is active when value >= i, so value 3 lights stars 1–3 and leaves stars 4–5
        // inactive.
        findViewById<ImageView>(R.id.star_image_1).setImageResource(getStarImageId(value >= 1))
        findViewById<ImageView>(R.id.star_image_2).setImageResource(getStarImageId(value >= 2))
        findViewById<ImageView>(R.id.star_image_3).setImageResource(getStarImageId(value >= 3))
        findViewById<ImageView>(R.id.star_image_4).setImageResource(getStarImageId(value >= 4))
        findViewById<ImageView>(R.id.star_image_5).setImageResource(getStarImageId(value >= 5))
    }
}
