/*
 * Reads build and manifest settings once per process and caches them in the nested App, SenderId
 * and Env holders for other SDK code. configure first sets debug logging from the debuggable flag,
 * then reads the version code, the primary sender id, the extra sender ids, their comma-joined
 * list and the server endpoint. Those holders keep their defaults until configure has run. Each
 * lookup catches its own exceptions and falls back to an empty string, Int.MIN_VALUE or the
 * built-in endpoint instead of throwing.
 */
package calvizo.pusna.rs.internal

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import com.google.firebase.FirebaseOptions
import calvizo.core.internal.log.SdkLog
import calvizo.pusna.rs.internal.data.persistence.PusnaRsPreference

internal object SdkConfig {

    /**
     * Once this is true, later configure calls return at once, so the values come from the first
     * call in the process.
     */
    private var configured = false

    fun configure(context: Context) {
        if (configured) {
            return
        }
        // Set before the first log call in this method, so that call already sees the app's
        // debuggable setting.
        SdkLog.debuggable = isDebuggable(context)
        SdkLog.d("R2PusnaRs", "===== start initialization =====")
        App.versionCode = getCurrentAppVersion(context)
        SdkLog.d("R2PusnaRs", "[config] app version: ${App.versionCode}")
        // The primary id is resolved first because the other-sender lookup needs it, to avoid
        // adding the Firebase project number when it equals the primary id.
        SenderId.pusna = getPusnaSenderId(context)
        SenderId.other = getOtherSenderId(context, SenderId.pusna)
        // For example, pusna "111" and other "222,333" give all "111,222,333"; with no other ids,
        // all equals pusna.
        SenderId.all = if (SenderId.other.isNotEmpty()) SenderId.pusna + "," + SenderId.other else SenderId.pusna
        Env.endpoint = getEndpoint(context)
        configured = true
    }

    private fun getCurrentAppVersion(context: Context): Int {
        // Int.MIN_VALUE stays as the result when the package lookup fails.
        var version = Int.MIN_VALUE
        try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            // From API 28 the long version code is used, and toInt keeps its low 32 bits; older
            // releases read the int field.
            version = if (Build.VERSION_CODES.P <= Build.VERSION.SDK_INT) {
                info.longVersionCode.toInt()
            } else {
                info.versionCode
            }
        } catch (ignore: Exception) {
        }
        return version
    }

    private fun isDebuggable(context: Context): Boolean {
        var debuggable = false
        try {
            val info = context.packageManager.getApplicationInfo(context.packageName, 0)
            // Masking the flags means only the FLAG_DEBUGGABLE bit decides the result.
            debuggable = info.flags and ApplicationInfo.FLAG_DEBUGGABLE == ApplicationInfo.FLAG_DEBUGGABLE
        } catch (ignore: Exception) {
        }
        return debuggable
    }

    private fun getPusnaSenderId(context: Context): String {
        var sender: String? = null
        try {
            val info = context.packageManager
                    .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // Manifest meta-data wins; the Firebase resource's gcmSenderId is used only when the
            // meta-data value is absent or empty.
            info.metaData?.let {
                sender = it.getString("calvizo.pusna.rs.R2_PUSNA_RS_SENDER_ID")
            }
            if (sender.isNullOrEmpty()) {
                sender = FirebaseOptions.fromResource(context)?.gcmSenderId
            }
            if (!sender.isNullOrEmpty()) {
                SdkLog.d("R2PusnaRs", "[config] pusna sender id: $sender <found>")
                // A found id is also stored in preferences before it is returned.
                PusnaRsPreference.putPusnaSenderId(context, sender as String)
                return sender as String
            }
        } catch (error: Exception) {
            SdkLog.w("R2PusnaRs", error)
        }
        // Reached both when no id was found and after an exception.
        SdkLog.d("R2PusnaRs", "[config] pusna sender id: empty <error>")
        return ""
    }

    private fun getOtherSenderId(context: Context, pusnaSenderId: String): String {
        // Starts as empty rather than null, so with no meta-data bundle the result is empty.
        var other: String? = ""
        try {
            val info = context.packageManager
                    .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // Without a meta-data bundle the Firebase project is never consulted.
            info.metaData?.let {
                other = it.getString("calvizo.pusna.rs.R2_PUSNA_RS_OTHER_SENDER_ID").orEmpty()
                val project = FirebaseOptions.fromResource(context)?.gcmSenderId
                if (!project.isNullOrEmpty()) {
                    // There are three cases. If explicit other ids exist, the project number is
                    // appended unless it is already contained or equals the primary id. If there
                    // are none and the project differs from the primary id, the project becomes
                    // the only other id. Otherwise the result is empty. For example, primary 111,
                    // meta-data 222 and project 333 give "222,333".
                    when {
                        other!!.isNotEmpty() -> {
                            if (other!!.contains(project).not() && project != pusnaSenderId) {
                                other += ",$project"
                                SdkLog.d("R2PusnaRs", "[config] other sender id: appended firebase project number $project")
                            }
                            SdkLog.d("R2PusnaRs", "[config] other sender id: $other")
                        }
                        project != pusnaSenderId -> {
                            other = project
                        }
                        else -> {
                            other = ""
                        }
                    }
                }
            }
            if (other!!.isEmpty()) {
                SdkLog.d("R2PusnaRs", "[config] other sender id: empty <not found>")
            }
            return other!!
        } catch (error: Exception) {
            SdkLog.w("R2PusnaRs", error)
        }
        SdkLog.d("R2PusnaRs", "[config] other sender id: empty <error>")
        return ""
    }

    /**
     * Returns the manifest URL when it is non-empty; otherwise, including on error, it returns the
     * built-in default, which is the same as Env's initial value.
     */
    private fun getEndpoint(context: Context): String {
        try {
            val info = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            info.metaData?.let {
                val url = it.getString("calvizo.pusna.rs.R2_PUSNA_RS_URL")
                if (!url.isNullOrEmpty()) {
                    SdkLog.d("R2PusnaRs", "[config] endpoint: $url <ok>")
                    return url
                }
            }
            SdkLog.d("R2PusnaRs", "[config] endpoint: https://device.pusna-rs.com/ <not found>")
        } catch (error: Exception) {
            SdkLog.w("R2PusnaRs", error)
            SdkLog.d("R2PusnaRs", "[config] endpoint: https://device.pusna-rs.com/ <error>")
        }
        return "https://device.pusna-rs.com/"
    }

    object App {
        /**
         * Int.MIN_VALUE here means configure has not run or the version lookup failed.
         */
        var versionCode: Int = Int.MIN_VALUE
    }

    object SenderId {
        var pusna: String = ""
        var other: String = ""
        var all: String = ""
    }

    object Env {
        var endpoint: String = "https://device.pusna-rs.com/"
    }
}
