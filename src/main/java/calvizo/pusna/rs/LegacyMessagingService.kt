/*
 * Posts a notification built from the single "message" key of the data payload, with the app's
 * label as its title. It uses the same push-enabled gate and the same overridable hooks as
 * DefaultMessagingService.
 */
package calvizo.pusna.rs

import android.app.Notification
import android.app.PendingIntent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.RemoteMessage

import calvizo.core.internal.log.SdkLog
import calvizo.pusna.rs.internal.data.persistence.PusnaRsPreference

@Suppress("unused")
open class LegacyMessagingService : BaseMessagingService() {

  override fun onMessageReceived(remoteMessage: RemoteMessage) {
    SdkLog.d("R2PusnaRs", "[messaging service] message received.")

    if (!PusnaRsPreference.getPushEnabled(applicationContext)) {
      SdkLog.d("R2PusnaRs", "[messaging service] skipped message by non enable setting.")
      onMessageSkipped()
      return
    }

    // A message without a "message" key produces no notification, and onMessageSkipped is not
    // called for it.
    if (remoteMessage.data.containsKey("message")) {
      SdkLog.d("R2PusnaRs", "[messaging service] post message as notification.")
      sendNotification(remoteMessage.data["message"])
    }
  }

  protected open fun createNotification(message: String?): Notification {
    val intent = packageManager.getLaunchIntentForPackage(applicationInfo.packageName)

    return NotificationCompat.Builder(this, notificationChannelId)
        .setSmallIcon(applicationInfo.icon)
        .setContentTitle(applicationInfo.loadLabel(packageManager))
        .setStyle(NotificationCompat.BigTextStyle().bigText(message))
        .setContentText(message)
        .setContentIntent(PendingIntent.getActivity(this, 0, intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0))
        .setAutoCancel(true)
        .run {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setChannelId(this).build()
          } else {
            build()
          }
        }
  }

  protected open fun sendNotification(message: String?) {
    val notificationManager = notificationManager
    // Id 0 means each notification replaces the one before it. If notificationManager is null, the
    // call is skipped.
    notificationManager?.notify(0, createNotification(message))
  }

  protected open fun onMessageSkipped() {
    /* no op */
  }
}
