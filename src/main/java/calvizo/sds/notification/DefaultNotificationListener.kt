/*
 * Shows an app-version dialog when NotificationUtil reports version and notification lists.
 * onNotify passes a non-empty version list to onVersionNotified, which picks one entry by its
 * version code and calls one of three handlers. Each handler builds the dialog as a DialogFragment
 * when the context is a FragmentActivity, or as a plain AlertDialog otherwise. The inner listener
 * classes open the Play Store, end the process, or save the shown version in SdsPreference so that
 * onUpgradeNotified skips that version later. Notification entries are ignored unless a subclass
 * overrides onNotificationNotified.
 */
package calvizo.sds.notification

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Process
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import calvizo.core.internal.log.SdkLog
import calvizo.sds.internal.data.persistence.SdsPreference
import calvizo.sds.util.NotificationUtil

/**
 * NotificationUtil.OnNotificationListener default implementation
 */
open class DefaultNotificationListener(protected var mContext: Context) : NotificationUtil.OnNotificationListener {
    companion object {
        const val DIALOG_TITLE = "お知らせ"
        const val OK_BUTTON_TEXT = "OK"
        const val CANCEL_BUTTON_TEXT = "キャンセル"
        /**
         * The package name is appended to these prefixes; showGooglePlay tries the market URI
         * first and uses the https page only when nothing resolves the first one.
         */
        const val URL_GOOGLE_PLAY_MARKET = "market://details?id="
        const val URL_GOOGLE_PLAY_HTTPS = "https://play.google.com/store/apps/details?id="

        const val PREFS_NAME = "sds"
        const val PREFS_NOTIFIED_VERSION = "notified"
        const val MSG_HANDLE_ACTIVITY_NOT_FOUND = "対応するアプリケーションが存在しません。\nGoogle Play ストアを有効化してください。"
    }

    /**
     * Each list is dispatched only when it has entries, so both handlers can run in one call.
     */
    override fun onNotify(versionInfoList: List<NotificationUtil.AppVersionInfo>, notificationInfoList: List<NotificationUtil.AppNotificationInfo>) {
        if (versionInfoList.isNotEmpty()) {
            onVersionNotified(versionInfoList)
        }

        if (notificationInfoList.isNotEmpty()) {
            onNotificationNotified(notificationInfoList)
        }
    }

    /**
     * Scans once: "9" wins and ends the scan at once, while for "2" and "1" the first occurrence
     * is kept. For example, codes ["1","2","1"] give upgradeInfo the second entry and updateInfo
     * the first, so the force-upgrade branch runs. Other codes are ignored, and when none match,
     * no dialog appears.
     */
    protected open fun onVersionNotified(versionInfoList: List<NotificationUtil.AppVersionInfo>) {
        var afterUpdateInfo: NotificationUtil.AppVersionInfo? = null
        var upgradeInfo: NotificationUtil.AppVersionInfo? = null
        var updateInfo: NotificationUtil.AppVersionInfo? = null
        loop@ for (info in versionInfoList) { // 優先度の高いKEYを探す
            when (info.versionUpCd) {
                "9" -> {
                    afterUpdateInfo = info
                    break@loop // Break loop
                }
                "2" -> {
                    if (upgradeInfo == null) upgradeInfo = info
                }
                "1" -> {
                    if (updateInfo == null) updateInfo = info
                }
            }
        }

        // NotificationUtil.clearCheckTimeStamp is called only on the stop-service and force-update
        // branches, not on the plain update branch.
        if (afterUpdateInfo != null) { // Stop service
            NotificationUtil.clearCheckTimeStamp()
            onStopServiceNotified(versionInfoList, afterUpdateInfo!!)
        } else if (upgradeInfo != null) { // Force Update
            NotificationUtil.clearCheckTimeStamp()
            onForceUpgradeNotified(versionInfoList, upgradeInfo!!)
        } else if (updateInfo != null) { // Update
            onUpgradeNotified(versionInfoList, updateInfo!!)
        }

    }

    /**
     * Shows a dialog only when the entry has a version that differs from the stored notified
     * version, and a null version shows nothing. OK opens the store, while both Cancel and a
     * back-press cancel save this version, so this version is not offered again.
     */
    protected open fun onUpgradeNotified(versionInfoList: List<NotificationUtil.AppVersionInfo>, appVersionInfo: NotificationUtil.AppVersionInfo) {
        appVersionInfo.version?.let {
            if (it != SdsPreference.getNotifiedVersion(mContext)) { // display dialog value updated app version
                if (mContext is FragmentActivity)
                    createDialogFragment(appVersionInfo, DialogOnClickGooglePlayListener(), DialogOnClickSaveVersionListener(it), DialogOnCancelListener(it))
                else
                    createDialog(appVersionInfo, DialogOnClickGooglePlayListener(), DialogOnClickSaveVersionListener(it), DialogOnCancelListener(it))
            }
        }
    }

    /**
     * No negative button and no cancel listener are passed, so the dialog is non-cancelable. OK
     * opens the store and then kills the process.
     */
    protected open fun onForceUpgradeNotified(versionInfoList: List<NotificationUtil.AppVersionInfo>, appVersionInfo: NotificationUtil.AppVersionInfo) {
        if (mContext is FragmentActivity)
            createDialogFragment(appVersionInfo, DialogOnClickGooglePlayListener(true), null, null)
        else
            createDialog(appVersionInfo, DialogOnClickGooglePlayListener(true), null, null)
    }

    /**
     * The single OK button exits the app, and the dialog cannot be cancelled.
     */
    protected open fun onStopServiceNotified(versionInfoList: List<NotificationUtil.AppVersionInfo>, appVersionInfo: NotificationUtil.AppVersionInfo) {
        if (mContext is FragmentActivity)
            createDialogFragment(appVersionInfo, DialogOnClickExitListener(), null, null)
        else
            createDialog(appVersionInfo, DialogOnClickExitListener(), null, null)
    }

    /**
     * Needs an Activity that is not finishing. Otherwise it only logs an error and shows nothing.
     */
    private fun createDialog(appVersionInfo: NotificationUtil.AppVersionInfo, positiveClickListener: DialogInterface.OnClickListener?, negativeClickListener: DialogInterface.OnClickListener?, cancelListener: DialogInterface.OnCancelListener?) {
        val act = mContext as? Activity

        if (act != null && !act.isFinishing) {
            val dialogBuilder = AlertDialog.Builder(mContext)
            dialogBuilder.setTitle(DIALOG_TITLE)
            dialogBuilder.setMessage(appVersionInfo.message)
            positiveClickListener?.let { dialogBuilder.setPositiveButton(OK_BUTTON_TEXT, it) }
            negativeClickListener?.let { dialogBuilder.setNegativeButton(CANCEL_BUTTON_TEXT, it) }
            // The elvis branch runs only when cancelListener is null, because setOnCancelListener
            // returns the non-null builder. With a listener, the back key cancels the dialog, and
            // a touch outside it never does.
            cancelListener?.let { dialogBuilder.setOnCancelListener(it) } ?: dialogBuilder.setCancelable(false)
            val dialog = dialogBuilder.create()
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } else {
            SdkLog.e("R2Sds", "NotificationUtil.check() need to set Activity.")
        }
    }

    protected open fun createDialogFragment(appVersionInfo: NotificationUtil.AppVersionInfo, positiveClickListener: DialogInterface.OnClickListener?, negativeClickListener: DialogInterface.OnClickListener?, cancelListener: DialogInterface.OnCancelListener?) {
        // Does nothing when the context is not a FragmentActivity. A null message becomes an empty
        // string.
        val fm = (mContext as? FragmentActivity)?.supportFragmentManager
        fm?.let {
            val ft = fm.beginTransaction()

            val dialog = SDSDialogFragment.newInstance(DIALOG_TITLE, appVersionInfo.message ?: "")

            positiveClickListener?.let { dialog.setPositiveButton(OK_BUTTON_TEXT, it) }
            negativeClickListener?.let { dialog.setNegativeButton(CANCEL_BUTTON_TEXT, it) }
            cancelListener?.let { dialog.setOnCancelListener(it) } ?: dialog.setCancelable(false)

            ft.add(dialog, null)
            // Allowing state loss lets the dialog be added even after the activity has saved its
            // state, where commit would throw. The fragment may then be lost when the activity is
            // restored.
            ft.commitAllowingStateLoss()
        }
    }

    protected open fun onNotificationNotified(notificationInfoList: List<NotificationUtil.AppNotificationInfo>) {
        // Do Nothing
    }

    /**
     * Saves the termination time first, because the kill at the end stops the process. The task is
     * moved to the back only for an Activity context.
     */
    protected open fun killApp() {
        SdkLog.d("R2Sds", "DefaultNotification killApp called")
        SdsPreference.putTerminationTime(mContext, System.currentTimeMillis())
        (mContext as? Activity)?.moveTaskToBack(true)
        Process.killProcess(Process.myPid())

    }

    protected open fun showGooglePlay() {
        try {
            val intent = Intent("android.intent.action.VIEW")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            var url = URL_GOOGLE_PLAY_MARKET
            url += mContext.packageName
            intent.data = Uri.parse(url)
            if (isExistsHandleActivity(intent)) {
                mContext.applicationContext.startActivity(intent)
            } else {
                url = URL_GOOGLE_PLAY_HTTPS
                url += mContext.packageName
                intent.data = Uri.parse(url)
                if (isExistsHandleActivity(intent)) {
                    mContext.applicationContext.startActivity(intent)
                } else {
                    Toast.makeText(mContext, MSG_HANDLE_ACTIVITY_NOT_FOUND, Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: ActivityNotFoundException) {
            SdkLog.w("R2Sds", "DefaultNotification showGooglePlay called.\nNo Activity found to handle Intent")
            Toast.makeText(mContext, MSG_HANDLE_ACTIVITY_NOT_FOUND, Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Matching only activities that accept the default category mirrors how startActivity resolves
     * implicit intents.
     */
    protected open fun isExistsHandleActivity(intent: Intent): Boolean {
        val list = mContext.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return list.isNotEmpty()
    }

    /**
     * With killApp true, used on the force-upgrade branch, the process is killed right after the
     * store is launched.
     */
    private inner class DialogOnClickGooglePlayListener(val killApp: Boolean = false) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            showGooglePlay()
            if (killApp) killApp()
        }
    }

    private inner class DialogOnClickExitListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            killApp()
        }
    }

    /**
     * Saves the version so that onUpgradeNotified stops offering it after the user presses Cancel.
     */
    private inner class DialogOnClickSaveVersionListener(val appVersion: String) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            SdsPreference.putNotifiedVersion(mContext, appVersion)
        }
    }

    /**
     * Same effect as the Cancel button when the dialog is dismissed with back, so dismissing also
     * suppresses this version.
     */
    private inner class DialogOnCancelListener(val appVersion: String) : DialogInterface.OnCancelListener {
        override fun onCancel(dialog: DialogInterface) {
            SdsPreference.putNotifiedVersion(mContext, appVersion)
        }
    }

}
