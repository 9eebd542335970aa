// Stand-in for the kotlinx.android.synthetic accessors that the Kotlin Android Extensions plugin
// (removed in Kotlin 1.8; it can't run in this build) generated for a layout, here
// res/layout/activity_webview.xml. Only the properties the app uses; own code, each a findViewById
// with the app's R.id.
package kotlinx.android.synthetic.main.activity_webview

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.Button

import jp.co.solnevan.android.ponparemall.R

val Activity.webview: WebView
    get() = findViewById(R.id.webview)

val Activity.webview_progress: View
    get() = findViewById(R.id.webview_progress)

val Activity.reload_button: View
    get() = findViewById(R.id.reload_button)

val Activity.prev_button: Button
    get() = findViewById(R.id.prev_button)

val Activity.next_button: Button
    get() = findViewById(R.id.next_button)
