/*
 * Replaces the device key pair. It deletes the current key through the keystore repository,
 * generates a new pair when none remains, then reloads the pair to confirm it can be read. The
 * steps depend on this order, since the existence check and reload must see the state left by
 * deletion and generation. Success returns an empty Bundle, and each failure returns one with
 * BAD_ARGUMENTS and a message naming the failed step.
 */
package jp.co.prilelor.ridsso.account.delegator;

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

import jp.co.prilelor.ridsso.internal.key.RSOKeyGenerator;
import jp.co.prilelor.ridsso.internal.key.RSOKeyPair;
import jp.co.prilelor.ridsso.internal.key.RSOKeyRepository;

class AuthRefreshKeyDelegator extends AbstractAuthenticatorDelegator implements AuthenticatorDelegator {

    AuthRefreshKeyDelegator(Context context) {
        super(context);
    }

    @Override
    public Bundle getResultBundle() {
        final Bundle result = new Bundle();

        RSOKeyRepository repository = new RSOKeyRepository();
        try {
            repository.initialize();
            // initialize must precede deleteKey. If either call throws, nothing further is
            // attempted and the old key state is left as the repository had it.
            repository.deleteKey();
        } catch (KeyStoreException | CertificateException | IOException |
                NoSuchAlgorithmException e) {
            putErrorBundle(result,
                    AccountManager.ERROR_CODE_BAD_ARGUMENTS,
                    LOG_PREFIX + "[GetAuthToken] " + "Can not delete Key error.");
            return result;
        }

        boolean existKey = false;
        try {
            // If deletion left no key, a new pair is generated. If a key is still present,
            // generation is skipped and that key is reloaded below.
            existKey = repository.existKey();
        } catch (IllegalStateException | KeyStoreException e) {
            putErrorBundle(result,
                    AccountManager.ERROR_CODE_BAD_ARGUMENTS,
                    LOG_PREFIX + "[GetAuthToken] " + "exist Key.");
            return result;
        }

        if (!existKey) {
            RSOKeyGenerator generator = new RSOKeyGenerator(context);
            try {
                // generate() is not handed the repository, so the getKeyPair call below is what
                // confirms the new pair is visible through it.
                generator.generate();
            } catch (NoSuchProviderException | NoSuchAlgorithmException |
                    InvalidAlgorithmParameterException e) {
                putErrorBundle(result,
                        AccountManager.ERROR_CODE_BAD_ARGUMENTS,
                        LOG_PREFIX + "[GetAuthToken] " + "generator.generate() error.");
                return result;
            }
        }

        RSOKeyPair keyPair;
        try {
            keyPair = repository.getKeyPair();
        } catch (IllegalStateException | UnrecoverableKeyException |
                NoSuchAlgorithmException | KeyStoreException e) {
            putErrorBundle(result,
                    AccountManager.ERROR_CODE_BAD_ARGUMENTS,
                    LOG_PREFIX + "[GetAuthToken] " + "repository.getKeyPair() error.");
            return result;
        }

        // A null pair adds an error to the Bundle and execution continues to the shared return. On
        // success the Bundle stays empty, so an empty result means the key was replaced.
        if (keyPair == null) {
            putErrorBundle(result,
                    AccountManager.ERROR_CODE_BAD_ARGUMENTS,
                    LOG_PREFIX + "[GetAuthToken] " + "Can not generate Key.");
        }
        return result;
    }
}
