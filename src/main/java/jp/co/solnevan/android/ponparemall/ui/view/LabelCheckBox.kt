/*
 * Builds a compound view from layout_label_checkbox: a checkbox, a label text view and a
 * surrounding label area. Tapping the label area also toggles the checkbox. Each constructor
 * inflates the layout first, then applies the plain label attribute, then the styled attributes,
 * so later steps can override earlier ones. Taps on either the label or the checkbox are forwarded
 * to this view's own click listener. Each change in checked state, whether from a tap or from
 * isChecked, goes to the listener set by setOnLabelCheckedChangeListener.
 */
package jp.co.solnevan.android.ponparemall.ui.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.util.LayoutUtil

import kotlinx.android.synthetic.main.layout_label_checkbox.view.*

/**
 * ラベル付きのチェックボックス。ラベル部分のタップでもチェック状態を切り替える。
 * Paddingのセッターはdpで受け取り、pxに変換して設定する。
 */
class LabelCheckBox : LinearLayout {

    // Receives this view and the new state; while it is null, changes are not reported.
    private var checkedChangeListener: ((LabelCheckBox, Boolean) -> Unit)? = null

    // Reads and writes the inner checkbox directly, so setting it to a different value also
    // triggers checkedChangeListener.
    var isChecked: Boolean
        get() = checkbox.isChecked
        set(checked) {
            checkbox.isChecked = checked
        }

    constructor(context: Context) : super(context) {
        bind()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // bind must run first because setAttribute and setCustomProperty write to views that exist
        // only after inflation.
        bind()
        setAttribute(attrs)
        setCustomProperty(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        bind()
        setAttribute(attrs)
        setCustomProperty(context, attrs)
    }

    private fun bind() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.layout_label_checkbox, this)

        // The label tap flips the checkbox by hand, because callOnClick only runs this view's
        // OnClickListener and toggles nothing itself.
        label_check.setOnClickListener {
            label_check.checkbox.isChecked =
                !label_check.checkbox.isChecked
            callOnClick()
        }

        // This is the default alignment; styled attribute index 6 can replace it in
        // setCustomProperty.
        checkbox.gravity = Gravity.CENTER_VERTICAL
        // The checkbox toggles itself on a tap; this listener only forwards the click to the
        // listener set on LabelCheckBox.
        checkbox.setOnClickListener {
            callOnClick()
        }
        checkbox.setOnCheckedChangeListener { _, isChecked ->
            checkedChangeListener?.let { it(this@LabelCheckBox, isChecked) }
        }
    }

    // Applies the LabelCheckBox styleable values by index. Each block runs only when its attribute
    // is present, so absent attributes leave the inflated layout's settings as they are.
    private fun setCustomProperty(context: Context, attrs: AttributeSet) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.LabelCheckBox, 0, 0)
        try {
            // Index 3 replaces any label set earlier by setAttribute, since this method runs after
            // it.
            if (ta.hasValue(3)) {
                val label = ta.getString(3)
                text_view.text = label
            }
            if (ta.hasValue(0)) {
                // getDimension already returns pixels, hence COMPLEX_UNIT_PX.
                text_view.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    ta.getDimension(
                        0,
                        context.resources.getDimension(R.dimen.text_size_m)
                    )
                )
            }
            if (ta.hasValue(1)) {
                text_view.setTextColor(
                    ta.getColor(
                        1,
                        ContextCompat.getColor(context, R.color.main_text)
                    )
                )
            }
            if (ta.hasValue(2)) {
                val ellipsize = ta.getInt(2, 0)
                // The value is treated as a TruncateAt ordinal. A value of 0, or one past the last
                // constant, leaves ellipsize unchanged; for example, 2 selects END.
                if (ellipsize > 0 && ellipsize < TextUtils.TruncateAt.values().size) {
                    text_view.ellipsize = TextUtils.TruncateAt.values()[ellipsize]
                }
            }
            if (ta.hasValue(4)) {
                text_view.maxLines = ta.getInt(4, 0)
            }
            if (ta.hasValue(5)) {
                text_view.setLines(ta.getInt(5, 0))
            }
            // Indices 9, 10, 8 and 7 are passed as left, top, right and bottom. Once any one of
            // the four is present, each side without a value becomes 0.
            if (ta.hasValue(9) ||
                    ta.hasValue(10) ||
                    ta.hasValue(8) ||
                    ta.hasValue(7)) {
                text_view.setPadding(
                    ta.getDimensionPixelSize(9, 0),
                    ta.getDimensionPixelSize(10, 0),
                    ta.getDimensionPixelSize(8, 0),
                    ta.getDimensionPixelSize(7, 0))
            }
            // Uniform padding for the label area is applied before the per-side values below, so
            // those values win.
            if (ta.hasValue(11)) {
                val padding = ta.getDimensionPixelSize(11, 0)
                label_check.setPadding(padding, padding, padding, padding)
            }
            if (ta.hasValue(14) ||
                    ta.hasValue(15) ||
                    ta.hasValue(13) ||
                    ta.hasValue(12)) {
                // Sides without a value keep their current padding, including any padding set by
                // index 11.
                label_check.setPadding(
                    ta.getDimensionPixelSize(14, label_check.paddingStart),
                    ta.getDimensionPixelSize(15, label_check.paddingTop),
                    ta.getDimensionPixelSize(13, label_check.paddingEnd),
                    ta.getDimensionPixelSize(12, label_check.paddingBottom)
                )
            }
            if (ta.hasValue(6)) {
                checkbox.gravity = ta.getInt(6, Gravity.NO_GRAVITY)
            }
        } finally {
            // Calling recycle in finally returns the TypedArray even if a read throws.
            ta.recycle()
        }
    }

    // Reads a resource id from an unprefixed label attribute. A literal string or a missing
    // attribute yields 0 and is ignored.
    private fun setAttribute(attrs: AttributeSet) {
        val res = attrs.getAttributeResourceValue(null, "label", 0)
        if (res > 0) {
            text_view.setText(res)
        }
    }

    fun setOnLabelCheckedChangeListener(listener: ((LabelCheckBox, Boolean) -> Unit)?) {
        checkedChangeListener = listener
    }

    fun setCheckboxResource(resId: Int) {
        checkbox.setButtonDrawable(resId)
    }

    // TextView.textSize takes scaled pixels, so this size is in sp, unlike the px values used in
    // setCustomProperty.
    fun setTextSize(textSize: Int) {
        text_view.textSize = textSize.toFloat()
    }

    fun setTextSize(unit: Int, size: Float) {
        text_view.setTextSize(unit, size)
    }

    fun setTextColor(color: Int) {
        text_view.setTextColor(color)
    }

    fun setLabel(label: String?) {
        text_view.text = label
    }

    // Converts dp to px through LayoutUtil and applies the result to all four sides.
    fun setTextPadding(dp: Int) {
        val px = LayoutUtil.dipToPx(context, dp)
        text_view.setPadding(px, px, px, px)
    }

    // Each single-side setter converts only its own value and carries the other three over from
    // the current padding.
    fun setTextPaddingStart(dp: Int) {
        text_view.setPadding(
            LayoutUtil.dipToPx(context, dp),
            text_view.paddingTop,
            text_view.paddingRight,
            text_view.paddingBottom)
    }

    fun setTextPaddingTop(dp: Int) {
        text_view.setPadding(
            text_view.paddingStart,
            LayoutUtil.dipToPx(context, dp),
            text_view.paddingRight,
            text_view.paddingBottom)
    }

    fun setTextPaddingEnd(dp: Int) {
        text_view.setPadding(
            text_view.paddingStart,
            text_view.paddingTop,
            LayoutUtil.dipToPx(context, dp),
            text_view.paddingBottom)
    }

    fun setTextPaddingBottom(dp: Int) {
        text_view.setPadding(
            text_view.paddingStart,
            text_view.paddingTop,
            text_view.paddingRight,
            LayoutUtil.dipToPx(context, dp))
    }

    // Stops label taps from toggling the checkbox or forwarding clicks; the checkbox itself still
    // responds.
    fun invalidateClick() {
        label_check.isClickable = false
        label_check.isFocusable = false
    }
}
