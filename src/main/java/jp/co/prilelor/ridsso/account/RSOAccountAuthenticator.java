/*
 * Serves Android AccountManager requests for the SSO account type. addAccount and getAuthToken
 * share one path: a delegator first screens the request and may return an early error bundle, then
 * an availability request is sent with the caller's certificate fingerprint. Only a response that
 * isSSOAvailableResponse accepts lets the call go on, to a launch intent for addAccount or the
 * delegator's prepared bundle for getAuthToken. HTTP errors with status 500 or above map to
 * ERROR_CODE_REMOTE_EXCEPTION, while lower statuses and transport failures map to
 * ERROR_CODE_UNSUPPORTED_OPERATION. updateCredentials removes an account when asked, and the other
 * overrides return null; nested classes carry error codes and result bundles.
 */
package jp.co.prilelor.ridsso.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import jp.co.prilelor.ridsso.RIDSSO;
import jp.co.prilelor.ridsso.RSOClientParam;
import jp.co.prilelor.ridsso.account.delegator.AuthAddAccountDelegator;
import jp.co.prilelor.ridsso.account.delegator.AuthTokenDelegator;
import jp.co.prilelor.ridsso.internal.Logger;
import jp.co.prilelor.ridsso.internal.net.HttpResponse;
import jp.co.prilelor.ridsso.internal.oidc.OIDCAvailabilityAppApi;
import jp.co.prilelor.ridsso.internal.oidc.OIDCWebApiRequest;
import jp.co.prilelor.ridsso.internal.oidc.OIDCWebApiResponse;
import jp.co.prilelor.ridsso.internal.preferences.RSOPreferencesRepository;
import jp.co.prilelor.ridsso.view.addaccount.RSOAddAccountActivity;

/**
 * Every request arrives with an options bundle that carries the caller's package name and SDK
 * version int, and addAccount and getAuthToken both read it without a null check.
 */
public class RSOAccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * When this is true in the options passed to updateCredentials, the account is removed; when
     * it is false or absent, nothing is done.
     */
    public static final String OPTIONS_REMOVE_ACCOUNT = "remove_account";

    public static final String OPTIONS_AUTHORIZATION_DEVICE = "authorization_device";

    /**
     * addAccount returns the delegator's error bundle at once when this boolean is set in it, even
     * if KEY_CREATE_INTENT is also set.
     */
    public static final String OPTIONS_ACCOUNT_EXPLICITLY = "account_explicitly";

    /**
     * アカウント名
     */
    public static final String OPTIONS_ACCOUNT_NAME = "account_name";

    /**
     * アカウントタイプ
     * 例：jp.co.solnevan
     */
    public static final String OPTIONS_ACCOUNT_TYPE = "account_type";

    /**
     * idTokenの生成でnonceを渡す為のoption
     */
    public static final String ID_TOKEN_OPTION_NONCE = "nonce";

    /**
     * If the delegator's error bundle lacks this flag or has it false, addAccount returns that
     * bundle; only true lets the availability check and intent creation run.
     */
    public static final String KEY_CREATE_INTENT = "key_create_intent";

    /**
     * jp/co/prilelor/ridsso/account:idTokenの指定値を認識するための値
     */
    public static final String AUTH_TOKEN_TYPE_ID_TOKEN = "authTokenType_idToken";

    /**
     * jp/co/prilelor/ridsso/account::AuthManagerからIdTokenのOption:audienceに対応する値
     */
    public static final String ID_TOKEN_OPTION_AUDIENCE = "audience";

    /**
     * jp/co/prilelor/ridsso/account::AuthManagerからIdTokenのOption:amr_valuesに対応する値
     */
    public static final String ID_TOKEN_OPTION_AMR_VALUES = "amrValues";

    /**
     * jp/co/prilelor/ridsso/account::AuthManagerのIdTokenAuthTokenType用のログインヒント
     */
    public static final String AUTH_TOKEN_TYPE_LOGIN_HINT = "authTokenType_loginHint";

    /**
     * jp/co/prilelor/ridsso/account::AuthManagerから渡されるIdTokenを生成するかのフラグ(AddAccountOperation)用
     */
    public static final String AUTH_ADD_CREATE_ID_TOKEN = "addAccount_create_id_token";

    /**
     * jp/co/prilelor/ridsso/account::AuthManagerから渡されるフラグ
     */
    public static final String AUTH_ADD_ACCOUNT_EXPLICITLY = "addAccount_explicitly";

    /**
     * RIDSSOが渡す値か認識する(存在しない場合であればサービス側からの呼び出し。存在する場合はSDk側からの呼び出し）
     */
    public static final String AUTH_TOKEN_TYPE_VERSION = "authTokenType_version";

    /**
     * IdTokenの参照キーの保存(Refresh処理用)
     */
    public static final String AUTH_REFRESH_KEY = "authTokenType_refresh_key";

    /**
     * 証明書のFingerPrint
     */
    public static final String AUTH_TOKEN_TYPE_THUMBPRINT = "authTokenType_thumbprint";

    private static final String TAG = RSOAccountAuthenticator.class.getSimpleName();

    /**
     * Prepended to every log and error message here; the callbacks extend it with their own
     * "[CheckAvailabilityAppApi] " prefix.
     */
    private static final String LOG_PREFIX = "[Authenticator] ";

    private Context context;

    /**
     * Holds the authenticator version from the constructor plus the app version that each
     * addAccount call writes over the previous one; getAuthToken builds its own instance instead.
     */
    private RSOParentChildVersion versionModel;

    /**
     * Fixes the authenticator side of the version model at 30; the app side is only known once a
     * request's options arrive.
     */
    RSOAccountAuthenticator(Context context) {
        super(context);
        this.context = context;
        versionModel = new RSOParentChildVersion();
        versionModel.setAuthenticatorSdkVersion(30);
    }

    @Override
    public Bundle addAccount(
            final AccountAuthenticatorResponse response,
            String accountType,
            String authTokenType,
            String[] requiredFeatures,
            final Bundle options) {
        // Bundle.getInt gives 0 when the key is missing, so a caller that sends no version counts
        // as version 0.
        versionModel.setAppSdkVersion(options.getInt("baseAuthenticatorVersionInt"));

        String callerPackage = options.getString("androidPackageName");
        // Captured by the success callback below and passed into the add-account intent.
        RSOClientParam ssoClientParam = RSOClientParam.convertBundleToParam(options);
        AuthAddAccountDelegator delegator =
                new AuthAddAccountDelegator(context, authTokenType, callerPackage);
        // A null result means the request passed screening and no early error applies.
        final Bundle errorResultBundle = delegator.getResultFromTypeError(options);
        if (errorResultBundle != null && errorResultBundle.getBoolean(OPTIONS_ACCOUNT_EXPLICITLY)) {
            return errorResultBundle;
        }
        // Reached with a non-null bundle only when OPTIONS_ACCOUNT_EXPLICITLY is false; if
        // KEY_CREATE_INTENT is true the error bundle is discarded and the flow continues as if
        // there were none.
        if (errorResultBundle != null && !errorResultBundle.getBoolean(KEY_CREATE_INTENT)) {
            return errorResultBundle;
        }
        // The fingerprint is the only argument sent to the availability request.
        String fingerPrint = delegator.getCertificateFingerprint();
        // The availability request runs on this thread, so the callbacks below have written the
        // intent or the error into this bundle before it is returned.
        final Bundle resultBundle = new Bundle();
        // Tells AccountManager the request is still being processed while the availability request
        // runs.
        response.onRequestContinued();
        new RSORequestAvailabilityAppApi().execute(fingerPrint, new OIDCWebApiRequest.Callbacks<OIDCAvailabilityAppApi.Response.Success, OIDCAvailabilityAppApi.Response.Error>() {
            private static final String INNER_LOG_PREFIX = LOG_PREFIX + "[CheckAvailabilityAppApi] ";

            // Runs only after the availability check passes, and only this path puts KEY_INTENT
            // into the returned bundle.
            private void successResponse() {
                final String nonce = RIDSSO.factoryNonce();
                // The same nonce is stored as the one-time token and passed into the intent, so
                // both hold one value, and each successful call writes a new one.
                new RSOPreferencesRepository(context).setOneTimeToken(nonce);
                // Falls back to an empty string when the caller sent no base authorization URI.
                String baseRequestUri = options.getString("baseAuthZRequestUriString", "");
                Intent intent = RSOAddAccountActivity.createIntent(context, ssoClientParam, baseRequestUri, nonce, response);
                resultBundle.putParcelable(AccountManager.KEY_INTENT, intent);
            }

            @Override
            public void onSuccess(OIDCAvailabilityAppApi.Response.Success result) {
                Logger.d(TAG, INNER_LOG_PREFIX + "on response. asIdP:" + result.asIdP + " asRP:" + result.asRP + " target:" + callerPackage);
                // When SSO is not available the failure goes out through response.onError and the
                // returned bundle gets no intent or error entries.
                if (!OIDCAvailabilityAppApi.isSSOAvailableResponse(result)) {
                    response.onError(
                            AccountManager.ERROR_CODE_REMOTE_EXCEPTION,
                            INNER_LOG_PREFIX + "sso not available.");
                    return;
                }
                successResponse();
            }

            @Override
            public void onError(OIDCAvailabilityAppApi.Response.Error result) {
                // The error body is expected to be an HttpResponse.Error; any other type would
                // throw ClassCastException here.
                int code = ((HttpResponse.Error) result.httpResponse).statusCode;
                String resultError = "HTTP status code:" +
                        code +
                        "body:" +
                        ((HttpResponse.Error) result.httpResponse).body +
                        " target:" +
                        callerPackage;
                Logger.d(TAG, INNER_LOG_PREFIX + "error " + resultError);
                // Server-side statuses count as remote failures: 503 maps to
                // ERROR_CODE_REMOTE_EXCEPTION, while 404 maps to ERROR_CODE_UNSUPPORTED_OPERATION;
                // 500 itself takes the first branch.
                if (code >= 500) {
                    // Unlike the not-available case, HTTP errors are written into the returned
                    // bundle instead of being sent through response.onError.
                    delegator.putErrorBundle(
                            resultBundle,
                            AccountManager.ERROR_CODE_REMOTE_EXCEPTION,
                            INNER_LOG_PREFIX + resultError);
                } else {
                    delegator.putErrorBundle(
                            resultBundle,
                            AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION,
                            INNER_LOG_PREFIX + resultError);
                }
            }

            @Override
            public void onFailure(OIDCWebApiResponse.Failure result) {
                Logger.d(TAG, INNER_LOG_PREFIX + "failure");
                // Expects an HttpResponse.Failure; its throwable is logged and its message becomes
                // the error text, so a throwable with a null message yields the prefix followed by
                // "null".
                Throwable t = ((HttpResponse.Failure) result.httpResponse).throwable;
                Logger.w(TAG, t);
                delegator.putErrorBundle(
                        resultBundle,
                        AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION,
                        INNER_LOG_PREFIX + t.getMessage());
            }
        });
        // Depending on which callback wrote to it, the bundle holds KEY_INTENT, error entries from
        // putErrorBundle, or nothing.
        return resultBundle;
    }

    @Override
    public Bundle getAuthToken(
            final AccountAuthenticatorResponse response,
            Account account,
            String authTokenType,
            final Bundle options) {
        Logger.d(TAG, LOG_PREFIX + "[GetAuthToken] start AuthTokenType:"+authTokenType+" Account:"+account);
        // A local model, final so the callback can read it, keeps this call's app version apart
        // from the field that addAccount overwrites.
        final RSOParentChildVersion versionModel = new RSOParentChildVersion();
        versionModel.setAuthenticatorSdkVersion(30);
        versionModel.setAppSdkVersion(options.getInt("baseAuthenticatorVersionInt"));

        final String callerPackage = options.getString("androidPackageName");
        // Apps whose version reports restricted internet support give the delegator no response
        // object; others give it the live response.
        AuthTokenDelegator delegator =
                new AuthTokenDelegator(context,
                        authTokenType,
                        callerPackage,
                        versionModel.hasAppRestrictedInternetSupport() ?  null : response);

        // Screening errors go back directly as the method's return value, before any network
        // request.
        final Bundle errorBundle = delegator.getErrorBundle();
        if (errorBundle != null) {
            return errorBundle;
        }

        // The token result is prepared before the availability check and is only delivered later
        // if the check passes.
        final Bundle result = delegator.getResultFromAuthTokenType(account, options);

        // With the debug skip flag set, the result is returned at once and no availability request
        // is sent.
        if (RIDSSO.getConfig().getConfigDebug().isSkipRequestAvailableAppApi()) {
            return result;
        }

        String fingerPrint = delegator.getCertificateFingerprint();
        // The real answer comes through response later, so AccountManager is told the request is
        // still running.
        response.onRequestContinued();
        new RSORequestAvailabilityAppApi().execute(fingerPrint, new OIDCWebApiRequest.Callbacks<OIDCAvailabilityAppApi.Response.Success, OIDCAvailabilityAppApi.Response.Error>() {
            private static final String INNER_LOG_PREFIX = LOG_PREFIX + "[CheckAvailabilityAppApi] ";

            private void successResponse() {
                // Apps without restricted internet support get a second continuation notice just
                // before the result.
                if (!versionModel.hasAppRestrictedInternetSupport()) {
                    response.onRequestContinued();
                }
                // This result is the bundle from getResultFromAuthTokenType; the onSuccess
                // parameter of the same name is visible only inside onSuccess.
                response.onResult(result);
            }

            @Override
            public void onSuccess(OIDCAvailabilityAppApi.Response.Success result) {
                Logger.d(TAG, INNER_LOG_PREFIX + "success. asIdP:" + result.asIdP + " asRP:" + result.asRP + " target:" + callerPackage);
                if (!OIDCAvailabilityAppApi.isSSOAvailableResponse(result)) {
                    response.onError(
                            AccountManager.ERROR_CODE_REMOTE_EXCEPTION,
                            INNER_LOG_PREFIX + "sso not available.");
                    return;
                }
                successResponse();
            }

            @Override
            public void onError(OIDCAvailabilityAppApi.Response.Error error) {
                int code = ((HttpResponse.Error) error.httpResponse).statusCode;
                String errorMessage = "HTTP status code:" +
                        code +
                        "body:" +
                        ((HttpResponse.Error) error.httpResponse).body +
                        " target:" +
                        callerPackage;
                Logger.d(TAG, INNER_LOG_PREFIX + "error " + errorMessage);
                // Same mapping as in addAccount: 500 and above is ERROR_CODE_REMOTE_EXCEPTION,
                // anything lower is ERROR_CODE_UNSUPPORTED_OPERATION, both reported through
                // response.onError.
                if (code >= 500) {
                    response.onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, INNER_LOG_PREFIX + errorMessage);
                } else {
                    response.onError(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, INNER_LOG_PREFIX + errorMessage);
                }
            }

            @Override
            public void onFailure(OIDCWebApiResponse.Failure failure) {
                Logger.d(TAG, INNER_LOG_PREFIX + "failure");
                Throwable t = ((HttpResponse.Failure) failure.httpResponse).throwable;
                Logger.w(TAG, t);
                response.onError(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, INNER_LOG_PREFIX + t.getMessage());
            }
        });
        // Null tells AccountManager that the result or error arrives later through response.
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response,
                                    Account account,
                                    String authTokenType,
                                    Bundle options) {
        Logger.d(TAG, LOG_PREFIX + "[updateCredentials] " + "start");
        // A null options bundle or a missing flag skips removal, returns null and leaves response
        // unanswered.
        if (options != null && options.getBoolean(OPTIONS_REMOVE_ACCOUNT, false)) {
            RSOAccountRepositoryForAuthenticator repository = new RSOAccountRepositoryForAuthenticator(context);
            // Removal success answers through response.onResult, and failure answers with
            // ERROR_CODE_REMOTE_EXCEPTION and the throwable's message.
            repository.requestRemoveAccount(account, new RSOAccountRepository.Callbacks<Boolean>() {
                // Success answers with an empty bundle, and failure is reported through onError.
                @Override
                public void onSuccess(Boolean result) {
                    response.onResult(new Bundle());
                }

                @Override
                public void onFailure(Throwable t) {
                    response.onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, LOG_PREFIX + t.getMessage());
                }
            });
        }
        return null;
    }

    /**
     * Property editing is not handled, and null is returned without a response call.
     */
    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    /**
     * Credential confirmation is not handled, and null is returned.
     */
    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response,
                                     Account account,
                                     Bundle options) {
        return null;
    }

    /**
     * No label is provided for any auth token type.
     */
    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    /**
     * Feature queries are not answered, and null is returned.
     */
    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response,
                              Account account,
                              String[] features) {
        return null;
    }

    /**
     * Pairs an AccountManager error code with a message for the caller.
     */
    public static class Error {
        public final int code;
        public final String message;

        public Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        static public class Code {
            /**
             * Has source retention and no members, so it is absent from compiled classes.
             */
            @Retention(RetentionPolicy.SOURCE)
            public @interface Define {}

            /**
             * Groups codes by exception type: remote, network and invalid-response codes become
             * IOException, canceled becomes OperationCanceledException, unsupported operation
             * becomes AuthenticatorException, and bad argument, request or authentication codes
             * become IllegalArgumentException.
             */
            public static Throwable toThrowableFromCode(int code) {
                switch (code) {
                    case AccountManager.ERROR_CODE_REMOTE_EXCEPTION:
                    case AccountManager.ERROR_CODE_NETWORK_ERROR:
                    case AccountManager.ERROR_CODE_INVALID_RESPONSE:
                        return new IOException();
                    case AccountManager.ERROR_CODE_CANCELED:
                        return new OperationCanceledException();
                    case AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION:
                        return new AuthenticatorException();
                    case AccountManager.ERROR_CODE_BAD_ARGUMENTS:
                    case AccountManager.ERROR_CODE_BAD_REQUEST:
                    case AccountManager.ERROR_CODE_BAD_AUTHENTICATION:
                        return new IllegalArgumentException();
                }
                // Any code outside the listed cases, including 0, yields java.lang.UnknownError,
                // which is an Error rather than an Exception.
                return new UnknownError();
            }

            /**
             * Turns a known AccountManager error code into its constant name for logs, for example
             * ERROR_CODE_CANCELED into "AccountManager.ERROR_CODE_CANCELED".
             */
            public static String toStringFromCode(int code) {
                switch (code) {
                    case AccountManager.ERROR_CODE_REMOTE_EXCEPTION:
                        return "AccountManager.ERROR_CODE_REMOTE_EXCEPTION";
                    case AccountManager.ERROR_CODE_NETWORK_ERROR:
                        return "AccountManager.ERROR_CODE_NETWORK_ERROR";
                    case AccountManager.ERROR_CODE_CANCELED:
                        return "AccountManager.ERROR_CODE_CANCELED";
                    case AccountManager.ERROR_CODE_INVALID_RESPONSE:
                        return "AccountManager.ERROR_CODE_INVALID_RESPONSE";
                    case AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION:
                        return "AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION";
                    case AccountManager.ERROR_CODE_BAD_ARGUMENTS:
                        return "AccountManager.ERROR_CODE_BAD_ARGUMENTS";
                    case AccountManager.ERROR_CODE_BAD_REQUEST:
                        return "AccountManager.ERROR_CODE_BAD_REQUEST";
                    case AccountManager.ERROR_CODE_BAD_AUTHENTICATION:
                        return "AccountManager.ERROR_CODE_BAD_AUTHENTICATION";
                }
                // Unrecognised codes give an empty string rather than null.
                return "";
            }
        }
    }

    /**
     * Splits an outcome into an Error with code and message or a Success holding the result
     * bundle.
     */
    public static class Result {
        public static class Error {
            public final int code;
            public final String message;

            public Error(int code, String message) {
                this.code = code;
                this.message = message;
            }

            static public class Code {
                @Retention(RetentionPolicy.SOURCE)
                public @interface Define {}

                /**
                 * Maps the same eight codes to the same names as Error.Code.toStringFromCode, with
                 * an empty string for any other code.
                 */
                public static String toStringFromCode(int code) {
                    switch (code) {
                        case AccountManager.ERROR_CODE_REMOTE_EXCEPTION:
                            return "AccountManager.ERROR_CODE_REMOTE_EXCEPTION";
                        case AccountManager.ERROR_CODE_NETWORK_ERROR:
                            return "AccountManager.ERROR_CODE_NETWORK_ERROR";
                        case AccountManager.ERROR_CODE_CANCELED:
                            return "AccountManager.ERROR_CODE_CANCELED";
                        case AccountManager.ERROR_CODE_INVALID_RESPONSE:
                            return "AccountManager.ERROR_CODE_INVALID_RESPONSE";
                        case AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION:
                            return "AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION";
                        case AccountManager.ERROR_CODE_BAD_ARGUMENTS:
                            return "AccountManager.ERROR_CODE_BAD_ARGUMENTS";
                        case AccountManager.ERROR_CODE_BAD_REQUEST:
                            return "AccountManager.ERROR_CODE_BAD_REQUEST";
                        case AccountManager.ERROR_CODE_BAD_AUTHENTICATION:
                            return "AccountManager.ERROR_CODE_BAD_AUTHENTICATION";
                    }
                    return "";
                }
            }
        }

        public static class Success {
            public final Bundle result;

            public Success(Bundle result) {
                this.result = result;
            }
        }
    }

    /**
     * Holds the result bundle unchanged.
     */
    public static class Success {
        public final Bundle result;

        public Success(Bundle result) {
            this.result = result;
        }
    }
}
