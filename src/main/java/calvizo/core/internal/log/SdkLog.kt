package calvizo.core.internal.log

import android.util.Log

/**
 * Every method logs only while debuggable is true and otherwise returns 0. When logging, it
 * returns what the android.util.Log call returns.
 */
object SdkLog {
    /**
     * Defaults to false, so nothing is logged until a caller sets it. JvmField lets Java code
     * assign SdkLog.debuggable directly.
     */
    @JvmField
    var debuggable = false

    /**
     * Send a [VERBOSE][Log.VERBOSE] log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    @JvmStatic
    fun v(tag: String, message: String?) = v(tag, message, null)

    /**
     * Send a [VERBOSE][Log.VERBOSE] log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param message The message you would like logged.
     * @param tr  An exception to log
     */
    @JvmStatic
    fun v(tag: String, message: String?, tr: Throwable? = null): Int = if (debuggable) Log.v(tag, message, tr) else 0

    /**
     * Send a [DEBUG][Log.DEBUG] log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    @JvmStatic
    fun d(tag: String, message: String?) = d(tag, message, null)

    /**
     * Send a [DEBUG][Log.DEBUG] log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param message The message you would like logged.
     * @param tr  An exception to log
     */
    @JvmStatic
    fun d(tag: String, message: String?, tr: Throwable? = null): Int = if (debuggable) Log.d(tag, message, tr) else 0

    /**
     * Send an [INFO][Log.INFO] log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    @JvmStatic
    fun i(tag: String, message: String?) = i(tag, message, null)

    /**
     * Send an [INFO][Log.INFO] log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param message The message you would like logged.
     * @param tr  An exception to log
     */
    @JvmStatic
    fun i(tag: String, message: String?, tr: Throwable? = null): Int = if (debuggable) Log.i(tag, message, tr) else 0

    /**
     * Send a [WARN][Log.WARN] log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    @JvmStatic
    fun w(tag: String, message: String?) = w(tag, message, null)

    /**
     * Send a [WARN][Log.WARN] log message without an exception.
     * @param tag Used to identify the source of a log message.
     */
    @JvmStatic
    fun w(tag: String) = w(tag, null as Throwable?)

    /**
     * Logs only the throwable under the tag. w(tag) casts null to Throwable so that it selects
     * this overload rather than w(tag, message), which takes a nullable String.
     */
    @JvmStatic
    fun w(tag: String, tr: Throwable? = null): Int = if (debuggable) Log.w(tag, tr) else 0

    /**
     * Send a [WARN][Log.WARN] log message and log the exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param message The message you would like logged.
     * @param tr  An exception to log
     */
    @JvmStatic
    fun w(tag: String, message: String?, tr: Throwable? = null): Int = if (debuggable) Log.w(tag, message, tr) else 0

    /**
     * Send an [ERROR][Log.ERROR] log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    @JvmStatic
    fun e(tag: String, message: String?) = e(tag, message, null)

    /**
     * Send a [ERROR][Log.ERROR] log message and log the exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param message The message you would like logged.
     * @param tr  An exception to log
     */
    @JvmStatic
    fun e(tag: String, message: String?, tr: Throwable? = null): Int = if (debuggable) Log.e(tag, message, tr) else 0
}
