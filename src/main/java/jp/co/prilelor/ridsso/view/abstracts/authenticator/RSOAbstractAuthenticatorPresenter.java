/*
 * Shared logic of the identity-check screens: it reads the request from the launching intent, and
 * when a subclass reports the check result through createIdToken, it verifies and consumes the
 * one-time token, loads the device key pair, signs a self-issued ID token and sends it. The result
 * goes to the AccountAuthenticatorResponse when the intent carried one, and otherwise to the
 * RSOScreenEvent singleton. The finished flag is saved across recreation, and createIdToken and
 * finish both check it, so a screen delivers one outcome, and finish turns "closed with nothing
 * sent" into a cancel. Subclasses supply the view checks and the log labels.
 */
package jp.co.prilelor.ridsso.view.abstracts.authenticator;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.List;

import jp.co.prilelor.ridsso.account.RSOAccountAuthenticator;
import jp.co.prilelor.ridsso.account.RSOAccountProperties;
import jp.co.prilelor.ridsso.account.event.RSOScreenEvent;
import jp.co.prilelor.ridsso.internal.Logger;
import jp.co.prilelor.ridsso.internal.jwx.JWT;
import jp.co.prilelor.ridsso.internal.jwx.JWTFactory;
import jp.co.prilelor.ridsso.internal.key.RSOKeyPair;
import jp.co.prilelor.ridsso.internal.key.RSOKeyRepository;
import jp.co.prilelor.ridsso.internal.preferences.RSOPreferencesRepository;

/**
 * 本人確認画面 (生体認証・指紋・画面ロック) の共通処理
 * <p>
 * 確認の結果に応じた amr で自己発行の ID Token を作り、起動元に一度だけ返す。
 * 起動元が AccountManager の場合は AccountAuthenticatorResponse に、
 * SDK 自身が起動した場合は {@link RSOScreenEvent} に返す。
 */
public abstract class RSOAbstractAuthenticatorPresenter {

    /**
     * Extra names written by the screens' createIntent methods.
     */
    private static final String EXTRA_LOGIN_ACCOUNT = "loginAccount";
    private static final String EXTRA_AUDIENCE = "audience";
    private static final String EXTRA_NONCE = "nonce";
    private static final String EXTRA_ONE_TIME_TOKEN = "oneTimeToken";
    private static final String EXTRA_AUTHENTICATOR_RESPONSE = "authenticatorResponse";

    /**
     * Saved-state key for finished, so a recreated screen neither reports a second result nor
     * reports a cancel after a result was already sent.
     */
    private static final String STATE_FINISHED = "ridsso_authenticator_finished";

    /**
     * Issuer written into every ID token built here; the token is signed with the device's own key
     * pair.
     */
    private static final String SELF_ISSUED_ISSUER = "https://self-issued.me";

    /**
     * Protected and set in the constructor, so subclasses can reach or replace them before
     * createIdToken runs.
     */
    protected RSOPreferencesRepository prefRepository;
    protected RSOKeyRepository keyRepository;
    protected JWTFactory jwtFactory;

    /**
     * Request values from the launching intent; each is null when its extra is absent, and
     * audience and nonce go into the payload unchanged.
     */
    private String loginAccount;
    private String audience;
    private String nonce;
    private String oneTimeToken;
    /**
     * Null when AccountManager did not start the screen; a null response sends every outcome
     * through RSOScreenEvent instead.
     */
    private AccountAuthenticatorResponse response;

    /**
     * True once a result or an error has been delivered; nothing is delivered twice.
     */
    private boolean finished;

    /**
     * The preferences repository is built on the application context rather than on the activity.
     */
    protected RSOAbstractAuthenticatorPresenter(final Activity activity) {
        this.prefRepository = new RSOPreferencesRepository(activity.getApplicationContext());
        this.keyRepository = new RSOKeyRepository();
        this.jwtFactory = new JWTFactory();
    }

    /**
     * isViewNull and destroyView let closeView close the screen only while a view still exists.
     */
    protected abstract boolean isViewNull();

    protected abstract void destroyView();

    /**
     * Prefix and tag naming the concrete screen in log lines and error messages.
     */
    protected abstract String getLogPrefix();

    protected abstract String getLogTag();

    /**
     * The request values are read from the intent, which the activity keeps across recreation.
     * Only the delivered flag comes from the saved state.
     */
    public void onCreate(final Intent intent, final Bundle savedInstanceState) {
        // An intent with no extras behaves like one with every value missing, so createIdToken
        // later fails the one-time token check.
        final Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        loginAccount = extras.getString(EXTRA_LOGIN_ACCOUNT);
        audience = extras.getString(EXTRA_AUDIENCE);
        nonce = extras.getString(EXTRA_NONCE);
        oneTimeToken = extras.getString(EXTRA_ONE_TIME_TOKEN);
        response = extras.getParcelable(EXTRA_AUTHENTICATOR_RESPONSE);
        // Without saved state, finished keeps its default false, because a first start has
        // delivered nothing.
        if (savedInstanceState != null) {
            finished = savedInstanceState.getBoolean(STATE_FINISHED, false);
        }
    }

    public void onSaveInstanceState(final Bundle outState) {
        // If this is not called from the activity's save hook, a recreated screen would send a
        // cancel from finish after a result was already sent.
        outState.putBoolean(STATE_FINISHED, finished);
    }

    /**
     * Called whenever the screen closes. A screen closed before any result reports a cancel.
     */
    public void finish() {
        // Does nothing once a token or an error has been sent.
        if (!finished) {
            deliverError(AccountManager.ERROR_CODE_CANCELED, getLogPrefix() + "canceled.");
        }
    }

    /**
     * ID Token を作成して返し、画面を閉じる
     *
     * @param amr 本人確認に成功した方式。確認しなかった・できなかった場合は null で、amr を持たない
     *            ID Token になる。
     */
    protected void createIdToken(final String amr) {
        // A repeated call returns here, before the one-time token is checked or removed.
        if (finished) {
            return;
        }
        // The one-time token was stored before this screen started. A screen started with any
        // other value was not started by this SDK's request and gets no token.
        if (TextUtils.isEmpty(oneTimeToken) || !oneTimeToken.equals(prefRepository.getOneTimeToken())) {
            // A missing or different token gets ERROR_CODE_BAD_REQUEST and the screen closes
            // without touching the key.
            deliverError(AccountManager.ERROR_CODE_BAD_REQUEST, getLogPrefix() + "invalid one time token.");
            closeView();
            return;
        }
        // Removed before the key and signing steps, so a failed attempt still uses up the token
        // and another try needs a new start.
        prefRepository.removeOneTimeToken();

        final RSOKeyPair keyPair;
        try {
            // initialize runs before getKeyPair on each call; a failure in either is sent as
            // ERROR_CODE_UNSUPPORTED_OPERATION with the exception message.
            keyRepository.initialize();
            keyPair = keyRepository.getKeyPair();
        } catch (IllegalStateException | KeyStoreException | CertificateException | IOException |
                NoSuchAlgorithmException | UnrecoverableKeyException e) {
            Logger.e(getLogTag(), getLogPrefix() + e.getMessage(), e);
            deliverError(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, getLogPrefix() + e.getMessage());
            closeView();
            return;
        }
        // A null pair is sent as bad arguments, separately from keystore exceptions.
        if (keyPair == null) {
            deliverError(AccountManager.ERROR_CODE_BAD_ARGUMENTS, getLogPrefix() + "Missing key.");
            closeView();
            return;
        }

        final String idToken;
        // A null amr gives a null list, so the payload has no amr; otherwise it becomes a one-item
        // list, for example "x" becomes ["x"].
        final List<String> amrList = amr == null ? null : Collections.singletonList(amr);
        try {
            final JWT.Header header = jwtFactory.factoryHeader();
            // The payload is built from the public key, the amr list, audience, the self-issued
            // issuer and nonce, and the header and payload are then signed with the private key of
            // the same pair.
            final JWT.PayLoad payLoad = jwtFactory.factoryPayLoad(keyPair.getPublicKey(), amrList,
                    audience, SELF_ISSUED_ISSUER, nonce);
            idToken = jwtFactory.factory(header, payLoad, keyPair.getPrivateKey()).toIdToken();
        } catch (JSONException | IllegalArgumentException | NoSuchAlgorithmException |
                SignatureException | InvalidKeyException e) {
            Logger.e(getLogTag(), getLogPrefix() + e.getMessage(), e);
            deliverError(AccountManager.ERROR_CODE_BAD_ARGUMENTS, getLogPrefix() + "Can not generate IdToken.");
            closeView();
            return;
        }

        // AccountManager key names are used so the same bundle suits both targets; the signed
        // token goes under KEY_AUTHTOKEN.
        final Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, loginAccount);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, RSOAccountProperties.ACCOUNT_TYPE);
        result.putString(AccountManager.KEY_AUTHTOKEN, idToken);
        // Set before sending, so the finish that follows closeView sees the flag and sends no
        // cancel.
        finished = true;
        if (response != null) {
            response.onResult(result);
        } else {
            RSOScreenEvent.getInstance().requestSuccess(result);
        }
        closeView();
    }

    /**
     * Marks the presenter finished and sends the error, which RSOScreenEvent receives as a
     * Throwable built from the code. It does not check finished itself; finish and createIdToken
     * check it before calling.
     */
    private void deliverError(final int errorCode, final String errorMessage) {
        Logger.d(getLogTag(), errorMessage);
        finished = true;
        if (response != null) {
            response.onError(errorCode, errorMessage);
        } else {
            RSOScreenEvent.getInstance().requestError(
                    RSOAccountAuthenticator.Error.Code.toThrowableFromCode(errorCode));
        }
    }

    /**
     * Called after every outcome of createIdToken; it does nothing once the view is gone.
     */
    private void closeView() {
        if (!isViewNull()) {
            destroyView();
        }
    }
}
