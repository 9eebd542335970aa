/*
 * Turns each incoming Firebase message into one system notification, or drops it when the stored
 * push-enabled preference is off. onMessageReceived checks that preference and then calls either
 * the onMessageSkipped hook or sendNotification. sendNotification builds the notification through
 * createNotification and posts it. All three steps are open, so a subclass can replace any one of
 * them and keep the others.
 */
package calvizo.pusna.rs

import android.app.Notification
import android.app.PendingIntent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.RemoteMessage

import calvizo.core.internal.log.SdkLog
import calvizo.pusna.rs.internal.data.persistence.PusnaRsPreference

open class DefaultMessagingService : BaseMessagingService() {

  override fun onMessageReceived(remoteMessage: RemoteMessage) {
    SdkLog.d("R2PusnaRs", "[messaging service] message received.")

    // The preference is read again for every message, so a change made through
    // setNotificationEnabled applies from the next message onward.
    if (!PusnaRsPreference.getPushEnabled(applicationContext)) {
      SdkLog.d("R2PusnaRs", "[messaging service] skipped message by non enable setting.")
      onMessageSkipped()
      return
    }

    SdkLog.d("R2PusnaRs", "[messaging service] post message as notification.")
    sendNotification(remoteMessage)
  }

  protected open fun createNotification(remoteMessage: RemoteMessage): Notification {
    val intent = packageManager.getLaunchIntentForPackage(applicationInfo.packageName)

    // Title and body come from the notification payload if present, otherwise from the data payload
    val notification = remoteMessage.notification
    // Example: a data-only message {"title":"Sale","body":"Now"} gives the title "Sale". Once a
    // notification payload exists, the data keys are ignored, even when that payload's title is
    // null.
    val title = if (notification != null) notification.title else remoteMessage.data["title"]
    val body = if (notification != null) notification.body else remoteMessage.data["body"]

    // Tapping the notification opens the app's launch activity through request code 0. On API 23
    // and later the PendingIntent is marked immutable.
    return NotificationCompat.Builder(this, notificationChannelId)
        .setSmallIcon(applicationInfo.icon)
        .setContentTitle(title)
        .setStyle(NotificationCompat.BigTextStyle().bigText(body))
        .setContentText(body)
        .setContentIntent(PendingIntent.getActivity(this, 0, intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0))
        .setAutoCancel(true)
        .run {
          // The channel is applied only on API 26 and later; older versions build without it.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setChannelId(this).build()
          } else {
            build()
          }
        }
  }

  protected open fun sendNotification(remoteMessage: RemoteMessage) {
    val notification = createNotification(remoteMessage)
    val notificationManager = notificationManager
    // The fixed id 0 makes each new notification replace the previous one instead of stacking.
    // Nothing is posted when notificationManager is null.
    notificationManager?.notify(0, notification)
  }

  protected open fun onMessageSkipped() {
    /* no op */
  }
}
