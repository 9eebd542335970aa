/*
 * Builds the result Bundle for an explicit add-account request. After the authenticator permission
 * check, it registers an Account, makes sure the keystore key pair can be loaded, and stores the
 * login hint using that pair's public key. Processing stops at the first failing step and returns
 * a Bundle holding only an error code and message. Success returns a Bundle with the
 * "account_explicitly" flag set to true.
 */
package jp.co.prilelor.ridsso.account.delegator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.co.prilelor.ridsso.RSOPermissions;
import jp.co.prilelor.ridsso.account.RSOAccountRepositoryForAuthenticator;
import jp.co.prilelor.ridsso.internal.Logger;
import jp.co.prilelor.ridsso.internal.key.RSOKeyPair;
import jp.co.prilelor.ridsso.internal.key.RSOKeyRepository;

class AuthAddAccountExplicitlyDelegator extends AbstractAuthenticatorDelegator implements AuthenticatorDelegator {

    private final Account newAccount;
    private final String loginHint;

    AuthAddAccountExplicitlyDelegator(Context context, String packageName, String domain,
                                      String loginHint) {
        super(context);
        // The Account constructor takes (name, type), so the package name becomes the account name
        // and the domain becomes the account type.
        newAccount = new Account(packageName, domain);
        this.loginHint = loginHint;
    }

    @Override
    public Bundle getResultBundle() {
        final Bundle bundle = new Bundle();

        if (!RSOPermissions.checkNeedsPermissionForAuthenticator(context)) {
            String message = LOG_PREFIX + "[AddAccount] not granted needs permission to authenticator.";
            putErrorBundle(bundle, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, message);
            return bundle;
        }

        RSOAccountRepositoryForAuthenticator accountRepository = new RSOAccountRepositoryForAuthenticator(context);

        // An account that already exists is not added again, so a repeated request goes straight
        // to the key and login hint steps.
        if (!accountRepository.exist(newAccount)) {
            if (!accountRepository.addAccountExplicitly(newAccount)) {
                String message = LOG_PREFIX + "[AddAccount] can not calculate to " +
                        "certificate fingerprint. caller package:" + context.getPackageName();
                putErrorBundle(bundle, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, message);
                return bundle;
            }
        }

        //check key generate.
        final RSOKeyPair keyPair;
        // A new repository is initialized before the pair is read. Exceptions from either call map
        // to UNSUPPORTED_OPERATION with the exception message, while a null pair is handled below
        // with BAD_ARGUMENTS.
        try {
            RSOKeyRepository repository = new RSOKeyRepository();
            repository.initialize();
            keyPair = repository.getKeyPair();
        } catch (IllegalStateException | KeyStoreException | CertificateException |
                IOException | NoSuchAlgorithmException | UnrecoverableKeyException e) {
            putErrorBundle(bundle,
                    AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION,
                    LOG_PREFIX + "[AddAccount] " + e.getMessage());
            return bundle;
        }
        if (keyPair == null) {
            putErrorBundle(bundle, AccountManager.ERROR_CODE_BAD_ARGUMENTS,
                    LOG_PREFIX + "[AddAccount] " + "Missing key.");
            return bundle;
        }

        // The catch clause lists cipher exceptions (padding, block size, key), which setLoginHint
        // can throw while it uses the public key. These failures are also logged with their stack
        // trace, not only put into the Bundle.
        try {
            accountRepository.setLoginHint(newAccount, loginHint, keyPair.getPublicKey());
        } catch (InvalidKeyException | BadPaddingException | IllegalBlockSizeException |
                NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            Logger.e(TAG, LOG_PREFIX + "[AddAccount] " + e.getMessage(), e);
            String message = LOG_PREFIX + "[AddAccount] can not save loginHint. cause " + e.getMessage();
            putErrorBundle(bundle, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, message);
            return bundle;
        }
        // Only the success path sets this flag. A caller can tell success from failure by whether
        // this flag or KEY_ERROR_CODE is present.
        bundle.putBoolean("account_explicitly", true);
        return bundle;
    }
}
