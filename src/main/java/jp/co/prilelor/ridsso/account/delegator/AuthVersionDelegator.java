/*
 * Answers a version request with a Bundle that always holds the fixed integer 30 under
 * baseAuthenticatorVersionInt, whatever the account or context.
 */
package jp.co.prilelor.ridsso.account.delegator;

import android.content.Context;
import android.os.Bundle;

/**
 * Authenticatorのバージョンを返却する
 */
class AuthVersionDelegator extends AbstractAuthenticatorDelegator implements AuthenticatorDelegator {

    AuthVersionDelegator(Context context) {
        super(context);
    }

    @Override
    public Bundle getResultBundle() {

        Bundle result = new Bundle();
        result.putInt("baseAuthenticatorVersionInt", 30);

        return result;
    }
}
