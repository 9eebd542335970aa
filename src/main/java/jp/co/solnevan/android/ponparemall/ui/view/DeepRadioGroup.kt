package jp.co.solnevan.android.ponparemall.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup

/**
 * 入れ子になったRadioButtonもまとめて排他制御するRadioGroup
 *
 * RadioGroup only tracks RadioButtons that are its direct children. This one also tracks those
 * inside a child added to it, such as a FlowLayout of option rows: checking one unchecks the
 * others, and checkedRadioButtonId, clearCheck and the listener cover them all. The buttons are
 * found when the child is added, so they must be in it by then; each needs its own id. Their
 * OnCheckedChangeListener is used by this group.
 */
class DeepRadioGroup : RadioGroup {

    /**
     * チェック変更リスナー
     */
    interface OnCheckedChangeListener {
        /**
         * @param checkedId チェックされたボタンのID。クリアされた時は -1
         */
        fun onCheckedChanged(group: DeepRadioGroup, checkedId: Int)
    }

    private var checking = false

    private val childCheckedChangeListener = CompoundButton.OnCheckedChangeListener { button, isChecked ->
        // Unchecking is done by check() itself, so only a button becoming checked is handled.
        // A button checked by check() itself is already being handled there.
        if (isChecked && !checking) {
            check(button.id)
        }
    }

    override fun check(id: Int) {
        checking = true
        try {
            super.check(id)
        } finally {
            checking = false
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        if (listener == null) {
            super.setOnCheckedChangeListener(null)
        } else {
            super.setOnCheckedChangeListener { _, checkedId -> listener.onCheckedChanged(this, checkedId) }
        }
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        // A direct RadioButton child is tracked by RadioGroup itself.
        if (child !is RadioButton) {
            trackRadioButtons(child)
        }
    }

    private fun trackRadioButtons(view: View) {
        if (view is RadioButton) {
            view.setOnCheckedChangeListener(childCheckedChangeListener)
            // A button added already checked becomes the group's choice, as RadioGroup does for
            // its direct children; the previous choice is unchecked.
            if (view.isChecked) {
                check(view.id)
            }
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                trackRadioButtons(view.getChildAt(i))
            }
        }
    }
}
