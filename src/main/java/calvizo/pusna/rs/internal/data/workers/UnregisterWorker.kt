/*
 * Asks the server to unregister this app as a WorkManager job and tracks progress in the state
 * controller. createForUnregister builds a new request on every attempt, because nothing is
 * restored or purged here. The state is set to UNREGISTERING before the API call. SUCCESS sets
 * UNREGISTERED, SERVER_ERROR and FAILED set ERROR_UNREGISTER and may retry, and any other result
 * rolls the state back and ends the job as failed.
 */
package calvizo.pusna.rs.internal.data.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import calvizo.core.internal.log.SdkLog
import calvizo.pusna.rs.AppInfo
import calvizo.pusna.rs.PusnaRsState
import calvizo.pusna.rs.PusnaRsStateController
import calvizo.pusna.rs.internal.SdkConfig
import calvizo.pusna.rs.internal.data.api.Api

internal class UnregisterWorker(
    private val context: Context,
    workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    private val api = Api(SdkConfig.Env.endpoint)
    private val stateController = PusnaRsStateController(context)

    // 計3回トライする
    private val count = workerParameters.runAttemptCount

    override fun doWork(): Result {
        val appInfo = AppInfo.Factory.createForUnregister(context)

        SdkLog.d("R2PusnaRs", "[unregister] start [$count]")

        stateController.change(PusnaRsState.UNREGISTERING)
        return when (api.unregister(appInfo)) {
            Api.Result.SUCCESS -> {
                stateController.change(PusnaRsState.UNREGISTERED)

                SdkLog.d("R2PusnaRs", "[unregister] success")
                Result.success()
            }
            Api.Result.SERVER_ERROR, Api.Result.FAILED -> {
                stateController.change(PusnaRsState.ERROR_UNREGISTER)

                SdkLog.d("R2PusnaRs", "[unregister] failed server error")
                retryOrFailure()
            }
            else -> {
                // Unlike the server-error branch, this one does not mark ERROR_UNREGISTER and
                // never retries.
                stateController.rollback()

                SdkLog.d("R2PusnaRs", "[unregister] invalid request")
                Result.failure()
            }
        }
    }


    /**
     * With runAttemptCount 0 or 1 the job returns retry, and at 2 it gives up, so unregister is
     * called at most three times.
     */
    private fun retryOrFailure(): Result {
        return if (2 > count) {
            SdkLog.d("R2PusnaRs", "[unregister]-> retry [$count]")
            Result.retry()
        } else {
            SdkLog.d("R2PusnaRs", "[unregister] -> given up")
            Result.failure()
        }
    }
}
