/*
 * Uses a WebView as a text view: setText hides the view for null text, otherwise configures the
 * font size, scrollbars, JavaScript and clients, then loads the body with a fixed stylesheet
 * string through WebViewUtil. Tapped links open in another app through ACTION_VIEW instead of
 * inside the view. Because the configuration sits in setText, it is applied again on every call.
 */
package jp.co.solnevan.android.ponparemall.ui.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import jp.co.solnevan.android.ponparemall.util.LogUtil
import jp.co.solnevan.android.ponparemall.util.WebViewUtil

/**
 * 内部的に WebView で実装されたテキストビュー
 *
 */
class IosLikeWebTextView: WebView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * 文字列を表示する
     *
     * @param body 文字列
     */
    fun setText(body: String?) {
        // Null text hides the view and loads nothing, so the content shown before stays in place.
        if(body == null){
            visibility = View.GONE
            return
        }
        // An empty body keeps the visibility the caller chose for it.
        if (body.isNotEmpty()) {
            visibility = View.VISIBLE
        }

        // 文字サイズを設定する
        settings.defaultFontSize = 14

        // スクロールバーをコンテンツ上に重ねて表示する
        scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY

        // スクリプトを利用可能にする
        settings.javaScriptEnabled = true

        // 外部ブラウザで処理できるようにする
        webViewClient = object: WebViewClient() {
            // Returning true stops the WebView from loading the URL itself, after the URL has been
            // handed to an external ACTION_VIEW activity.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url: String = request.url.toString()
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                LogUtil.d("IosLikeWebTextView#shouldOverrideUrlLoading:" + url)
                return true
            }

            //noinspection deprecation
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                LogUtil.d("IosLikeWebTextView#shouldOverrideUrlLoading:" + url)
                return true
            }
        }

        webChromeClient = WebChromeClient()

        // 文字列を読み込む
        WebViewUtil.loadData(this, body, "html, body { margin:0; padding:0; word-break:break-all; }img{max-width:100%;height:auto;}")
    }

}
