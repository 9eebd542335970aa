/*
 * Sends the app info as JSON to the `/device` path of the configured endpoint: POST to register
 * and DELETE to unregister. The HTTP outcome is reduced to a small Result enum. Each call builds a
 * request through OkClient and returns FAILED when the request cannot be built, when no response
 * comes back, or when an IOException is thrown. A successful response gives SUCCESS, and any other
 * response goes to inspectError, which logs the error body and maps the status code. Apart from
 * the endpoint, the class keeps no state between calls.
 */
package calvizo.pusna.rs.internal.data.api

import java.io.IOException

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.Response

import calvizo.core.internal.client.OkClient
import calvizo.core.internal.log.SdkLog
import calvizo.pusna.rs.AppInfo

@Suppress("SimpleRedundantLet")
internal class Api(
    private val endpoint: String
) {

    /**
     * Only a successful response gives SUCCESS, and only 403 and 503 give INVALID_REQUEST and
     * SERVER_ERROR; every other failure gives FAILED.
     */
    enum class Result {
        SUCCESS,
        FAILED,
        INVALID_REQUEST,
        SERVER_ERROR,
    }

    fun register(appInfo: AppInfo): Result {
        // toJson is called once for the body and again for the debug log, so the logged text is a
        // separate serialization of the same AppInfo.
        val body = RequestBody.create(ContentType.JSON.toMediaTypeOrNull(), appInfo.toJson())
        SdkLog.d("R2PusnaRs", "[api] request: ${appInfo.toJson()}")

        val request = OkClient.newRequest(
            endpoint,
            PathSegment.DEVICE,
            null,
            null,
            OkClient.Method.POST,
            body
        ) ?: return Result.FAILED

        // Reached only when newRequest gave a non-null request; a null request has already
        // returned FAILED without touching the network.
        SdkLog.d("R2PusnaRs", "[api] invoke: ${request.url} <${request.method}>")

        return try {
            val response = OkClient.executeRequest(request)
            SdkLog.d("R2PusnaRs", "[api] result: ${response?.request?.url} [${response?.code}]")
            // The inner `return` leaves register directly with the mapped result, and `use` closes
            // the response after the status is read; a null response falls to FAILED.
            return response?.use {
                if (it.isSuccessful) {
                    Result.SUCCESS
                } else {
                    inspectError(it)
                }
            } ?: Result.FAILED
        } catch (ioe: IOException) {
            // Only IOException is caught here, so any other exception from executeRequest
            // propagates to the caller.
            SdkLog.w("R2PusnaRs", ioe)
            Result.FAILED
        }
    }

    /**
     * Same flow and body as register, but sent with DELETE to the same `/device` path.
     */
    fun unregister(appInfo: AppInfo): Result {
        val body = RequestBody.create(ContentType.JSON.toMediaTypeOrNull(), appInfo.toJson())
        SdkLog.d("R2PusnaRs", "[api] request: ${appInfo.toJson()}")

        val request = OkClient.newRequest(
            endpoint,
            PathSegment.DEVICE,
            null,
            null,
            OkClient.Method.DELETE,
            body
        ) ?: return Result.FAILED

        SdkLog.d("R2PusnaRs", "[api] invoke: ${request.url} <${request.method}>")

        return try {
            val response = OkClient.executeRequest(request)
            SdkLog.d("R2PusnaRs", "[api] result: ${response?.request?.url} [${response?.code}]")
            return response?.use {
                if (it.isSuccessful) {
                    Result.SUCCESS
                } else {
                    inspectError(it)
                }
            } ?: Result.FAILED
        } catch (ioe: IOException) {
            SdkLog.w("R2PusnaRs", ioe)
            Result.FAILED
        }
    }

    /**
     * Reading the body with string() consumes it, which is fine because the caller's `use` only
     * closes it afterwards. Any exception while logging is swallowed, so it cannot change the
     * result. For example, a 403 becomes INVALID_REQUEST and a 500 becomes FAILED.
     */
    private fun inspectError(response: Response): Result {
        try {
            response.body?.let {
                SdkLog.d("R2PusnaRs", "[api] error: ${it.string()}")
            }
        } catch (e: Exception) {
            // do nothing
        }

        return with(response) {
            when (code) {
                403 -> Result.INVALID_REQUEST
                503 -> Result.SERVER_ERROR
                else -> Result.FAILED
            }
        }
    }

    private object PathSegment {
        const val DEVICE = "/device"
    }

    private object ContentType {
        const val JSON = "application/json"
    }
}
