/*
 * Shows a prompt about push notification settings with four tappable views. Each tap saves
 * PreferencesUtil.Status.Complete under the "push" key and then finishes the activity. Three of
 * the taps also send a distinct analytics action. The settings button additionally opens
 * PushSettingActivity. onResume logs the dialog display each time the screen comes to the
 * foreground.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractActivity
import jp.co.solnevan.android.ponparemall.activity.mypage.PushSettingActivity
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScPushSettingDialog
import jp.co.solnevan.android.ponparemall.util.preferences.PreferencesUtil

class PushWarningActivity : AbstractActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_push_warning)
    setView()
  }

  override fun onResume() {
    super.onResume()
    // Runs on every resume, so the display action can be sent more than once per launch.
    ScPushSettingDialog(applicationContext).sendAction(ScPushSettingDialog.Action.PushSettingDialog.name)
  }

  private fun setView() {
    // A tap on the outer frame dismisses the screen like the other views but sends no analytics
    // action.
    findViewById<ConstraintLayout>(R.id.push_out_frame).setOnClickListener {
      PreferencesUtil.save(applicationContext, "push", PreferencesUtil.Status.Complete.value)
      finish()
    }

    findViewById<ImageView>(R.id.push_close).setOnClickListener {
      PreferencesUtil.save(applicationContext, "push", PreferencesUtil.Status.Complete.value)
      ScPushSettingDialog(applicationContext).sendAction(ScPushSettingDialog.Action.PushSettingClose.name)
      finish()
    }

    findViewById<TextView>(R.id.push_never_set).setOnClickListener {
      PreferencesUtil.save(applicationContext, "push", PreferencesUtil.Status.Complete.value)
      ScPushSettingDialog(applicationContext).sendAction(ScPushSettingDialog.Action.PushSettingTransition.name)
      finish()
    }

    // Saves the status and sends analytics before starting PushSettingActivity. The activity then
    // finishes, so returning from settings does not come back here.
    findViewById<Button>(R.id.push_setting).setOnClickListener {
      PreferencesUtil.save(applicationContext, "push", PreferencesUtil.Status.Complete.value)
      ScPushSettingDialog(applicationContext).sendAction(ScPushSettingDialog.Action.PushSetting.name)
      val intent = Intent(applicationContext, PushSettingActivity::class.java)
      // PushSettingActivity receives the integer extra "push" set to 1 from this screen.
      intent.putExtra("push", 1)
      startActivity(intent)
      finish()
    }
  }

}
