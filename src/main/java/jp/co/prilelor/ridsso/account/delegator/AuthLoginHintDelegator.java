/*
 * Returns the stored login hint as the auth token for an account. After the authenticator
 * permission check, it loads the keystore key pair and has the account repository recover the hint
 * with it. A key failure, a decryption failure or an empty hint each yields an error Bundle.
 * Success yields the account type, name and hint under the standard AccountManager keys.
 */
package jp.co.prilelor.ridsso.account.delegator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import jp.co.prilelor.ridsso.RSOPermissions;
import jp.co.prilelor.ridsso.account.RSOAccountRepositoryForAuthenticator;
import jp.co.prilelor.ridsso.internal.key.RSOKeyPair;
import jp.co.prilelor.ridsso.internal.key.RSOKeyRepository;

class AuthLoginHintDelegator extends AbstractAuthenticatorDelegator implements AuthenticatorDelegator {

    private Account account;

    AuthLoginHintDelegator(Context context, Account account) {
        super(context);
        this.account = account;
    }

    @Override
    public Bundle getResultBundle() {
        final Bundle bundle = new Bundle();

        if (!RSOPermissions.checkNeedsPermissionForAuthenticator(context)) {
            String message = LOG_PREFIX + "[GetAuthToken] not granted needs permission.";
            putErrorBundle(bundle, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, message);
            return bundle;
        }

        final RSOKeyPair keyPair;
        // Exceptions while loading the key map to UNSUPPORTED_OPERATION with the exception
        // message, while a null pair maps to BAD_ARGUMENTS.
        try {
            //check key generate.
            RSOKeyRepository repository = new RSOKeyRepository();
            repository.initialize();
            keyPair = repository.getKeyPair();
        } catch (IllegalStateException | KeyStoreException | CertificateException |
                IOException | NoSuchAlgorithmException | UnrecoverableKeyException e) {
            putErrorBundle(bundle,
                    AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION,
                    LOG_PREFIX + "[GetAuthToken] " + e.getMessage());
            return bundle;
        }
        if (keyPair == null) {
            putErrorBundle(bundle,
                    AccountManager.ERROR_CODE_BAD_ARGUMENTS,
                    LOG_PREFIX + "[GetAuthToken] " + "Missing key.");
            return bundle;
        }
        RSOAccountRepositoryForAuthenticator accountRepository = new RSOAccountRepositoryForAuthenticator(context);
        final String loginHint;
        try {
            // The whole key pair is passed, which matches AuthAddAccountExplicitlyDelegator
            // storing the hint with the pair's public key.
            loginHint = accountRepository.getLoginHint(account, keyPair);
            // A null or empty result is turned into a NullPointerException so it reaches the
            // dedicated "Empty login_hint." catch below. A NullPointerException thrown inside
            // getLoginHint lands there too.
            if (TextUtils.isEmpty(loginHint)) {
                throw new NullPointerException();
            }
        } catch (IllegalArgumentException | IllegalBlockSizeException |
                InvalidKeyException | BadPaddingException e) {
            putErrorBundle(bundle,
                    AccountManager.ERROR_CODE_BAD_ARGUMENTS,
                    LOG_PREFIX + "[GetAuthToken] " + "Can not decrypt login_hint. cause, " + e.getMessage());

            return bundle;
        } catch (NullPointerException e) {
            putErrorBundle(bundle,
                    AccountManager.ERROR_CODE_BAD_ARGUMENTS,
                    LOG_PREFIX + "[GetAuthToken] Empty login_hint.");
            return bundle;
        }

        // The hint is returned as plain text under KEY_AUTHTOKEN.
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        bundle.putString(AccountManager.KEY_AUTHTOKEN, loginHint);
        return bundle;
    }

}
