/*
 * Reports a throwable through Repository, sending each key (or the throwable's class name when no
 * key is given) at most once per cacheExpiration window. A shared in-memory map records when each
 * key was last sent. Entries older than the window are pruned on later calls, and new sends stop
 * once the map holds more than 20 keys.
 */
package calvizo.sds.util

import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import calvizo.core.internal.log.SdkLog
import calvizo.sds.internal.SdkConfig
import calvizo.sds.internal.data.Repository

object ExceptionUtil {

    private val cache = ConcurrentHashMap<String, Long>()
    @JvmStatic
    var cacheExpiration = 2 * 60 * 60 * 1000L

    @JvmStatic
    @JvmOverloads
    fun send(context: Context?, t: Throwable, key: String? = null) {
        context ?: return
        SdkConfig.configure(context)
        val keyOrClassName = key ?: t.javaClass.name
        val now = System.currentTimeMillis();
        // With an empty map there is nothing to dedupe or prune.
        if (cache.size == 0) {
            SdkLog.d("R2Sds", "ExceptionUtil: Put new key. [$keyOrClassName]")
        } else {
            // Skip keys sent within the expiration window, then drop expired entries
            val lastSentTime = cache[keyOrClassName]
            if (lastSentTime != null && (now - lastSentTime) < cacheExpiration) {
                SdkLog.d("R2Sds", "ExceptionUtil: This Exception was already sent. className=${t.javaClass.name}")
                return
            }
            cache.filter { (now - it.value) > cacheExpiration }.keys.map {
                cache.remove(it)
            }
        }
        // Checked before the new key is stored, so up to 21 keys can be held: at 20 keys the send
        // goes through and the map reaches 21, then the next new key is skipped.
        if (20 < cache.size) {
            SdkLog.d("R2Sds", "ExceptionUtil: Exceeded key limit. [$keyOrClassName]")
            return
        }

        SdkLog.d("R2Sds", "ExceptionUtil: --> Send error log. [$keyOrClassName]")
        cache[keyOrClassName] = now
        val repository = Repository(context)
        // The key also names the file path passed along, under the app's files directory.
        repository.postException(context.getFileStreamPath("$keyOrClassName.txt"), t, true)
    }

}
