/*
 * Checks that the given context holds every listed permission, and stops at the first one that is
 * not granted.
 */
package jp.co.prilelor.ridsso.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * 権限に関するユーティリティクラス
 */
public class PermissionsUtils {
    private PermissionsUtils() {
    }

    /**
     * 指定した権限（群）があるかを確認
     *
     * @param context     コンテクスト
     * @param permissions チェックする権限(群)
     * @return true:全ての権限を所持している, false:一つでも権限を所持してない
     */
    public static boolean checkSelfPermissions(final Context context, final String... permissions) {
        // Passing no permissions at all counts as not granted, so an empty call returns false
        // rather than true.
        if (permissions == null || permissions.length == 0) {
            return false;
        }

        for (final String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
