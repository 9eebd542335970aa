/*
 * Wraps android.util.Log so that each call first reads the current config through
 * RIDSSO.getConfig() and prints only when a config exists and has logging on. The check is made on
 * every call and nothing is cached here. Messages go through String.valueOf before printing.
 */
package jp.co.prilelor.ridsso.internal;

import android.util.Log;

import jp.co.prilelor.ridsso.RIDSSO;
import jp.co.prilelor.ridsso.RSOConfig;

/**
 * SDK内部のログ出力
 * <p>
 * RSOConfig の logging が true の時だけ出力する。初期化前は出力しない。
 */
public final class Logger {

    private Logger() {
    }

    private static boolean isLoggable() {
        final RSOConfig config = RIDSSO.getConfig();
        return config != null && config.isLogging();
    }

    public static void d(final String tag, final String msg) {
        if (isLoggable()) {
            // android.util.Log rejects a null message, so it is printed as "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(final String tag, final String msg, final Throwable t) {
        if (isLoggable()) {
            Log.d(tag, String.valueOf(msg), t);
        }
    }

    public static void w(final String tag, final Throwable t) {
        if (isLoggable()) {
            // This overload takes no message; only the throwable is logged.
            Log.w(tag, t);
        }
    }

    public static void e(final String tag, final String msg, final Throwable t) {
        if (isLoggable()) {
            Log.e(tag, String.valueOf(msg), t);
        }
    }
}
