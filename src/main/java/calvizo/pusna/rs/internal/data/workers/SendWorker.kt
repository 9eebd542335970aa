/*
 * Sends a stored AppInfo request to the server's register endpoint as a WorkManager job, without
 * changing the registration state. restoreForSend may return null, and then the job fails at once
 * with nothing sent. After SUCCESS, the stored request is removed with purgeForSend. SERVER_ERROR
 * and FAILED are retried up to the attempt limit, and any other result fails without a retry.
 */
package calvizo.pusna.rs.internal.data.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import calvizo.core.internal.log.SdkLog
import calvizo.pusna.rs.AppInfo
import calvizo.pusna.rs.internal.SdkConfig
import calvizo.pusna.rs.internal.data.api.Api

internal class SendWorker(
    private val context: Context,
    workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    private val api = Api(SdkConfig.Env.endpoint)

    // 計3回トライする
    private val count = workerParameters.runAttemptCount

    override fun doWork(): Result {
        val appInfo = AppInfo.Factory.restoreForSend(context)

        return appInfo?.let {
            SdkLog.d("R2PusnaRs", "[send] start [$count]")

            when (api.register(appInfo)) {
                Api.Result.SUCCESS -> {
                    SdkLog.d("R2PusnaRs", "[send] success")
                    appInfo.purgeForSend(context)

                    Result.success()
                }
                Api.Result.SERVER_ERROR, Api.Result.FAILED -> {
                    SdkLog.d("R2PusnaRs", "[send] failed server error")
                    retryOrFailure()
                }
                else -> {
                    SdkLog.d("R2PusnaRs", "[send] invalid request")
                    Result.failure()
                }
            }
        } ?: let {
            SdkLog.d("R2PusnaRs", "[send] invalid request")
            Result.failure()
        }
    }


    /**
     * Attempt counts 0 and 1 return retry, and count 2 or higher returns failure, so the request
     * is sent at most three times.
     */
    private fun retryOrFailure(): Result {
        return if (2 > count) {
            SdkLog.d("R2PusnaRs", "[send]-> retry [$count]")
            Result.retry()
        } else {
            SdkLog.d("R2PusnaRs", "[send] -> given up")
            Result.failure()
        }
    }
}
