package calvizo.pusna.rs.internal.data.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.firebase.iid.FirebaseInstanceId
import calvizo.core.internal.log.SdkLog
import calvizo.pusna.rs.internal.SdkConfig
import calvizo.pusna.rs.internal.Util
import calvizo.pusna.rs.internal.data.persistence.PusnaRsPreference
import calvizo.pusna.rs.internal.ext.splitToList

/**
 * Syncs stored FCM tokens with the configured sender ids: fetches missing tokens, deletes tokens
 * of dropped ids, then records the configured list.
 */
internal class RefreshTokenWorker(
    private val context: Context,
    workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    private val util = Util(context)

    override fun doWork(): Result {
        SdkLog.d("R2PusnaRs", "[refresh token] start")

        val senderIds = SdkConfig.SenderId.all.splitToList()
        val savedIds = PusnaRsPreference.getAllSenderId(context).splitToList()

        senderIds.map {
            val pushToken = PusnaRsPreference.getPushToken(context, it)
            val isContains = savedIds.contains(it)

            // senderId が未保存、または対応する pushToken が未生成の場合
            if (isContains.not() || pushToken.isNullOrEmpty()) {
                try {
                    val token = FirebaseInstanceId.getInstance().getToken(it, "FCM")
                    SdkLog.d("R2PusnaRs", "[refresh token] get: $it $token")

                    // An empty token is neither saved nor reported, so this id is fetched again on
                    // the next run.
                    if (token.isNullOrEmpty()) return@map

                    // pushToken 取得・保存、Observer へ通知
                    PusnaRsPreference.putPushToken(context, it, token)
                    util.notifyObserverOnRefreshToken(it, token)
                } catch (e: Exception) {
                    // Errors are only logged and the worker still returns success, so WorkManager
                    // does not retry it.
                    SdkLog.w("R2PusnaRs", e)
                }
            }
        }

        var deleteFailed = false
        savedIds.map {
            if (senderIds.contains(it).not()) {
                try {
                    FirebaseInstanceId.getInstance().deleteToken(it, "FCM")
                    SdkLog.d("R2PusnaRs", "[refresh token] delete: $it")

                    // pushToken 削除、Observer へ通知
                    PusnaRsPreference.removePushToken(context, it)
                    util.notifyObserverOnRefreshToken(it, null)
                } catch (e: Exception) {
                    deleteFailed = true
                    SdkLog.w("R2PusnaRs", e)
                }
            }
        }

        // Runs after both loops even if a fetch failed; that id is fetched again later because its
        // stored token stays empty. It is skipped if a deletion failed, so the dropped id stays
        // saved and its deletion is tried again on a later run.
        if (!deleteFailed) PusnaRsPreference.putAllSenderId(context, SdkConfig.SenderId.all)

        SdkLog.d("R2PusnaRs", "[refresh token] success")
        return Result.success()
    }
}
