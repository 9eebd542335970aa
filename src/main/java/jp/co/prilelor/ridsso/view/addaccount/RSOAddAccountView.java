/*
 * Screen operations the add-account presenter calls: reaching the context and activity, closing,
 * showing progress, loading URIs in the WebView and handing links to another app.
 */
package jp.co.prilelor.ridsso.view.addaccount;

import android.app.Activity;
import android.content.Context;

/**
 * アカウント追加画面
 */
public interface RSOAddAccountView {

    Context getApplicationContextFromView();

    /**
     * アクションバーとWebViewを準備する。他の表示操作より先に呼ぶ。
     */
    void createView();

    /**
     * 画面を閉じる
     */
    void destroyView();

    void showProgress();

    void hideProgress();

    /**
     * 認可リクエストのURIをWebViewで開く
     */
    void startAuthZRequest(String uriString);

    /**
     * 認可レスポンスのURIをWebViewで開く
     */
    void startAuthZResponse(String uriString);

    /**
     * @return 開けるアプリがない場合は false
     */
    boolean openExternalWebBrowser(String uriString);

    Activity getActivity();
}
