/*
 * Shared base for the authenticator delegators. It holds the caller's Context, a Handler on the
 * main looper so toasts can be shown from any thread, and a helper that writes an AccountManager
 * error code and message into a result Bundle.
 */
package jp.co.prilelor.ridsso.account.delegator;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

abstract class AbstractAuthenticatorDelegator {

    protected static final String LOG_PREFIX = "[Authenticator] ";
    protected static final String TAG = AbstractAuthenticatorDelegator.class.getSimpleName();

    protected Context context;
    private Handler handler;

    AbstractAuthenticatorDelegator(Context context) {
        this.context = context;
        // The handler is bound to the main looper so postShowToast can be called from a binder or
        // worker thread, because a Toast must be shown on a looper thread.
        this.handler = new Handler(context.getMainLooper());
    }

    void postShowToast(final CharSequence message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void putErrorBundle(Bundle bundle, int errorCode, String errorMessage) {
        bundle.putInt(AccountManager.KEY_ERROR_CODE, errorCode);
        bundle.putString(AccountManager.KEY_ERROR_MESSAGE, errorMessage);
    }
}
