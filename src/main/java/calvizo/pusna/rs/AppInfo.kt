/*
 * Holds the device and app profile that the SDK persists and sends, and converts it to and from
 * JSON kept in preferences. Factory restores a saved profile or builds a new one from Build
 * values, the stored ids and the stored push token. Callers then change it, for example with
 * appendApp or checkToken, and write it back with save or saveForSend. There are two preference
 * slots, one for the current profile and one for the copy to send, and writing an empty string to
 * either one clears it.
 */
package calvizo.pusna.rs

import android.content.Context
import android.os.Build
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.Expose
import com.google.gson.reflect.TypeToken
import java.io.Serializable
import java.lang.reflect.Type
import calvizo.core.internal.log.SdkLog
import calvizo.pusna.rs.internal.SdkConfig
import calvizo.pusna.rs.internal.data.persistence.PusnaRsPreference

/**
 * The constructor is private, so instances come only from Factory or from Gson, which fills the
 * fields by reflection.
 */
class AppInfo private constructor(
    @Expose var appId: String? = null,
    @Expose var deviceId: String? = null,
    @Expose val os: String = "android",
    @Expose var osVersion: String? = null,
    @Expose var device: Device? = null,
    @Expose var diagnostics: Diagnostics? = null,
    @Expose var push: Push? = null,
    @Expose private var app: MutableMap<String, Any>? = null
) : Serializable {

    /**
     * Empty keys and empty string values are ignored, and the map is created only on first use, so
     * an app section that was never touched stays null.
     */
    fun appendApp(key: String, value: String) {
        if (key.isNotEmpty() && value.isNotEmpty()) {
            if (app == null) {
                app = mutableMapOf()
            }
            app?.put(key, value)
        }
    }

    /**
     * Unlike the String overload, this one accepts every Int value, including zero. After a save
     * and a restore, appendApp("n", 5) comes back as 5L, but -5 does not match the digit pattern
     * and comes back as the String "-5".
     */
    fun appendApp(key: String, value: Int) {
        if (key.isNotEmpty()) {
            if (app == null) {
                app = mutableMapOf()
            }
            app?.put(key, value)
        }
    }

    fun appendApp(key: String, value: Long) {
        if (key.isNotEmpty()) {
            if (app == null) {
                app = mutableMapOf()
            }
            app?.put(key, value)
        }
    }

    fun removeApp(key: String) {
        if (key.isNotEmpty() && app != null) {
            app!!.remove(key)
            // Setting the map back to null once its last key is removed puts an emptied app
            // section in the same state as one that was never written.
            if (app!!.isEmpty()) {
                app = null
            }
        }
    }

    /**
     * Copies the stored push token into push only when that token is non-empty and differs from
     * the current one, creating Push if it is absent. A missing or empty stored token leaves the
     * current token as it is.
     */
    fun checkToken(context: Context) {
        val token = PusnaRsPreference.getPusnaPushToken(context)
        if (!token.isNullOrEmpty() && token != push?.token) {
            SdkLog.d("R2PusnaRs", "[app info] set to updated token: $token")
            if (push == null) {
                push = Push(token)
            } else {
                push?.token = token
            }
        }
    }

    fun save(context: Context) = PusnaRsPreference.putAppInfoJson(context, this.toJson())

    fun purge(context: Context) = PusnaRsPreference.putAppInfoJson(context, "")

    fun saveForSend(context: Context) = PusnaRsPreference.putAppInfoJsonForSend(context, this.toJson())

    fun purgeForSend(context: Context) = PusnaRsPreference.putAppInfoJsonForSend(context, "")

    fun toJson(): String {
        return try {
            Gson().toJson(this)
        } catch (e: Exception) {
            ""
        }
    }

    object Factory {

        @JvmStatic
        fun restoreOrCreate(context: Context): AppInfo {
            val json = PusnaRsPreference.getAppInfoJson(context)
            return if (json != null && json.isNotEmpty()) {
                SdkLog.d("R2PusnaRs", "[app info] restored from json: $json")
                fromJson(json)?.apply { checkToken(context) } ?: createWithData(context)
            } else {
                SdkLog.d("R2PusnaRs", "[app info] created.")
                createWithData(context)
            }
        }

        @JvmStatic
        fun createForUnregister(context: Context): AppInfo {
            return AppInfo(
                appId = PusnaRsPreference.getAppId(context),
                deviceId = PusnaRsPreference.getDeviceId(context)
            )
        }

        @JvmStatic
        fun restoreOrCreateForRefreshToken(context: Context): AppInfo {
            return restoreOrCreate(context).apply {
                SdkLog.d("R2PusnaRs", "[app info] restoreOrCreateForRefreshToken")
                checkToken(context)
            }
        }

        @JvmStatic
        fun restoreForSend(context: Context): AppInfo? {
            return PusnaRsPreference.getAppInfoJsonForSend(context)?.let {
                fromJson(it)
            }
        }

        private fun createWithData(context: Context): AppInfo {
            return AppInfo(
                appId = PusnaRsPreference.getAppId(context),
                deviceId = PusnaRsPreference.getDeviceId(context),
                osVersion = Build.VERSION.SDK_INT.toString(),
                device = Device(
                    name = Build.DEVICE,
                    carrier = Build.BRAND,
                    model = Build.MODEL),
                diagnostics =  Diagnostics(
                    appVersion = SdkConfig.App.versionCode.toString()),
                push = Push(
                    PusnaRsPreference.getPusnaPushToken(context)
                )
            )
        }

        /**
         * Registers MapDeserializer for the MutableMap<String, Any> type so that the app map is
         * rebuilt with typed values. Any parsing error becomes null, which callers treat as
         * nothing stored.
         */
        private fun fromJson(json: String): AppInfo? {
            return try {
                val typeToken: Type = object : TypeToken<MutableMap<String, Any>>() {}.type
                GsonBuilder().registerTypeAdapter(typeToken, MapDeserializer())
                    .create()
                    .fromJson(json, AppInfo::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }

    // Restores digit-only values as Long, everything else as String
    class MapDeserializer : JsonDeserializer<Map<String, Any>> {
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Map<String, Any> {
            val map = mutableMapOf<String, Any>()
            val jsonObject = json.asJsonObject
            val set = jsonObject.entrySet()
            for (entry in set) {
                // Each value is read through asString, so JSON numbers and strings are treated
                // alike: both "42" and 42 become 42L.
                if (entry.value.asString.matches(Regex("^[0-9]*$"))) {
                    map[entry.key] = entry.value.asString.toLong()
                } else {
                    map[entry.key] = entry.value.asString
                }
            }
            return map
        }
    }

    class Device(@Expose var name: String? = null,
        @Expose var carrier: String? = null,
        @Expose var model: String? = null) : Serializable {

        companion object {
            private const val serialVersionUID = 3508038924053587807L
        }
    }

    class Diagnostics(
        @Expose var appVersion: String? = null,
        @Expose var totalLaunchCount: Int? = null,
        @Expose var currentLaunchCount: Int? = null,
        @Expose var lastLaunchAt: Long? = null,
        @Expose var lastPushLaunchAt: Long? = null) : Serializable {

        companion object {
            private const val serialVersionUID = -2912993930495818366L
        }
    }

    class Push (@Expose var token: String? = null) : Serializable {

        companion object {
            private const val serialVersionUID = -6643574104445497327L
        }
    }

    companion object {
        private const val serialVersionUID = -1000333678603945631L
    }
}
