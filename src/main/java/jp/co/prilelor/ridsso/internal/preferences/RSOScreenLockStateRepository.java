/*
 * Keeps two screen-lock flags in their own SharedPreferences file, separate from the SDK settings
 * file. Each flag reads false when absent. screenLockLaunch can be set, read and removed, while
 * this class only reads and removes authenticatorFinish.
 */
package jp.co.prilelor.ridsso.internal.preferences;

import android.content.Context;

import jp.co.prilelor.ridsso.utils.SharedPreferencesUtils;

/**
 * 画面ロック認証の状態の保存
 */
public class RSOScreenLockStateRepository {

    private static final String PREF_NAME = "jp.co.prilelor.ridsso.screenlock";

    private static final String KEY_AUTHENTICATOR_FINISH = "authenticatorFinish";

    private static final String KEY_SCREEN_LOCK_LAUNCH = "screenLockLaunch";

    private final Context context;

    public RSOScreenLockStateRepository(final Context context) {
        this.context = context;
    }

    public boolean isAuthenticatorFinish() {
        // An absent key reads as false.
        return SharedPreferencesUtils.getBoolean(context, PREF_NAME, KEY_AUTHENTICATOR_FINISH, false);
    }

    public void removeAuthenticatorFinish() {
        SharedPreferencesUtils.remove(context, PREF_NAME, KEY_AUTHENTICATOR_FINISH);
    }

    /**
     * True while the device credential screen started by the screen-lock screen is showing.
     */
    public boolean isScreenLockLaunch() {
        return SharedPreferencesUtils.getBoolean(context, PREF_NAME, KEY_SCREEN_LOCK_LAUNCH, false);
    }

    public void setScreenLockLaunch() {
        // This always writes true rather than toggling; removeScreenLockLaunch returns the flag to
        // absent.
        SharedPreferencesUtils.commitBoolean(context, PREF_NAME, KEY_SCREEN_LOCK_LAUNCH, true);
    }

    public void removeScreenLockLaunch() {
        // Removing leaves the key absent rather than storing false, and isScreenLockLaunch reads
        // an absent key as false.
        SharedPreferencesUtils.remove(context, PREF_NAME, KEY_SCREEN_LOCK_LAUNCH);
    }
}
