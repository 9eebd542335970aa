/*
 * Installs a process-wide uncaught-exception handler that passes each crash and the report file to
 * Repository.postException, then forwards the crash to the handler that was installed before. init
 * first runs SdkConfig.configure. It then passes any report file already on disk to the
 * repository, and only then wraps the current default handler.
 */
package calvizo.sds

import android.content.Context
import java.io.File
import kotlin.jvm.JvmStatic
import calvizo.core.internal.log.SdkLog
import calvizo.sds.internal.Constants.TAG
import calvizo.sds.internal.SdkConfig
import calvizo.sds.internal.data.Repository

/**
 * 未捕捉例外を Repository 経由で送信するハンドラを登録する。
 */
object R2ExceptionHandler {

    /**
     * 例外情報ファイルの既定のファイル名。
     */
    private const val R2EXCEPTION_TXT_FILE = "R2EXCEPTION.txt"

    /**
     * 初期化処理。
     * Application.onCreate()でできるだけ早く行なうのが良い
     * @param context
     * @param file 例外情報ファイル
     */
    @JvmStatic
    @JvmOverloads
    fun init(context: Context, file: File? = context.getFileStreamPath(R2EXCEPTION_TXT_FILE)) {
        // Locking serializes concurrent init calls, but each call still wraps whatever handler is
        // current, so repeated calls chain one wrapper inside another.
        synchronized(this) {
            try {
                // Initialize only once
                SdkConfig.configure(context)
                // R2ExceptionのAPI送信
                if (file != null && file.exists()) {
                    val repository = Repository(context)
                    repository.postException(file)
                }
                // R2DefaultUncaughtExceptionHandler
                val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
                Thread.setDefaultUncaughtExceptionHandler(object : Thread.UncaughtExceptionHandler {
                    override fun uncaughtException(t: Thread, e: Throwable) {
                        // With a null file no report is posted, but the crash still reaches the
                        // previous handler.
                        if (file != null) {
                            val repository = Repository(context)
                            repository.postException(file, e, false)
                        }
                        // If no handler was set before init, nothing else handles the exception
                        // after posting.
                        defaultHandler?.uncaughtException(t, e)
                    }
                })
            } catch (e: Exception) {
                // Only Exception is caught, so a failed setup is logged and does not propagate to
                // the caller.
                e.printStackTrace()
                SdkLog.d(TAG, "Failed to initialize R2ExceptionHandler.", e)
            }
        }
    }

    /**
     * サーバ設定を動的に変更する（通常は不要）
     *
     * @param url テストなどで動的にエンドポイントを変更したい場合のURL
     */
    @JvmStatic
    fun setServerUrl(url: String) {
        // A value set before init is replaced, because the first configure assigns Env.endpoint
        // again; a value set after init stays, because configure then returns early.
        SdkConfig.Env.endpoint = url
    }
}
