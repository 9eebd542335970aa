// Stand-in for Google Play services OSS licenses (com.google.android.gms:play-services-oss-licenses),
// which no registry here serves. Only the members this app calls; own code written from the
// callers. It is a plain screen that shows its title; it lists no licenses.
package com.google.android.gms.oss.licenses

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

/**
 * The licenses menu screen. It needs an AppCompat theme in the manifest.
 */
class OssLicensesMenuActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityTitle?.let { title = it }
        val padding = (16 * resources.displayMetrics.density).toInt()
        setContentView(TextView(this).apply {
            text = title
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(padding, padding, padding, padding)
        })
    }

    companion object {
        @Volatile
        private var activityTitle: String? = null

        /**
         * Sets the title of the screens started after this call.
         */
        @JvmStatic
        fun setActivityTitle(title: String) {
            activityTitle = title
        }
    }
}
