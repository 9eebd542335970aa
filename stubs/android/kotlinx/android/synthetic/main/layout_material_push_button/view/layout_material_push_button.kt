// Stand-in for the kotlinx.android.synthetic accessors that the Kotlin Android Extensions plugin
// (removed in Kotlin 1.8; it can't run in this build) generated for a layout, here
// res/layout/layout_material_push_button.xml. Only the properties the app uses; own code, each a findViewById
// with the app's R.id.
package kotlinx.android.synthetic.main.layout_material_push_button.view

import android.view.View
import android.widget.CompoundButton

import jp.co.solnevan.android.ponparemall.R

val View.push_content: View
    get() = findViewById(R.id.push_content)

val View.slider_button_push: CompoundButton
    get() = findViewById(R.id.slider_button_push)
