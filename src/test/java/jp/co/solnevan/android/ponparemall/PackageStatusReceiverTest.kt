package jp.co.solnevan.android.ponparemall

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Bundle
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The manifest's first-launch broadcast makes the receiver ask Google Play's install
 * referrer service. The host has no Play Store, so the test stands one in: an installed
 * com.android.vending whose referrer service answers the client's binder call. What the receiver
 * hands on (Adobe's MobileServices) is a stand-in that keeps nothing.
 */
@RunWith(RobolectricTestRunner::class)
class PackageStatusReceiverTest {

    @Test
    fun firstLaunchBroadcastAsksPlayForTheInstallReferrer() {
        val app = RuntimeEnvironment.getApplication()
        val broadcast = Intent("android.intent.action.PACKAGE_FIRST_LAUNCH").setPackage(app.packageName)
        assertEquals(PackageStatusReceiver::class.java.name, app.packageManager.queryBroadcastReceivers(broadcast, 0).single().activityInfo.name)

        val asked = mutableListOf<Bundle>()
        val play = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        val bind = Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(play)
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = play.packageName
            @Suppress("DEPRECATION")
            versionCode = 80837300
        })
        pm.addServiceIfNotPresent(play)
        pm.addIntentFilterForService(play, IntentFilter(bind.action))
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, play, object : IGetInstallReferrerService.Stub() {
            // The library's shrunk name for getInstallReferrer.
            override fun c(request: Bundle): Bundle {
                asked.add(request)
                return Bundle().apply { putString("install_referrer", "utm_source=test&utm_medium=push") }
            }
        })

        app.sendBroadcast(broadcast)
        ShadowLooper.idleMainLooper()

        assertEquals(app.packageName, asked.single().getString("package_name"))
        assertTrue(shadowOf(app).unboundServiceConnections.isNotEmpty())
    }
}
