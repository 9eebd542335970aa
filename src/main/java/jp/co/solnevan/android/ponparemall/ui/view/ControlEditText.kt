/*
 * Edit text whose arrow-key movement method reports the left and right D-pad keys as handled,
 * while every other key keeps the default result.
 */
package jp.co.solnevan.android.ponparemall.ui.view

import android.content.Context
import android.text.Spannable
import android.text.method.ArrowKeyMovementMethod
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText

class ControlEditText : AppCompatEditText{
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        movementMethod = object : ArrowKeyMovementMethod(){
            override fun handleMovementKey(widget: TextView, buffer: Spannable, keyCode: Int, movementMetaState: Int, event: KeyEvent): Boolean {
                val base: Boolean = super.handleMovementKey(widget, buffer, keyCode, movementMetaState, event)
                return when(keyCode) {
                    // Returns true even when the base method returns false, such as when the
                    // cursor cannot move further, so the key is still treated as consumed.
                    KeyEvent.KEYCODE_DPAD_LEFT -> true
                    KeyEvent.KEYCODE_DPAD_RIGHT -> true
                    else -> base
                }
            }
        }
    }
}
