/*
 * Wraps PusnaRsManager to set up, register, unregister and query push registration for this app.
 * init and register set the same app id, device id and scVid value and differ only in the final
 * call, while sendCapMemberId adds only a capId value and sends it.
 */
package jp.co.solnevan.android.ponparemall.util

import android.content.Context
import android.content.SharedPreferences
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.SiteCatalystUtil
import calvizo.core.util.ConfigUtil
import calvizo.pusna.rs.PusnaRsManager

object FcmUtil {
    fun init(context: Context) {
        ConfigUtil.setDebug(context)

        // A missing visitor id is sent as an empty string rather than left out.
        val scVid = SiteCatalystUtil.getVisitorId(context) ?: ""
        PusnaRsManager.getInstance(context)
            .setAppId(context.packageName)
            .setDeviceId(ApplicationUtils.getCapUUID(context))
            .put("scVid", scVid)
            .init()
    }

    fun register(context: Context) {
        ConfigUtil.setDebug(context)

        val scVid = SiteCatalystUtil.getVisitorId(context) ?: ""
        PusnaRsManager.getInstance(context)
            .setAppId(context.packageName)
            .setDeviceId(ApplicationUtils.getCapUUID(context))
            .put("scVid", scVid)
            .register()
    }

    fun unRegister(context: Context) {
        ConfigUtil.setDebug(context)

        PusnaRsManager.getInstance(context)
            .unregister()
    }

    fun checkRegister(context: Context): Boolean {
        return PusnaRsManager.getInstance(context).isRegistered()
    }

    fun sendCapMemberId(context: Context, capMemberIdMd5: String?) {
        // Unlike the other calls, this one does not call ConfigUtil.setDebug first, and a null id
        // is sent as an empty string.
        PusnaRsManager.getInstance(context)
            .put("capId", capMemberIdMd5 ?: "")
            .send()
    }

    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    private const val PREFS_NAME = "GcmUtil"
    private const val KEY_SC_VID = "scVid"
    private const val KEY_CAP_ID = "capId"
}
