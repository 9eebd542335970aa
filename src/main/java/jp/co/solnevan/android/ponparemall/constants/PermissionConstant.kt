/*
 * Holds permission request codes; distinct values separate camera and voice results.
 */
package jp.co.solnevan.android.ponparemall.constants

class PermissionConstant {
    companion object {
        const val REQUEST_CAMERA: Int = 100
        const val REQUEST_VOICE: Int = 101
    }
}
