/*
 * Builds the query parameters for an application request from SdkConfig once for each instance,
 * adding versionName only when an app version is known.
 */
package calvizo.sds.model

import calvizo.sds.internal.SdkConfig
import calvizo.sds.internal.Util

internal class ApplicationRequest {
    private val map = mutableMapOf(
            "appIdText" to SdkConfig.App.id,
            "appKey" to Util.createApiKey(SdkConfig.App.id),
            "osVersion" to SdkConfig.OS.version,
            "deviceId" to SdkConfig.Device.id,
            "apiVersion" to "1.0",
            "sdkVersion" to "2.0.2",
            "modelName" to SdkConfig.Device.model,
            "locale" to SdkConfig.Device.locale.toString())
            .apply { SdkConfig.App.version?.let { put("versionName", it) } }

    /**
     * Returns the internal map itself, not a copy.
     */
    fun toQueryMap(): Map<String, String> = map
}
