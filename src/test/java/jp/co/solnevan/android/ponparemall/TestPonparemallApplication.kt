package jp.co.solnevan.android.ponparemall

import android.content.ContentProvider
import android.content.pm.PackageManager
import org.robolectric.Robolectric

/**
 * The host's part that Robolectric leaves out: Android creates the manifest's content providers
 * (androidx.startup's WorkManager initializer, Firebase's init provider, the app's own) before
 * Application.onCreate; Robolectric creates none. Robolectric picks this class up by its name
 * (Test + the manifest's application class) and runs the app's own onCreate after it.
 */
class TestPonparemallApplication : PonparemallApplication() {
    override fun onCreate() {
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers
            .sortedByDescending { it.initOrder }
            .forEach {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
            }
        super.onCreate()
    }
}
