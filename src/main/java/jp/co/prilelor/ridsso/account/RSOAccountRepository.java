/*
 * Wraps Android AccountManager calls for one fixed account type. Each asynchronous
 * AccountManagerFuture becomes a call on a Callbacks object: onSuccess with the value taken from
 * the result, or onFailure with the thrown exception. Most requests send the base version integer
 * under KEY_BASE_AUTHENTICATOR_VERSION_INT, and the operation is chosen by the token type or
 * feature string given to addAccount or getAuthToken. Some requests need an in-app screen instead,
 * namely restricted-internet add-account and a launch-mode ID token. For these the code stores a
 * one-time token in preferences, starts the activity and waits on the RSOScreenEvent singleton,
 * whose observer removes itself after the first outcome.
 */
package jp.co.prilelor.ridsso.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.util.Arrays;

import jp.co.prilelor.ridsso.RIDSSO;
import jp.co.prilelor.ridsso.RSOClientParam;
import jp.co.prilelor.ridsso.account.delegator.IdTokenDelegator;
import jp.co.prilelor.ridsso.account.delegator.LaunchAuthenticationDelegator;
import jp.co.prilelor.ridsso.account.event.RSOScreenEvent;
import jp.co.prilelor.ridsso.account.event.RSOScreenEventObserver;
import jp.co.prilelor.ridsso.internal.preferences.RSOPreferencesRepository;
import jp.co.prilelor.ridsso.view.addaccount.RSOAddAccountActivity;
import jp.co.prilelor.ridsso.view.biometric.RSOBiometricAuthorizationActivity;
import jp.co.prilelor.ridsso.view.fingerprint.RSOFingerprintActivity;
import jp.co.prilelor.ridsso.view.screenlock.RSOScreenLockActivity;

/**
 * Repository for accounts.
 */
public class RSOAccountRepository {

    /**
     * Bundle key under which most requests send the base version integer, and under which
     * requestAuthenticatorVersion reads the reply.
     */
    public static final String KEY_BASE_AUTHENTICATOR_VERSION_INT = "baseAuthenticatorVersionInt"; // NON-NLS
    /**
     * Bundle key for the authorization request URI that requestAddAccount forwards to the
     * authenticator.
     */
    public static final String KEY_BASE_AUTHZ_REQUEST_URI_STRING = "baseAuthZRequestUriString";    // NON-NLS

    /**
     * Result listener shared by every request in this class and in
     * RSOAccountRepositoryForAuthenticator; T is the extracted value, such as a token string, a
     * flag or the raw result bundle.
     */
    public interface Callbacks<T> {
        void onSuccess(T h);

        void onFailure(Throwable e);
    }

    private AccountManager accountManager;
    private Context context;

    /**
     * The context is kept for starting activities and creating preference repositories, and the
     * AccountManager is bound to the same context.
     */
    public RSOAccountRepository(Context context) {
        accountManager = AccountManager.get(context);
        this.context = context;
    }

    /**
     * An empty array from getAccounts gives false; one or more accounts of the fixed type give
     * true.
     */
    public boolean hasAccount() {
        final Account[] accounts = getAccounts();
        return accounts.length > 0;
    }

    public Account[] getAccounts() {
        return accountManager.getAccountsByType("jp.co.solnevan");
    }

    /**
     * Asks the authenticator to remove the account by sending an updateCredentials request with an
     * empty token type and a remove_account flag set to true, instead of calling
     * AccountManager.removeAccount.
     */
    public void requestRemoveAccount(final Account account, final Callbacks<Boolean> callbacks) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("remove_account", true);

        accountManager.updateCredentials(account, "", bundle, null, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                try {
                    // getResult throws if the authenticator failed or the request was cancelled;
                    // its returned bundle is not inspected, so any non-exceptional completion
                    // reports true.
                    future.getResult();
                    callbacks.onSuccess(true);
                } catch (OperationCanceledException | IOException | AuthenticatorException e) {
                    callbacks.onFailure(e);
                }
            }
        }, null);
    }

    /**
     * Adds an account along one of two paths, chosen by the authenticator SDK version stored in
     * preferences. When hasAuthenticatorRestrictedInternetSupport is true, RSOAddAccountActivity
     * is started directly and the outcome arrives through RSOScreenEvent. Otherwise
     * AccountManager.addAccount runs with the option bundle and the given activity.
     */
    public void requestAddAccount(Activity activity, RSOClientParam param, String baseAuthZRequestUri, final RSOAccountRepository.Callbacks<Bundle> callbacks) {
        // option holds the client parameters plus the base version and the URI; only the
        // AccountManager branch passes it on.
        final Bundle option = RSOClientParam.convertParamToBundle(param);
        option.putInt(KEY_BASE_AUTHENTICATOR_VERSION_INT, 30); // Add base version info
        option.putString(KEY_BASE_AUTHZ_REQUEST_URI_STRING, baseAuthZRequestUri);
        RSOParentChildVersion version = new RSOParentChildVersion();
        // The version is read from preferences through the application context and decides the
        // path below.
        version.setAuthenticatorSdkVersion(new RSOPreferencesRepository(activity.getApplicationContext()).getAuthenticatorVersion());
        if (version.hasAuthenticatorRestrictedInternetSupport()) {
            // A fresh nonce is saved to preferences as the one-time token and is also put into the
            // intent.
            final String oneTimeToken = RIDSSO.factoryNonce();
            new RSOPreferencesRepository(context).setOneTimeToken(oneTimeToken);
            Intent intent = RSOAddAccountActivity.createIntent(context, param, baseAuthZRequestUri, oneTimeToken, null);
            // NEW_TASK is required because the activity is started from a stored Context rather
            // than from the Activity argument.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // The observer forwards the first success or error to callbacks and then removes
            // itself, so later screen events do not reach this request.
            RSOScreenEvent.getInstance().addObserver(new RSOScreenEventObserver() {
                @Override
                public void onSuccess(Bundle result) {
                    callbacks.onSuccess(result);
                    RSOScreenEvent.getInstance().remove(this);
                }

                @Override
                public void onError(Throwable e) {
                    callbacks.onFailure(e);
                    RSOScreenEvent.getInstance().remove(this);
                }
            });
        } else {
            // A null auth token type and null required features make this a plain add-account
            // request; IllegalArgumentException from the future is also routed to onFailure.
            accountManager.addAccount("jp.co.solnevan",
                    null,
                    null,
                    option,
                    activity,
                    new AccountManagerCallback<Bundle>() {
                        @Override
                        public void run(AccountManagerFuture<Bundle> future) {
                            try {
                                Bundle result = future.getResult();
                                callbacks.onSuccess(result);
                            } catch (OperationCanceledException | IOException | AuthenticatorException | IllegalArgumentException e) {
                                callbacks.onFailure(e);
                            }
                        }
                    }, null);
        }
    }

    /**
     * Asks the authenticator, through the addAccount_explicitly type, to create the given account
     * with the login hint. onSuccess gets the account_explicitly flag from the result, which is
     * false when the key is absent.
     */
    public void addAccountExplicitly(Activity activity, Account account, String loginHint, final RSOAccountRepository.Callbacks<Boolean> callbacks) {
        final Bundle option = new Bundle();
        option.putInt(KEY_BASE_AUTHENTICATOR_VERSION_INT, 30); // Add base version info
        option.putString("account_name", account.name);
        option.putString("account_type", account.type);
        option.putString("authTokenType_loginHint", loginHint);
        accountManager.addAccount("jp.co.solnevan",
                "addAccount_explicitly", // type
                null, // requiredFeatures
                option,
                activity,
                new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        try {
                            Bundle result = future.getResult();
                            callbacks.onSuccess(result.getBoolean("account_explicitly"));
                        } catch (OperationCanceledException | IOException | AuthenticatorException | IllegalArgumentException e) {
                            callbacks.onFailure(e);
                        }
                    }
                }, null);
    }

    /**
     * Requests an ID token through addAccount with the addAccount_create_id_token type, sending
     * loginHint as account_name together with amrValues, audience and nonce. onSuccess receives
     * the authTokenType_idToken string without an empty check, so it may be null.
     */
    public void addAccountCreateIdToken(Activity activity, String loginHint, String amrValues, String audience, String nonce, final RSOAccountRepository.Callbacks<String> callbacks) {
        final Bundle option = new Bundle();
        option.putInt(KEY_BASE_AUTHENTICATOR_VERSION_INT, 30); // Add base version info
        option.putString("account_name", loginHint);
        option.putString("amrValues", amrValues);
        option.putString("audience", audience);
        option.putString("nonce", nonce);
        accountManager.addAccount("jp.co.solnevan",
                "addAccount_create_id_token", // type
                null, // requiredFeatures
                option,
                activity,
                new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        try {
                            Bundle result = future.getResult();
                            callbacks.onSuccess(result.getString("authTokenType_idToken"));
                        } catch (OperationCanceledException | IOException | AuthenticatorException | IllegalArgumentException e) {
                            callbacks.onFailure(e);
                        }
                    }
                }, null);
    }

    /**
     * Queries the authenticator's version with getAuthToken on an Account whose name and type are
     * both the fixed type string. notifyAuthFailure is false, so no notification is shown on
     * failure.
     */
    public void requestAuthenticatorVersion(final Callbacks<Integer> callbacks) {
        Bundle option = new Bundle();
        option.putInt(KEY_BASE_AUTHENTICATOR_VERSION_INT, 30); // Add base version info

        accountManager.getAuthToken(new Account("jp.co.solnevan", "jp.co.solnevan"), "authTokenType_version", option, false, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                Bundle result;
                try {
                    result = future.getResult();
                } catch (OperationCanceledException | IOException | AuthenticatorException | IllegalArgumentException e) {
                    callbacks.onFailure(e);
                    return;
                }
                // getInt yields 0 when the reply lacks the key, so a missing version still reaches
                // onSuccess as 0 rather than onFailure.
                int res = result.getInt(KEY_BASE_AUTHENTICATOR_VERSION_INT);
                callbacks.onSuccess(res);
            }
        }, null);
    }

    /**
     * Reads the account's login hint as its auth token; a null or empty KEY_AUTHTOKEN is reported
     * as an AuthenticatorException instead of a success.
     */
    public void requestLoginHint(Account account, final Callbacks<String> callbacks) {
        final Bundle option = new Bundle();
        option.putInt(KEY_BASE_AUTHENTICATOR_VERSION_INT, 30); // Add base version info
        accountManager.getAuthToken(account, "authTokenType_loginHint", option, false, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                Bundle result;
                try {
                    result = future.getResult();
                } catch (OperationCanceledException | IOException | AuthenticatorException | IllegalArgumentException e) {
                    callbacks.onFailure(e);
                    return;
                }
                String res = result.getString(AccountManager.KEY_AUTHTOKEN);
                if (android.text.TextUtils.isEmpty(res)) {
                    callbacks.onFailure(new AuthenticatorException("loginHint is empty."));
                } else {
                    callbacks.onSuccess(res);
                }
            }
        }, null);
    }

    /**
     * This overload goes through addAccount with the thumbprint type and passes the whole result
     * bundle on. The Account overload below uses getAuthToken and returns only the token string.
     */
    public void requestThumbprint(Activity activity, final RSOAccountRepository.Callbacks<Bundle> callbacks) {
        final Bundle option = new Bundle();
        option.putInt(KEY_BASE_AUTHENTICATOR_VERSION_INT, 30); // Add base version info
        accountManager.addAccount("jp.co.solnevan",
                "authTokenType_thumbprint",
                null, // requiredFeatures
                option,
                activity,
                new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        try {
                            Bundle result = future.getResult();
                            callbacks.onSuccess(result);
                        } catch (OperationCanceledException | IOException | AuthenticatorException | IllegalArgumentException e) {
                            callbacks.onFailure(e);
                        }
                    }
                }, null);
    }

    /**
     * Same shape as requestThumbprint(Activity) but with the refresh key type; the raw result
     * bundle reaches onSuccess unchanged.
     */
    public void requestRefreshKey(Activity activity, final RSOAccountRepository.Callbacks<Bundle> callbacks) {
        final Bundle option = new Bundle();
        option.putInt(KEY_BASE_AUTHENTICATOR_VERSION_INT, 30); // Add base version info
        accountManager.addAccount("jp.co.solnevan",
                "authTokenType_refresh_key",
                null, // requiredFeatures
                option,
                activity,
                new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        try {
                            Bundle result = future.getResult();
                            callbacks.onSuccess(result);
                        } catch (OperationCanceledException | IOException | AuthenticatorException | IllegalArgumentException e) {
                            callbacks.onFailure(e);
                        }
                    }
                }, null);
    }

    /**
     * Thumbprint of an existing account, with the same null-or-empty check as requestLoginHint.
     */
    public void requestThumbprint(Account account, final Callbacks<String> callbacks) {
        final Bundle option = new Bundle();
        option.putInt(KEY_BASE_AUTHENTICATOR_VERSION_INT, 30); // Add base version info
        accountManager.getAuthToken(account, "authTokenType_thumbprint", option, false, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                Bundle result;
                try {
                    result = future.getResult();
                } catch (OperationCanceledException | IOException | AuthenticatorException | IllegalArgumentException e) {
                    callbacks.onFailure(e);
                    return;
                }
                String res = result.getString(AccountManager.KEY_AUTHTOKEN);
                if (android.text.TextUtils.isEmpty(res)) {
                    callbacks.onFailure(new AuthenticatorException("thumbprint is empty."));
                } else {
                    callbacks.onSuccess(res);
                }
            }
        }, null);
    }

    /**
     * Gets an ID token for the account. param is changed in place: the base version and the
     * configured authorization device are added before the request, and the callback reads nonce,
     * audience and amrValues back from it. If the result sets intent_launch_mode, the amr list and
     * device choose a screen-lock, fingerprint or biometric activity, and the token arrives later
     * through RSOScreenEvent. Otherwise, or when no type matches, KEY_AUTHTOKEN from the result is
     * returned directly.
     */
    public void requestIdToken(final Account account, final Bundle param, final Activity activity, final Callbacks<String> callbacks) {
        param.putInt(KEY_BASE_AUTHENTICATOR_VERSION_INT, 30); // Add base version info
        int device = RIDSSO.getConfig().getAuthorizationDevice();
        param.putInt("authorization_device", device);
        // Passing the activity lets AccountManager launch any screen the authenticator asks for
        // before the future completes.
        accountManager.getAuthToken(account, "authTokenType_idToken", param, activity, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                Bundle result;
                try {
                    result = future.getResult();
                } catch (OperationCanceledException | IOException | AuthenticatorException | IllegalArgumentException e) {
                    callbacks.onFailure(e);
                    return;
                }
                IdTokenDelegator delegator = IdTokenDelegator.create(param);
                boolean launchMode = result.getBoolean("intent_launch_mode");
                if (launchMode) {
                    String amrValues = param.getString("amrValues");
                    // amrValues is split on single spaces, so "x y" gives ["x", "y"], and a
                    // missing value gives an empty list.
                    String[] amr = amrValues != null ? amrValues.split(" ") : new String[0];
                    LaunchAuthenticationDelegator authenticationDelegator = new LaunchAuthenticationDelegator(context, Arrays.asList(amr), device);
                    Intent intent = null;
                    // In each matching case the nonce is stored as the one-time token and the
                    // observer is registered before the intent is built; the nonce is passed twice
                    // to createIntent.
                    switch (authenticationDelegator.getAuthenticationType()) {
                        case SCREEN:
                            setAuthenticatorResponse(callbacks, delegator.getNonce());
                            intent = RSOScreenLockActivity.createIntent(context, account.name, delegator.getAudience(), delegator.getNonce(), delegator.getNonce(), null);
                            break;
                        case FINGERPRINT:
                            setAuthenticatorResponse(callbacks, delegator.getNonce());
                            intent = RSOFingerprintActivity.createIntent(context, account.name, delegator.getAudience(), delegator.getNonce(), delegator.getNonce(), null);
                            break;
                        case BIOMETRIC:
                            setAuthenticatorResponse(callbacks, delegator.getNonce());
                            intent = RSOBiometricAuthorizationActivity.createIntent(context, account.name, delegator.getAudience(), delegator.getNonce(), delegator.getNonce(), null);
                            break;
                        default:
                    }
                    // The default case leaves intent null and falls through to the direct token
                    // check below.
                    if (intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        // Returning here leaves the result to the observer set up by
                        // setAuthenticatorResponse, so callbacks are not also called from this
                        // future.
                        return;
                    }
                }
                String res = result.getString(AccountManager.KEY_AUTHTOKEN);
                if (android.text.TextUtils.isEmpty(res)) {
                    callbacks.onFailure(new AuthenticatorException("idToken is empty."));
                } else {
                    callbacks.onSuccess(res);
                }
            }
        }, null);
    }

    /**
     * Stores oneTimeToken in preferences and registers a one-shot RSOScreenEvent observer that
     * turns the screen's result bundle into an ID token string. An empty token is reported as an
     * AuthenticatorException, and so is an exception while reading it. The observer removes itself
     * after either outcome.
     */
    private void setAuthenticatorResponse(final Callbacks<String> callbacks, final String oneTimeToken) {
        new RSOPreferencesRepository(context).setOneTimeToken(oneTimeToken);
        RSOScreenEvent.getInstance().addObserver(new RSOScreenEventObserver() {
            @Override
            public void onSuccess(Bundle result) {
                try {
                    final String idToken = result.getString(AccountManager.KEY_AUTHTOKEN);
                    if (android.text.TextUtils.isEmpty(idToken)) {
                        callbacks.onFailure(new AuthenticatorException("idToken is empty."));
                    } else {
                        callbacks.onSuccess(idToken);
                    }
                } catch (Exception e) {
                    // A null result bundle ends up here and is reported with the same message as
                    // an empty token.
                    callbacks.onFailure(new AuthenticatorException("idToken is empty."));
                }
                RSOScreenEvent.getInstance().remove(this);
            }

            @Override
            public void onError(Throwable e) {
                callbacks.onFailure(e);
                RSOScreenEvent.getInstance().remove(this);
            }
        });
    }

}
