/*
 * Wraps the app's uncaught-exception handling to count crashes in preferences and then pass the
 * crash on to the handler that was there before. A single instance is created under a
 * double-checked lock in init. Init saves the current default handler into that instance and only
 * then installs the instance as the new default.
 */
package jp.co.solnevan.android.ponparemall

import android.content.Context
import android.util.Log

import jp.co.solnevan.android.ponparemall.util.preferences.PreferencesUtil

import calvizo.core.util.ConfigUtil

/**
 * アプリケーション指定のUncaughtExceptionHandler.
 */
class PonparemallExceptionHandler(var context: Context) :
    Thread.UncaughtExceptionHandler {

    /**
     * This holds the handler that was the default before init, and it is the one crashes are
     * forwarded to.
     */
    private var mDefaultExceptionHandler: Thread.UncaughtExceptionHandler? = null

    override fun uncaughtException(t: Thread, e: Throwable) {
        if (ConfigUtil.isDebug()) {
            Log.d(TAG, "uncaughtException", e)
        }

        // クラッシュ発生時のバージョンのクラッシュ回数を加算
        val currentCrashCnt: Int = PreferencesUtil.load(context, "NOW_VERSION_CRASH_CNT", 0)
        // The count is read and then written back plus one, starting from 0, so the first crash
        // stores 1.
        PreferencesUtil.save(context, "NOW_VERSION_CRASH_CNT", currentCrashCnt + 1)

        // Forwarding lets the earlier handler carry on its usual crash handling. When it is null,
        // nothing is forwarded.
        mDefaultExceptionHandler?.run {
            mDefaultExceptionHandler?.uncaughtException(t, e)
        }
    }

    /**
     * 既定の例外処理設定。
     *
     * @param defaultExceptionHandler 既定の例外処理
     */
    fun setDefaultExceptionHandler(defaultExceptionHandler: Thread.UncaughtExceptionHandler?) {
        mDefaultExceptionHandler = defaultExceptionHandler
    }

    companion object {
        private val TAG = PonparemallExceptionHandler::class.java.simpleName

        /**
         * The field is volatile so the unlocked null check sees an instance that another thread
         * has fully published.
         */
        @Volatile
        private var sExceptionHandler: PonparemallExceptionHandler? = null

        /**
         * アプリケーション指定の UncaughtExceptionHandler を設定.
         *
         * @param context コンテキスト
         */
        fun init(
            context: Context
        ) {
            if (sExceptionHandler == null) {
                synchronized(PonparemallExceptionHandler::class.java) {
                    // The second check inside the lock stops two threads that both passed the
                    // first check from each installing an instance.
                    if (sExceptionHandler == null) {
                        try {
                            ConfigUtil.setDebug(context)
                            // The application context is kept, so the handler does not hold on to
                            // a shorter-lived context passed by the caller.
                            sExceptionHandler = PonparemallExceptionHandler(context.applicationContext)
                            // 既定のハンドラセット
                            sExceptionHandler?.run {
                                // The current default must be captured before the replacement
                                // below. Otherwise it would point at this handler itself and
                                // forward to itself.
                                sExceptionHandler?.setDefaultExceptionHandler(Thread.getDefaultUncaughtExceptionHandler())
                            }
                            // カスタムハンドラをセット
                            Thread.setDefaultUncaughtExceptionHandler(sExceptionHandler)
                        } catch (e: Exception) {
                            // A setup failure is swallowed and only logged in debug builds, which
                            // leaves the previous default handler in place.
                            if (ConfigUtil.isDebug()) {
                                Log.d(TAG, "Failed to setView PonpareExceptionHanderl.", e)
                            }
                        }
                    }
                }
            }
        }
    }
}
