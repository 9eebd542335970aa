/*
 * Exchanges an authorization code for an ID token and reads the claims the caller needs. execute
 * hands this request to OIDCWebApiExecutor, whose thread calls request. request checks the four
 * parameters, sends them as a form POST with grant_type authorization_code, and parses a 2xx body
 * into id_token, sub, nonce and aud. A non-2xx status becomes Response.Error, and a network
 * failure or unreadable token becomes a failure response.
 */
package jp.co.prilelor.ridsso.internal.oidc;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.prilelor.ridsso.internal.net.HttpConnector;
import jp.co.prilelor.ridsso.internal.net.HttpResponse;
import jp.co.prilelor.ridsso.utils.Base64Utils;

/**
 * トークンエンドポイント (authorization_code + PKCE)
 * <p>
 * 認可コードと code_verifier をフォームPOSTし、JSON の id_token を受け取る。
 */
public class OIDCTokenApi extends OIDCWebApiRequest<OIDCTokenApi> {

    public OIDCTokenApi(final String uri) {
        super(uri);
    }

    /**
     * Runs the request on a worker thread and calls back on the main thread.
     */
    public void execute(final Callbacks<Response.Success, Response.Error> callbacks) {
        // This returns before the request finishes; the two classes passed here let the executor
        // route the result to onSuccess or onError.
        OIDCWebApiExecutor.execute(this, Response.Success.class, Response.Error.class, callbacks);
    }

    @Override
    protected OIDCWebApiResponse request() {
        if (param == null) {
            throw new IllegalArgumentException("param is null.");
        }
        // A missing value throws IllegalArgumentException, which the executor turns into
        // onFailure.
        param.checkIllegalParam();
        final Map<String, String> headers = header != null ? header.toMap() : new HashMap<String, String>();
        final HttpResponse response = HttpConnector.postForm(uri, headers, param.toMap(),
                connectTimeOutMillis, readTimeOutMillis);
        if (response instanceof HttpResponse.Success) {
            try {
                return new Response.Success((HttpResponse.Success) response);
            } catch (JSONException | IllegalArgumentException e) {
                return convertToFailureResponse(e);
            }
        }
        if (response instanceof HttpResponse.Error) {
            return new Response.Error((HttpResponse.Error) response);
        }
        return convertToFailureResponse((HttpResponse.Failure) response);
    }

    public static class Param implements OIDCWebApiRequest.Param {

        private final String clientId;
        private final String code;
        private final String redirectUri;
        private final String codeVerifier;

        public Param(final String clientId, final String code, final String redirectUri,
                     final String codeVerifier) {
            this.clientId = clientId;
            this.code = code;
            this.redirectUri = redirectUri;
            this.codeVerifier = codeVerifier;
        }

        @Override
        public void checkIllegalParam() throws IllegalArgumentException {
            // All four are needed for the authorization_code grant with PKCE; null or "" in any of
            // them rejects the request.
            if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(code)
                    || TextUtils.isEmpty(redirectUri) || TextUtils.isEmpty(codeVerifier)) {
                throw new IllegalArgumentException("client_id, code, redirect_uri and code_verifier are required.");
            }
        }

        @Override
        public Map<String, String> toMap() {
            final Map<String, String> map = new HashMap<>();
            // grant_type is fixed, so callers supply only the four values.
            map.put("grant_type", "authorization_code");
            map.put("client_id", clientId);
            map.put("code", code);
            map.put("redirect_uri", redirectUri);
            // The server hashes this verifier and compares the result with the code_challenge from
            // the authorization request.
            map.put("code_verifier", codeVerifier);
            return map;
        }
    }

    public static class Response {

        private Response() {
        }

        /**
         * The ID token arrives straight from the token endpoint over TLS, so its claims are read
         * without checking the signature (OpenID Connect Core 1.0, 3.1.3.7 item 6). The caller
         * still checks nonce and aud.
         */
        public static class Success extends OIDCWebApiResponse.Success {

            public final String idToken;

            public final String subject;

            public final String nonce;

            public final List<String> audience;

            Success(final HttpResponse.Success httpResponse) throws JSONException {
                super(httpResponse);
                // getString throws JSONException when id_token is absent.
                idToken = new JSONObject(httpResponse.body).getString("id_token");
                // A compact JWS has header, payload and signature separated by dots, so
                // "aaa.bbb.ccc" gives three parts. split drops trailing empty strings, so
                // "aaa.bbb." gives two parts and is rejected.
                final String[] parts = idToken.split("\\.");
                if (parts.length != 3) {
                    throw new JSONException("id_token is not a JWS compact serialization.");
                }
                final JSONObject claims = new JSONObject(
                        new String(Base64Utils.decodeBase64Url(parts[1]), StandardCharsets.UTF_8));
                subject = claims.getString("sub");
                // sub is required and throws when missing; a missing nonce gives null.
                nonce = claims.optString("nonce", null);
                // "aud" is either one string or an array of strings.
                final JSONArray audArray = claims.optJSONArray("aud");
                // optJSONArray returns null when aud is a string, so "aud":"client-a" takes the
                // else branch and gives a one-element list, while ["a","b"] gives both entries.
                if (audArray != null) {
                    final List<String> list = new ArrayList<>();
                    for (int i = 0; i < audArray.length(); i++) {
                        list.add(audArray.getString(i));
                    }
                    // Both branches yield an unmodifiable list.
                    audience = Collections.unmodifiableList(list);
                } else {
                    // getString throws when aud is absent, ending the request as a failure.
                    audience = Collections.singletonList(claims.getString("aud"));
                }
            }
        }

        public static class Error extends OIDCWebApiResponse.Error {

            Error(final HttpResponse.Error httpResponse) {
                super(httpResponse);
            }
        }
    }
}
