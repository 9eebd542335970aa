/*
 * Collects the parameters for an A/B test check request. from() reads device and app details from
 * SdkConfig, and reads the previously stored test list and timestamps from AbTestPreference, then
 * keeps them in the instance. toQueryMap yields the debug timing parameters. toFormMap yields the
 * base fields plus one indexed group for each running test. The form map is the same mutable map
 * passed to the constructor, so toFormMap writes into it and returns it.
 */
package calvizo.sds.model

import android.content.Context
import calvizo.sds.internal.SdkConfig
import calvizo.sds.internal.Util
import calvizo.sds.internal.data.persistence.AbTestPreference
import calvizo.sds.internal.gson.GsonWrapper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

internal class AbTestRequest private constructor(private val map: MutableMap<String, String>,
                                                 private val runningAbTest: List<AbTestResponse.AbTest>?,
                                                 private val checkInterval: Long,
                                                 private val checkedAt: Long,
                                                 private val succeededAt: Long) {
    companion object {
        @JvmStatic
        fun from(context: Context, inValidOnly: Boolean, checkInterval: Long): AbTestRequest {
            val map = mutableMapOf(
                    "appIdText" to SdkConfig.App.id,
                    "appKey" to Util.createApiKey(SdkConfig.App.id),
                    "osVersion" to SdkConfig.OS.version,
                    "deviceId" to SdkConfig.Device.id,
                    "apiVersion" to "1.0",
                    "sdkVersion" to "2.0.2",
                    "validTestcase" to if (inValidOnly) "1" else "0")
            SdkConfig.App.version?.let { map.put("versionName", it) }
            // Stored JSON is parsed as ArrayList of AbTest; if nothing is stored or parsing fails,
            // running is null and no abtests fields are sent.
            val running = AbTestPreference.getAbTestData(context)?.let {
                GsonWrapper.fromJson<List<AbTestResponse.AbTest>?>(it, GsonWrapper.deserializeAsList(AbTestResponse.AbTest::class.java))
            }
            val checkedAt = AbTestPreference.getAbTestCheckedAt(context)
            val succeededAt = AbTestPreference.getAbTestSucceededAt(context)
            return AbTestRequest(map, running, checkInterval, checkedAt, succeededAt)
        }
    }

    fun toQueryMap(): Map<String, String> {
        val params = mutableMapOf("debug_checkInterval" to checkInterval.toString())
        // A zero or negative timestamp means there was no earlier check, so the debug parameter is
        // left out rather than sent.
        convertTimeString(if (checkedAt > 0) checkedAt else null)?.also { params["debug_previousChecked"] = it }
        convertTimeString(if (succeededAt > 0) succeededAt else null)?.also { params["debug_previousSucceeded"] = it }
        return params
    }

    fun toFormMap(): Map<String, String> {
        // Keys follow abtests[index].field, so the second test gives abtests[1].testId. A null
        // field is skipped, which can leave gaps in the indices of that field.
        runningAbTest?.forEachIndexed { index, item ->
            item.testId?.also { map["abtests[$index].testId"] = it }
            item.abTestVersionId?.also { map["abtests[$index].abtestVersionId"] = it }
            item.testcaseName?.also { map["abtests[$index].testcaseName"] = it }
        }
        return map
    }

    private fun convertTimeString(time: Long?): String? {
        return try {
            if (time != null) {
                // Output uses Tokyo time, so the zone part reads +0900; any formatting error
                // returns null and drops the parameter.
                val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH)
                        .apply { timeZone = TimeZone.getTimeZone("Asia/Tokyo") }
                val instance = Calendar.getInstance().apply { timeInMillis = time }
                format.format(instance.time)
            } else null
        } catch (e: Exception) {
            null
        }
    }
}
