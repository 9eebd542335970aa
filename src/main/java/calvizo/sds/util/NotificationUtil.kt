package calvizo.sds.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Process
import androidx.lifecycle.Observer
import androidx.work.WorkInfo
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.JvmStatic
import calvizo.core.internal.log.SdkLog
import calvizo.sds.internal.Constants.TAG
import calvizo.sds.internal.SdkConfig
import calvizo.sds.internal.data.Repository
import calvizo.sds.internal.data.persistence.SdsPreference
import calvizo.sds.internal.gson.GsonWrapper
import calvizo.sds.model.ApplicationResponse.ApplicationResult.Application

/**
 * アプリのバージョンアップ情報とお知らせを SDS サーバから取得してリスナーに通知する。
 */
object NotificationUtil {

    /**
     * A check made within this time of the previous one is skipped, unless clearCheckTimeStamp
     * has been called in between.
     */
    private const val CHECK_INTERVAL = 24 * 60 * 60 * 1000L

    /**
     * Format of term_from and term_to in the application response.
     */
    private const val TERM_FORMAT = "yyyy/MM/dd HH:mm:ss"

    /**
     * Seconds after DefaultNotificationListener.killApp during which a new start of the process is
     * taken as the system restarting the killed app. 0 turns the check off.
     */
    @Volatile
    private var killAppTimeLimit = 0L

    /**
     * Time of the last check in this process, 0 when there is none.
     */
    @Volatile
    private var checkTimeStamp = 0L

    /**
     * 初期化処理。Application.onCreate() で呼び出す。
     * When the app was killed by the SDK less than killAppTimeLimit seconds ago, the process is
     * ended again; otherwise the stored termination time is dropped.
     */
    @JvmStatic
    fun init(context: Context) {
        SdkConfig.configure(context)
        val terminationTime = SdsPreference.getTerminationTime(context)
        if (0L == terminationTime) return
        if (System.currentTimeMillis() - terminationTime in 0 until killAppTimeLimit * 1000) {
            SdkLog.d(TAG, "NotificationUtil: restarted within kill app time limit, kill again.")
            Process.killProcess(Process.myPid())
        } else {
            SdsPreference.removeTerminationTime(context)
        }
    }

    /**
     * @param value seconds, see [killAppTimeLimit]
     */
    @JvmStatic
    fun setKillAppTimeLimit(value: Long) {
        killAppTimeLimit = value
    }

    /**
     * The next check fetches again, however recent the last one was.
     */
    @JvmStatic
    fun clearCheckTimeStamp() {
        checkTimeStamp = 0L
    }

    /**
     * Fetches the application data and calls listener.onNotify on the main thread with the
     * versions newer than the running app and with the notices. Nothing is called when the check
     * is skipped or the fetch fails; a failed fetch lets the next check run again.
     */
    @JvmStatic
    fun check(context: Context, listener: OnNotificationListener) {
        SdkConfig.configure(context)
        val now = System.currentTimeMillis()
        if (0L != checkTimeStamp && now - checkTimeStamp in 0 until CHECK_INTERVAL) {
            SdkLog.d(TAG, "NotificationUtil: check skipped, last check at $checkTimeStamp")
            return
        }
        checkTimeStamp = now
        val appContext = context.applicationContext
        // The work is observed on the main thread, so the listener is called there too.
        Handler(Looper.getMainLooper()).post {
            Repository(appContext).fetchApplication(ApplicationObserver(listener))
        }
    }

    /**
     * The observer stays registered after the work ends, so it lets go of the listener (which
     * usually holds an Activity) once the work has finished.
     */
    private class ApplicationObserver(private var listener: OnNotificationListener?) : Observer<WorkInfo> {
        override fun onChanged(workInfo: WorkInfo) {
            if (!workInfo.state.isFinished) return
            val target = listener ?: return
            listener = null
            if (WorkInfo.State.SUCCEEDED != workInfo.state) {
                SdkLog.d(TAG, "NotificationUtil: fetch ended with ${workInfo.state}")
                clearCheckTimeStamp()
                return
            }
            val versions = GsonWrapper.fromJson<List<Application.Version>?>(
                workInfo.outputData.getString("versions"),
                GsonWrapper.deserializeAsList(Application.Version::class.java)
            ).orEmpty()
            val notifications = GsonWrapper.fromJson<List<Application.Notification>?>(
                workInfo.outputData.getString("notifications"),
                GsonWrapper.deserializeAsList(Application.Notification::class.java)
            ).orEmpty()
            target.onNotify(
                versions.map { AppVersionInfo(it.versionUpCode, it.appVersion, it.versionUpMessage) },
                notifications.map {
                    AppNotificationInfo(
                        parseTerm(it.termFrom), parseTerm(it.termTo), it.versionFrom, it.versionTo,
                        it.number.toIntOrNull() ?: 0,
                        it.properties.orEmpty().associate { property -> property.name to property.value }
                    )
                }
            )
        }
    }

    private fun parseTerm(term: String?): Date? {
        if (term.isNullOrEmpty()) return null
        return try {
            SimpleDateFormat(TERM_FORMAT, Locale.US).parse(term)
        } catch (e: ParseException) {
            null
        }
    }

    /**
     * check() の結果を受け取るリスナー
     */
    interface OnNotificationListener {
        fun onNotify(versionInfoList: List<AppVersionInfo>, notificationInfoList: List<AppNotificationInfo>)
    }

    /**
     * バージョンアップ情報
     *
     * @property versionUpCd "1" update, "2" forced update, "9" service stopped
     */
    class AppVersionInfo(val versionUpCd: String?, val version: String?, val message: String?)

    /**
     * お知らせ情報。本文などは名前付きのプロパティとして持つ。
     */
    class AppNotificationInfo(
        val termFrom: Date?,
        val termTo: Date?,
        val versionFrom: String?,
        val versionTo: String?,
        val number: Int,
        private val properties: Map<String, String>
    ) {
        /**
         * Returns "" for a property the notice does not have.
         */
        fun getProperty(key: String): String = properties[key] ?: ""
    }
}
