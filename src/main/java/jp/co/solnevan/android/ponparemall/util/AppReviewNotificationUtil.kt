/*
 * Counts app starts per installed version in preferences. Each init call compares the installed
 * version code and name with those saved on the previous start. On a first run or a version
 * change, it saves the new version, zeroes the crash count, sets the start count to 1 and resets
 * the review alert flag to InComplete. Otherwise it adds one to the start count. The counts
 * therefore reflect starts only if init runs once per start.
 */
package jp.co.solnevan.android.ponparemall.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import jp.co.solnevan.android.ponparemall.util.preferences.PreferencesUtil

object AppReviewNotificationUtil {

    fun init(context: Context) {
        val packageInfo = getPackageInfo(context)
        // Without package info nothing is saved or counted for this start.
        if (packageInfo == null) {
            LogUtil.d("SPLASH:レビュー初期化失敗")
            return
        }

        val nowVCode = packageInfo.versionCode
        val nowVName = packageInfo.versionName
        // The defaults -1 and "0.0" mean no start has been recorded yet, and isFirstOrUpdated
        // treats either one as a first run.
        val preVCode = PreferencesUtil.load(context, "PREV_START_VERSION_CODE", -1)
        val preVName = PreferencesUtil.load(context, "PREV_START_VERSION_NAME", "0.0")

        if (isFirstOrUpdated(nowVCode, nowVName, preVCode, preVName)) {

            //バージョンが変わったら最初のリセットを仕込んでみる
            PreferencesUtil.save(context, "PREV_START_VERSION_CODE", nowVCode)
            PreferencesUtil.save(context, "PREV_START_VERSION_NAME", nowVName)

            PreferencesUtil.save(context, "NOW_VERSION_CRASH_CNT", 0)
            PreferencesUtil.save(context, "NOW_VERSION_START_CNT", 1)
            PreferencesUtil.save(context, "REVIEW_ALERT_FINISH_FLG", PreferencesUtil.Status.InComplete.value)
        } else {
            val nowNum = PreferencesUtil.load(context, "NOW_VERSION_START_CNT", 1)
            // E.g. a stored count of 3 becomes 4. A missing key reads as 1 and becomes 2.
            PreferencesUtil.save(context, "NOW_VERSION_START_CNT", nowNum + 1)
        }

    }

    /**
     * Returns true on a first run, on a higher version code, or on any change of version name. A
     * lower code with the same name gives false, e.g. previous (20, "2.1") and now (19, "2.1"),
     * while (19, "2.0") gives true.
     */
    private fun isFirstOrUpdated(nowVCode: Int, nowVName: String, preVCode: Int, preVName: String?): Boolean {
        if (preVCode == -1 || TextUtils.equals(preVName, "0.0")) {
            return true
        }
        if (nowVCode > preVCode) {
            return true
        }
        return if (!TextUtils.equals(nowVName, preVName)) {
            true
        } else false

    }

    /**
     * Returns null, after logging, when the package manager cannot find this app's own package.
     */
    private fun getPackageInfo(context: Context): PackageInfo? {
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_META_DATA)
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtil.e(e)
        }

        return packageInfo
    }
}
