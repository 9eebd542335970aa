/*
 * Sends form fields as a POST to the "report/" path of the configured endpoint through OkClient,
 * with optional query parameters, and returns the response.
 */
package calvizo.sds.internal.data.api

import java.io.IOException
import okhttp3.FormBody
import okhttp3.Response
import calvizo.core.internal.client.OkClient
import calvizo.sds.internal.SdkConfig

class ReportApi {
    @Throws(IOException::class)
    fun post(queryMap: Map<String, Any>? = null, formMap: Map<String, Any>): Response? {
        // Every value is turned into a string with toString(). An empty map produces an empty form
        // body.
        return FormBody.Builder().apply { formMap.forEach { add(it.key, it.value.toString()) } }
            .build()
            .let {
                OkClient.newRequest(
                    SdkConfig.Env.endpoint as String, "report/",
                    parameters = queryMap, method = OkClient.Method.POST, requestBody = it
                )
            }
            .let(OkClient::executeRequest)
    }
}
