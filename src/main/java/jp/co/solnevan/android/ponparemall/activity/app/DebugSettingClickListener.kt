/*
 * Handles a click by starting the debug settings screen for a result from the settings activity.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import android.content.Intent
import android.view.View
import jp.co.solnevan.android.ponparemall.activity.debug.DebugSettingActivity

internal class DebugSettingClickListener(private val outer: SettingActivity) : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(outer.applicationContext, DebugSettingActivity::class.java)
                // Request code 99 routes any result back to the settings activity.
                outer.startActivityForResult(intent, 99)

            }
        }
