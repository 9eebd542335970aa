package jp.co.prilelor.ridsso.internal.oidc;

import java.util.HashMap;
import java.util.Map;

import jp.co.prilelor.ridsso.internal.net.HttpResponse;
import jp.co.prilelor.ridsso.utils.Base64Utils;

/**
 * OpenIDConnectWeb API リクエスト
 *
 * @param <T> {@link jp.co.prilelor.ridsso.internal.oidc.OIDCWebApiRequest} を継承したリクエストクラス
 */
public abstract class OIDCWebApiRequest<T extends OIDCWebApiRequest> {

    /**
     * 接続先URI
     */
    protected final String uri;

    /**
     * 読み込みタイムアウト時間 (ms)
     */
    protected int readTimeOutMillis;
    /**
     * 接続リクエストタイムアウト時間 (ms)
     */
    protected int connectTimeOutMillis;

    /**
     * Header
     */
    protected Header header;

    /**
     * リクエストパラメータ
     */
    protected Param param;

    /**
     * リクエスト結果に対するコールバック群
     *
     * @param <Res> 成功時に受け取るレスポンスモデル
     * @param <Err> 失敗時に受け取るレスポンスモデル
     */
    public interface Callbacks<Res extends OIDCWebApiResponse, Err extends OIDCWebApiResponse> {
        /**
         * 成功時の結果
         *
         * @param ret 成功時の結果
         */
        void onSuccess(Res ret);

        /**
         * 失敗時の独自エラー
         *
         * @param ret 失敗時の独自エラー
         */
        void onError(Err ret);

        /**
         * 通信失敗時の結果
         *
         * @param failure 実行時の例外
         */
        void onFailure(OIDCWebApiResponse.Failure failure);
    }

    /**
     * Both timeouts start at 30 * 1000 = 30000 ms until a setter changes them.
     */
    protected OIDCWebApiRequest(final String uri) {
        this.uri = uri;

        this.readTimeOutMillis = 30 * 1000;
        this.connectTimeOutMillis = 30 * 1000;
    }

    /**
     * リクエストパラメータ用クラス
     */
    public interface Param {
        /**
         * 不正なパラメータを含んでいるかをチェック
         *
         * @throws IllegalArgumentException 不正なパラメータがあった場合
         */
        void checkIllegalParam() throws IllegalArgumentException;

        /**
         * 実体変数を全てMapに変換
         *
         * @return パラメータのMap
         */
        Map<String, String> toMap();
    }

    /**
     * Header用クラス
     */
    public interface Header {
        /**
         * 実体変数を全てMapに変換
         *
         * @return HeaderのMap
         */
        Map<String, String> toMap();
    }

    /**
     * リクエストパラメータを追加
     *
     * @param param リクエストパラメータ
     * @return リクエスト用インスタンス
     */
    public T setParam(Param param) {
        this.param = param;
        // Unchecked cast: chaining returns the right type only when a subclass passes itself as T.
        return (T) this;
    }

    /**
     * Header設定
     *
     * @param header Header
     * @return リクエスト用インスタンス
     */
    public T setHeader(Header header) {
        this.header = header;
        return (T) this;
    }

    /**
     * 読み込みタイムアウト時間の設定
     *
     * @param readTimeOut 読み込みタイムアウト時間 (ms)
     * @return リクエスト用インスタンス
     */
    public T setReadTimeOutMillis(int readTimeOut) {
        // Negative values are ignored and the current value is kept; 0 is accepted as given.
        if (readTimeOut >= 0) {
            this.readTimeOutMillis = readTimeOut;
        }
        return (T) this;
    }

    /**
     * 接続リクエストタイムアウト時間の設定
     *
     * @param connectTimeOut 接続リクエストタイムアウト時間 (ms)
     * @return リクエスト用インスタンス
     */
    public T setConnectTimeOutMillis(int connectTimeOut) {
        // Same rule as the read timeout: negative values leave the current value in place.
        if (connectTimeOut >= 0) {
            this.connectTimeOutMillis = connectTimeOut;
        }
        return (T) this;
    }

    /**
     * リクエストを実行しレスポンスを返す
     *
     * @return リクエスト結果を詰めたレスポンス
     */
    protected abstract OIDCWebApiResponse request();

    /**
     * Exceptionをレスポンス用の失敗型に変換して返す
     *
     * @param e 発生したException
     * @return リクエスト失敗のレスポンス
     */
    OIDCWebApiResponse.Failure convertToFailureResponse(final Throwable e) {
        // Any Throwable is first wrapped as an HTTP failure, so callers get it through the same
        // Failure type as transport errors.
        final OIDCWebApiResponse.Failure ret =
                new OIDCWebApiResponse.Failure(new HttpResponse.Failure(e));
        return ret;
    }

    /**
     * HTTP通信失敗時のエラーをレスポンス用の失敗型に変換して返す
     *
     * @param e HTTP通信失敗時のエラー
     * @return リクエスト失敗のレスポンス
     */
    OIDCWebApiResponse.Failure convertToFailureResponse(final HttpResponse.Failure e) {
        final OIDCWebApiResponse.Failure ret = new OIDCWebApiResponse.Failure(e);
        return ret;
    }

    /**
     * 暗黙的に設定すると便利なRequestHeader
     */
    public static class DefaultRequestHeader implements Header {

        /**
         * While this is null, toMap produces no Authorization header.
         */
        OIDCBasicAuthNUser basicAuthNUser;

        /**
         * BASIC認証情報を設定
         *
         * @param basicAuthNUser BASIC認証用のID:PASS
         * @return このインスタンスのクラス型
         */
        public Header setBasicAuthNUser(OIDCBasicAuthNUser basicAuthNUser) {
            this.basicAuthNUser = basicAuthNUser;
            return this;
        }

        @Override
        public Map<String, String> toMap() {
            // A new map on each call; with no user set it is empty, never null.
            Map<String, String> map = new HashMap<>();
            if (this.basicAuthNUser != null) {
                // Credentials are name and pass joined by a colon, e.g. name "a" and pass "b" give
                // "a:b", sent as "Basic YTpi".
                String authString = this.basicAuthNUser.name + ":" + this.basicAuthNUser.pass;
                // NO_WRAP keeps the encoded value on one line, so no line break ends up inside the
                // header value.
                map.put("Authorization", "Basic " + Base64Utils.encodeBase64(authString.getBytes()));
            }
            return map;
        }
    }
}
