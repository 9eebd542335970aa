/*
 * Runs a non-SSO OIDC login inside a WebView and returns the outcome to the calling activity as a
 * result. On create, the flow resets its login state, cookies are cleared, and the first page URL
 * is offered to the flow before the WebView loads it. Later navigations pass through
 * CustomWebViewClient, which asks the same flow whether to take each URL. The flow reports back
 * through its owner object, which either loads URLs into the WebView or sets a RESULT_OK or
 * RESULT_CANCELED result with extras and finishes.
 */
package jp.co.solnevan.android.ponparemall.activity.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import jp.co.solnevan.android.ponparemall.PonparemallApplication
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.sso.SSOSetting
import jp.co.prilelor.ridsso.view.clientflow.RSONonSSOOIDCLoginFlow

/**
 * OIDC認証画面（非 SSO）
 */
class OIDCLoginNonSSOActivity : AppCompatActivity() {

    companion object {

        /**
         * インテントを生成します。
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, OIDCLoginNonSSOActivity::class.java)
        }
    }

    /**
     * Built while the activity is constructed, before onCreate. The owner's callbacks look up
     * views and the application context, so they only work once onCreate has set the layout.
     */
    private val nonSSOOIDCLoginFlow = RSONonSSOOIDCLoginFlow(createNonSSOOIDCLoginFlowOwner())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_client_flow)

        createView()

        // Login state is reset before any page is offered to the flow. Cookies are removed so the
        // WebView starts without a session from an earlier visit.
        nonSSOOIDCLoginFlow.initLoginState()
        removeAllCookies()
        // The first page goes through the flow's URL check first, the same check later
        // navigations pass through; if the flow does not take it, the WebView loads it.
        val firstPageUrl = SSOSetting(applicationContext).firstPageUrl
        if (!nonSSOOIDCLoginFlow.shouldOverrideUrlLoading(firstPageUrl)) {
            findViewById<WebView>(R.id.app_client_sso_webview).loadUrl(firstPageUrl)
        }
    }

    /**
     * Cookie を全て削除します。
     */
    private fun removeAllCookies() {
        val cookieManager = CookieManager.getInstance()
        // Removal runs asynchronously with no callback, and flush then writes the cookie store to
        // disk.
        cookieManager.removeAllCookies(null)
        cookieManager.flush()
    }

    override fun onBackPressed() {
        // Back steps through the WebView's history first. Only from its first page does it leave
        // the activity, which finishes with no result set, so the caller sees RESULT_CANCELED
        // without extras.
        if (findViewById<WebView>(R.id.app_client_sso_webview) != null &&
                findViewById<WebView>(R.id.app_client_sso_webview).canGoBack()) {
            findViewById<WebView>(R.id.app_client_sso_webview).goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun createView() {
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = "Login (nonSSO)"
        }

        // The spinner starts hidden; CustomWebViewClient shows it when a page starts and hides it
        // when the page finishes.
        findViewById<ProgressBar>(R.id.app_client_sso_progress).visibility = View.GONE

        findViewById<WebView>(R.id.app_client_sso_webview).settings.apply {
            // ズームコントロールの表示設定
            setSupportZoom(true)
            builtInZoomControls = true

            // JavaScriptの利用を有効にするかの設定
            javaScriptEnabled = true

            // DOM ストレージ機能を使用するか初期化する
            domStorageEnabled = true

            // 広い HTML ページを読み込んでコンテンツのサイズに合わせるかを設定
            useWideViewPort = true

            // デフォルトのズームレベルを標準レベルに合わせて圧縮して読み込むかを設定
            loadWithOverviewMode = true
        }

        val webViewClient = createWebViewClient()
        findViewById<WebView>(R.id.app_client_sso_webview).webViewClient = webViewClient
    }

    @Suppress("OverridingDeprecatedMember")
    private fun createWebViewClient(): WebViewClient {
        // API 24 added the WebResourceRequest form of shouldOverrideUrlLoading, while older
        // versions only call the String form. Each branch overrides the form its platform calls,
        // and both reach the same flow check.
        return if (Build.VERSION.SDK_INT >= 24) {
            object : CustomWebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    // True means the flow took the URL, so the WebView does not load it.
                    if (shouldOverrideUrlLoading(request?.url.toString())) {
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, request)
                }

                /**
                 * Load errors are dropped here; a failure only reaches the caller when the flow
                 * calls onFail.
                 */
                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    // エラー時は何もしない
                }
            }
        } else {
            object : CustomWebViewClient() {
                
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    if (shouldOverrideUrlLoading(url)) {
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, url)
                }

                override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    // エラー時は何もしない
                }
            }
        }
    }

    private fun createNonSSOOIDCLoginFlowOwner(): RSONonSSOOIDCLoginFlow.RSONonSSOOIDCLoginFlowOwner {
        return object : RSONonSSOOIDCLoginFlow.RSONonSSOOIDCLoginFlowOwner {
            /**
             * The caller reads the extras under the keys code, codeVerifier, state and
             * redirectUri. The user agent is updated before the activity finishes.
             */
            override fun onSucceeded(code: String, codeVerifier: String, state: String, authNResponseRedirectUri: Uri) {
                val bundle = Bundle()
                bundle.putString("code", code)
                bundle.putString("codeVerifier", codeVerifier)
                bundle.putString("state", state)
                bundle.putParcelable("redirectUri", authNResponseRedirectUri)
                this@OIDCLoginNonSSOActivity.setResult(Activity.RESULT_OK, Intent().putExtras(bundle))

                /* user agent 情報を変更します */
                (application as PonparemallApplication).updateUserAgent()

                finish()
            }

            /**
             * Returns RESULT_CANCELED with errorCode and a possibly null errorMessage; these
             * extras set a flow failure apart from the user backing out.
             */
            override fun onFail(errorCode: Int, errorMessage: String?) {
                val bundle = Bundle()
                bundle.putInt("errorCode", errorCode)
                bundle.putString("errorMessage", errorMessage)
                this@OIDCLoginNonSSOActivity.setResult(Activity.RESULT_CANCELED, Intent().putExtras(bundle))
                finish()
            }

            /**
             * Lets the flow load pages into the same WebView the user sees.
             */
            override fun loadUrl(url: String) {
                findViewById<WebView>(R.id.app_client_sso_webview).loadUrl(url)
            }

            override fun getApplicationContext(): Context {
                return this@OIDCLoginNonSSOActivity.applicationContext
            }
        }
    }

    open inner class CustomWebViewClient : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // WebView callbacks can still arrive after the activity is destroyed, and touching its
            // views is skipped in that case.
            if (isDestroyed) {
                return
            }

            // Progress show
            findViewById<ProgressBar>(R.id.app_client_sso_progress).visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            if (isDestroyed) {
                return
            }

            // Progress hidden
            findViewById<ProgressBar>(R.id.app_client_sso_progress).visibility = View.GONE
        }

        /**
         * A null URL becomes an empty string, because the flow takes a non-null String.
         */
        protected fun shouldOverrideUrlLoading(url: String?): Boolean {
            return nonSSOOIDCLoginFlow.shouldOverrideUrlLoading(url ?: "")
        }
    }
}
