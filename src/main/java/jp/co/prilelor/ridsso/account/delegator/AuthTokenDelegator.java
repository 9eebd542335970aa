/*
 * Routes an AccountAuthenticator request to a delegator chosen by the auth token type and returns
 * that delegator's Bundle. It also offers a parameter check, which is handed to
 * AuthErrorDelegator, and a lookup of the caller package's signing certificate hash. The option
 * key constants name the Bundle entries that AuthThumbprintDelegator writes when it has no
 * account.
 */
package jp.co.prilelor.ridsso.account.delegator;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import jp.co.prilelor.ridsso.utils.PackageManagerUtils;

/**
 * authTokenTypeに応じたAuthenticatorDelegatorを生成し、
 * AccountAuthenticatorの処理を委譲する
 */
public class AuthTokenDelegator {

    public static final String OPTION_INTENT_LAUNCH_MODE = "intent_launch_mode";              // getAuthToken オプション

    /**
     * These keys, with the ones below, are the names under which AuthThumbprintDelegator stores
     * its OIDC values and thumbprint.
     */
    public static final String OPTION_CODE_VERIFIER = "option_codeVerifier";                  // getAuthToken オプション
    public static final String OPTION_SSO_THUMBPRINT = "option_thumbprint";                   // getAuthToken オプション

    public static final String OPTION_SSO_CONTEXT_CLIENT_ID = "option_sso_Context_Client_Id"; // getAuthToken オプション
    public static final String OPTION_NONCE = "option_nonce";                                 // getAuthToken オプション
    public static final String OPTION_CODE_CHALLENGE = "option_code_Challenge";               // getAuthToken オプション
    public static final String OPTION_CODE_CHALLENGE_METHOD = "option_code_Challenge_Method"; // getAuthToken オプション

    // Authenticatorのコンテキスト
    private Context context;

    // 認証タイプ
    private String authTokenType;

    // call application のパッケージ
    private String callerPackage;

    // response
    private AccountAuthenticatorResponse response;

    public AuthTokenDelegator(final Context context,
                              final String authTokenType,
                              final String callerPackage,
                              final AccountAuthenticatorResponse response) {
        this.context = context;
        this.authTokenType = authTokenType;
        this.callerPackage = callerPackage;
        this.response = response;
    }

    /**
     * パラメータチェック
     * エラーがある場合はエラーBundleを返却する
     *
     * @return エラーBundle
     */
    public Bundle getErrorBundle() {
        // A new AuthErrorDelegator is built on each call from the stored type and caller package,
        // and the Bundle it returns is passed through unchanged.
        AuthErrorDelegator errorDelegator = new AuthErrorDelegator(this.context, this.authTokenType, this.callerPackage);
        return errorDelegator.checkAuthTokenError();
    }

    /**
     * authTokenTypeをもとに返却するBundleを生成する
     *
     * @param account Account
     * @param options Bundle
     * @return Bundle
     */
    public Bundle getResultFromAuthTokenType(final Account account, final Bundle options) {

        AuthenticatorDelegator delegator;

        // A switch on a null String throws NullPointerException, so authTokenType must be set
        // before this is called; any value not listed here falls to the unknown delegator.
        switch (this.authTokenType) {
            case "authTokenType_thumbprint":
                // thumbprint
                delegator = new AuthThumbprintDelegator(this.context, account);
                break;
            case "authTokenType_version":
                // VERSION
                delegator = new AuthVersionDelegator(this.context);
                break;
            case "authTokenType_loginHint":
                // loginHint
                delegator = new AuthLoginHintDelegator(this.context, account);
                break;
            case "authTokenType_idToken":
                // idToken
                if (options != null) {
                    delegator = new AuthIdTokenDelegator(this.context, account,
                            IdTokenDelegator.create(options), this.response);
                } else {
                    throw new NullPointerException();
                }
                break;
            default:
                // UNKNOWN
                delegator = new AuthTokenUnknownDelegator(this.context);
                break;
        }

        // Every branch assigns delegator, so exactly one getResultBundle call produces the answer.
        return delegator.getResultBundle();
    }

    /**
     * 呼び出し元パッケージの署名ハッシュの取得
     *
     * @return String
     */
    public String getCertificateFingerprint() {
        // The hash comes from PackageManagerUtils for callerPackage. A null or empty result throws
        // IllegalArgumentException, so callers never receive an empty fingerprint.
        String sha1 = this.getCertificateHash(this.context, this.callerPackage);
        if (TextUtils.isEmpty(sha1)) {
            throw new IllegalArgumentException();
        }

        return sha1;
    }

    /**
     * 署名ハッシュの取得
     *
     * @param context Context
     * @param callerPackage パッケージ名
     * @return String
     */
    private String getCertificateHash(final Context context, final String callerPackage) {
        return PackageManagerUtils.getCertificateHash(context, callerPackage);
    }
}
