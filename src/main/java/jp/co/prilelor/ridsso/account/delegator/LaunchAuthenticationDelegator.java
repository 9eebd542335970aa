/*
 * Decides which kind of user authentication, if any, to launch, using the amr values, the SDK
 * level, a device flag and system services. On Android 10 and later only the biometric path is
 * considered, through BiometricManager. Below that, fingerprint is tried first, then a secure
 * keyguard, and flags in RSOScreenLockStateRepository decide whether the screen lock may run. The
 * checks call methods on amrList with no null check, so the list must be non-null.
 */
package jp.co.prilelor.ridsso.account.delegator;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;

import java.util.List;

import jp.co.prilelor.ridsso.internal.preferences.RSOScreenLockStateRepository;
import jp.co.prilelor.ridsso.utils.FingerprintUtils;

/**
 * 生体・画面ロック認証の発動条件(可否の判定)
 */
public class LaunchAuthenticationDelegator {

    public enum AuthenticationType {
        BIOMETRIC,
        FINGERPRINT,
        SCREEN,
        NONE
    }

    private Context context;
    private List<String> amrList;
    /**
     * Only the value 0 is tested. It is required for the screen-lock path, and it lets the
     * biometric path succeed even when BiometricManager reports failure.
     */
    private int authenticationDevice;

    public LaunchAuthenticationDelegator(final Context context,
                                         final List<String> amrList,
                                         final int authenticationDevice) {
        this.context = context;
        this.amrList = amrList;
        this.authenticationDevice = authenticationDevice;
    }

    /**
     * アプリ・SSOが処理可能な認証の判定
     *
     * @return AuthenticationType  認証の種類
     */
    public AuthenticationType getAuthenticationType() {
        // android 10 以上の生体認証の処理を判定
        if (isBiometricAuthenticate()) {
            // When amr asks for biometrics on Android 10 or later, the fingerprint and screen-lock
            // checks are skipped entirely, so a failed setting check yields NONE.
            if (isBiometricSetting(authenticationDevice)) {
                return AuthenticationType.BIOMETRIC;
            }
        } else {
            // 指紋認証
            if (isAvailableFingerprintAuthenticate()) {
                return AuthenticationType.FINGERPRINT;
            }

            // 画面ロック
            if (isKeyguardSecure() && authenticationDevice == 0) {
                RSOScreenLockStateRepository repository = new RSOScreenLockStateRepository(context);
                // SCREEN is returned only while neither the finished flag nor the launched flag is
                // stored. If either is set, both are removed and NONE is returned, so the next
                // call in the same state returns SCREEN again.
                if (!repository.isAuthenticatorFinish() && !repository.isScreenLockLaunch()) {
                    return AuthenticationType.SCREEN;
                } else {
                    repository.removeAuthenticatorFinish();
                    repository.removeScreenLockLaunch();
                }
            }
        }

        return AuthenticationType.NONE;
    }

    /**
     * Android 10 生体認証　設定ができているかの判定
     *
     * @param authenticationDevice  端末の認証可否
     * @return 利用可否
     */
    private boolean isBiometricSetting(final int authenticationDevice) {
        BiometricManager biometricManager = (BiometricManager) context.getSystemService(Context.BIOMETRIC_SERVICE);
        if (biometricManager == null) {
            return false;
        }

        // 生体認証の設定可否チェック
        int status = biometricManager.canAuthenticate();
        boolean canAuthenticate = false;
        if (status == BiometricManager.BIOMETRIC_SUCCESS) {
            canAuthenticate = true;
        }

        // 生体認証で利用可能な場合はtrue
        if (canAuthenticate) {
            return true;
        }

        // authenticationDeviceが0の場合は利用可能
        return (authenticationDevice == 0);
    }

    /**
     * Android 10 生体認証の判定
     * (amrに生体認証が含まれるか)
     *
     * @return 利用可否
     */
    private boolean isBiometricAuthenticate() {
        // android 10以上
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                (!amrList.isEmpty() && amrList.contains("urn:recruit:amr:biometric"));
    }

    /**
     * 指紋認証の利用可否判定
     * 有効な指紋を設定しているか
     *
     * @return  認証可否
     */
    private boolean isAvailableFingerprintAuthenticate() {
        // android 10以上は生体認証で処理するため false とする
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return false;
        }

        // Both the touchid amr entry and an available fingerprint, as reported by
        // FingerprintUtils, are required.
        return (!amrList.isEmpty() && amrList.contains("urn:recruit:amr:touchid")) &&
                FingerprintUtils.isAvailableFingerprintAuthenticate(this.context);
    }


    /**
     * ScreenLockの認証可否判定
     * 利用可能な値は以下のもののうちのどれか
     * - PIN
     * - Pattern
     * - Password
     *
     * @return  利用可否
     */
    private boolean isKeyguardSecure() {
        // android 10以上は生体認証で処理するため false とする
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return false;
        }

        KeyguardManager keyguardManager = (KeyguardManager) this.context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager == null) {
            return false;
        }
        // The keyguard's secure state is consulted only when amr includes the screen-lock value;
        // otherwise it is ignored.
        if ((!amrList.isEmpty() && amrList.contains("urn:recruit:amr:screenlock"))) {
            return keyguardManager.isKeyguardSecure();
        }

        return false;
    }
}
