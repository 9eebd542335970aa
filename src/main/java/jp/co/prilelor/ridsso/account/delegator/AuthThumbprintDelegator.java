/*
 * Builds the result Bundle for a thumbprint token request. It first makes sure an RSA key pair
 * exists in the key repository, generating one when it is absent. It then computes the thumbprint
 * of the public key through JWKFactory. The thumbprint is returned either as the auth token for a
 * given account or together with newly made OIDC parameters. Each failure stops early and returns
 * a Bundle filled by putErrorBundle instead of throwing.
 */
package jp.co.prilelor.ridsso.account.delegator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;

import jp.co.prilelor.ridsso.RIDSSO;
import jp.co.prilelor.ridsso.internal.Logger;
import jp.co.prilelor.ridsso.internal.jwx.JWKFactory;
import jp.co.prilelor.ridsso.internal.key.RSOKeyGenerator;
import jp.co.prilelor.ridsso.internal.key.RSOKeyPair;
import jp.co.prilelor.ridsso.internal.key.RSOKeyRepository;
import jp.co.prilelor.ridsso.internal.oidc.OIDCParamFactory;

import org.json.JSONException;

class AuthThumbprintDelegator extends AbstractAuthenticatorDelegator implements AuthenticatorDelegator {

    /**
     * Prepended to each error message this class puts in a result Bundle, and to the logged JSON
     * failure.
     */
    private static final String ERROR_PREFIX = "[Authenticator] [GetAuthToken] ";

    /**
     * Set only by the two-argument constructor; when non-null, getResultBundle takes the account
     * branch.
     */
    private Account account;
    /**
     * Set only by the context-only constructor; it is consulted only when account is null.
     */
    private OIDCParamFactory oidcParamFactory;

    AuthThumbprintDelegator(final Context context) {
        super(context);
        oidcParamFactory = new OIDCParamFactory();
    }

    AuthThumbprintDelegator(final Context context, final Account account) {
        super(context);
        this.account = account;
    }

    @Override
    public Bundle getResultBundle() {

        final Bundle result = new Bundle();
        // One repository instance serves both the existence check and the later getKeyPair call,
        // so initialize must run on it before either.
        RSOKeyRepository keyRepository = new RSOKeyRepository();

        // keystoreを初期化し、鍵の存在確認
        boolean isExist = false;
        try {
            keyRepository.initialize();
            isExist = keyRepository.existKey();
        } catch (IllegalStateException
                | KeyStoreException
                | CertificateException
                | IOException
                | NoSuchAlgorithmException e) {
            // Any failure while setting up or querying the keystore is reported as an unsupported
            // operation, and the request ends before any key work.
            putErrorBundle(result, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, ERROR_PREFIX + e.getMessage());
            return result;
        }

        // 鍵が存在しない場合は鍵を発行して保存する
        if (!isExist) {
            // The new key is read back below through keyRepository, so generation has to finish
            // before getKeyPair is called.
            final RSOKeyGenerator keyGenerator = new RSOKeyGenerator(context);
            try {
                keyGenerator.generate();
            } catch (NoSuchProviderException
                    | NoSuchAlgorithmException
                    | InvalidAlgorithmParameterException e) {
                putErrorBundle(result, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, ERROR_PREFIX + e.getMessage());
                return result;
            }
        }

        RSOKeyPair keyPair;
        try {
            keyPair = keyRepository.getKeyPair();
        } catch (IllegalStateException
                | KeyStoreException
                | NoSuchAlgorithmException
                | UnrecoverableKeyException e) {
            putErrorBundle(result, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, ERROR_PREFIX + e.getMessage());
            return result;
        }

        // SSO/JWK Key存在確認
        if (keyPair ==  null) {
            putErrorBundle(result,
                    AccountManager.ERROR_CODE_BAD_ARGUMENTS,
                    ERROR_PREFIX + "Missing key.");
            return result;
        }

        // SSO/thumbprintを取得する
        RSAPublicKey publicKey = keyPair.getPublicKey();
        JWKFactory factory = new JWKFactory();
        String thumbprint;
        try {
            // The thumbprint is derived from the RSA public key alone. On JSONException the cause
            // is logged, while the Bundle carries a fixed message instead of the exception text.
            thumbprint = factory.factoryThumbprint(publicKey);
        } catch (JSONException e) {
            Logger.e(TAG, ERROR_PREFIX + e.getMessage(), e);
            putErrorBundle(result,
                    AccountManager.ERROR_CODE_BAD_ARGUMENTS,
                    ERROR_PREFIX + "Can not generate thumbprint.");
            return result;
        }

            // Account branch: the thumbprint is returned as the auth token, next to the account's
            // type and name, under the standard AccountManager result keys.
            if (this.account != null) {
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                result.putString(AccountManager.KEY_AUTHTOKEN, thumbprint);
            } else if (this.oidcParamFactory != null) {
                final String codeVerifier = this.oidcParamFactory.factoryCodeVerifier();
                final String nonce = this.oidcParamFactory.factoryNonce();
                // The challenge is derived from the verifier made just above, and both are
                // returned in the same Bundle, so they stay a matching pair.
                final String codeChallenge = this.oidcParamFactory.factoryCodeChallenge(codeVerifier);
                final String codeChallengeMethod = this.oidcParamFactory.getCodeChallengeMethod();
                final String clientId = RIDSSO.getConfig().getClientId();

                result.putString(AuthTokenDelegator.OPTION_CODE_VERIFIER, codeVerifier);
                result.putString(AuthTokenDelegator.OPTION_NONCE, nonce);
                result.putString(AuthTokenDelegator.OPTION_CODE_CHALLENGE, codeChallenge);
                result.putString(AuthTokenDelegator.OPTION_CODE_CHALLENGE_METHOD, codeChallengeMethod);
                result.putString(AuthTokenDelegator.OPTION_SSO_CONTEXT_CLIENT_ID, clientId);
                result.putString(AuthTokenDelegator.OPTION_SSO_THUMBPRINT, thumbprint);
            }

        return result;
    }
}
