package jp.co.prilelor.ridsso.view.clientflow;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import jp.co.prilelor.ridsso.RIDSSO;
import jp.co.prilelor.ridsso.internal.Logger;
import jp.co.prilelor.ridsso.internal.oidc.OIDCParamFactory;

/**
 * SSOアカウントを使わないログインフロー (認可コード + PKCE)
 * <p>
 * WebViewの遷移を {@link #shouldOverrideUrlLoading(String)} に通すと、SSOログインの開始URLに
 * PKCE の code_challenge を付けて開き直し、リダイレクトURIへの認可レスポンスを受け取って
 * 結果をオーナーに返す。
 */
public class RSONonSSOOIDCLoginFlow {
    private static final String TAG = RSONonSSOOIDCLoginFlow.class.getSimpleName();
    private static final String LOG_PREFIX = "[NonSSOOIDCLoginFlow] ";

    /**
     * フローの結果を受け取り、URLを読み込む側
     */
    public interface RSONonSSOOIDCLoginFlowOwner {

        /**
         * @param codeVerifier             トークン取得時に送る PKCE の code_verifier
         * @param authNResponseRedirectUri 認可レスポンスのリダイレクトURI (code と state を含む)
         */
        void onSucceeded(String code, String codeVerifier, String state, Uri authNResponseRedirectUri);

        /**
         * @param errorCode RIDSSO.Result.Error.Code の値
         */
        void onFail(int errorCode, String errorMessage);

        void loadUrl(String url);

        Context getApplicationContext();
    }

    private final RSONonSSOOIDCLoginFlowOwner owner;
    private final OIDCParamFactory paramFactory = new OIDCParamFactory();

    /**
     * null while no authorization request is in progress.
     */
    private RSOClientFlowSession session;

    /**
     * Only keeps the owner, so it may be built before the owner's view exists.
     */
    public RSONonSSOOIDCLoginFlow(final RSONonSSOOIDCLoginFlowOwner owner) {
        this.owner = owner;
    }

    /**
     * 進行中の認可リクエストを破棄する
     */
    public void initLoginState() {
        session = null;
    }

    /**
     * @return true when the flow handled the URL and the WebView must not load it
     */
    public boolean shouldOverrideUrlLoading(final String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            return false;
        }
        final Uri uri = Uri.parse(urlString);

        if (session != null && session.isAuthNResponse(uri)) {
            onAuthNResponse(uri);
            return true;
        }

        // A login start begins a new request, replacing any earlier one.
        if (RIDSSO.checkSSOLoginStart(uri)) {
            session = RSOClientFlowSession.create(uri, null, paramFactory);
            Logger.d(TAG, LOG_PREFIX + "start authorization request.");
            owner.loadUrl(session.buildAuthZRequestUri(null, null).toString());
            return true;
        }
        return false;
    }

    private void onAuthNResponse(final Uri uri) {
        final RSOClientFlowSession current = session;
        session = null;

        final String error = uri.getQueryParameter("error");
        if (!TextUtils.isEmpty(error)) {
            final String description = uri.getQueryParameter("error_description");
            owner.onFail(RIDSSO.Result.Error.Code.AUTHORIZATION_FAILED,
                    TextUtils.isEmpty(description) ? error : error + ": " + description);
            return;
        }
        final String state = uri.getQueryParameter("state");
        if (!TextUtils.equals(current.state, state)) {
            owner.onFail(RIDSSO.Result.Error.Code.AUTHORIZATION_FAILED, "state mismatch.");
            return;
        }
        final String code = uri.getQueryParameter("code");
        if (TextUtils.isEmpty(code)) {
            owner.onFail(RIDSSO.Result.Error.Code.AUTHORIZATION_FAILED, "code is empty.");
            return;
        }
        Logger.d(TAG, LOG_PREFIX + "authorization succeeded.");
        owner.onSucceeded(code, current.codeVerifier, state, uri);
    }
}
