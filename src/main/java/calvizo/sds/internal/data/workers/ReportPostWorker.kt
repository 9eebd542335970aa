/*
 * Uploads a report file, given by the path input, through ReportApi and reports whether the server
 * accepted it. Exceptions during request building or posting are retried a limited number of
 * times. A null or non-OK response fails at once.
 */
package calvizo.sds.internal.data.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import calvizo.core.internal.log.SdkLog
import calvizo.sds.internal.data.api.ReportApi
import calvizo.sds.internal.gson.GsonWrapper
import calvizo.sds.model.ReportRequest
import calvizo.sds.model.ReportResponse
import calvizo.sds.model.isOK
import java.io.File

internal class ReportPostWorker(
    context: Context,
    private val workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    override fun doWork(): Result {
        return runCatching {
            // With no path, let yields null and no post is sent.
            inputData.getString("path")?.let {
                ReportApi().post(formMap = ReportRequest.from(File(it)).toFormMap())
            }
        }.fold({
            val response = GsonWrapper.fromJson(it?.body?.string(), ReportResponse::class.java)
            when {
                (response == null || !isOK(response.results.status)) -> {
                    Result.failure()
                }
                else -> {
                    // Returning the input as output passes the path key on, so a worker chained
                    // after this one can read the same path.
                    Result.success(inputData)
                }
            }
        }, {
            if (MAX_RETRY_COUNT > workerParameters.runAttemptCount) {
                SdkLog.d(TAG, "ReportPostWorker retry [${workerParameters.runAttemptCount}] by Exception.", it)
                Result.retry()
            } else {
                SdkLog.d(TAG, "ReportPostWorker give up to retry by Exception.", it)
                Result.failure()
            }
        })
    }

    companion object {
        private const val TAG = "R2Sds"
        private const val MAX_RETRY_COUNT = 3
    }
}
