/*
 * Uploads stored feedback rows one by one and removes each row the server accepts. doWork reads
 * every row from the SdsDatabase feedback DAO and posts it through OpinionApi. It deletes the row
 * on an OK status, then chooses the result from how many rows remain.
 */
package calvizo.sds.internal.data.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import calvizo.core.internal.log.SdkLog
import calvizo.sds.internal.data.api.OpinionApi
import calvizo.sds.internal.data.persistence.SdsDatabase
import calvizo.sds.internal.gson.GsonWrapper
import calvizo.sds.model.OpinionRequest
import calvizo.sds.model.OpinionResponse
import calvizo.sds.model.isOK

internal class OpinionWorker(
    val context: Context,
    private val workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    override fun doWork(): Result {
        val dao = SdsDatabase.create(context).feedback()
        for (feedback in dao.all()) {
            runCatching {
                OpinionApi().post(
                    formMap = OpinionRequest.from(feedback).toFormMap()
                )
            }.fold({
                val response = GsonWrapper.fromJson(it?.body?.string(), OpinionResponse::class.java)
                if (response != null && isOK(response.results.status)) {
                    dao.deleteById(feedback.id)
                }
            }, {
                // A failed post is only logged, so the loop moves on to the next row; the failed
                // row stays for a later run.
                SdkLog.d(TAG, "OpinionWorker catch Exception.", it)
            })
        }
        // Example: of 5 rows, 2 fail, so count is 2 and attempt 0 retries; the next run resends
        // only those 2.
        return if (0 == dao.count()) {
            Result.success()
        } else {
            if (MAX_RETRY_COUNT > workerParameters.runAttemptCount) {
                SdkLog.d(TAG, "OpinionWorker retry [${workerParameters.runAttemptCount}].")
                Result.retry()
            } else {
                SdkLog.d(TAG, "OpinionWorker give up to retry.")
                Result.failure()
            }
        }
    }

    companion object {
        private const val TAG = "R2Sds"
        private const val MAX_RETRY_COUNT = 3
    }
}
