/*
 * Base for a selectable row drawn as a radio image plus a content area; subclasses supply both
 * views, and isChecked drives their drawables.
 */
package jp.co.solnevan.android.ponparemall.activity.app.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import jp.co.solnevan.android.ponparemall.R

abstract class AbstractRadioView {

    var isChecked = false

    abstract val radioButton: ImageView

    abstract val contentArea: View

    fun switch(context: Context) {
        updateChecked(context, !isChecked)
    }

    /**
     * Checked shows btn_radio_on with an orange frame, and unchecked shows btn_radio_off with no
     * background.
     */
    fun updateChecked(context: Context, value: Boolean) {
        isChecked = value
        radioButton.setImageDrawable(context.getDrawable(if (isChecked) R.drawable.btn_radio_on else R.drawable.btn_radio_off))
        contentArea.background = if (isChecked) context.getDrawable(R.drawable.shape_bg_orange_frame_2) else null
    }
}
