/*
 * Answers an ID token request. It reads amr, audience and nonce from the IdTokenDelegator and
 * decides which user-authentication screen the amr list and device call for. It then either hands
 * back an Intent for that screen or signs a self-issued ID token with the keystore key pair.
 * Without a response object, any required screen is reported only by the "intent_launch_mode"
 * flag. With a response, the nonce is saved as a one-time token and the matching activity Intent
 * is returned under KEY_INTENT. The token is built only when no screen is needed or a screen-lock
 * round has already finished.
 */
package jp.co.prilelor.ridsso.account.delegator;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;

import jp.co.prilelor.ridsso.internal.Logger;
import jp.co.prilelor.ridsso.internal.jwx.JWT;
import jp.co.prilelor.ridsso.internal.jwx.JWTFactory;
import jp.co.prilelor.ridsso.internal.key.RSOKeyPair;
import jp.co.prilelor.ridsso.internal.key.RSOKeyRepository;
import jp.co.prilelor.ridsso.internal.preferences.RSOPreferencesRepository;
import jp.co.prilelor.ridsso.internal.preferences.RSOScreenLockStateRepository;
import jp.co.prilelor.ridsso.view.biometric.RSOBiometricAuthorizationActivity;
import jp.co.prilelor.ridsso.view.fingerprint.RSOFingerprintActivity;
import jp.co.prilelor.ridsso.view.screenlock.RSOScreenLockActivity;

import org.json.JSONException;

class AuthIdTokenDelegator extends AbstractAuthenticatorDelegator implements AuthenticatorDelegator {

    private Account account;
    private IdTokenDelegator idTokenDelegator;
    private AccountAuthenticatorResponse response;

    AuthIdTokenDelegator(Context context, Account account, IdTokenDelegator idTokenDelegator,
                         AccountAuthenticatorResponse response) {
        super(context);
        this.account = account;
        this.idTokenDelegator = idTokenDelegator;
        this.response = response;
    }

    @Override
    public Bundle getResultBundle() {
        final Bundle bundle = new Bundle();

        final List<String> amrList = idTokenDelegator.getAmrList();
        final String audience = idTokenDelegator.getAudience();
        final String nonce = idTokenDelegator.getNonce();

        // Both audience and nonce are required. TextUtils.isEmpty treats null and "" alike, so
        // either one missing fails before any screen is chosen.
        if (TextUtils.isEmpty(audience) || TextUtils.isEmpty(nonce)) {
            String message = LOG_PREFIX + "[GetAuthToken] \"aud\" or \"nonce\" is null.";
            putErrorBundle(bundle, AccountManager.ERROR_CODE_BAD_ARGUMENTS, message);
            return bundle;
        }

        // The authentication type is derived from the amr list together with the device reported
        // by the IdTokenDelegator.
        LaunchAuthenticationDelegator launchDelegator = new LaunchAuthenticationDelegator(context,
                amrList, idTokenDelegator.getAuthenticationDevice());
        LaunchAuthenticationDelegator.AuthenticationType type = launchDelegator.getAuthenticationType();

        // Without an AccountAuthenticatorResponse there is nothing to pass to an activity, so a
        // needed screen is signalled by a flag only. Type NONE falls through to token creation.
        if (response == null) {
            if (type != LaunchAuthenticationDelegator.AuthenticationType.NONE) {
                bundle.putBoolean("intent_launch_mode", true);
                return bundle;
            }
        } else {
            RSOPreferencesRepository preferencesRepository =
                    new RSOPreferencesRepository(context);

            switch (type) {
                case NONE:
                    //no operation.
                    break;
                case SCREEN:
                    RSOScreenLockStateRepository repository = new RSOScreenLockStateRepository(context);
                    // A finished or launched marker means an earlier screen-lock round already
                    // ran. Both markers are cleared and the flow falls through to signing, so the
                    // next request with a response launches the screen again.
                    if (repository.isAuthenticatorFinish() || repository.isScreenLockLaunch()) {
                        repository.removeAuthenticatorFinish();
                        repository.removeScreenLockLaunch();
                        break;
                    }
                    // The nonce is stored as the one-time token before the Intent is built, and it
                    // is passed to createIntent in two separate parameters.
                    preferencesRepository.setOneTimeToken(nonce);
                    Intent intent = RSOScreenLockActivity.createIntent(context,
                            account.name, audience, nonce, nonce, response);
                    bundle.putParcelable(AccountManager.KEY_INTENT, intent);
                    return bundle;
                // Fingerprint and biometric have no finished-state check here, so every call with
                // a response returns an Intent and never reaches token signing.
                case FINGERPRINT:
                    preferencesRepository.setOneTimeToken(nonce);
                    Intent intentFingerprint = RSOFingerprintActivity.createIntent(context,
                            account.name, audience, nonce, nonce, response);
                    bundle.putParcelable(AccountManager.KEY_INTENT, intentFingerprint);
                    return bundle;
                case BIOMETRIC:
                    preferencesRepository.setOneTimeToken(nonce);
                    Intent intentBiometric = RSOBiometricAuthorizationActivity.createIntent(context,
                            account.name, audience, nonce, nonce, response);
                    bundle.putParcelable(AccountManager.KEY_INTENT, intentBiometric);
                    return bundle;
                default:
                    break;
            }
        }

        // Reached for type NONE, after a completed screen-lock round, for any unmatched type, or
        // when no response is given and no screen is needed.
        final RSOKeyPair keyPair;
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

        // create id token
        final String idToken;
        JWTFactory factory = new JWTFactory();
        try {
            JWT.Header header = factory.factoryHeader();
            // Null is passed for the amr list even though amrList was read above and used to pick
            // the screen, unlike AuthCreateIdTokenDelegator, which passes its amr list.
            JWT.PayLoad payLoad = factory.factoryPayLoad(keyPair.getPublicKey(), null, audience, "https://self-issued.me", nonce);
            JWT jwt = factory.factory(header, payLoad, keyPair.getPrivateKey());
            idToken = jwt.toIdToken();
        } catch (JSONException | IllegalArgumentException | NoSuchAlgorithmException |
                SignatureException | InvalidKeyException e) {
            Logger.e(TAG, LOG_PREFIX + "[GetAuthToken] " + e.getMessage(), e);
            putErrorBundle(bundle,
                    AccountManager.ERROR_CODE_BAD_ARGUMENTS,
                    LOG_PREFIX + "[GetAuthToken] " + "Can not generate IdToken.");
            return bundle;
        }

        // The success Bundle uses the standard AccountManager keys, with the signed ID token as
        // the auth token.
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        bundle.putString(AccountManager.KEY_AUTHTOKEN, idToken);
        return bundle;
    }

}
