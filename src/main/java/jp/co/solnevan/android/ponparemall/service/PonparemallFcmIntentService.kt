/*
 * Turns incoming push payloads into high-priority notifications that open the message URL.
 * sendNotification calls createOriginalNotification, which first ensures the channel exists on
 * Android O and later. It then calls createFcmMessage to parse the JSON into FcmMessage and
 * validate it. For webview-scheme URLs the web address is encoded and appended as a "url"
 * parameter. Notice URLs also start a refresh whose notice list is saved to the "fab" preferences.
 * No notification is shown while the first-launch flag is still set.
 */
package jp.co.solnevan.android.ponparemall.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Debug
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.common.gson.GsonWrapper
import jp.co.solnevan.android.ponparemall.dto.AppNotificationDto
import jp.co.solnevan.android.ponparemall.dto.fcm.FcmMessage
import jp.co.solnevan.android.ponparemall.util.AppNotificationListener
import jp.co.solnevan.android.ponparemall.util.AppNotificationUtil
import jp.co.solnevan.android.ponparemall.util.ApplicationUtils
import jp.co.solnevan.android.ponparemall.util.LogUtil
import calvizo.pusna.rs.LegacyMessagingService

class PonparemallFcmIntentService : LegacyMessagingService() {
    companion object {
        private const val PARAM_NOTIFICATION_MESSAGE = "notificationMessage"
        private const val PARAM_BY_NOTIFICATION = "byNotification"
        private const val DEFAULT_CHANNEL = "ponparemall_channel"
    }
    /**
     * The same id is used to build notifications and to create the channel, so both must stay in
     * sync.
     */
    override val notificationChannelId = DEFAULT_CHANNEL

    /**
     * Returns null when the payload is invalid, during first launch, or when any exception occurs;
     * the caller then posts nothing.
     */
    private fun createOriginalNotification(message: String?): Notification? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if (getNotificationChannel() == null) {
                createNotificationChannel()
            }
        }
        if(Debug.isDebuggerConnected()) Debug.waitForDebugger()
        try {
            // The payload is parsed before the first-launch check, so the notice refresh started
            // inside createFcmMessage still runs even when the notification is suppressed.
            val fcmMessage = createFcmMessage(message) ?: return null
            // 初回起動以外ならば通知を許可する
            if (getSharedPreferences("FIRST_APP", Context.MODE_PRIVATE).getBoolean("FIRST_APP_FLG", true)) {
                return null
            }
            // 受信メッセージからIntent等通知に必要なオブジェクト作成
            val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(fcmMessage.url)
            )

            val info = this@PonparemallFcmIntentService.applicationInfo
            // The URL travels both as the intent data and as the "URL" extra.
            intent.putExtra("URL", fcmMessage.url)
            var notificationTitle: CharSequence? = fcmMessage.title
            // A null or empty title falls back to the app label. If that label is also empty, the
            // builder below falls back to a string resource.
            if (notificationTitle == null || notificationTitle.isEmpty()) {
                notificationTitle = info.loadLabel(packageManager)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val extras = Bundle()
            extras.putString(PARAM_NOTIFICATION_MESSAGE, fcmMessage.message)
            extras.putBoolean(PARAM_BY_NOTIFICATION, true)
            intent.putExtras(extras)

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a newer message
            // replaces the extras of earlier ones. FLAG_IMMUTABLE is added only on API 23 and
            // later.
            val pendingIntent = PendingIntent.getActivity(this@PonparemallFcmIntentService
                    , 0
                    , intent, PendingIntent.FLAG_UPDATE_CURRENT or
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)

            // BitmapFactory returns null if the icon resource cannot be decoded as a bitmap, so
            // the large icon may be absent.
            val largeIcon = BitmapFactory.decodeResource(resources, info.icon)

            val builder = NotificationCompat.Builder(this, notificationChannelId)
                    .setSmallIcon(R.drawable.notification)
                    .setLargeIcon(largeIcon)
                    .setContentTitle(if (notificationTitle.isEmpty()) getString(R.string.notification_content_title) else notificationTitle)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(fcmMessage.message))
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(applicationContext, R.color.incentives_orange))
                    .setContentText(fcmMessage.message)
                    .setContentIntent(pendingIntent)

            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setChannelId(builder).build()
            } else {
                builder.build()
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        }
        return null
    }

    /**
     * Returns null if parsing yields nothing, if url or message is null or empty, or, for
     * webview-scheme URLs, if webUrl is empty.
     */
    @Throws(UnsupportedEncodingException::class)
    private fun createFcmMessage(message: String?): FcmMessage? {
        val gson = GsonWrapper()
        val fcmMessage: FcmMessage? = gson.fromJson(message, FcmMessage::class.java)
        if (fcmMessage == null) {
            return null
        }
        val url = fcmMessage.url
        if (url == null || url.isEmpty()) {
            return null
        }
        val msg = fcmMessage.message
        if (msg == null || msg.isEmpty()) {
            return null
        }
        val context = applicationContext

        if (ApplicationUtils.isValidUrlSchemeHost(context, url, R.string.url_scheme_host_webview)) {
            var webUrl = fcmMessage.webUrl
            if (webUrl == null || webUrl.isEmpty()) {
                return null
            }
            webUrl = URLEncoder.encode(webUrl, "UTF-8")
            url?.let {
                fcmMessage.url = ApplicationUtils.getParamAddedUrl(url, "url", webUrl)
            }
        } else if (
                ApplicationUtils.isValidUrlSchemeHost(context, url, R.string.url_scheme_host_notice_detail) ||
                ApplicationUtils.isValidUrlSchemeHost(context, url, R.string.url_scheme_host_notice_list)
        ) {
            // The refresh runs through a listener and does not block; the message is returned
            // unchanged.
            noticeUpdate()
        }
        return fcmMessage
    }

    /**
     * Only the notice list callback does anything: it stores the list as JSON under key "fab". The
     * dialog, minor-notification and reset callbacks are left empty.
     */
    private fun noticeUpdate() {
        AppNotificationUtil.check(
                this,
                AppNotificationListener(
                        this).apply {
                    setListener(
                            object : AppNotificationListener.NotificationListenerCallback{
                                override fun onReceiveNoticeList(appNotificationList: List<AppNotificationDto>) {
                                    val sf = applicationContext.getSharedPreferences("fab", Context.MODE_PRIVATE)
                                    val editor = sf.edit()
                                    val gson = GsonWrapper()
                                    val fabListJson = gson.toJson(appNotificationList)
                                    editor.putString("fab", fabListJson)
                                    // apply writes in the background, so a read right after may
                                    // not see the new value on disk yet.
                                    editor.apply()
                                }

                                override fun onReceiveDialogList(appNotificationList: List<AppNotificationDto>) {
                                }

                                override fun onReceiveMinorNotification(appNotificationList: List<AppNotificationDto>) {
                                }

                                override fun onReset() {
                                }

                            })
                })
    }

    /**
     * Registers the channel only when notificationManager is non-null, but returns the configured
     * channel either way.
     */
    override fun createNotificationChannel(): NotificationChannel {
        return NotificationChannel(notificationChannelId,
                "ポンパレモール", NotificationManager.IMPORTANCE_HIGH).also {
            it.enableLights(true)
            it.lightColor = Color.BLUE
            it.enableVibration(true)
            // The values alternate off and on in milliseconds: wait 200, vibrate 200, wait 200,
            // vibrate 200.
            it.vibrationPattern = longArrayOf(200, 200, 200, 200)
            // Private visibility hides the message content on a secure lock screen.
            it.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            it.description = "ポンパレモールの通知チャンネルです。"
            it.setShowBadge(true)

            notificationManager?.createNotificationChannel(it)
        }
    }

    /**
     * Every notification uses id 0, so each new one replaces the one currently shown.
     */
    override fun sendNotification(message: String?) {
        val notification = createOriginalNotification(message)
        if (notification != null) {
            notificationManager?.notify(0, notification)
        }
    }

}
