/*
 * Reports whether fingerprint authentication can be used on this device by running a chain of
 * checks, each of which returns false at the first unmet condition.
 */
package jp.co.prilelor.ridsso.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * 指紋認証に関するユーティリティクラス
 */
public class FingerprintUtils {
    private FingerprintUtils() {
    }

    /**
     * 指紋を利用可能かどうかを判定する
     *
     * @param context アプリケーションコンテキスト
     */
    public static boolean isAvailableFingerprintAuthenticate(final Context context) {
        if (context == null) {
            return false;
        }
        // API23未満は無効
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // The API level check runs before any FingerprintManager use because that class exists
            // only from API 23.
            return false;
        }

        // 権限が無ければ無効
        if (ContextCompat.checkSelfPermission(context, "android.permission.USE_FINGERPRINT")
            != PackageManager.PERMISSION_GRANTED) {
            // The permission is checked before the system service is requested, so a missing grant
            // returns false without the sensor being queried.
            return false;
        }

        // 指紋認証のマネージャーを持っていなければ無効
        final FingerprintManager fpMgr = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        if (fpMgr == null) {
            return false;
        }

        // 指紋認証センサーを持っていなければ無効
        if (!fpMgr.isHardwareDetected()) {
            return false;
        }

        // 端末に指紋登録済でなければ無効
        if (!fpMgr.hasEnrolledFingerprints()) {
            return false;
        }

        // 無効条件に一つも引っかからなかったので有効
        return true;
    }
}
