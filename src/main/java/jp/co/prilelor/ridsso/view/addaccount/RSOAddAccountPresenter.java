/*
 * Runs the add-account screen as a chain of asynchronous steps: onCreate checks the one-time token
 * once, requestThumbprint asks the authenticator for PKCE and key values, startAuthZRequest opens
 * the authorization request in the WebView, and shouldOverrideUrlLoading catches the redirect and
 * passes it to onAuthNResponse, then requestToken, then addAccount. Each step either moves to the
 * next or calls fail, which records an error code and message and closes the view. finish runs
 * when the screen closes and sends resultBundle if addAccount set it, or else the recorded error.
 * codeVerifier marks a pending request, and onDestroy clears view so that late callbacks stop.
 */
package jp.co.prilelor.ridsso.view.addaccount;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import java.util.Locale;

import jp.co.prilelor.ridsso.R;
import jp.co.prilelor.ridsso.RIDSSO;
import jp.co.prilelor.ridsso.RSOClientParam;
import jp.co.prilelor.ridsso.RSOConfig;
import jp.co.prilelor.ridsso.account.RSOAccountAuthenticator;
import jp.co.prilelor.ridsso.account.RSOAccountProperties;
import jp.co.prilelor.ridsso.account.RSOAccountRepository;
import jp.co.prilelor.ridsso.account.delegator.AuthTokenDelegator;
import jp.co.prilelor.ridsso.account.event.RSOScreenEvent;
import jp.co.prilelor.ridsso.internal.Logger;
import jp.co.prilelor.ridsso.internal.net.HttpResponse;
import jp.co.prilelor.ridsso.internal.oidc.OIDCParamFactory;
import jp.co.prilelor.ridsso.internal.oidc.OIDCTokenApi;
import jp.co.prilelor.ridsso.internal.oidc.OIDCWebApiRequest;
import jp.co.prilelor.ridsso.internal.oidc.OIDCWebApiResponse;
import jp.co.prilelor.ridsso.internal.preferences.RSOPreferencesRepository;
import jp.co.prilelor.ridsso.utils.UriUtils;

/**
 * アカウント追加画面の処理
 * <p>
 * 1. Authenticator から端末の鍵の thumbprint と PKCE・nonce を受け取る (鍵がなければ生成される)<br>
 * 2. SSOフロントへの認可リクエストをWebViewで開き、利用者がログインする<br>
 * 3. リダイレクトURIへの認可レスポンスの認可コードを、SSO API のトークンエンドポイントで ID Token に交換する<br>
 * 4. ID Token の sub をアカウント名とログインヒントにしてアカウントを追加する<br>
 * 結果は画面を閉じる時に一度だけ、AccountAuthenticatorResponse か RSOScreenEvent に返す。
 */
class RSOAddAccountPresenter {
    private static final String TAG = RSOAddAccountPresenter.class.getSimpleName();
    /**
     * Starts every error message and log line from this presenter.
     */
    private static final String LOG_PREFIX = "[AddAccount] ";

    /**
     * Extra names written by RSOAddAccountActivity.createIntent.
     */
    private static final String EXTRA_SSO_CLIENT_PARAM = "ssoClientParam";
    private static final String EXTRA_ONE_TIME_TOKEN = "oneTimeToken";
    private static final String EXTRA_AUTHENTICATOR_RESPONSE = "authenticatorResponse";
    /**
     * May be empty; the authorization endpoint on the configured SSO front is then used as the
     * base request.
     */
    private static final String EXTRA_BASE_AUTHZ_REQUEST_URI_STRING = "baseAuthZRequestUriString";

    /**
     * Saved-state keys that let a recreated screen skip the used token check and avoid a second
     * delivery.
     */
    private static final String STATE_VALIDATED = "ridsso_add_account_validated";
    private static final String STATE_FINISHED = "ridsso_add_account_finished";

    /**
     * Path of the token endpoint below the configured SSO API URI.
     */
    private static final String PATH_TOKEN = "token";

    /**
     * Path of the authorization endpoint on the configured SSO front URI.
     */
    private static final String PATH_AUTHORIZATION = "/member/OIDCLogin/";

    /**
     * Cleared in onDestroy; every asynchronous callback checks it for null before doing anything.
     */
    private RSOAddAccountView view;
    /**
     * Produces the state value for each authorization request.
     */
    private final OIDCParamFactory paramFactory = new OIDCParamFactory();

    /**
     * From the intent, or the configured client when the intent has none; only its self-issued
     * redirect endpoint is read here.
     */
    private RSOClientParam clientParam;
    private String oneTimeToken;
    /**
     * Null when the screen was not started through AccountManager, and then outcomes go to
     * RSOScreenEvent.
     */
    private AccountAuthenticatorResponse response;
    private String baseAuthZRequestUriString;

    /**
     * The one-time token is consumed on the first check, so a recreated screen must not check it
     * again.
     */
    private boolean validated;
    /**
     * Set in finish and saved, so a recreated finished screen closes in onCreate without sending
     * anything again.
     */
    private boolean finished;

    /**
     * The result delivered on close. Until an account is added, the error below is delivered,
     * which starts as a cancel.
     */
    private Bundle resultBundle;
    private int errorCode = AccountManager.ERROR_CODE_CANCELED;
    private String errorMessage = LOG_PREFIX + "canceled.";

    /**
     * The authorization request in progress; codeVerifier is null when there is none.
     */
    private String codeVerifier;
    /**
     * state must come back in the redirect, nonce and clientId are checked against the returned ID
     * token, and redirectUri is sent in the request, used to spot the response and sent again to
     * the token endpoint.
     */
    private String state;
    private String nonce;
    private String clientId;
    private String redirectUri;

    RSOAddAccountPresenter(RSOAddAccountView view) {
        this.view = view;
    }

    void onCreate(Activity activity, Bundle savedInstanceState) {
        final Intent intent = activity.getIntent();
        clientParam = intent.getParcelableExtra(EXTRA_SSO_CLIENT_PARAM);
        // The system's own add account (from its settings) brings no client: the configured one is used.
        if (clientParam == null) {
            clientParam = RIDSSO.getConfig().getClientParam();
        }
        oneTimeToken = intent.getStringExtra(EXTRA_ONE_TIME_TOKEN);
        response = intent.getParcelableExtra(EXTRA_AUTHENTICATOR_RESPONSE);
        baseAuthZRequestUriString = intent.getStringExtra(EXTRA_BASE_AUTHZ_REQUEST_URI_STRING);
        if (savedInstanceState != null) {
            validated = savedInstanceState.getBoolean(STATE_VALIDATED, false);
            finished = savedInstanceState.getBoolean(STATE_FINISHED, false);
        }

        // createView runs before any other view call, even on a finished screen that closes right
        // away.
        view.createView();
        // A finished screen closes here without new requests; finish then returns early.
        if (finished) {
            view.destroyView();
            return;
        }

        if (!validated) {
            // The token was stored by whoever built the intent. Any other start of this screen is
            // refused.
            final RSOPreferencesRepository preferencesRepository =
                    new RSOPreferencesRepository(view.getApplicationContextFromView());
            // A missing extra or a value different from the stored token fails with
            // ERROR_CODE_BAD_REQUEST before any network step.
            if (TextUtils.isEmpty(oneTimeToken) || !oneTimeToken.equals(preferencesRepository.getOneTimeToken())) {
                fail(AccountManager.ERROR_CODE_BAD_REQUEST,
                        LOG_PREFIX + activity.getString(R.string.ridsso_message_illegal_add_account_flow));
                return;
            }
            // Removed and marked validated together; after recreation the saved flag skips this
            // check, which would fail now that the token is gone.
            preferencesRepository.removeOneTimeToken();
            validated = true;
        }
        // Runs on every creation that is not finished, including recreation, so a recreated screen
        // asks for the thumbprint again and builds a new request.
        requestThumbprint();
    }

    void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(STATE_VALIDATED, validated);
        outState.putBoolean(STATE_FINISHED, finished);
    }

    /**
     * Callbacks that arrive later see the null view and stop.
     */
    void onDestroy() {
        view = null;
    }

    void onBackPressed() {
        Logger.d(TAG, LOG_PREFIX + "call onBackPressed.");
        // Only records a cancel, and not even that once an account has been added.
        setCanceled();
    }

    boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button cancels and closes the screen; other items are left to the
        // caller.
        if (item.getItemId() == android.R.id.home) {
            setCanceled();
            view.destroyView();
            return true;
        }
        return false;
    }

    /**
     * Delivers the result, or the error, once.
     */
    void finish() {
        if (finished) {
            return;
        }
        // Set first, so any later call returns at once.
        finished = true;
        // An added account is sent as success even if an error was recorded after it.
        if (resultBundle != null) {
            if (response != null) {
                response.onResult(resultBundle);
            } else {
                RSOScreenEvent.getInstance().requestSuccess(resultBundle);
            }
            return;
        }
        if (response != null) {
            response.onError(errorCode, errorMessage);
        } else {
            // RSOScreenEvent gets only a Throwable built from the code; the message reaches the
            // log and the AccountManager path.
            RSOScreenEvent.getInstance().requestError(RSOAccountAuthenticator.Error.Code.toThrowableFromCode(errorCode));
        }
    }

    /**
     * The authorization response is handled here and never loaded. Links with a scheme other than
     * http and https go to another app.
     */
    boolean shouldOverrideUrlLoading(String uriString) {
        // An empty URL is left to the WebView.
        if (TextUtils.isEmpty(uriString)) {
            return false;
        }
        final Uri uri = Uri.parse(uriString);
        // Checked only while a request is pending; once the first response clears codeVerifier, a
        // repeated redirect is no longer caught.
        if (codeVerifier != null && isAuthNResponse(uri)) {
            onAuthNResponse(uri);
            return true;
        }
        final String scheme = uri.getScheme();
        // A URI with no scheme, or with http or https, stays in the WebView; any other scheme, for
        // example mailto, is opened by another app.
        if (scheme != null && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            view.openExternalWebBrowser(uriString);
            return true;
        }
        return false;
    }

    void onPageStarted(String uriString) {
        view.showProgress();
    }

    void onPageFinished(String uriString) {
        view.hideProgress();
    }

    /**
     * Any page load error ends the flow as a network error and closes the screen.
     */
    void onReceivedError(int code, String description, String url) {
        fail(AccountManager.ERROR_CODE_NETWORK_ERROR,
                LOG_PREFIX + "error code:" + code + " " + description + " url:" + url);
    }

    private void setCanceled() {
        if (resultBundle == null) {
            errorCode = AccountManager.ERROR_CODE_CANCELED;
            errorMessage = LOG_PREFIX + "canceled.";
        }
    }

    /**
     * Keeps the error for finish and closes the screen.
     */
    private void fail(int code, String message) {
        Logger.d(TAG, message);
        errorCode = code;
        errorMessage = message;
        // Clearing codeVerifier stops a later redirect from being handled as an authorization
        // response.
        codeVerifier = null;
        // The view may already be null when a failure arrives after onDestroy.
        if (view != null) {
            view.destroyView();
        }
    }

    private void requestThumbprint() {
        view.showProgress();
        new RSOAccountRepository(view.getApplicationContextFromView()).requestThumbprint(view.getActivity(),
                new RSOAccountRepository.Callbacks<Bundle>() {
                    @Override
                    public void onSuccess(Bundle result) {
                        if (view == null) return;
                        // The authenticator can answer with an error bundle; its code and message
                        // are passed on unchanged.
                        if (result.containsKey(AccountManager.KEY_ERROR_CODE)) {
                            fail(result.getInt(AccountManager.KEY_ERROR_CODE), result.getString(AccountManager.KEY_ERROR_MESSAGE));
                            return;
                        }
                        startAuthZRequest(result);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (view == null) return;
                        fail(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, LOG_PREFIX + e.getMessage());
                    }
                });
    }

    /**
     * The base request (or, without one, the SSO front's authorization endpoint) gets the client
     * id, redirect URI, PKCE, nonce, a new state and the key's thumbprint.
     */
    private void startAuthZRequest(Bundle thumbprintResult) {
        // All of these values must be non-empty except the challenge method, which is sent as it
        // is.
        final String verifier = thumbprintResult.getString(AuthTokenDelegator.OPTION_CODE_VERIFIER);
        final String codeChallenge = thumbprintResult.getString(AuthTokenDelegator.OPTION_CODE_CHALLENGE);
        final String codeChallengeMethod = thumbprintResult.getString(AuthTokenDelegator.OPTION_CODE_CHALLENGE_METHOD);
        final String thumbprint = thumbprintResult.getString(AuthTokenDelegator.OPTION_SSO_THUMBPRINT);
        nonce = thumbprintResult.getString(AuthTokenDelegator.OPTION_NONCE);
        clientId = thumbprintResult.getString(AuthTokenDelegator.OPTION_SSO_CONTEXT_CLIENT_ID);
        if (TextUtils.isEmpty(verifier) || TextUtils.isEmpty(codeChallenge) || TextUtils.isEmpty(thumbprint)
                || TextUtils.isEmpty(nonce) || TextUtils.isEmpty(clientId)) {
            fail(AccountManager.ERROR_CODE_BAD_ARGUMENTS, LOG_PREFIX + "missing authorization parameters.");
            return;
        }

        // Without a base string, the SSO front URI with its path replaced by PATH_AUTHORIZATION is
        // used.
        final Uri base = !TextUtils.isEmpty(baseAuthZRequestUriString)
                ? Uri.parse(baseAuthZRequestUriString) : RIDSSO.getConfig().getSSOFrontUri().buildUpon().path(PATH_AUTHORIZATION).build();
        // getQueryParameter below works only on hierarchical URIs, so an opaque base fails here.
        if (!base.isHierarchical()) {
            fail(AccountManager.ERROR_CODE_BAD_ARGUMENTS, LOG_PREFIX + "invalid authorization request uri.");
            return;
        }
        // The client's self-issued redirect endpoint comes first; otherwise the redirect_uri
        // already in the base request is used.
        redirectUri = clientParam != null && !TextUtils.isEmpty(clientParam.getSelfIssuedIdPRedirectUriEndpoint())
                ? clientParam.getSelfIssuedIdPRedirectUriEndpoint() : base.getQueryParameter("redirect_uri");
        if (TextUtils.isEmpty(redirectUri)) {
            fail(AccountManager.ERROR_CODE_BAD_ARGUMENTS, LOG_PREFIX + "redirect uri is empty.");
            return;
        }
        state = paramFactory.factoryState();

        final Uri.Builder builder = base.buildUpon();
        UriUtils.additionOverwritingParameter(builder, "client_id", clientId);
        UriUtils.additionOverwritingParameter(builder, "redirect_uri", redirectUri);
        UriUtils.additionOverwritingParameter(builder, "response_type", "code");
        // A scope already present in the base request is kept; only a missing or empty one becomes
        // openid.
        if (TextUtils.isEmpty(base.getQueryParameter("scope"))) {
            UriUtils.additionOverwritingParameter(builder, "scope", "openid");
        }
        UriUtils.additionOverwritingParameter(builder, "state", state);
        UriUtils.additionOverwritingParameter(builder, "nonce", nonce);
        UriUtils.additionOverwritingParameter(builder, "code_challenge", codeChallenge);
        UriUtils.additionOverwritingParameter(builder, "code_challenge_method", codeChallengeMethod);
        UriUtils.additionOverwritingParameter(builder, "thumbprint", thumbprint);
        // Set only after the URI is complete, marking the request pending just before the WebView
        // opens it.
        codeVerifier = verifier;
        view.startAuthZRequest(builder.build().toString());
    }

    /**
     * True when scheme, host, port and path equal the redirect URI; the query is not compared.
     */
    private boolean isAuthNResponse(Uri uri) {
        // Opaque URIs never match.
        if (!uri.isHierarchical()) {
            return false;
        }
        final Uri redirect = Uri.parse(redirectUri);
        // Scheme and host match in any case, so HTTPS matches https; getPort is -1 when no port is
        // given, so an explicit 443 does not match a missing one.
        return TextUtils.equals(lower(redirect.getScheme()), lower(uri.getScheme()))
                && TextUtils.equals(lower(redirect.getHost()), lower(uri.getHost()))
                && redirect.getPort() == uri.getPort()
                && TextUtils.equals(normalizePath(redirect.getPath()), normalizePath(uri.getPath()));
    }

    private static String lower(String text) {
        return text == null ? null : text.toLowerCase(Locale.US);
    }

    private static String normalizePath(String path) {
        // Null or empty becomes /, so a redirect with no path matches a response at /.
        return TextUtils.isEmpty(path) ? "/" : path;
    }

    private void onAuthNResponse(Uri uri) {
        // Taken and cleared first, so this request's response is handled at most once, whatever
        // the outcome.
        final String verifier = codeVerifier;
        codeVerifier = null;

        // An error response is reported before the state check, with the description added when
        // present: error "e" and description "d" give "e: d".
        final String error = uri.getQueryParameter("error");
        if (!TextUtils.isEmpty(error)) {
            final String description = uri.getQueryParameter("error_description");
            fail(AccountManager.ERROR_CODE_BAD_AUTHENTICATION,
                    LOG_PREFIX + (TextUtils.isEmpty(description) ? error : error + ": " + description));
            return;
        }
        // A missing or different state fails the flow before the code is read.
        if (!TextUtils.equals(state, uri.getQueryParameter("state"))) {
            fail(AccountManager.ERROR_CODE_BAD_AUTHENTICATION, LOG_PREFIX + "state mismatch.");
            return;
        }
        final String code = uri.getQueryParameter("code");
        if (TextUtils.isEmpty(code)) {
            fail(AccountManager.ERROR_CODE_BAD_AUTHENTICATION, LOG_PREFIX + "code is empty.");
            return;
        }
        view.showProgress();
        requestToken(code, verifier);
    }

    private void requestToken(String code, String verifier) {
        final RSOConfig config = RIDSSO.getConfig();
        // appendEncodedPath adds the token path under the configured API path, so a path /api
        // gives /api/token.
        final String tokenUri = config.getSSOApiUri().buildUpon()
                .appendEncodedPath(PATH_TOKEN)
                .build()
                .toString();
        new OIDCTokenApi(tokenUri)
                .setParam(new OIDCTokenApi.Param(clientId, code, redirectUri, verifier))
                .setHeader(new OIDCWebApiRequest.DefaultRequestHeader()
                        .setBasicAuthNUser(config.getSSOApiBasicAuthNUser()))
                .execute(new OIDCWebApiRequest.Callbacks<OIDCTokenApi.Response.Success, OIDCTokenApi.Response.Error>() {
                    @Override
                    public void onSuccess(OIDCTokenApi.Response.Success result) {
                        if (view == null) return;
                        // The ID token must answer this request (nonce) and be issued for this
                        // client (aud).
                        if (!TextUtils.equals(nonce, result.nonce) || !result.audience.contains(clientId)) {
                            fail(AccountManager.ERROR_CODE_BAD_AUTHENTICATION, LOG_PREFIX + "invalid id_token.");
                            return;
                        }
                        addAccount(result.subject);
                    }

                    @Override
                    public void onError(OIDCTokenApi.Response.Error result) {
                        if (view == null) return;
                        final HttpResponse.Error error = result.httpResponse;
                        // A status of 500 or above is a remote error; any lower error status, such
                        // as 400, is bad authentication.
                        fail(error.statusCode >= 500
                                        ? AccountManager.ERROR_CODE_REMOTE_EXCEPTION
                                        : AccountManager.ERROR_CODE_BAD_AUTHENTICATION,
                                LOG_PREFIX + "HTTP status code:" + error.statusCode + " body:" + error.body);
                    }

                    @Override
                    public void onFailure(OIDCWebApiResponse.Failure failure) {
                        if (view == null) return;
                        final Throwable t = ((HttpResponse.Failure) failure.httpResponse).throwable;
                        Logger.w(TAG, t);
                        fail(AccountManager.ERROR_CODE_NETWORK_ERROR, LOG_PREFIX + t.getMessage());
                    }
                });
    }

    /**
     * The subject is both the account name and the login hint.
     */
    private void addAccount(final String subject) {
        final Account account = new Account(subject, RSOAccountProperties.ACCOUNT_TYPE);
        new RSOAccountRepository(view.getApplicationContextFromView()).addAccountExplicitly(view.getActivity(), account, subject,
                new RSOAccountRepository.Callbacks<Boolean>() {
                    @Override
                    public void onSuccess(Boolean added) {
                        if (view == null) return;
                        // A false result without an exception also fails as unsupported operation.
                        if (!added) {
                            fail(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, LOG_PREFIX + "can not add account.");
                            return;
                        }
                        final Bundle result = new Bundle();
                        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                        // Only stored here; finish sends it when destroyView closes the screen.
                        resultBundle = result;
                        view.destroyView();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (view == null) return;
                        fail(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, LOG_PREFIX + e.getMessage());
                    }
                });
    }
}
