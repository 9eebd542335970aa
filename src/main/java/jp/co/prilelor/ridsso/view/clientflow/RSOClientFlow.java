package jp.co.prilelor.ridsso.view.clientflow;

import android.app.Activity;
import android.net.Uri;

/**
 * SSOログインフロー ({@link RSOClientFlowHelper}) の型
 */
public final class RSOClientFlow {

    private RSOClientFlow() {
    }

    /**
     * フローを表示するWebViewを持ち、結果を受け取る側
     */
    public interface RSOClientFlowOwner {

        Activity getActivity();

        /**
         * 認可リクエストのURIをWebViewで開く
         */
        void startAuthZRequest(String uri);

        /**
         * 認可レスポンスのURIをWebViewで開く
         */
        void startAuthZResponse(String uri);

        /**
         * 認可コードを受け取った
         *
         * @param codeVerifier             トークン取得時に送る PKCE の code_verifier
         * @param authNResponseRedirectUri 認可レスポンスのリダイレクトURI (code と state を含む)
         */
        void onSucceeded(String code, String codeVerifier, String state, RSOClientFlowSession session, Uri authNResponseRedirectUri);

        /**
         * @param errorCode RIDSSO.Result.Error.Code の値
         */
        void onFail(int errorCode, String errorMessage, RSOClientFlowSession session);
    }
}
