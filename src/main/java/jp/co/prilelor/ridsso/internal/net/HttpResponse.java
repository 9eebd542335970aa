/*
 * Models the three outcomes of one HTTP exchange as nested subclasses, which a caller tells apart
 * with instanceof. Success and Error carry the status, body text and header map; Failure carries
 * only the cause.
 */
package jp.co.prilelor.ridsso.internal.net;

import java.util.List;
import java.util.Map;

/**
 * HTTP通信の結果
 * <p>
 * 2xx は Success、それ以外のステータスは Error、通信自体の失敗は Failure になる。
 */
public abstract class HttpResponse {

    /**
     * The private constructor means only the nested classes can extend HttpResponse, so Success,
     * Error and Failure are the only kinds.
     */
    private HttpResponse() {
    }

    public static class Success extends HttpResponse {
        public final int statusCode;
        public final String body;
        public final Map<String, List<String>> header;

        public Success(final int statusCode, final String body, final Map<String, List<String>> header) {
            this.statusCode = statusCode;
            this.body = body;
            this.header = header;
        }
    }

    public static class Error extends HttpResponse {
        public final int statusCode;
        public final String body;
        public final Map<String, List<String>> header;

        public Error(final int statusCode, final String body, final Map<String, List<String>> header) {
            this.statusCode = statusCode;
            this.body = body;
            this.header = header;
        }
    }

    public static class Failure extends HttpResponse {
        /**
         * Holds the IOException or RuntimeException caught in HttpConnector.connect; this kind has
         * no status or body fields.
         */
        public final Throwable throwable;

        public Failure(final Throwable throwable) {
            this.throwable = throwable;
        }
    }
}
