/*
 * A WebView that shows an HTML string: setText hides the view for null, otherwise sets a 14px
 * default font, enables JavaScript, installs a link handler and loads the body with fixed CSS.
 * Links whose URL WebViewUtil.isPermissionUrl accepts stay in the WebView unless forceOpenBrowser
 * is set; every other link is sent out as an ACTION_VIEW intent. Both shouldOverrideUrlLoading
 * overloads apply the same rule, one for the request-based callback and one for the string-based
 * callback older platform versions call.
 */
package jp.co.solnevan.android.ponparemall.ui.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import jp.co.solnevan.android.ponparemall.util.LogUtil
import jp.co.solnevan.android.ponparemall.util.WebViewUtil

/**
 * WebViewでテキストの表示を行う
 * 許可されたURLはアプリ内で開き、それ以外はブラウザを起動する。forceOpenUrlByBrowser を true にすると常にブラウザで開くようになる
 */
class WebTextView : WebView {
    private var forceOpenBrowser = false // URLを開くときに強制的にブラウザで開くならtrue

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Read when a link is clicked, so it can be set before or after setText.
     */
    fun setForceOpenUrlByBrowser(flg: Boolean) {
        forceOpenBrowser = flg
    }

    fun setText(body: String?) {
        if (body == null) {
            // A null body only hides the view. A later non-null body shows it again.
            this.visibility = View.GONE
            return
        }
        this.visibility = View.VISIBLE

        // 文字サイズを設定
        val settings: WebSettings = getSettings()
        // Settings and both clients are applied again on every non-null setText call.
        settings.setDefaultFontSize(14)

        // スクロールバーをコンテンツの上に重ねて表示する
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)

        // JavaScriptを有効に
        settings.setJavaScriptEnabled(true)

        // URL遷移時の挙動を設定
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url: String = request.url.toString()
                // A permitted URL with forcing off falls through to the default result, which lets
                // the WebView load the page itself.
                if (WebViewUtil.isPermissionUrl(context, url)) {
                    if (!forceOpenBrowser) {
                        LogUtil.d("webView#shouldOverrideUrlLoading:$url")
                        // アプリ内のWebViewでそのままURLを開く
                        return super.shouldOverrideUrlLoading(view, request)
                    }
                }

                // ブラウザアプリを起動
                context.startActivity(
                        Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(url)
                        )
                )
                // Returning true tells the WebView not to load the URL, because the intent has
                // handed it to another app.
                return true
            }

            // Same decision as the request-based overload, written as one condition: leave when
            // not permitted or when forced.
            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                // リスト内URL 以外のリンクアクセスはブラウザで表示させる
                return if (!WebViewUtil.isPermissionUrl(context, url) || forceOpenBrowser) {
                    context.startActivity(
                            Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url)
                            )
                    )
                    true

                } else {
                    // WebView 内でページをロードさせるのでIntent処理は行わない
                    LogUtil.d("webView#shouldOverrideUrlLoading:$url")
                    super.shouldOverrideUrlLoading(view, url)
                }
            }
        }

        // ダイアログ
        webChromeClient = WebChromeClient()
        // The CSS removes page margins, lets long words break at any character and limits images
        // to the view width while keeping their aspect ratio.
        WebViewUtil.loadData(this, body,
                "html, body { margin:0; padding:0; word-break:break-all; }img{max-width:100%;height:auto;}")
    }

}
