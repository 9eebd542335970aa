/*
 * Wraps layout_material_push_button so that a tap on either the outer content or the inner slider
 * button ends in activateListener. The two-argument constructor takes styleable index 0 as the
 * button title, which is null when the attribute is absent. The checked state is read back as the
 * string "1" or "0" rather than as a Boolean.
 */
package jp.co.solnevan.android.ponparemall.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import jp.co.solnevan.android.ponparemall.R

import kotlinx.android.synthetic.main.layout_material_push_button.view.*

class MaterialPushButton : FrameLayout {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        init()
        val ta = context.obtainStyledAttributes(attr, R.styleable.MaterialPushButton)
        setTitle(ta.getString(0))
        ta.recycle()
    }

    private fun init() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.layout_material_push_button, this)

        // callOnClick runs only the button's listener, so a tap on the content calls
        // activateListener without changing the checked state.
        push_content.setOnClickListener { slider_button_push.callOnClick() }
        slider_button_push.setOnClickListener { activateListener?.let { it() } }
    }

    private fun setTitle(title: String?) {
        slider_button_push.text = title
    }

    fun isChecked(): String {
        return if (slider_button_push.isChecked) "1" else "0"
    }

    fun setIsChecked(checked: Boolean) {
        slider_button_push.isChecked = checked
        // Skips the drawable's transition animation so the new state shows at once.
        slider_button_push.jumpDrawablesToCurrentState()
    }

    var activateListener: (() -> Unit)? = null
}
