/*
 * Downloads application info in the background and hands selected parts to whoever observes the
 * work result. doWork fetches through ApplicationApi, parses the body and filters the version list
 * against the running app version. It returns the versions and notifications as JSON strings in
 * the output Data. Exceptions are retried a limited number of times, while an unusable response
 * fails at once.
 */
package calvizo.sds.internal.data.workers

import android.content.Context
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import calvizo.core.internal.log.SdkLog
import calvizo.sds.internal.SdkConfig
import calvizo.sds.internal.data.api.ApplicationApi
import calvizo.sds.internal.gson.GsonWrapper
import calvizo.sds.model.ApplicationRequest
import calvizo.sds.model.ApplicationResponse
import calvizo.sds.model.isOK
import calvizo.sds.util.VersionUtil

internal class ApplicationWorker(
    context: Context,
    private val workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    override fun doWork(): Result {
        return runCatching {
            val request = ApplicationRequest()
            ApplicationApi().fetch(request.toQueryMap())
        }.fold({
            val response = GsonWrapper.fromJson(it?.body?.string(), ApplicationResponse::class.java)
            when {
                (response == null || response.results.application == null || !isOK(response.results.status)) -> {
                    Result.failure()
                }
                else -> {
                    val application = response.results.application
                    // Keeps only entries for which compareVersion(current app version, entry
                    // appVersion) is positive; a null version list leaves versions null.
                    val versions = application.version?.filter {
                        VersionUtil.compareVersion(SdkConfig.App.version, it.appVersion) > 0
                    }?.toList()
                    // Readers of the output look up the keys versions and notifications and must
                    // deserialize the JSON themselves.
                    val outputData = Data.Builder()
                        .put("versions", GsonWrapper.toJson(versions))
                        .put("notifications", GsonWrapper.toJson(application.notification))
                        .build()
                    Result.success(outputData)
                }
            }
        }, {
            // runAttemptCount starts at 0, so attempts 0, 1 and 2 retry and attempt 3 fails,
            // giving at most four runs.
            if (MAX_RETRY_COUNT > workerParameters.runAttemptCount) {
                SdkLog.d(TAG, "ApplicationWorker retry [${workerParameters.runAttemptCount}] by Exception.", it)
                Result.retry()
            } else {
                SdkLog.d(TAG, "ApplicationWorker give up to retry by Exception.", it)
                Result.failure()
            }
        })
    }

    companion object {
        private const val TAG = "R2Sds"
        private const val MAX_RETRY_COUNT = 3
    }
}
