/*
 * Routes an addAccount request by its authTokenType. A null type runs only the add-account error
 * checks. Each known command name builds the matching delegator from values in options and returns
 * its result bundle. An unknown name, or an explicit add with an empty account name or type,
 * yields an error bundle with an AccountManager error code. The caller's package is kept for the
 * error checks and for getCertificateFingerprint, which reads that package's signing-certificate
 * hash.
 */
package jp.co.prilelor.ridsso.account.delegator;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import jp.co.prilelor.ridsso.utils.PackageManagerUtils;

/**
 * addAccount の authTokenType に応じて処理を振り分ける
 * <p>
 * authTokenType が null の通常のアカウント追加では事前チェックだけを行い、
 * それ以外はコマンドとして対応する Delegator の結果を返す。
 */
public class AuthAddAccountDelegator extends AbstractAuthenticatorDelegator {

    private final String authTokenType;
    private final String callerPackage;

    public AuthAddAccountDelegator(final Context context, final String authTokenType, final String callerPackage) {
        super(context);
        this.authTokenType = authTokenType;
        this.callerPackage = callerPackage;
    }

    /**
     * For a null type, null means the checks passed and the add-account screen may follow. For a
     * command type, the command's result bundle, or an error bundle, is returned.
     */
    public Bundle getResultFromTypeError(final Bundle options) {
        // This check must come before the switch, because switching on a null String throws
        // NullPointerException.
        if (authTokenType == null) {
            return new AuthErrorDelegator(context, null, callerPackage).checkAddAccountError();
        }

        final AuthenticatorDelegator delegator;
        switch (authTokenType) {
            case "addAccount_explicitly": {
                final String accountName = options.getString("account_name");
                final String accountType = options.getString("account_type");
                // Account rejects an empty name or type, so the request is refused here instead.
                if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(accountType)) {
                    final Bundle bundle = new Bundle();
                    putErrorBundle(bundle,
                            AccountManager.ERROR_CODE_BAD_ARGUMENTS,
                            LOG_PREFIX + "[AddAccount] account name or type is empty.");
                    return bundle;
                }
                delegator = new AuthAddAccountExplicitlyDelegator(context, accountName, accountType,
                        options.getString("authTokenType_loginHint"));
                break;
            }
            // Missing keys are passed on as null; this method does no checks of its own on these
            // three values.
            case "addAccount_create_id_token":
                delegator = new AuthCreateIdTokenDelegator(context,
                        options.getString("amrValues"),
                        options.getString("audience"),
                        options.getString("nonce"));
                break;
            // This command and the next read nothing from options.
            case "authTokenType_thumbprint":
                delegator = new AuthThumbprintDelegator(context);
                break;
            case "authTokenType_refresh_key":
                delegator = new AuthRefreshKeyDelegator(context);
                break;
            default: {
                // Unknown names map to ERROR_CODE_BAD_REQUEST, while the empty account fields
                // above map to ERROR_CODE_BAD_ARGUMENTS.
                final Bundle bundle = new Bundle();
                putErrorBundle(bundle,
                        AccountManager.ERROR_CODE_BAD_REQUEST,
                        LOG_PREFIX + "[AddAccount] invalid authTokenType.");
                return bundle;
            }
        }
        return delegator.getResultBundle();
    }

    /**
     * 呼び出し元パッケージの署名ハッシュ
     *
     * @throws IllegalArgumentException ハッシュを取得できない場合
     */
    public String getCertificateFingerprint() {
        final String sha256 = PackageManagerUtils.getCertificateHash(context, callerPackage);
        // A null hash and an empty hash are both refused with an exception rather than returned.
        if (TextUtils.isEmpty(sha256)) {
            throw new IllegalArgumentException();
        }
        return sha256;
    }
}
