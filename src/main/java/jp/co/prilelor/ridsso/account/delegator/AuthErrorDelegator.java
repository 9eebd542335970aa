/*
 * Runs the precondition checks shared by the add-account and get-auth-token entry points and
 * reports the first one that fails. Token requests are first filtered against an allow-list of
 * four token types. Both paths then run the same ordered checks on the caller package, the debug
 * config, the permissions and the caller's certificate hash. A null return means every check
 * passed, and a non-null Bundle holds either an error or the debug short-cut flag.
 */
package jp.co.prilelor.ridsso.account.delegator;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import jp.co.prilelor.ridsso.R;
import jp.co.prilelor.ridsso.RIDSSO;
import jp.co.prilelor.ridsso.RSOPermissions;
import jp.co.prilelor.ridsso.internal.Logger;
import jp.co.prilelor.ridsso.utils.AccountManagerUtils;
import jp.co.prilelor.ridsso.utils.PackageManagerUtils;

class AuthErrorDelegator extends AbstractAuthenticatorDelegator {

    private String authTokenType;
    private String callerPackage;

    AuthErrorDelegator(Context context, String authTokenType, String callerPackage) {
        super(context);
        this.authTokenType = authTokenType;
        this.callerPackage = callerPackage;
    }

    Bundle checkAddAccountError() {
        Logger.d(TAG, LOG_PREFIX + "[AddAccount] " + "start");
        return checkError(LOG_PREFIX + "[AddAccount] ");
    }

    /**
     * The token-type filter runs before the shared checks, so an unknown type is rejected with
     * BAD_REQUEST even when the caller is invalid.
     */
    Bundle checkAuthTokenError() {
        Logger.d(TAG, LOG_PREFIX + "[GetAuthToken] start AuthTokenType:" + authTokenType);

        final Bundle bundle = new Bundle();
        if (!isAuthTokenTypeEnabled(authTokenType)) {
            String message = LOG_PREFIX + "[GetAuthToken] invalid authTokenType.";
            putErrorBundle(bundle, AccountManager.ERROR_CODE_BAD_REQUEST, message);
            return bundle;
        }
        return checkError(LOG_PREFIX + "[GetAuthToken] ");
    }

    /**
     * Order matters here. The caller-package check runs before the debug skip, so an invalid
     * caller is rejected even when the skip is on, while the permission, empty-package and
     * certificate checks are bypassed by it.
     */
    private Bundle checkError(String prefix) {
        final Bundle bundle = new Bundle();
        if (AccountManagerUtils.isInvalidAuthenticatorCallerPackage(callerPackage)) {
            // Besides the error code returned to the caller, the user sees a toast posted through
            // the main-looper handler.
            postShowToast(context.getText(R.string.ridsso_message_illegal_add_account_flow));

            putErrorBundle(bundle,
                    AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION,
                    prefix + "unsupported operation.");
            return bundle;
        }

        // When this debug option is set, a non-error Bundle with "key_create_intent" set to true
        // is returned, and the remaining checks are not run.
        if (RIDSSO.getConfig().getConfigDebug().isSkipRequestAvailableAppApi()) {
            bundle.putBoolean("key_create_intent", true);
            return bundle;
        }

        if (!RSOPermissions.checkNeedsPermissionForAuthenticator(context)) {
            String message = prefix + "not granted needs permission.";
            putErrorBundle(bundle, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, message);
            return bundle;
        }

        // A null or empty caller package is rejected here, so getCertificateHash never receives
        // it.
        if (TextUtils.isEmpty(callerPackage)) {
            String message = prefix + "can not calculate to " +
                    "certificate fingerprint. caller package:" + callerPackage;
            putErrorBundle(bundle, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, message);
            return bundle;
        }

        // Rejects callers whose certificate hash comes back null or empty, using the same message
        // as the empty-package case.
        if (TextUtils.isEmpty(PackageManagerUtils.getCertificateHash(context, callerPackage))) {
            String message = prefix + "can not calculate to " +
                    "certificate fingerprint. caller package:" + callerPackage;
            putErrorBundle(bundle, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, message);
            return bundle;
        }
        return null;
    }

    /**
     * Uses an exact, case-sensitive match. A null type or any other string, for example
     * "authTokenType_ID", is rejected.
     */
    private boolean isAuthTokenTypeEnabled(String authTokenType) {
        return "authTokenType_version".equals(authTokenType) ||
                "authTokenType_loginHint".equals(authTokenType) ||
                "authTokenType_thumbprint".equals(authTokenType) ||
                "authTokenType_idToken".equals(authTokenType);
    }
}
