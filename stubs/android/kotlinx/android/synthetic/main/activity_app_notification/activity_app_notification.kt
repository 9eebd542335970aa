// Stand-in for the kotlinx.android.synthetic accessors that the Kotlin Android Extensions plugin
// (removed in Kotlin 1.8; it can't run in this build) generated for a layout, here
// res/layout/activity_app_notification.xml. Only the properties the app uses; own code, each a findViewById
// with the app's R.id.
package kotlinx.android.synthetic.main.activity_app_notification

import android.app.Activity
import android.widget.ListView
import android.widget.TextView

import jp.co.solnevan.android.ponparemall.R

val Activity.sdsListView: ListView
    get() = findViewById(R.id.sdsListView)

val Activity.emptyTextView: TextView
    get() = findViewById(R.id.emptyTextView)
