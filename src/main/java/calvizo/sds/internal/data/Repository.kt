/*
 * Schedules background work through WorkManager: fetching AB test data and application data,
 * posting opinions, and uploading exception reports. Every request needs a connected network and
 * is enqueued as unique work under a fixed name, or under the report file's name. Because the
 * policy is REPLACE, a new call cancels pending or running work of the same name. The two fetch
 * methods pass the caller's observer to that request's WorkInfo LiveData. Opinions are saved to
 * the database before the worker is enqueued.
 */
package calvizo.sds.internal.data

import android.content.Context
import androidx.lifecycle.Observer
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.Operation
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import java.io.File
import calvizo.sds.internal.data.persistence.Feedback
import calvizo.sds.internal.data.persistence.ReportFile
import calvizo.sds.internal.data.persistence.SdsDatabase
import calvizo.sds.internal.data.workers.AbTestWorker
import calvizo.sds.internal.data.workers.ApplicationWorker
import calvizo.sds.internal.data.workers.OpinionWorker
import calvizo.sds.internal.data.workers.ReportDeleteWorker
import calvizo.sds.internal.data.workers.ReportPostWorker
import calvizo.sds.internal.ext.nonNull
import calvizo.sds.ws.dto.feedback.FeedbackRequestDto

class Repository(val context: Context) {
    private val manager = WorkManager.getInstance(context)

    fun fetchAbTest(
        validOnly: Boolean,
        interval: Long,
        observer: Observer<in WorkInfo>
    ) {
        // AbTestWorker receives the caller's arguments as input data under the keys "validOnly"
        // and "interval".
        val request = OneTimeWorkRequestBuilder<AbTestWorker>()
            .setInputData(workDataOf("validOnly" to validOnly, "interval" to interval))
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            ).build()
        // With REPLACE, calling this again before the previous "abtest" work finishes cancels that
        // work, so only the newest request runs.
        manager.beginUniqueWork("abtest", ExistingWorkPolicy.REPLACE, request).enqueue()
        // The observer has no lifecycle owner, so it stays registered until the caller removes it.
        manager.getWorkInfoByIdLiveData(request.id).nonNull().observeForever(observer)
    }

    fun fetchApplication(observer: Observer<in WorkInfo>) {
        val request = OneTimeWorkRequestBuilder<ApplicationWorker>()
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            ).build()
        manager.beginUniqueWork("application", ExistingWorkPolicy.REPLACE, request).enqueue()
        manager.getWorkInfoByIdLiveData(request.id).nonNull().observeForever(observer)
    }

    /**
     * The row is inserted first, so the feedback is stored even while the upload waits for a
     * network.
     */
    fun postOpinion(opinion: String?, rate: Int?, ext: Map<String, String>?) {
        SdsDatabase.create(context)
            .feedback()
            .insert(Feedback(opinion, rate, ext))
        postOpinion()
    }

    fun postOpinion(): Operation {
        val request = OneTimeWorkRequestBuilder<OpinionWorker>()
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            ).build()
        return manager.beginUniqueWork("opinion", ExistingWorkPolicy.REPLACE, request).enqueue()
    }

    /**
     * Only stores each DTO as a Feedback row and schedules no upload. A null list inserts nothing
     * and returns null.
     */
    fun migrateOpinion(list: List<FeedbackRequestDto>?) =
        list?.forEach {
            SdsDatabase.create(context)
                .feedback()
                .insert(Feedback(it.opinion, it.rate, it.ext))
        }

    /**
     * Generates overloads so Java callers can pass only the file, or the file and the throwable.
     */
    @JvmOverloads
    fun postException(file: File, t: Throwable? = null, caught: Boolean? = null) {
        // The report is written only when both t and caught are given. Otherwise the file is
        // uploaded as it stands.
        if (t != null && caught != null) ReportFile(file).write(t, caught)
        val request = OneTimeWorkRequestBuilder<ReportPostWorker>()
            .setInputData(workDataOf("path" to file.path))
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            ).build()
        // Chained after the post request, so the delete runs only once the post has completed
        // successfully.
        val next = OneTimeWorkRequestBuilder<ReportDeleteWorker>().build()
        // Naming the work after the file keeps reports for different files independent, while
        // posting the same file again replaces its pending post-and-delete chain.
        manager.beginUniqueWork(file.name, ExistingWorkPolicy.REPLACE, request)
            .then(next)
            .enqueue()
    }
}
