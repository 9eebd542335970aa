/*
 * Gathers app, device, OS and endpoint facts once into nested singleton holders that the rest of
 * the SDK reads. configure fills these holders on its first call and is a no-op afterwards. The
 * lateinit fields App.id, Device.id, Device.rooted and Env.endpoint therefore throw if they are
 * read before configure runs. The package-manager lookups catch exceptions and fall back to null,
 * false or the default URL rather than failing configuration.
 */
package calvizo.sds.internal

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import java.io.File
import java.util.Locale
import kotlin.jvm.JvmStatic
import calvizo.core.internal.log.SdkLog
import calvizo.core.internal.util.IdUtil
import calvizo.sds.internal.Constants.DEFAULT_SERVER_URL
import calvizo.sds.internal.Constants.META_SDS_SERVER_URL_KEY

internal object SdkConfig {

    /**
     * Set only as the last step of configure, so if any step throws it stays false and the next
     * call repeats every step.
     */
    private var configured = false

    @JvmStatic
    fun configure(context: Context) {
        if (configured) return
        SdkLog.debuggable = isDebuggable(context)
        App.id = context.packageName
        App.version = getAppVersion(context)
        App.versionCode = getAppVersionCode(context)?.toString()
        Device.id = IdUtil.getUuid(context) as String
        Device.rooted = if (isRooted(context)) "1" else "0"
        Env.endpoint = getEndpoint(context)
        configured = true
    }

    private fun getAppVersion(context: Context): String? {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
    }

    private fun getAppVersionCode(context: Context): Long? {
        return try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            // From API 28 (P) the long version code is used, while older platforms widen the int
            // versionCode, e.g. 42 becomes 42L.
            if (Build.VERSION_CODES.P <= Build.VERSION.SDK_INT) info.longVersionCode else info.versionCode.toLong()
        } catch (e: Exception) {
            null
        }
    }

    private fun isDebuggable(context: Context): Boolean {
        return try {
            // Infix and binds tighter than !=, so this tests the masked flag against zero, and any
            // lookup failure counts as not debuggable.
            context.packageManager.getApplicationInfo(context.packageName, 0).flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        } catch (e: Exception) {
            false
        }
    }

    private fun getEndpoint(context: Context): String {
        try {
            val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val metaData = appInfo.metaData
            if (metaData != null) {
                val url = metaData.getString(META_SDS_SERVER_URL_KEY)
                // A missing bundle, a missing or empty entry, or a failed lookup all end at
                // DEFAULT_SERVER_URL.
                if (!url.isNullOrEmpty()) {
                    return url
                }
                // 見つからにゃいよ
            }
        } catch (e: Exception) {
            // ignore
        }
        return DEFAULT_SERVER_URL
    }

    /**
     * 脱獄判断
     *
     * @return true:脱獄
     */
    private fun isRooted(context: Context): Boolean {
        // Three checks each return true on the first hit, and the emulator result skips the
        // test-keys and su checks but not the Superuser.apk check.
        val emulator = isEmulator(context)

        // test-keysのチェック（エミュレータは除く）
        val buildTags = Build.TAGS
        if (!emulator && buildTags != null && buildTags.contains("test-keys")) {
            return true
        }

        // /system/app/Superuser.apkの存在チェック
        if (File("/system/app/Superuser.apk").exists()) {
            return true
        }

        // /system/xbin/suの存在チェック（エミュレータは除く）
        return !emulator && File("/system/xbin/su").exists()
    }

    private fun isEmulator(context: Context): Boolean {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

        // A device with no ANDROID_ID counts as an emulator even when the product name matches
        // neither value.
        return "sdk" == Build.PRODUCT || "google_sdk" == Build.PRODUCT || androidId == null
    }

    /**
     * version and versionCode stay null when the package lookup fails, and versionCode holds the
     * number as text.
     */
    object App {
        lateinit var id: String
        @JvmField
        var version: String? = null
        @JvmField
        var versionCode: String? = null
    }

    object Device {
        lateinit var id: String
        lateinit var rooted: String
        /**
         * These values are read from Build when Device is first accessed, not in configure, and
         * locale is captured at that point, so it does not follow later locale changes unless
         * reassigned.
         */
        val name: String = Build.DEVICE
        val model: String = Build.MODEL
        @JvmField
        var locale: Locale = Locale.getDefault()
    }

    object OS {
        val version: String = Build.VERSION.SDK_INT.toString()
        val release: String = Build.VERSION.RELEASE
    }

    object VM {
        /**
         * Null if the JVM does not define this property.
         */
        val version = System.getProperty("java.vm.version")
    }

    object Env {
        lateinit var endpoint: String
    }
}
