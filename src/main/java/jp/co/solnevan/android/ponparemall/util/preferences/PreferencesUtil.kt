/*
 * Wraps the app's default SharedPreferences with save and load overloads per value type plus
 * remove, and holds key names that other code passes in. Each write opens a fresh editor and
 * commits with apply, so it returns before the disk write finishes while later reads in the
 * process already see the new value. Each load catches any exception, logs it and returns the
 * caller's default.
 */
package jp.co.solnevan.android.ponparemall.util.preferences

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import jp.co.solnevan.android.ponparemall.util.LogUtil

object PreferencesUtil {

    /**
     * These strings are the names stored in the preference file, so changing one leaves values
     * saved under the old string unreachable.
     */
    const val KEY_PUSH_DIALOG = "push"

    const val KEY_LOGIN_POINT_ENABLE = "LOGIN_POINT_ENABLE"

    const val KEY_TOTAL_POINT = "TOTAL_POINT"

    /**
     * 直接付与ポイントの取得フラグ
     */
    const val KEY_DIRECT_GIVE_POINT = "DIRECT_GIVE_POINT"

    /**
     * 履歴インターバル
     */
    const val KEY_HISTORY_INTERVAL = "HISTORY_INTERVAL"

    /**
     * 現在のバージョンで起動完遂させた回数
     */
    const val KEY_NOW_VERSION_START_CNT = "NOW_VERSION_START_CNT"

    /**
     * 現在のバージョンでクラッシュさせた回数
     */
    const val KEY_NOW_VERSION_CRASH_CNT = "NOW_VERSION_CRASH_CNT"

    /**
     * 直前起動時のバージョン名
     */
    const val KEY_PREV_START_VERSION_NAME = "PREV_START_VERSION_NAME"

    /**
     * 直前起動時のバージョンコード
     */
    const val KEY_PREV_START_VERSION_CODE = "PREV_START_VERSION_CODE"

    /**
     * レビューアラート表示フラグ
     */
    const val KEY_REVIEW_ALERT_ENABLE_FLG = "REVIEW_ALERT_ENABLE_FLG"

    /**
     * レビューアラートのトップ画面表示回数
     */
    const val KEY_REVIEW_ALERT_TOP_DISP_CNT = "REVIEW_ALERT_TOP_DISP_CNT"

    /**
     * レビューを投稿するボタンを選択フラグ
     */
    const val KEY_REVIEW_ALERT_FINISH_FLG = "REVIEW_ALERT_FINISH_FLG"

    /**
     * 今は投稿をしないボタンを選択ボタンクリック回数
     */
    const val KEY_REVIEW_ALERT_REFUSE_BTN_CLICK_CNT = "REVIEW_ALERT_REFUSE_BTN_CLICK_CNT"

    // 購読中ジャンルリスト KEY
    const val KEY_GENRE_KANGENSAI_LIST = "GenreKangenseai"

    /**
     * 商品詳細バナー
     */
    const val KEY_ITEM_BANNER_URL = "itemBanner"
    const val KEY_ITEM_BANNER_IMG = "itemBannerImage"

    /* public method ========================================================================################################*/
    fun save(context: Context, key: String, value: String?) {
        // A null value makes the editor remove the key, so this behaves like remove.
        val pref = PreferenceManager.getDefaultSharedPreferences(context).edit()
        with(pref) {
            putString(key, value)
            apply()
        }
    }

    fun save(context: Context, key: String, value: Int) {
        val pref = PreferenceManager.getDefaultSharedPreferences(context).edit()
        with(pref) {
            putInt(key, value)
            apply()
        }
    }

    fun save(context: Context, key: String, value: Boolean) {
        val pref = PreferenceManager.getDefaultSharedPreferences(context).edit()

        with(pref) {
            putBoolean(key, value)
            apply()
        }
    }

    /**
     * Stores a native long, unlike AbstractPreferenceUtil.setLong which stores text; reading such
     * a key through the String load throws and is caught there.
     */
    fun save(context: Context, key: String, value: Long) {
        val pref = PreferenceManager.getDefaultSharedPreferences(context).edit()

        with(pref) {
            putLong(key, value)
            apply()
        }
    }

    fun load(context: Context, key: String, defaultValue: String?): String? {
        val pref = PreferenceManager.getDefaultSharedPreferences(context)

        return try {
            // getString throws ClassCastException when the key holds a non-string, such as an Int
            // written by the Int overload, which ends up returning defaultValue.
            pref.getString(key, defaultValue)
        } catch (e: Exception) {
            LogUtil.e(e)
            defaultValue
        }

    }

    fun load(context: Context, key: String, defaultValue: Int): Int {
        val pref = PreferenceManager.getDefaultSharedPreferences(context)
        return try {
            pref.getInt(key, defaultValue)
        } catch (e: Exception) {
            LogUtil.e(e)
            defaultValue
        }

    }

    fun load(context: Context, key: String, defaultValue: Boolean): Boolean {

        val pref = PreferenceManager.getDefaultSharedPreferences(context)

        return try {
            pref.getBoolean(key, defaultValue)
        } catch (e: Exception) {
            LogUtil.e(e)
            defaultValue
        }
    }

    fun load(context: Context, key: String, defaultValue: Long): Long {

        val pref = PreferenceManager.getDefaultSharedPreferences(context)

        return try {
            pref.getLong(key, defaultValue)
        } catch (e: Exception) {
            LogUtil.e(e)
            defaultValue
        }
    }

    fun remove(context: Context, key: String) {
        // Removing an absent key changes nothing; loads then return their defaults.
        val pref = PreferenceManager.getDefaultSharedPreferences(context).edit()
        with(pref) {
            remove(key)
            apply()
        }
    }

    /**
     * Each constant carries a fixed string in value, Complete 1 and InComplete 0, which differs
     * from its name.
     */
    enum class Status(val value : String) {
        Complete("1"),
        InComplete("0")
    }

}
