// Stand-in for the kotlinx.android.synthetic accessors that the Kotlin Android Extensions plugin
// (removed in Kotlin 1.8; it can't run in this build) generated for a layout, here
// res/layout/activity_ranking_filter.xml. Only the properties the app uses; own code, each a findViewById
// with the app's R.id.
package kotlinx.android.synthetic.main.activity_ranking_filter

import android.app.Activity
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R

val Activity.list_sex: RecyclerView
    get() = findViewById(R.id.list_sex)

val Activity.list_generation: RecyclerView
    get() = findViewById(R.id.list_generation)

val Activity.header_generation: View
    get() = findViewById(R.id.header_generation)

val Activity.clear_button: View
    get() = findViewById(R.id.clear_button)

val Activity.done_button: View
    get() = findViewById(R.id.done_button)
