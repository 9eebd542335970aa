/*
 * Registers this app's push details with the server as a WorkManager job and records progress in
 * the state controller. doWork loads a saved AppInfo request or builds a new one, then makes sure
 * it has a push token; without a token no request is sent. Before the API call the state is set to
 * REGISTERING, and afterwards to REGISTERED or ERROR_REGISTER, or it is rolled back for any other
 * result. The saved request is purged only on success, so a retried run sends the same request
 * again.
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

internal class RegisterWorker(
    private val context: Context,
    workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    private val api = Api(SdkConfig.Env.endpoint)
    private val stateController = PusnaRsStateController(context)

    // 計3回トライする
    private val count = workerParameters.runAttemptCount

    override fun doWork(): Result {
        // 保存されている AppInfo リクエストを取得
        val appInfo = AppInfo.Factory.restoreOrCreate(context)

        SdkLog.d("R2PusnaRs", "[register] start [$count]")

        // AppInfo の push token を確認
        appInfo.checkToken(context)

        // push token がないと、登録リクエストを発行しない
        return if (appInfo.push?.token.isNullOrEmpty()) {
            stateController.change(PusnaRsState.ERROR_REGISTER)

            SdkLog.d("R2PusnaRs", "[register] interrupt until push token generated")
            retryOrFailure()
        } else {
            // 登録リクエストを発行する
            stateController.change(PusnaRsState.REGISTERING)
            // Only SERVER_ERROR and FAILED can lead to a retry; every other result that is not
            // SUCCESS falls to the else branch and fails at once.
            when (api.register(appInfo)) {
                Api.Result.SUCCESS -> {
                    stateController.change(PusnaRsState.REGISTERED)
                    appInfo.purge(context)

                    SdkLog.d("R2PusnaRs", "[register] success")
                    Result.success()
                }
                Api.Result.SERVER_ERROR, Api.Result.FAILED -> {
                    stateController.change(PusnaRsState.ERROR_REGISTER)

                    SdkLog.d("R2PusnaRs", "[register] failed server error")
                    retryOrFailure()
                }
                else -> {
                    // Here rollback is used instead of ERROR_REGISTER, and no retry follows.
                    stateController.rollback()

                    SdkLog.d("R2PusnaRs", "[register] invalid request")
                    Result.failure()
                }
            }
        }
    }


    private fun retryOrFailure(): Result {
        // runAttemptCount starts at 0, so counts 0 and 1 return retry and count 2 gives up, which
        // makes three runs in all; the missing-token path uses this limit too.
        return if (2 > count) {
            SdkLog.d("R2PusnaRs", "[register]-> retry [$count]")
            Result.retry()
        } else {
            SdkLog.d("R2PusnaRs", "[register] -> given up")
            Result.failure()
        }
    }
}
