/*
 * Asks a server whether an app may take part in SSO and reports through exactly one of three
 * callbacks. execute calls request synchronously, which validates param and sends a GET through
 * HttpConnector with the header map and query parameters. A 2xx with both booleans parsed becomes
 * Response.Success, another status Response.Error, and a transport or parse problem a failure from
 * convertToFailureResponse. isSSOAvailableResponse reduces a success to a single yes or no.
 */
package jp.co.prilelor.ridsso.internal.oidc;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import jp.co.prilelor.ridsso.internal.net.HttpConnector;
import jp.co.prilelor.ridsso.internal.net.HttpResponse;

/**
 * アプリのSSO利用可否を確認するAPI
 * <p>
 * GET に client_id と呼び出し元アプリの証明書フィンガープリントを付けて送り、
 * JSON {"asIdP": boolean, "asRP": boolean} を受け取る。
 */
public class OIDCAvailabilityAppApi extends OIDCWebApiRequest<OIDCAvailabilityAppApi> {

    public OIDCAvailabilityAppApi(final String uri) {
        super(uri);
    }

    /**
     * The caller takes part in SSO as a relying party, so its asRP registration decides. asIdP is
     * only reported.
     */
    public static boolean isSSOAvailableResponse(final Response.Success success) {
        // A null success counts as unavailable; for example, {"asIdP": true, "asRP": false} gives
        // false.
        return success != null && success.asRP;
    }

    /**
     * Runs the request on the calling thread (the authenticator's binder thread) and calls back
     * before returning, so the authenticator can answer with the bundle it returns.
     */
    public void execute(final Callbacks<Response.Success, Response.Error> callbacks) {
        OIDCWebApiResponse result;
        try {
            // request throws IllegalArgumentException when param is null or invalid; catching
            // RuntimeException turns that into onFailure instead of an exception out of execute.
            result = request();
        } catch (RuntimeException e) {
            result = convertToFailureResponse(e);
        }
        // Anything that is neither Success nor Error is cast to Failure.
        if (result instanceof Response.Success) {
            callbacks.onSuccess((Response.Success) result);
        } else if (result instanceof Response.Error) {
            callbacks.onError((Response.Error) result);
        } else {
            callbacks.onFailure((OIDCWebApiResponse.Failure) result);
        }
    }

    @Override
    protected OIDCWebApiResponse request() {
        if (param == null) {
            throw new IllegalArgumentException("param is null.");
        }
        param.checkIllegalParam();
        // With no header set, an empty map is passed, so only HttpConnector's default Accept
        // header is sent.
        final Map<String, String> headers = header != null ? header.toMap() : new HashMap<String, String>();
        // The parameter map becomes the query string, and the timeouts come from the fields
        // inherited from the request class.
        final HttpResponse response = HttpConnector.get(uri, headers, param.toMap(),
                connectTimeOutMillis, readTimeOutMillis);
        if (response instanceof HttpResponse.Success) {
            try {
                return new Response.Success((HttpResponse.Success) response);
            } catch (JSONException e) {
                // A 2xx whose body cannot be parsed is reported as a failure, not as
                // Response.Error.
                return convertToFailureResponse(e);
            }
        }
        if (response instanceof HttpResponse.Error) {
            return new Response.Error((HttpResponse.Error) response);
        }
        // Given HttpConnector's three outcomes, only Failure is left at this point.
        return convertToFailureResponse((HttpResponse.Failure) response);
    }

    public static class Param implements OIDCWebApiRequest.Param {

        private final String clientId;
        private final String fingerprint;

        public Param(final String clientId, final String fingerprint) {
            this.clientId = clientId;
            this.fingerprint = fingerprint;
        }

        @Override
        public void checkIllegalParam() throws IllegalArgumentException {
            // TextUtils.isEmpty treats null and "" alike, so either value stops the request before
            // any network call.
            if (TextUtils.isEmpty(clientId)) {
                throw new IllegalArgumentException("client_id is empty.");
            }
            if (TextUtils.isEmpty(fingerprint)) {
                throw new IllegalArgumentException("fingerprint is empty.");
            }
        }

        @Override
        public Map<String, String> toMap() {
            final Map<String, String> map = new HashMap<>();
            map.put("client_id", clientId);
            map.put("fingerprint", fingerprint);
            return map;
        }
    }

    public static class Response {

        private Response() {
        }

        public static class Success extends OIDCWebApiResponse.Success {

            public final boolean asIdP;

            public final boolean asRP;

            /**
             * A body that is not JSON, or lacks either key, throws JSONException and the request
             * ends as a failure.
             */
            Success(final HttpResponse.Success httpResponse) throws JSONException {
                super(httpResponse);
                final JSONObject json = new JSONObject(httpResponse.body);
                // org.json's getBoolean also accepts the strings "true" and "false" in any case; a
                // number, another string or a missing key throws.
                asIdP = json.getBoolean("asIdP");
                asRP = json.getBoolean("asRP");
            }
        }

        public static class Error extends OIDCWebApiResponse.Error {

            Error(final HttpResponse.Error httpResponse) {
                super(httpResponse);
            }
        }
    }
}
