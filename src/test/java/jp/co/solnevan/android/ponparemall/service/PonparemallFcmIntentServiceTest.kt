/*
 * Hands push payloads straight to the messaging service that the manifest registers for the
 * Firebase MESSAGING_EVENT action, built through Robolectric. The test then checks the
 * notifications the shadow NotificationManager records. Each payload is a JSON string under the
 * message key of the RemoteMessage bundle, and its url becomes a view intent in the notification's
 * tap action. The rules test shows when a push is dropped: on first run, with the PusnaRsManager
 * switch off, without a message text, or as a webview link without webUrl. A notice link must also
 * trigger a notice-list fetch.
 */
package jp.co.solnevan.android.ponparemall.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import jp.co.solnevan.android.ponparemall.TestServers
import jp.co.solnevan.android.ponparemall.activity.item.ItemDetailActivity
import calvizo.pusna.rs.PusnaRsManager
import calvizo.sds.util.NotificationUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServers

/** A push arrives as Firebase hands it to the manifest's MESSAGING_EVENT service. */
@RunWith(RobolectricTestRunner::class)
class PonparemallFcmIntentServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    private fun messagingService(): PonparemallFcmIntentService {
        // The service class is looked up through the manifest rather than named. single() fails
        // the test unless exactly one service answers the action in this package.
        val info = app.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0).single()
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildService(Class.forName(info.serviceInfo.name) as Class<PonparemallFcmIntentService>).create().get()
    }

    private fun push(json: String) = messagingService().onMessageReceived(RemoteMessage(Bundle().apply { putString("message", json) }))

    /**
     * commit writes synchronously, so the flag is stored before the next push reads it.
     */
    private fun notFirstRun() = app.getSharedPreferences("FIRST_APP", Context.MODE_PRIVATE).edit().putBoolean("FIRST_APP_FLG", false).commit()

    @Test
    fun pushShowsNotificationThatOpensItsScreen() {
        notFirstRun()
        push("""{"url":"mallapp://item-detail?shopUrl=shop1&itemManageId=i1","title":"セール","message":"本日限り"}""")

        val n = notifications.allNotifications.single()
        assertEquals("セール", n.extras.getString("android.title"))
        assertEquals("本日限り", n.extras.getString("android.text"))
        assertEquals("ponparemall_channel", n.channelId)
        // savedIntent is the intent wrapped in the PendingIntent, so the tap's action and link can
        // be read without firing it.
        val intent = shadowOf(n.contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("mallapp://item-detail?shopUrl=shop1&itemManageId=i1", intent.dataString)
        assertEquals(ItemDetailActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        // From target SDK 31 a device refuses a tap action that names no mutability (Robolectric does not).
        val mutability = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_MUTABLE
        // The infix and binds tighter than !=, so this checks whether either mutability bit is set
        // in the flags.
        assertTrue(app.applicationInfo.targetSdkVersion < Build.VERSION_CODES.S || shadowOf(n.contentIntent).flags and mutability != 0)
    }

    @Test
    fun pushRules() {
        // First run: nothing is shown.
        push("""{"url":"mallapp://cart","message":"m1"}""")
        assertTrue(notifications.allNotifications.isEmpty())
        // From here on the first-run flag is false, so later pushes reach the other conditions.
        notFirstRun()
        // Push switched off in the SDK: skipped.
        PusnaRsManager.getInstance(app).setNotificationEnabled(false)
        push("""{"url":"mallapp://cart","message":"m2"}""")
        assertTrue(notifications.allNotifications.isEmpty())
        PusnaRsManager.getInstance(app).setNotificationEnabled(true)
        // No message text or a webview link without webUrl: dropped.
        push("""{"url":"mallapp://cart"}""")
        // Both this push and the one above must be dropped; the single empty check that follows
        // covers the pair.
        push("""{"url":"mallapp://webview","message":"m3"}""")
        assertTrue(notifications.allNotifications.isEmpty())
        // A webview link carries webUrl encoded as its url parameter; no title falls back to the app label.
        push("""{"url":"mallapp://webview","message":"m4","webUrl":"https://www.mall.example/a?b=1&c=2"}""")
        val n = notifications.allNotifications.single()
        assertEquals(app.applicationInfo.loadLabel(app.packageManager).toString(), n.extras.getCharSequence("android.title").toString())
        // getQueryParameter decodes the value. Its two ampersands come back intact only if webUrl
        // was encoded as one parameter.
        val uri = shadowOf(n.contentIntent).savedIntent.data!!
        assertEquals("https://www.mall.example/a?b=1&c=2", uri.getQueryParameter("url"))
        // A notice link refreshes the stored notice list from the SDS server.
        NotificationUtil.clearCheckTimeStamp()
        push("""{"url":"mallapp://notice-list","message":"m5"}""")
        // The wait watches for the key in the fab preferences. The request check after it confirms
        // the stub server was actually asked.
        TestServers.waitUntil("the notice list") { app.getSharedPreferences("fab", Context.MODE_PRIVATE).contains("fab") }
        assertTrue(StubServers.state.requests("sds.example", "application").isNotEmpty())
    }
}
