/*
 * Sends one blocking HTTP request with HttpURLConnection and wraps the outcome in an HttpResponse.
 * get puts params in the URI query and postForm encodes them as a form body. Both then go through
 * connect, which sets timeouts and headers, writes any body, reads the status and body, and
 * disconnects in finally. Inside connect, an IOException or RuntimeException becomes a Failure; a
 * 2xx status becomes a Success and any other status an Error.
 */
package jp.co.prilelor.ridsso.internal.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import jp.co.prilelor.ridsso.utils.UriUtils;

/**
 * HttpURLConnection による同期通信
 * <p>
 * 呼び出したスレッドで通信するため、メインスレッドから呼ばないこと。
 */
public final class HttpConnector {

    /**
     * The private constructor keeps the class to its static methods.
     */
    private HttpConnector() {
    }

    /**
     * GET. The parameters go into the query; entries with an empty key or value are left out.
     */
    public static HttpResponse get(final String uri,
                                   final Map<String, String> headers,
                                   final Map<String, String> params,
                                   final int connectTimeOutMillis,
                                   final int readTimeOutMillis) {
        // appendParams runs before connect's try block, so anything it throws reaches the caller
        // instead of becoming a Failure.
        final String target = UriUtils.appendParams(uri, params).toString();
        return connect("GET", target, headers, null, connectTimeOutMillis, readTimeOutMillis);
    }

    /**
     * POST with an application/x-www-form-urlencoded body.
     */
    public static HttpResponse postForm(final String uri,
                                        final Map<String, String> headers,
                                        final Map<String, String> params,
                                        final int connectTimeOutMillis,
                                        final int readTimeOutMillis) {
        // The non-null body is what makes connect set the form Content-Type and write output; get
        // passes null instead.
        return connect("POST", uri, headers, UriUtils.toQueryString(params),
                connectTimeOutMillis, readTimeOutMillis);
    }

    private static HttpResponse connect(final String method,
                                        final String uri,
                                        final Map<String, String> headers,
                                        final String formBody,
                                        final int connectTimeOutMillis,
                                        final int readTimeOutMillis) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(connectTimeOutMillis);
            connection.setReadTimeout(readTimeOutMillis);
            // Caches are off, so every call goes to the network.
            connection.setUseCaches(false);
            // This is set before the caller's headers, so a caller-supplied Accept replaces it.
            connection.setRequestProperty("Accept", "application/json");
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // Content-Type is set after the caller's headers, so it overrides any Content-Type the
            // caller passed.
            if (formBody != null) {
                final byte[] body = formBody.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The declared length must be the UTF-8 byte count, not the character count: "a=é"
                // is 3 characters but 4 bytes.
                connection.setFixedLengthStreamingMode(body.length);
                final OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }

            // The exchange completes here if it has not already, so a connect or read timeout at
            // this point ends as a Failure.
            final int statusCode = connection.getResponseCode();
            // 4xx and 5xx bodies come from the error stream, which may be null when the body is
            // empty.
            final boolean isSuccess = statusCode >= 200 && statusCode < 300;
            final String body = read(isSuccess ? connection.getInputStream() : connection.getErrorStream());
            if (isSuccess) {
                // Header fields are read here, before finally disconnects the connection.
                return new HttpResponse.Success(statusCode, body, connection.getHeaderFields());
            }
            return new HttpResponse.Error(statusCode, body, connection.getHeaderFields());
        } catch (IOException | RuntimeException e) {
            return new HttpResponse.Failure(e);
        } finally {
            if (connection != null) {
                // This runs on every path, including after an exception.
                connection.disconnect();
            }
        }
    }

    private static String read(final InputStream in) throws IOException {
        // A null stream yields an empty body, which covers an error response with no body.
        if (in == null) {
            return "";
        }
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            // Bytes are collected first and decoded once, so a multi-byte UTF-8 character split
            // across two 4096-byte reads still decodes correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // The stream is closed even when a read throws.
            in.close();
        }
    }
}
