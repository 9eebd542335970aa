/*
 * Holds the values of one authorization request and matches its response. create derives them from
 * the start URI and the factory, buildAuthZRequestUri writes them back into that URI, and
 * isAuthNResponse recognises the redirect. Each create call asks the factory for a new code
 * verifier, and all fields are final.
 */
package jp.co.prilelor.ridsso.view.clientflow;

import android.net.Uri;
import android.text.TextUtils;

import jp.co.prilelor.ridsso.internal.oidc.OIDCParamFactory;
import jp.co.prilelor.ridsso.utils.UriUtils;

/**
 * 1回の認可リクエストの状態
 * <p>
 * PKCE の code_verifier と、レスポンスの照合に使う state・リダイレクトURIを持つ。
 */
public class RSOClientFlowSession {

    /**
     * Package-private so that both login flows in this package read the fields directly.
     */
    final Uri startUri;
    final String codeVerifier;
    final String codeChallenge;
    final String codeChallengeMethod;
    final String state;
    final String nonce;
    final String clientId;
    final String redirectUri;

    private RSOClientFlowSession(final Uri startUri, final String codeVerifier, final String codeChallenge,
                                 final String codeChallengeMethod, final String state, final String nonce,
                                 final String clientId, final String redirectUri) {
        this.startUri = startUri;
        this.codeVerifier = codeVerifier;
        this.codeChallenge = codeChallenge;
        this.codeChallengeMethod = codeChallengeMethod;
        this.state = state;
        this.nonce = nonce;
        this.clientId = clientId;
        this.redirectUri = redirectUri;
    }

    /**
     * state, nonce and redirect_uri of the start URI are kept when present, because whoever made
     * that URI checks them; missing state and nonce are made here. A missing redirect_uri falls
     * back to fallbackRedirectUri.
     */
    static RSOClientFlowSession create(final Uri startUri, final String fallbackRedirectUri,
                                       final OIDCParamFactory factory) {
        // The challenge is computed from this verifier with the factory's method; only the
        // verifier is later handed to the owner for the token request.
        final String codeVerifier = factory.factoryCodeVerifier();
        final String state = startUri.getQueryParameter("state");
        final String nonce = startUri.getQueryParameter("nonce");
        final String redirectUri = startUri.getQueryParameter("redirect_uri");
        return new RSOClientFlowSession(
                startUri,
                codeVerifier,
                factory.factoryCodeChallenge(codeVerifier),
                factory.getCodeChallengeMethod(),
                TextUtils.isEmpty(state) ? factory.factoryState() : state,
                TextUtils.isEmpty(nonce) ? factory.factoryNonce() : nonce,
                startUri.getQueryParameter("client_id"),
                TextUtils.isEmpty(redirectUri) ? fallbackRedirectUri : redirectUri);
    }

    /**
     * The start URI with code_challenge, code_challenge_method, state and nonce set. A non-empty
     * hint is added as login_hint or id_token_hint.
     */
    Uri buildAuthZRequestUri(final String loginHint, final String idTokenHint) {
        // All other start URI parameters, such as client_id and redirect_uri, are carried over
        // unchanged from buildUpon.
        final Uri.Builder builder = startUri.buildUpon();
        UriUtils.additionOverwritingParameter(builder, "code_challenge", codeChallenge);
        UriUtils.additionOverwritingParameter(builder, "code_challenge_method", codeChallengeMethod);
        UriUtils.additionOverwritingParameter(builder, "state", state);
        UriUtils.additionOverwritingParameter(builder, "nonce", nonce);
        // Null or empty hints are skipped; for example, the non-SSO flow passes null for both.
        if (!TextUtils.isEmpty(loginHint)) {
            UriUtils.additionOverwritingParameter(builder, "login_hint", loginHint);
        }
        if (!TextUtils.isEmpty(idTokenHint)) {
            UriUtils.additionOverwritingParameter(builder, "id_token_hint", idTokenHint);
        }
        return builder.build();
    }

    /**
     * True when scheme, host, port and path equal the redirect URI; the query is not compared.
     */
    boolean isAuthNResponse(final Uri uri) {
        // Opaque URIs such as mailto: are rejected before host and path are read.
        if (TextUtils.isEmpty(redirectUri) || uri == null || !uri.isHierarchical()) {
            return false;
        }
        final Uri redirect = Uri.parse(redirectUri);
        return TextUtils.equals(lower(redirect.getScheme()), lower(uri.getScheme()))
                && TextUtils.equals(lower(redirect.getHost()), lower(uri.getHost()))
                && redirect.getPort() == uri.getPort()
                && TextUtils.equals(normalizePath(redirect.getPath()), normalizePath(uri.getPath()));
    }

    private static String lower(final String text) {
        // Locale.US keeps case folding independent of the device locale.
        return text == null ? null : text.toLowerCase(java.util.Locale.US);
    }

    private static String normalizePath(final String path) {
        return TextUtils.isEmpty(path) ? "/" : path;
    }
}
