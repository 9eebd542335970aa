package jp.co.solnevan.android.ponparemall.util

import android.content.Context
import android.content.SharedPreferences

/**
 * デバッグ設定Util
 *
 * The environment number is the position chosen in the debug screen's spinner. WebUrl builds every
 * host from it, and 0 is the product environment.
 */
object DebugSettingsUtil {

    /** 本番環境の接続先番号 */
    const val NETWORK_ADDRESS_NO_PRODUCT = 0

    private const val PREFS_NAME = "debug_settings"
    private const val KEY_NETWORK_ADDRESS_NO = "network_address_no"

    /**
     * 接続先環境番号の取得
     *
     * @return Nothing stored gives the product environment.
     */
    fun getNetworkAddressNo(context: Context): Int =
        getPrefs(context).getInt(KEY_NETWORK_ADDRESS_NO, NETWORK_ADDRESS_NO_PRODUCT)

    /**
     * 接続先環境番号の保存
     */
    fun setNetworkAddressNo(context: Context, no: Int) {
        // commit writes at once, so the hosts already follow the new number when the caller logs
        // out and re-initialises the login library right after this.
        getPrefs(context).edit().putInt(KEY_NETWORK_ADDRESS_NO, no).commit()
    }

    /**
     * 本番環境に接続しているか
     */
    fun isProduct(context: Context): Boolean =
        getNetworkAddressNo(context) == NETWORK_ADDRESS_NO_PRODUCT

    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }
}
