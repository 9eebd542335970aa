/*
 * Reads and writes SDK values in one named SharedPreferences file through SharedPreferencesUtils.
 * The one-time token can be set, read and removed; the authenticator version is only read here.
 * The object caches nothing, so every call goes through to the preferences.
 */
package jp.co.prilelor.ridsso.internal.preferences;

import android.content.Context;

import jp.co.prilelor.ridsso.utils.SharedPreferencesUtils;

/**
 * SDKの設定値の保存
 */
public class RSOPreferencesRepository {

    private static final String PREF_NAME = "jp.co.prilelor.ridsso.preferences";

    private static final String KEY_ONE_TIME_TOKEN = "oneTimeToken";

    private static final String KEY_AUTHENTICATOR_VERSION = "authenticatorVersion";

    private final Context context;

    public RSOPreferencesRepository(final Context context) {
        this.context = context;
    }

    /**
     * 画面起動時に発行したワンタイムトークン。起動された画面が受け取った値と照合する。
     */
    public void setOneTimeToken(final String oneTimeToken) {
        // A new token replaces any previous one under the same key.
        SharedPreferencesUtils.commitString(context, PREF_NAME, KEY_ONE_TIME_TOKEN, oneTimeToken);
    }

    /**
     * null when none is stored.
     */
    public String getOneTimeToken() {
        return SharedPreferencesUtils.getString(context, PREF_NAME, KEY_ONE_TIME_TOKEN, null);
    }

    public void removeOneTimeToken() {
        SharedPreferencesUtils.remove(context, PREF_NAME, KEY_ONE_TIME_TOKEN);
    }

    /**
     * Authenticator の SDK バージョン。保存されていない場合は -1。
     */
    public int getAuthenticatorVersion() {
        // This class only reads this key; it has no setter for it.
        return SharedPreferencesUtils.getInt(context, PREF_NAME, KEY_AUTHENTICATOR_VERSION);
    }
}
