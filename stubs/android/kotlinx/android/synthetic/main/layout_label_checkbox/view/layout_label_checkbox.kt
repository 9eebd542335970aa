// Stand-in for the kotlinx.android.synthetic accessors that the Kotlin Android Extensions plugin
// (removed in Kotlin 1.8; it can't run in this build) generated for a layout, here
// res/layout/layout_label_checkbox.xml. Only the properties the app uses; own code, each a findViewById
// with the app's R.id.
package kotlinx.android.synthetic.main.layout_label_checkbox.view

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import jp.co.solnevan.android.ponparemall.R

val View.label_check: ViewGroup
    get() = findViewById(R.id.label_check)

val View.checkbox: CheckBox
    get() = findViewById(R.id.checkbox)

val View.text_view: TextView
    get() = findViewById(R.id.text_view)
