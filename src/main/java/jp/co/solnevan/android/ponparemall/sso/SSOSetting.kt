/*
 * Stores SSO values in a private SharedPreferences file: the first page URL and two flags that
 * decide whether a permission request should be shown. Writes use apply, so they are saved
 * asynchronously.
 */
package jp.co.solnevan.android.ponparemall.sso

import android.content.Context
import android.content.SharedPreferences

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.util.SSOSettingUtil

class SSOSetting(private val context: Context) {
    private val data: SharedPreferences = context.getSharedPreferences("SSOSetting", Context.MODE_PRIVATE)

    /**
     * Reads fall back to the first_page_url resource when nothing is stored; setting null is
     * ignored, so a saved URL cannot be cleared through this property.
     */
    var firstPageUrl: String?
        get() = load(DEFAULT_FIRST, context.getString(R.string.first_page_url))
        set(url) {
            if (url != null) {
                save(DEFAULT_FIRST, url)
            }
        }

    private fun save(key: String, value: String) {
        val editor = data.edit()
        editor.putString(key, value)
        editor.apply()
    }

    private fun save(key: String, bool: Boolean) {
        val editor = data.edit()
        editor.putBoolean(key, bool)
        editor.apply()
    }

    private fun load(key: String, defaultValue: String): String? {
        return data.getString(key, defaultValue)
    }

    private fun load(key: String, bool: Boolean): Boolean {
        return data.getBoolean(key, bool)
    }

    private fun getGrantEnable(bool: Boolean): Boolean {
        return load(SSO_GRANT_ENABLE, bool)
    }

    fun setGrantEnable(bool: Boolean) {
        save(SSO_GRANT_ENABLE, bool)
    }

    private fun getPermissionRationale(bool: Boolean): Boolean {
        return load(SSO_PERMISSION_RATIONALE, bool)
    }

    fun setPermissionRationale(bool: Boolean) {
        save(SSO_PERMISSION_RATIONALE, bool)
    }

    fun checkShouldShowRequestPermissionRationale(): Boolean {
        // Adds to checkShouldShowRequestPermission the condition that
        // SSOSettingUtil.checkGetAccountPermission returns false.
        return !SSOSettingUtil.checkGetAccountPermission(context) && !getGrantEnable(true) && getPermissionRationale(false) && !SSOSettingUtil.checkGetAccountPermission(context)
    }

    /**
     * True only when the grant flag was saved as false and the rationale flag was saved as true;
     * with nothing saved it is false, because the defaults are true and false.
     */
    fun checkShouldShowRequestPermission(): Boolean {
        return !getGrantEnable(true) && getPermissionRationale(false)
    }

    companion object {
        const val DEFAULT_FIRST = "firstPage"
        const val SSO_GRANT_ENABLE = "enable"
        const val SSO_PERMISSION_RATIONALE = "permission"
    }
}
