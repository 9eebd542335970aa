/*
 * Keeps a footprint key id and a last-view timestamp in the "footprint" preferences file and posts
 * footprint entries through FootprintService. isRefreshFootprintTime compares the stored timestamp
 * with the current time and overwrites it on every call, while registerFootprint resets it to 0 so
 * that the next check passes.
 */
package jp.co.solnevan.android.ponparemall.util

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.view.ViewGroup
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.footprint.FootprintService
import jp.co.solnevan.android.ponparemall.network.footprint.response.FootprintAddResponse
import jp.co.solnevan.android.ponparemall.util.preferences.PreferencesUtil
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.JvmStatic

object FootprintUtil {
    private const val FOOTPRINT_VIEW_TIME = "footprintViewTime"
    private const val KEY_FOOTPRINT_KEY_ID = "footprintKeyId"
    private const val PREFS_NAME = "footprint"
    /**
     * Minutes between refreshes when no HISTORY_INTERVAL value is stored in PreferencesUtil.
     */
    private const val HISTORY_INTERVAL_DEFAULT = 5

    @JvmStatic
    fun readFootprintKeyId(context: Context): String? {
        return getPrefs(context).getString(KEY_FOOTPRINT_KEY_ID, null)
    }

    fun writeFootprintKeyId(context: Context, footprintKeyId: String) {
        getPrefs(context)
            .edit()
            .putString(KEY_FOOTPRINT_KEY_ID, footprintKeyId)
            .apply()
    }

    fun readFootprintViewTime(context: Context): Long {
        // Returns 0 when nothing has been written, which makes the elapsed time very large and the
        // next refresh check true.
        return getPrefs(context).getLong(FOOTPRINT_VIEW_TIME, 0)
    }

    fun writeFootprintViewTime(context: Context, viewTime: Long) {
        getPrefs(context)
            .edit()
            .putLong(FOOTPRINT_VIEW_TIME, viewTime)
            .apply()
    }

    @JvmStatic
    fun resetFootprintViewTime(context: Context) {
        writeFootprintViewTime(context, 0)
    }

    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Shows the progress view, starts the add request, and hides the view again in both the
     * success and the failure callback.
     */
    fun registerFootprint(context: Context, shopUrl: String, itemManageId: String, progress: ViewGroup) {
        showProgress(progress)
        val service = FootprintService(context)
        service.callAdd(shopUrl, itemManageId, object : AuthModelCallback<FootprintAddResponse>() {
            public override fun onResponse(response: FootprintAddResponse) {
                dismissProgress(progress)
            }

            override fun onFailure(t: Throwable?) {
                dismissProgress(progress)
            }
        })
        // The reset does not wait for or depend on the callback, so it also happens when the
        // request fails.
        resetFootprintViewTime(context)
    }

    private fun showProgress(progress: ViewGroup?) {
        if (progress != null) {
            progress.visibility = View.VISIBLE
        }
    }

    internal fun dismissProgress(progress: ViewGroup?) {
        if (progress != null) {
            // INVISIBLE hides the view but keeps its layout space.
            progress.visibility = View.INVISIBLE
        }
    }

    fun isRefreshFootprintTime(context: Context): Boolean {
        val prevViewTime = readFootprintViewTime(context)
        val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss SSS", Locale.JAPANESE)
        LogUtil.d("prev is " + sdf.format(prevViewTime))

        val viewTime = System.currentTimeMillis()
        // The timestamp is saved before the comparison, so each call starts a new interval whether
        // or not it returns true.
        writeFootprintViewTime(context, viewTime)
        LogUtil.d("now is " + sdf.format(viewTime))
        // Whole minutes, truncated by integer division. Example: a previous time of 10:00:00 and a
        // current time of 10:04:59 give 299000 ms, then 299 s, then 4 min, so with the default
        // interval of 5 the result is false.
        val passed = (viewTime - prevViewTime) / 1000 / 60
        LogUtil.d("passed is " + passed + "min")
        val interval = PreferencesUtil.load(context, "HISTORY_INTERVAL", HISTORY_INTERVAL_DEFAULT)

        return passed >= interval
    }
}
