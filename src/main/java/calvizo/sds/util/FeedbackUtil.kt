/*
 * Sends user opinions through Repository after configuring SdkConfig with the given context, and
 * posts pending opinions on the resend paths. Those paths first move entries from an older
 * serialized feedback file into the repository. The file is read with ObjectInputStream and
 * deleted after every read attempt, then postOpinion() is called. The deprecated overloads convert
 * an Application to its application context and forward, and the file helpers write through
 * AtomicFile.
 */
package calvizo.sds.util

import android.app.Application
import android.content.Context
import androidx.core.util.AtomicFile
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import kotlin.jvm.JvmStatic
import calvizo.core.internal.log.SdkLog
import calvizo.sds.internal.SdkConfig
import calvizo.sds.internal.data.Repository
import calvizo.sds.ws.dto.feedback.FeedbackRequestDto

@Suppress("unused")
object FeedbackUtil {

    /**
     * 感想を送信します。失敗時は通信状態などに応答してリトライを行うようになっています。
     */
    @JvmStatic
    @JvmOverloads
    @Throws(IllegalArgumentException::class)
    fun send(context: Context?, opinionInfo: String, rate: Int? = null, exItems: Map<String, String>? = null) {
        // A null context makes the call a silent no-op. SdkConfig is configured before the
        // Repository is built, the same order used by the other entry points that do work
        // themselves.
        context?.let {
            SdkConfig.configure(it)
            Repository(it).postOpinion(opinionInfo, rate, exItems)
        }
    }

    /**
     * 感想を送信します。失敗時は通信状態などに応答してリトライを行うようになっています。
     */
    @Deprecated("第一引数はContextに変更されました。", ReplaceWith("send(Context, String, ...)"))
    @JvmStatic
    @JvmOverloads
    fun send(application: Application?, opinionInfo: String, rate: Int? = null, exItems: Map<String, String>? = null) = send(context = application?.applicationContext, opinionInfo, rate, exItems)

    /**
     * 感想を送信します。失敗時は通信状態などに応答してリトライを行うようになっています。
     */
    @JvmStatic
    @Deprecated(
        "ご意見の未送信データはローカルデータベースに保存するようになりました。ファイルの指定は不要です。",
        ReplaceWith(expression = "send(Application, String, Int, Map<String, String>)")
    )
    /**
     * Forwards the opinion, rate and extra items to the Context overload.
     */
    fun send(
        application: Application?,
        opinionInfo: String,
        rate: Int?,
        exItems: Map<String, String>,
        feedbackFile: File?,
    ) = send(context = application?.applicationContext, opinionInfo, rate, exItems)

    @Deprecated(
        message = "このメソッドは古い内部ロジック用です。使用しないでください。",
        replaceWith = ReplaceWith(expression = "")
    )
    /**
     * Delegates to the file-based resend, which migrates the given file and then posts pending
     * opinions.
     */
    @JvmStatic
    fun sendFirstParam(
        application: Application?,
        params: List<FeedbackRequestDto>,
        feedbackFile: File?,
        url: String
    ) = resendIfNeeded(application, feedbackFile)

    /**
     * フィードバックファイルの未送信データをデータベースへ移行し、未送信データの送信を行う。
     */
    @JvmStatic
    fun resendIfNeeded(context: Context?) {
        context?.let {
            SdkConfig.configure(it)
            // getFileStreamPath resolves the fixed name inside the app's private files directory.
            // Migration runs first, so the file's entries reach the repository before
            // postOpinion() is called.
            migrateFromFile(it, it.getFileStreamPath(R2FEEDBACK_SERIALIZED_FILE))
            Repository(it).postOpinion()
        }
    }

    /**
     * フィードバックファイルの未送信データをデータベースへ移行し、未送信データの送信を行う。
     */
    @Deprecated("引数はContextに変更されました。", ReplaceWith("resendIfNeeded(Context)"))
    @JvmStatic
    fun resendIfNeeded(application: Application?) = resendIfNeeded(application, application?.getFileStreamPath(R2FEEDBACK_SERIALIZED_FILE))

    /**
     * 指定されたフィードバックファイルの未送信データをデータベースへ移行し、未送信データの送信を行う。
     */
    @JvmStatic
    @Deprecated(
        "ご意見の未送信データはローカルデータベースに保存するようになりました。ファイルの指定は不要です。",
        ReplaceWith("resendIfNeeded(Application)")
    )
    fun resendIfNeeded(application: Application?, feedbackFile: File?) {
        application?.let {
            val context = it.applicationContext
            SdkConfig.configure(context)
            migrateFromFile(context, feedbackFile)
            Repository(context).postOpinion()
        }
    }

    /**
     * A missing file is skipped. When reading fails, readFeedback returns null, and that null is
     * passed on to migrateOpinion.
     */
    private fun migrateFromFile(context: Context, file: File?) {
        if (file != null && file.exists()) {
            Repository(context).migrateOpinion(readFeedback(file))
        }
    }

    // フィードバックをファイルに追記します。
    @Deprecated("")
    @JvmStatic
    fun appendFeedback(
        feedbackFile: File?,
        param: FeedbackRequestDto
    ) {
        // readFeedback deletes the file and printFeedback recreates it with the old list plus the
        // new entry. If the read fails, the old entries are dropped and the file then holds only
        // the new entry.
        val params = readFeedback(feedbackFile) ?: mutableListOf()
        params.add(param)
        printFeedback(feedbackFile, params)
    }

    // フィードバックをファイルに書き出します。
    @Deprecated("")
    @JvmStatic
    fun printFeedback(feedbackFile: File?, params: List<FeedbackRequestDto>) {
        if (feedbackFile != null) {
            try {
                // AtomicFile writes to a separate file and only replaces the target in
                // finishWrite. failWrite discards the partial write, so an IOException keeps the
                // previous contents. The inner catch rethrows so that the outer catch logs it. A
                // null file writes nothing.
                val atomicFile = AtomicFile(feedbackFile)
                val outputStream = atomicFile.startWrite()
                try {
                    val objectOutputStream = ObjectOutputStream(outputStream)
                    objectOutputStream.writeObject(params)
                    objectOutputStream.flush()
                    atomicFile.finishWrite(outputStream)
                } catch (e: IOException) {
                    atomicFile.failWrite(outputStream)
                    throw e
                }
            } catch (e: IOException) {
                SdkLog.e("R2Sds", "フィードバック書き出し失敗", e)
            }
        }
    }

    // 読み込みの成否にかかわらず、ファイルは削除される
    @Deprecated("")
    private fun readFeedback(feedbackFile: File?): MutableList<FeedbackRequestDto>? = feedbackFile?.let {
        // This early return sits outside the try, so a file that does not exist is not touched.
        if (!it.exists()) {
            return null
        }
        try {
            // The cast only checks that the object is a List. Element types are not verified until
            // the elements are used, and a non-List object throws ClassCastException, which is
            // caught below.
            ObjectInputStream(AtomicFile(it).openRead()).use { objectInputStream ->
                @Suppress("UNCHECKED_CAST")
                return objectInputStream.readObject() as MutableList<FeedbackRequestDto>
            }
        } catch (e: FileNotFoundException) {
            SdkLog.e("R2Sds", "前回のフィードバックファイル無し", e)
        } catch (e: IOException) {
            SdkLog.e("R2Sds", "フィードバック読み込み失敗", e)
        } catch (e: ClassNotFoundException) {
            SdkLog.e("R2Sds", "フィードバックファイルのオブジェクト復元失敗", e)
        } catch (e: ClassCastException) {
            SdkLog.e("R2Sds", "フィードバックファイルのオブジェクトの型が違うので破棄します", e)
        } finally {
            // The finally block also runs after the successful return inside use, so the file is
            // removed on success, on each caught error and before any uncaught exception
            // propagates.
            it.delete()
        }
        // Reached only after one of the catch blocks has logged its error.
        null
    }

    /**
     * フィードバックの再送信が必要かどうかのチェック
     */
    @Deprecated(
        "ご意見の未送信データはローカルデータベースに保存するようになりました。ファイルから再送信の判定は不要です。init()時にデータベースに残っているデータは再送されます。送信に失敗した場合、一定回数リトライを自動で行います。",
        ReplaceWith("")
    )
    @JvmStatic
    fun isRequiredResending(feedbackFile: File?) = feedbackFile != null && feedbackFile.exists()

    const val MAX_BYTE_OPINION_INFO = 8000
    const val MAX_BYTE_EX_ITEM = 1000
    private const val R2FEEDBACK_SERIALIZED_FILE = "R2FEEDBACK.txt"
}
