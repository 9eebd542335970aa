/*
 * Receives Firebase token refreshes, fetches and stores a token for each configured sender id, and
 * re-sends the stored device profile for registration when the SDK state allows it. Subclasses get
 * helpers that find or create the notification channel they post to, and these helpers depend on
 * onCreate having set notificationManager.
 */
package calvizo.pusna.rs

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessagingService
import calvizo.core.internal.log.SdkLog
import calvizo.pusna.rs.internal.SdkConfig
import calvizo.pusna.rs.internal.Util
import calvizo.pusna.rs.internal.data.Repository
import calvizo.pusna.rs.internal.data.persistence.PusnaRsPreference
import calvizo.pusna.rs.internal.ext.splitToList

open class BaseMessagingService : FirebaseMessagingService() {
    protected var notificationManager: NotificationManager? = null
        private set

    /**
     * If onCreate has not yet set notificationManager, the channel is built but not registered
     * with the system.
     */
    protected open fun createNotificationChannel(): NotificationChannel {
        val channel = NotificationChannel(
            notificationChannelId,
            resources.getString(R.string.default_notification_channel_name),
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = resources.getString(R.string.default_notification_channel_description)
        }
        notificationManager?.createNotificationChannel(channel)
        return channel
    }

    protected fun setChannelId(builder: NotificationCompat.Builder): NotificationCompat.Builder {
        // An existing channel with notificationChannelId is reused, and otherwise one is created,
        // so overriding notificationChannelId changes the channel that both setChannelId overloads
        // use.
        val channel = getNotificationChannel() ?: createNotificationChannel()
        return builder.setChannelId(channel.id)
    }

    protected fun setChannelId(builder: Notification.Builder): Notification.Builder {
        val channel = getNotificationChannel() ?: createNotificationChannel()
        return builder.setChannelId(channel.id)
    }

    protected open val notificationChannelId: String
        get() = "default_notification_channel"
    protected fun getNotificationChannel(): NotificationChannel? {
        return notificationManager?.getNotificationChannel(notificationChannelId)
    }

    override fun onCreate() {
        super.onCreate()
        notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * The token argument is not used, because refreshToken fetches one per sender id instead. The
     * profile, updated with the stored token, is then registered again unless the state falls
     * outside the four listed.
     */
    override fun onNewToken(token: String) {
        refreshToken()
        val state = PusnaRsStateController(applicationContext).state()
        when (state) {
            PusnaRsState.NONE, PusnaRsState.REGISTERING, PusnaRsState.REGISTERED, PusnaRsState.ERROR_REGISTER -> {
                val repository = Repository(applicationContext)
                repository.register(AppInfo.Factory.restoreOrCreateForRefreshToken(applicationContext))
            }
            else -> {
            }
        }
    }

    private fun refreshToken() {
        // A single try covers the whole loop, so an exception for any sender id stops the
        // remaining ones and also skips saving the sender id list.
        try {
            SdkConfig.SenderId.all.splitToList()
                .forEach {
                    SdkLog.d("R2PusnaRs", "[FCM] getToken for sender id $it")
                    val token =  FirebaseInstanceId.getInstance().getToken(it, "FCM")
                    // Null or empty tokens are neither stored nor reported to observers.
                    if (!token.isNullOrEmpty()) {
                        PusnaRsPreference.putPushToken(applicationContext, it, token)
                        Util(applicationContext).notifyObserverOnRefreshToken(it, token)
                    }
                }
            PusnaRsPreference.putAllSenderId(applicationContext, SdkConfig.SenderId.all)
        } catch (e: Exception) {
            SdkLog.w("R2PusnaRs", e)
        }
    }

    companion object {
        const val NOTIFICATION_ID = 0
    }
}
