/*
 * Builds form fields for sending a stored report file: from() seeds a map with app, OS, device and
 * SDK values from SdkConfig, then merges every key that ReportFile parses from the file. A parsed
 * key therefore overwrites a seeded one of the same name, and toFormMap() returns that map
 * unchanged.
 */
package calvizo.sds.model

import java.io.File
import java.io.IOException

import calvizo.sds.internal.SdkConfig
import calvizo.sds.internal.Util
import calvizo.sds.internal.data.persistence.ReportFile

class ReportRequest private constructor(private val map: Map<String, String>) {

    companion object {

        @JvmStatic
        @Throws(IOException::class)
        fun from(file: File): ReportRequest {
            val map = mutableMapOf(
                "appIdText" to SdkConfig.App.id,
                "appKey" to Util.createApiKey(SdkConfig.App.id),
                "osVersion" to SdkConfig.OS.version,
                "deviceId" to SdkConfig.Device.id,
                "apiVersion" to "1.0",
                "sdkVersion" to "2.0.2"
            )

            SdkConfig.App.version?.let {
                map["versionName"] = Util.shortenTextUntilLimit(it, 20)
            }

            // versionCode is limited to 9 and stackTrace to 8000; other parsed values go in as
            // read.
            ReportFile(file).parseToMap().forEach { (k, v) ->
                when (k) {
                    "versionCode" -> map[k] = Util.shortenTextUntilLimit(v, 9)
                    "stackTrace" -> map[k] = Util.shortenTextUntilLimit(v, 8000)
                    else -> map[k] = v
                }
            }
            return ReportRequest(map)
        }

    }

    fun toFormMap(): Map<String, String> {
        return map
    }
}
