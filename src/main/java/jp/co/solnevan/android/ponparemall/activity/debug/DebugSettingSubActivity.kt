/*
 * Shows the activity_debug_setting_sub layout as the target screen of the debug screen's
 * shared-element image transition.
 */
package jp.co.solnevan.android.ponparemall.activity.debug

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import jp.co.solnevan.android.ponparemall.R

class DebugSettingSubActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_setting_sub)
    }
}
