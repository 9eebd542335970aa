/*
 * Fetches A/B test settings from the server in the background and keeps them locally. doWork
 * builds an AbTestRequest from the input flags, sends it through AbTestApi and parses the JSON
 * body. On an OK status it saves the test list and a success timestamp in AbTestPreference. Any
 * failure ends the work without a retry.
 */
package calvizo.sds.internal.data.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import calvizo.core.internal.log.SdkLog
import calvizo.sds.internal.data.api.AbTestApi
import calvizo.sds.internal.data.persistence.AbTestPreference
import calvizo.sds.internal.gson.GsonWrapper
import calvizo.sds.model.AbTestRequest
import calvizo.sds.model.AbTestResponse
import calvizo.sds.model.isOK

internal class AbTestWorker(
    val context: Context,
    workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    override fun doWork(): Result {
        return runCatching {
            // Absent input keys fall back to validOnly false and interval 0.
            val request = AbTestRequest.from(
                context,
                inputData.getBoolean("validOnly", false),
                inputData.getLong("interval", 0)
            )
            AbTestApi().fetch(request.toQueryMap(), request.toFormMap())
        }.fold({
            // Only request building and the fetch run inside runCatching; parsing happens here in
            // the success branch.
            val response = GsonWrapper.fromJson(it?.body?.string(), AbTestResponse::class.java)
            when {
                (response == null || !isOK(response.results?.status)) -> {
                    Result.failure()
                }
                else -> {
                    response.results?.let { results ->
                        when (results.writeFlg) {
                            // Stored test data is overwritten only when the server sets the write
                            // flag ON; otherwise the previous data stays.
                            AbTestResponse.WriteFlag.ON -> GsonWrapper.toJson(results.abtests)?.let { json ->
                                AbTestPreference.putAbTestData(context, json)
                            }
                            else -> Unit // Nothing to do.
                        }
                    }
                    // The timestamp is recorded on every OK response, whether or not test data was
                    // written.
                    AbTestPreference.putAbTestSucceededAt(context, System.currentTimeMillis())
                    Result.success()
                }
            }
        }, {
            SdkLog.d(TAG, "AbTestWorker failure by Exception.", it)
            Result.failure()
        })
    }

    companion object {
        private const val TAG = "R2Sds"
    }
}
