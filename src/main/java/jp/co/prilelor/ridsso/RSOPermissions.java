package jp.co.prilelor.ridsso;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import jp.co.prilelor.ridsso.utils.PermissionsUtils;

/**
 * RIDSSO が必要とする実行時パーミッション
 */
public final class RSOPermissions {

    /**
     * アカウントの参照に必要な権限
     */
    public static final String[] NEEDS_PERMISSION = {
            Manifest.permission.GET_ACCOUNTS
    };

    private RSOPermissions() {
    }

    /**
     * True only when every permission in NEEDS_PERMISSION is granted. Nothing is requested here.
     */
    public static boolean checkNeedsPermission(final Activity activity) {
        return PermissionsUtils.checkSelfPermissions(activity, NEEDS_PERMISSION);
    }

    /**
     * The same check for the authenticator side, which has no activity.
     */
    public static boolean checkNeedsPermissionForAuthenticator(final Context context) {
        return PermissionsUtils.checkSelfPermissions(context, NEEDS_PERMISSION);
    }
}
