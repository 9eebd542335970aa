/*
 * Runs an SSO authorization-code login inside an owner's WebView. startClientFlow checks the start
 * URL, creates an RSOClientFlowSession and, when an account is chosen, asks RSOAccountRepository
 * for an ID token before handing the built request URI to the owner. The host must pass
 * navigations to shouldOverrideUrlLoading and load errors to onReceivedError. The fields active
 * and session gate every later callback, and each ending path clears both before calling the
 * owner. saveState and restoreState keep only the account, hint and start URL, so after recreation
 * the owner has to call startClientFlow again.
 */
package jp.co.prilelor.ridsso.view.clientflow;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import jp.co.prilelor.ridsso.RIDSSO;
import jp.co.prilelor.ridsso.RSOClientParam;
import jp.co.prilelor.ridsso.account.RSOAccountRepository;
import jp.co.prilelor.ridsso.internal.Logger;
import jp.co.prilelor.ridsso.internal.oidc.OIDCParamFactory;

/**
 * SSOアカウントを使うログインフロー (認可コード + PKCE)
 * <p>
 * 選ばれたアカウントがある場合は、そのログインヒントを login_hint に、
 * Authenticator が端末の鍵で署名した自己発行 ID Token を id_token_hint に付けて認可リクエストを開く。
 * リダイレクトURIへの認可レスポンスを {@link #shouldOverrideUrlLoading(String)} で受け取り、
 * 結果をオーナーに返す。
 */
public class RSOClientFlowHelper {
    private static final String TAG = RSOClientFlowHelper.class.getSimpleName();
    private static final String LOG_PREFIX = "[ClientFlow] ";

    /**
     * Bundle keys shared by saveState and restoreState; both methods must use the same key for
     * each value or the restored field comes back null.
     */
    private static final String STATE_CHOSEN_ACCOUNT = "ridsso_client_flow_chosen_account";
    private static final String STATE_LOGIN_HINT = "ridsso_client_flow_login_hint";
    private static final String STATE_SSO_LOGIN_START_URL = "ridsso_client_flow_sso_login_start_url";

    private final RSOClientParam ssoClientParam;
    private final OIDCParamFactory paramFactory = new OIDCParamFactory();

    /**
     * Set together by keepChosenAccount. loginHint is read when the request URI is built, which
     * can be after the ID token callback, so the hint in effect is the one current at that moment.
     */
    private Account chosenAccount;
    private String loginHint;
    private String ssoLoginStartUrlString;

    /**
     * Replaced on every startClientFlow call and not cleared by cancel; once active is false, no
     * method calls the owner again until the next start.
     */
    private RSOClientFlow.RSOClientFlowOwner owner;
    private RSOClientFlowSession session;
    /**
     * True only between a successful start and the first ending event: the authorization response,
     * a load error, cancel, or a restart with an invalid URL.
     */
    private boolean active;

    public RSOClientFlowHelper(final RSOClientParam ssoClientParam) {
        this.ssoClientParam = ssoClientParam;
    }

    public RSOClientParam getSsoClientParam() {
        return ssoClientParam;
    }

    /**
     * Restores the chosen account, hint and start URL. A request in progress is not restored;
     * the flow is started again.
     */
    public void restoreState(final Bundle savedInstanceState) {
        // Bundle getters return null for missing keys, so an empty bundle leaves no chosen account
        // and no start URL.
        chosenAccount = savedInstanceState.getParcelable(STATE_CHOSEN_ACCOUNT);
        loginHint = savedInstanceState.getString(STATE_LOGIN_HINT);
        ssoLoginStartUrlString = savedInstanceState.getString(STATE_SSO_LOGIN_START_URL);
    }

    public void saveState(final Bundle outState) {
        outState.putParcelable(STATE_CHOSEN_ACCOUNT, chosenAccount);
        outState.putString(STATE_LOGIN_HINT, loginHint);
        outState.putString(STATE_SSO_LOGIN_START_URL, ssoLoginStartUrlString);
    }

    /**
     * null clears the chosen account.
     */
    public void keepChosenAccount(final Account account, final String loginHint) {
        this.chosenAccount = account;
        this.loginHint = loginHint;
    }

    public void keepSsoLoginStartUrlString(final String urlString) {
        this.ssoLoginStartUrlString = urlString;
    }

    public boolean hasChosenAccount() {
        return chosenAccount != null;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * 保持している開始URLでフローを開始する
     */
    public void startClientFlow(final Context context, final RSOClientFlow.RSOClientFlowOwner owner) {
        startClientFlow(context, ssoLoginStartUrlString, owner);
    }

    /**
     * 指定の開始URLでフローを開始する。進行中のリクエストは破棄される。
     * <p>
     * 開始URLがSSOログインの開始URLでない場合は INVALID_PARAMETER で onFail。
     */
    public void startClientFlow(final Context context, final String urlString,
                                final RSOClientFlow.RSOClientFlowOwner owner) {
        this.owner = owner;
        this.ssoLoginStartUrlString = urlString;
        // The invalid URL is still stored, so a later startClientFlow(context, owner) repeats the
        // same failure. The session passed to onFail is null because none was created.
        if (TextUtils.isEmpty(urlString) || !RIDSSO.checkSSOLoginStart(Uri.parse(urlString))) {
            active = false;
            session = null;
            owner.onFail(RIDSSO.Result.Error.Code.INVALID_PARAMETER,
                    LOG_PREFIX + "invalid sso login start url:" + urlString, null);
            return;
        }

        // The client parameter's redirect endpoint is used only when the start URL has no
        // redirect_uri. With neither, isAuthNResponse never matches, and the flow ends only
        // through onReceivedError or cancel.
        final RSOClientFlowSession newSession = RSOClientFlowSession.create(Uri.parse(urlString),
                ssoClientParam != null ? ssoClientParam.getSelfIssuedIdPRedirectUriEndpoint() : null,
                paramFactory);
        // The session is stored and active is raised before the asynchronous ID token request, so
        // its callback can compare against them.
        session = newSession;
        active = true;

        // Without a chosen account the request is built synchronously, so owner.startAuthZRequest
        // runs before this method returns.
        if (chosenAccount == null) {
            startAuthZRequest(newSession, null);
            return;
        }

        // The self-issued ID token proves this device holds the account's key. Without it the
        // request still goes out with the login hint alone.
        final Bundle idTokenParam = new Bundle();
        // The audience is the client_id from the start URL, or the configured client id when the
        // start URL has none. The nonce is the same one buildAuthZRequestUri puts in the request.
        idTokenParam.putString("audience", TextUtils.isEmpty(newSession.clientId)
                ? RIDSSO.getConfig().getClientId() : newSession.clientId);
        idTokenParam.putString("nonce", newSession.nonce);
        // The callbacks capture newSession rather than the field, which lets startAuthZRequest
        // tell whether a later start or cancel has replaced it.
        new RSOAccountRepository(context).requestIdToken(chosenAccount, idTokenParam, owner.getActivity(),
                new RSOAccountRepository.Callbacks<String>() {
                    @Override
                    public void onSuccess(String idToken) {
                        startAuthZRequest(newSession, idToken);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        Logger.d(TAG, LOG_PREFIX + "no id_token_hint.", e);
                        startAuthZRequest(newSession, null);
                    }
                });
    }

    /**
     * Drops a request in progress without calling the owner.
     */
    public void cancel() {
        active = false;
        session = null;
    }

    /**
     * @return true when the URL is this flow's authorization response and must not be loaded
     */
    public boolean shouldOverrideUrlLoading(final String urlString) {
        // While inactive, every URL is left to the WebView to load normally.
        if (!active || session == null || TextUtils.isEmpty(urlString)) {
            return false;
        }
        final Uri uri = Uri.parse(urlString);
        // Only scheme, host, port and path decide a match, so the authorization pages themselves
        // load normally.
        if (!session.isAuthNResponse(uri)) {
            return false;
        }
        onAuthNResponse(uri);
        return true;
    }

    /**
     * A failed page load ends an active flow with NETWORK_ERROR.
     */
    public void onReceivedError(final int errorCode, final String description, final String failingUrl) {
        if (!active) {
            return;
        }
        // The session is kept before clearing so that the owner still receives it with the
        // failure.
        final RSOClientFlowSession current = session;
        active = false;
        session = null;
        owner.onFail(RIDSSO.Result.Error.Code.NETWORK_ERROR,
                LOG_PREFIX + "error code:" + errorCode + " " + description + " url:" + failingUrl, current);
    }

    /**
     * Ignored when the flow was cancelled or restarted while the ID token was requested.
     */
    private void startAuthZRequest(final RSOClientFlowSession requestSession, final String idTokenHint) {
        // Example: start A with an account, cancel, then start B. A's token callback arrives with
        // requestSession A, which is not session B, and it is dropped.
        if (!active || session != requestSession) {
            return;
        }
        Logger.d(TAG, LOG_PREFIX + "start authorization request.");
        // An empty loginHint or a null token is left out of the URI, so a failed token request
        // still sends the login hint.
        owner.startAuthZRequest(requestSession.buildAuthZRequestUri(loginHint, idTokenHint).toString());
    }

    private void onAuthNResponse(final Uri uri) {
        // State is cleared before any owner call, so a repeated load of the redirect URL passes
        // through, and the owner may restart the flow from inside its callback.
        final RSOClientFlowSession current = session;
        active = false;
        session = null;

        final String error = uri.getQueryParameter("error");
        if (!TextUtils.isEmpty(error)) {
            final String description = uri.getQueryParameter("error_description");
            // Example: error=login_required with error_description=expired gives the message
            // "login_required: expired"; without a description the message is just
            // "login_required".
            final String message = TextUtils.isEmpty(description) ? error : error + ": " + description;
            // The IdP did not accept the chosen account; the user has to choose again.
            if (chosenAccount != null
                    && ("login_required".equals(error) || "account_selection_required".equals(error))) {
                owner.onFail(RIDSSO.Result.Error.Code.ACCOUNT_RESELECT, message, current);
            } else {
                owner.onFail(RIDSSO.Result.Error.Code.AUTHORIZATION_FAILED, message, current);
            }
            return;
        }
        final String state = uri.getQueryParameter("state");
        // The response state must equal the session state, which was either taken from the start
        // URL or generated in create.
        if (!TextUtils.equals(current.state, state)) {
            owner.onFail(RIDSSO.Result.Error.Code.AUTHORIZATION_FAILED, "state mismatch.", current);
            return;
        }
        final String code = uri.getQueryParameter("code");
        if (TextUtils.isEmpty(code)) {
            owner.onFail(RIDSSO.Result.Error.Code.AUTHORIZATION_FAILED, "code is empty.", current);
            return;
        }
        Logger.d(TAG, LOG_PREFIX + "authorization succeeded.");
        // The state passed on equals the session's here. The code verifier comes from the session
        // so the owner can send it with the code when fetching the token.
        owner.onSucceeded(code, current.codeVerifier, state, current, uri);
    }
}
