/*
 * Sends a GET request to the "application/" path of the configured endpoint with the given query
 * parameters through OkClient, and returns the response.
 */
package calvizo.sds.internal.data.api

import java.io.IOException
import okhttp3.Response
import calvizo.core.internal.client.OkClient
import calvizo.sds.internal.SdkConfig

class ApplicationApi {
    @Throws(IOException::class)
    fun fetch(queryMap: Map<String, Any>): Response? = OkClient
        .newRequest(
            SdkConfig.Env.endpoint as String, "application/",
            parameters = queryMap, method = OkClient.Method.GET
        )
        .let(OkClient::executeRequest)
}
