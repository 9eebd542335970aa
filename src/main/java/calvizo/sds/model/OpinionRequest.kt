/*
 * Assembles form fields for an opinion submission: from() seeds a mutable map with app, OS, device
 * and SDK values from SdkConfig and keeps the Feedback's opinion, rating and extra items.
 * toFormMap() later writes those three into that same map and returns it, so fields it adds stay
 * in the instance's map across calls.
 */
package calvizo.sds.model

import calvizo.core.internal.log.SdkLog
import calvizo.sds.internal.SdkConfig
import calvizo.sds.internal.Util
import calvizo.sds.internal.data.persistence.Feedback

data class OpinionRequest(
    private val map: MutableMap<String, String>,
    val opinion: String? = null,
    val rate: Int? = null,
    val ext: Map<String, String>? = null
) {

    companion object {

        @JvmStatic
        fun from(feedback: Feedback): OpinionRequest {
            val map = mutableMapOf(
                "appIdText" to SdkConfig.App.id,
                "appKey" to Util.createApiKey(SdkConfig.App.id),
                "osVersion" to SdkConfig.OS.version,
                "deviceId" to SdkConfig.Device.id,
                "apiVersion" to "1.0",
                "sdkVersion" to "2.0.2",
                "deviceName" to SdkConfig.Device.name,
                "modelName" to SdkConfig.Device.model,
                "rooted" to SdkConfig.Device.rooted
            )

            // versionName is set only when an app version is known, and is limited to 20.
            SdkConfig.App.version?.let {
                map["versionName"] = Util.shortenTextUntilLimit(it, 20)
            }

            val opinion = feedback.opinion
            val rate = feedback.rate
            val ext = feedback.ext
            return OpinionRequest(map, opinion, rate, ext)
        }

    }

    fun toFormMap(): Map<String, Any> {
        opinion?.let {
            map["opinionInfo"] = Util.shortenTextUntilLimit(it, 8000)
        }
        // Only ratings within 0..10 are sent; a missing rating is logged the same way
        val r = rate?.takeIf { 0 <= it && it <= 10 }
        if (r != null) {
            map["rate"] = r.toString()
        } else {
            SdkLog.d("R2Sds", "評価の値が0-10以外だったので送信しません。")
        }
        // Extras with empty values are dropped; a key "plan" becomes the field "exItems(plan)",
        // with its value limited to 1000.
        ext?.filter { !it.value.isNullOrEmpty() }?.forEach {
            map["exItems(${it.key})"] = Util.shortenTextUntilLimit(it.value, 1000)
        }
        return map
    }

}
