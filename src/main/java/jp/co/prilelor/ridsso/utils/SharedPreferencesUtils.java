package jp.co.prilelor.ridsso.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferenceユーティリティクラス
 */
public class SharedPreferencesUtils {

    private SharedPreferencesUtils() {
    }

    /**
     * SharedPreferencesオブジェクトを取得
     *
     * @param context  コンテキスト
     * @param prefName 名前
     * @return SharedPreferencesのオブジェクト
     */
    public static SharedPreferences getSharedPreferences(final Context context, final String prefName) {
        // MODE_PRIVATE: the file is readable only by this app's user id.
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }


    /**
     * SharedPreferences に string 値を保存
     *
     * @param context  コンテキスト
     * @param prefName 名前
     * @param key      キー
     * @param value    値
     */
    public static void commitString(
        final Context context, final String prefName, final String key, final String value) {
        final SharedPreferences pref = getSharedPreferences(context, prefName);
        // Despite the method name, apply writes to disk asynchronously; the in-memory value is
        // updated at once.
        pref.edit().putString(key, value).apply();
    }

    /**
     * SharedPreferences に int 値を保存
     *
     * @param context  コンテキスト
     * @param prefName 名前
     * @param key      キー
     * @param value    値
     */
    public static void commitInt(
        final Context context, final String prefName, final String key, final int value) {
        final SharedPreferences pref = getSharedPreferences(context, prefName);
        pref.edit().putInt(key, value).apply();
    }

    /**
     * SharedPreferences に bool 値を保存
     *
     * @param context  コンテキスト
     * @param prefName 名前
     * @param key      キー
     * @param value    値
     */
    public static void commitBoolean(
        final Context context, final String prefName, final String key, final boolean value) {
        final SharedPreferences pref = getSharedPreferences(context, prefName);
        pref.edit().putBoolean(key, value).apply();
    }

    /**
     * SharedPreferences から string 値を取得
     *
     * @param context  コンテキスト
     * @param prefName 名前
     * @param key      キー
     * @param defValue 初期値
     * @return 取得した値
     */
    public static String getString(final Context context, final String prefName, final String key,
        final String defValue) {
        final SharedPreferences pref = getSharedPreferences(context, prefName);
        return pref.getString(key, defValue);
    }

    /**
     * SharedPreferences から int 値を取得
     *
     * @param context  コンテキスト
     * @param prefName 名前
     * @param key      キー
     * @return 取得した値
     */
    public static int getInt(final Context context, final String prefName, final String key) {
        final SharedPreferences pref = getSharedPreferences(context, prefName);
        // A missing key returns -1, so a stored -1 cannot be told apart from no value.
        return pref.getInt(key, -1);
    }

    /**
     * SharedPreferences から bool 値を取得
     *
     * @param context  コンテキスト
     * @param prefName 名前
     * @param key      キー
     * @param defValue 初期値
     * @return 取得した値
     */
    public static boolean getBoolean(
        final Context context, final String prefName, final String key, final boolean defValue) {
        final SharedPreferences pref = getSharedPreferences(context, prefName);
        return pref.getBoolean(key, defValue);
    }

    /**
     * SharedPreferencesから指定したキーに該当する値を削除
     *
     * @param context  コンテキスト
     * @param prefName 名前
     * @param key      キー
     */
    public static void remove(
        final Context context,
        final String prefName,
        final String key
    ) {
        final SharedPreferences pref = getSharedPreferences(context, prefName);
        // Unlike the setters, this uses commit, which writes synchronously and returns a result;
        // that result is discarded.
        pref.edit().remove(key).commit();
    }
}
