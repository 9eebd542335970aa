/*
 * Answers a getAuthToken call whose authTokenType is not recognised with a new error bundle
 * carrying ERROR_CODE_BAD_REQUEST and a fixed message; it reads no input, so every call returns
 * the same content.
 */
package jp.co.prilelor.ridsso.account.delegator;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

/**
 * 未知の authTokenType に対するエラーを返す
 */
class AuthTokenUnknownDelegator extends AbstractAuthenticatorDelegator implements AuthenticatorDelegator {

    AuthTokenUnknownDelegator(Context context) {
        super(context);
    }

    @Override
    public Bundle getResultBundle() {
        final Bundle bundle = new Bundle();
        putErrorBundle(bundle,
                AccountManager.ERROR_CODE_BAD_REQUEST,
                LOG_PREFIX + "[GetAuthToken] invalid authTokenType.");
        return bundle;
    }
}
