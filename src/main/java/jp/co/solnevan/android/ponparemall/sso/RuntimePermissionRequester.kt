/*
 * Requests the permissions from a fixed list that are not yet granted, and reports the outcome
 * through RequestCallback. requestRuntimePermission either calls onGranted at once or shows the
 * system dialog. In the dialog case, the Activity must pass its onRequestPermissionsResult to the
 * method of the same name here, which checks the request code and then calls onDenied or
 * onGranted. Analytics actions are sent when the dialog is shown and when every permission is
 * granted.
 */
package jp.co.solnevan.android.ponparemall.sso

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScLoginAuthPromotion
import jp.co.solnevan.android.ponparemall.util.LogUtil

class RuntimePermissionRequester(
        private val context: Context,
        private val requestCodePermissionsRequest: Int,
        private val needPermissions: Array<String>,
        private val callback: RequestCallback
) {

    /**
     * Reused across calls and cleared at the start of each request, so it holds only the
     * permissions of the latest request.
     */
    private val requestPermissions: ArrayList<String> = ArrayList()

    interface RequestCallback {
        fun onDenied()
        fun onGranted()
    }

    /**
     * ランタイムパーミッション(権限)のリクエスト処理
     * @param activity Activity
     */
    fun requestRuntimePermission(activity: Activity): Boolean {
        requestPermissions.clear()
        for (permission in needPermissions) {
            // Example: if two permissions are needed and one is already granted, only the other
            // one is requested.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(permission)
            }
        }
        // Returning false means no dialog was shown and onGranted has already run, synchronously.
        if (requestPermissions.isEmpty()) {
            LogUtil.d("RuntimePermissionRequester", "requestRuntimePermission: already granted")
            callback.onGranted()
            return false
        }
        ActivityCompat.requestPermissions(activity, requestPermissions.toTypedArray(), requestCodePermissionsRequest)

        ScLoginAuthPromotion(activity).sendAction(ScLoginAuthPromotion.Action.PermissionDialog.name)
        return true
    }

    /**
     * ランタイムパーミッション(権限)のトグルアクション処理
     * @param requestCode onRequestPermissionsResult#requestCode
     * @param grantResults onRequestPermissionsResult#grantResults
     */
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray): Boolean {

        // For any other request code it returns false and calls no callback.
        if (requestCode == requestCodePermissionsRequest) {
            // Android returns empty results when a request is interrupted; this is treated as a
            // denial.
            if (grantResults.isEmpty()) {
                LogUtil.d("RuntimePermissionRequester", "onRequestPermissionsResult: grantResults empty")
                callback.onDenied()
                return true
            }
            for (grantResult in grantResults) {
                // One non-granted entry denies the whole request, so PermissionDialogYes is sent
                // only when every permission is granted.
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    LogUtil.d("RuntimePermissionRequester", "onRequestPermissionsResult: not granted permission[$grantResult]")
                    callback.onDenied()
                    return true
                }
            }
            LogUtil.d("RuntimePermissionRequester", "onRequestPermissionsResult: granted")
            ScLoginAuthPromotion(context).sendAction(ScLoginAuthPromotion.Action.PermissionDialogYes.name)
            callback.onGranted()
            return true
        }
        return false
    }
}
