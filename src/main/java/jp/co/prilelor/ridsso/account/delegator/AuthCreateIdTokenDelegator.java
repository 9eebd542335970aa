/*
 * Produces a signed self-issued ID token for the add-account flow without any user authentication
 * screen. It loads the key pair from the keystore repository and builds a JWT header and payload
 * from the public key and the amr, audience and nonce given at construction. It then signs the
 * token with the private key and returns it under "authTokenType_idToken". Every failure, whatever
 * its cause, yields the same BAD_ARGUMENTS error with "Can not generate IdToken.", so the
 * underlying cause is not carried into the Bundle.
 */
package jp.co.prilelor.ridsso.account.delegator;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.List;

import jp.co.prilelor.ridsso.internal.jwx.JWT;
import jp.co.prilelor.ridsso.internal.jwx.JWTFactory;
import jp.co.prilelor.ridsso.internal.key.RSOKeyPair;
import jp.co.prilelor.ridsso.internal.key.RSOKeyRepository;

import org.json.JSONException;

class AuthCreateIdTokenDelegator extends AbstractAuthenticatorDelegator implements AuthenticatorDelegator {

    private String audience;
    private String amr;
    private String nonce;

    /**
     * One repository and one factory are created per delegator and used by a single
     * getResultBundle call.
     */
    private RSOKeyRepository keyRepository;
    private JWTFactory jwtFactory;

    AuthCreateIdTokenDelegator(Context context, String amr, String audience, String nonce) {
        super(context);
        this.amr = amr;
        this.audience = audience;
        this.nonce = nonce;
        this.keyRepository = new RSOKeyRepository();
        this.jwtFactory = new JWTFactory();
    }

    @Override
    public Bundle getResultBundle() {
        final Bundle bundle = new Bundle();

        try {
            // initialize must run before getKeyPair. Its failure returns early, so getKeyPair is
            // never called on an uninitialized repository.
            keyRepository.initialize();
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException |
                IOException e) {
            putErrorBundle(bundle,
                    AccountManager.ERROR_CODE_BAD_ARGUMENTS,
                    LOG_PREFIX + "[GetAddAccount] " + "Can not generate IdToken.");
            return bundle;
        }

        final RSOKeyPair keyPair;
        try {
            keyPair = keyRepository.getKeyPair();
        } catch (IllegalStateException | UnrecoverableKeyException | NoSuchAlgorithmException |
                KeyStoreException e) {
            putErrorBundle(bundle,
                    AccountManager.ERROR_CODE_BAD_ARGUMENTS,
                    LOG_PREFIX + "[GetAddAccount] " + "Can not generate IdToken.");
            return bundle;
        }
        // getKeyPair can return null without throwing, and that case is reported the same way as
        // the exceptions.
        if (keyPair == null) {
            putErrorBundle(bundle,
                    AccountManager.ERROR_CODE_BAD_ARGUMENTS,
                    LOG_PREFIX + "[GetAddAccount] " + "Can not generate IdToken.");
            return bundle;
        }

        // create id token
        final String idToken;
        // A null amr yields a null list, not an empty one, so the payload factory receives null. A
        // non-null amr becomes a one-element list, for example "pwd" becomes ["pwd"].
        final List<String> amrList = amr == null ?null: Collections.singletonList(amr);
        try {
            JWT.Header header = jwtFactory.factoryHeader();
            // The issuer is fixed to the self-issued identifier. The public key goes to the
            // payload factory, and the private key of the same pair signs the token on the next
            // line.
            JWT.PayLoad payLoad = jwtFactory.factoryPayLoad(keyPair.getPublicKey(), amrList, audience, "https://self-issued.me", nonce);
            JWT jwt = jwtFactory.factory(header, payLoad, keyPair.getPrivateKey());
            idToken = jwt.toIdToken();
        } catch (JSONException | IllegalArgumentException | NoSuchAlgorithmException |
                SignatureException | InvalidKeyException e) {
            putErrorBundle(bundle,
                    AccountManager.ERROR_CODE_BAD_ARGUMENTS,
                    LOG_PREFIX + "[GetAddAccount] " + "Can not generate IdToken.");
            return bundle;
        }
        bundle.putString("authTokenType_idToken", idToken);
        return bundle;
    }
}
