/*
 * Wraps the outcome of an HTTP exchange in one of three response types. Success and Error keep the
 * underlying HTTP response and also parse its header map into a Header, while Failure keeps only
 * the HTTP failure. Header.parse walks the map, picks out the Date entry and converts its first
 * value with the RFC 1123 pattern through a small Builder. A Date header that is absent, empty or
 * unparsable therefore ends up as a null date rather than an error.
 */
package jp.co.prilelor.ridsso.internal.oidc;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.prilelor.ridsso.internal.Logger;
import jp.co.prilelor.ridsso.internal.net.HttpResponse;
import jp.co.prilelor.ridsso.utils.DateUtils;

/**
 * OIDC Web API のレスポンス情報を格納するクラス.
 * <p>
 * 通信結果を類型に応じて各サブクラスに格納する.
 */
public abstract class OIDCWebApiResponse<T extends HttpResponse> {

    /**
     * 元になったレスポンス
     */
    public final T httpResponse;

    /**
     * Package-private, so only code in this package creates responses; the wrapped HTTP response
     * is exposed as it is through httpResponse.
     */
    OIDCWebApiResponse(final T httpResponse) {
        this.httpResponse = httpResponse;
    }

    public static class Success extends OIDCWebApiResponse<HttpResponse.Success> {

        public final Header header;

        Success(final HttpResponse.Success httpResponse) {
            super(httpResponse);
            header = Header.parse(httpResponse.header);
        }
    }

    public static class Error extends OIDCWebApiResponse<HttpResponse.Error> {

        public final Header header;

        Error(final HttpResponse.Error httpResponse) {
            super(httpResponse);
            header = Header.parse(httpResponse.header);
        }
    }

    /**
     * Unlike Success and Error, keeps no Header, so callers reach the cause only through
     * httpResponse.
     */
    public static class Failure extends OIDCWebApiResponse<HttpResponse.Failure> {

        Failure(final HttpResponse.Failure httpResponse) {
            super(httpResponse);
        }
    }

    public static class Header {

        /**
         * HTTP Header
         */
        public enum Key {
            Date("Date");

            /**
             * キー名
             */
            public final String keyName;

            Key(final String keyName) {
                this.keyName = keyName;
            }
        }

        /**
         * HTTP Header(Date)
         */
        public final Date date;

        private Header(final Builder builder) {
            date = builder.date;
        }

        private static Header parse(final Map<String, List<String>> header) {
            Builder builder = Header.builder();
            // A null or empty map still yields a Header whose date is null, so this method never
            // returns a null Header.
            if (header == null || header.size() == 0) {
                return builder.build();
            }

            for (final String key : header.keySet()) {
                final List<String> values = header.get(key);

                // The key comparison is exact and case-sensitive, so a key spelled in any other
                // way than exactly Date leaves the date null.
                if (Key.Date.keyName.equals(key)) {
                    builder.setDate(Header.parseDate(values));
                }
            }
            return builder.build();
        }

        private static Date parseDate(final List<String> values) {
            if (values == null || values.size() == 0) {
                return null;
            }

            try {
                // Only the first value is used; Locale.US lets English day and month names match,
                // and DateUtils.parse reads the text in GMT.
                return DateUtils.parse(DateUtils.FORMAT_RFC1123, values.get(0), Locale.US);
            } catch (ParseException e) {
                // A malformed date is logged and turned into null instead of being passed to the
                // caller.
                Logger.e("###", e.getMessage(), e);
            }
            return null;
        }

        private static Builder builder() {
            return new Builder();
        }

        static class Builder {

            private Date date;

            private Builder() {
            }

            Builder setDate(final Date date) {
                this.date = date;
                return this;
            }

            Header build() {
                return new Header(this);
            }
        }
    }
}
