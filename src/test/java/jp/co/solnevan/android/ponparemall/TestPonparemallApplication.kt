package jp.co.solnevan.android.ponparemall

import android.content.ContentProvider
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * The host's part that Robolectric leaves out: Android creates the manifest's content providers
 * (androidx.startup's WorkManager initializer, Firebase's init provider, the app's own) before
 * Application.onCreate; Robolectric creates none. Robolectric picks this class up by its name
 * (Test + the manifest's application class) and runs the app's own onCreate after it.
 * Android also names the app's process after its package, and a device on line has a connected,
 * validated network: Robolectric leaves the name unset and the network down, so WorkManager took
 * the process for a secondary one and held network-bound work.
 * The replacement servers are this host's network: they start first, so the trust store and the
 * proxy are in place before the app's own start-up calls build their TLS client.
 */
class TestPonparemallApplication : PonparemallApplication() {
    override fun onCreate() {
        TestServers.start()
        applicationInfo.processName = applicationInfo.processName ?: packageName
        ShadowApplication.setProcessName(applicationInfo.processName)
        val connectivity = shadowOf(getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val cm = getSystemService(ConnectivityManager::class.java)
        connectivity.setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        // Each test's Application is a new process on a device, whose androidx.startup, WorkManager,
        // Firebase and push SDK start afresh; in one JVM the first test's (its context, database,
        // preferences and files) would stay and the initializers would not run again.
        com.google.firebase.FirebaseApp.clearInstancesForTest()
        com.google.firebase.iid.FirebaseInstanceId.clearInstancesForTest()
        listOf(Triple("androidx.work.impl.WorkManagerImpl", "sDefaultInstance", null), Triple("androidx.work.impl.WorkManagerImpl", "sDelegatedInstance", null),
            Triple("androidx.startup.AppInitializer", "sInstance", null),
            Triple("calvizo.pusna.rs.internal.SdkConfig", "configured", false), Triple("calvizo.pusna.rs.PusnaRsManager", "initialized", false),
            Triple("calvizo.pusna.rs.PusnaRsStateController", "currentState", null), Triple("calvizo.pusna.rs.PusnaRsStateController", "previousState", null),
            Triple("calvizo.pusna.rs.internal.data.persistence.PusnaRsPreference\$SdkPreference", "preferences", null),
            Triple("calvizo.pusna.rs.internal.data.persistence.PusnaRsPreference\$TokenPreference", "preferences", null),
            Triple("jp.co.solnevan.android.ponparemall.ds.db.AppDatabase", "instance", null)).forEach { (type, field, value) ->
            Class.forName(type).getDeclaredField(field).apply { isAccessible = true }.set(null, value)
        }
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers
            .sortedByDescending { it.initOrder }
            .forEach {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
            }
        super.onCreate()
    }
}
