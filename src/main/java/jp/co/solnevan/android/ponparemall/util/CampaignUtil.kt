/*
 * Keeps campaign state in the private "campaign" SharedPreferences file. Campaign codes go under
 * keys chosen by the caller, such as KEY_LOGIN_DIRECT_GIVE, next to two direct-give flags. The
 * completion flag is only read here and defaults to false when absent.
 */
package jp.co.solnevan.android.ponparemall.util

import android.content.Context
import android.content.SharedPreferences

/**
 *
 * キャンペーン系Util
 */
object CampaignUtil {

    const val KEY_LOGIN_DIRECT_GIVE = "loginDirectGiveKey"

    private val PREFS_NAME = "campaign"
    private val KEY_DO_DIRECT_GIVE = "doDirectGiveKey"
    private val KEY_COMPLETE_DIRECT_GIVE = "completeDirectGiveKey"

    fun writeCampaignCd(context: Context, key: String?, campaignCd: String?) {
        val editor = getPrefs(context).edit()
        // With SharedPreferences, putting a null string removes the key.
        editor.putString(key, campaignCd)
        editor.apply()
    }

    fun writeDoDirectGive(context: Context, isDoDirectGive: Boolean) {
        val editor = getPrefs(context).edit()
        editor.putBoolean(KEY_DO_DIRECT_GIVE, isDoDirectGive)
        editor.apply()
    }

    fun readCompleteDirectGive(context: Context): Boolean {
        val pref = getPrefs(context)
        return pref.getBoolean(KEY_COMPLETE_DIRECT_GIVE, false)
    }

    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, 0)
    }
}
