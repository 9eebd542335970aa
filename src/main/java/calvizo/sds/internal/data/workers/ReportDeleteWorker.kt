/*
 * Deletes the file named by the path input. A missing path or an exception from delete fails the
 * work. A false return from delete, such as for a file that does not exist, still counts as
 * success.
 */
package calvizo.sds.internal.data.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import calvizo.core.internal.log.SdkLog
import java.io.File

internal class ReportDeleteWorker(
    context: Context,
    workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    override fun doWork(): Result {
        return inputData.getString("path")?.let {
            runCatching {
                File(it).delete()
            }.fold({
                Result.success()
            }, { e ->
                SdkLog.d(TAG, "ReportDeleteWorker failed by Exception.", e)
                Result.failure()
            })
        } ?: Result.failure()
    }

    companion object {
        private const val TAG = "R2Sds"
    }
}
