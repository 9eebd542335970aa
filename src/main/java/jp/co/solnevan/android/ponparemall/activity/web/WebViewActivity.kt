/*
 * Shows web pages in a WebView, loaded either from a custom-scheme launch URI's "url" query
 * parameter or from intent extras that can send parameters as a query string or as a POST body,
 * after optionally clearing cookies. The CustomWebViewClient screens each navigation in order: it
 * sends unpermitted, payment and mailto URLs to other activities, diverts SSO login starts to the
 * account chooser or to OIDCLoginFlowWrapper, and otherwise lets loginFlow decide. The login flow
 * loads its authorization URLs back into the same WebView and finishes by loading the redirect URI
 * with code_verifier appended. For users who are not logged in, the cart key ID is copied from
 * preferences into a cookie before the first load and back from cookie to preferences on pause.
 * Launches of other apps share one synchronized flag, which is cleared only when request code 21
 * returns.
 */
package jp.co.solnevan.android.ponparemall.activity.web

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button

import androidx.fragment.app.DialogFragment

import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.regex.Pattern

import jp.co.solnevan.android.ponparemall.PonparemallApplication
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractActivity
import jp.co.solnevan.android.ponparemall.activity.app.CartActivity
import jp.co.solnevan.android.ponparemall.activity.web.client.DefaultWebViewClient
import jp.co.solnevan.android.ponparemall.constants.WebUrl
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScContext
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScLoginErrorLog
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.SiteCatalystUtil
import jp.co.solnevan.android.ponparemall.network.auth.response.dto.AuthInfo
import jp.co.solnevan.android.ponparemall.sso.OIDCLoginFlowWrapper
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.ApplicationUtils
import jp.co.solnevan.android.ponparemall.util.CartUtil
import jp.co.solnevan.android.ponparemall.util.CookieUtil
import jp.co.solnevan.android.ponparemall.util.LogUtil
import jp.co.solnevan.android.ponparemall.util.WebViewUtil
import jp.co.prilelor.ridsso.RIDSSO
import jp.co.prilelor.ridsso.RSOPermissions
import jp.co.prilelor.ridsso.account.RSOAccountRepository
import jp.co.prilelor.ridsso.view.clientflow.RSOClientFlow
import jp.co.prilelor.ridsso.view.clientflow.RSOClientFlowSession
import jp.co.prilelor.ridsso.view.clientflow.RSONonSSOOIDCLoginFlow

import kotlinx.android.synthetic.main.activity_webview.*

import org.json.JSONException
import org.json.JSONObject

import calvizo.core.util.StringUtil

/**
 * ウェブビュー
 */
class WebViewActivity : AbstractActivity() {

    /**
     * Extra keys read by webViewLoad, except TAG_RESEND_DIALOG, which tags the resend dialog
     * fragment.
     */
    companion object {

        /** Cookieをクリアするか */
        const val KEY_DOES_CLEAR_SESSION = "DOES_CLEAR_SESSION"

        /** 再送信ダイアログTAG */
        const val TAG_RESEND_DIALOG = "resendDialog"

        /** URL に POST するか */
        const val KEY_IS_POST_REQUEST = "IS_POST_REQUEST"

        /** URL */
        const val KEY_URL = "URL"

        /** パラメータ */
        const val KEY_PARAMS = "PARAMS"

        /**
         * Cookie name that carries the cart key ID; it is synced with preferences only while the
         * user is not logged in.
         */
        private const val KEY_COOKIE_CART_ID = "C_KEY"
        /**
         * Cookie holding login data as URL-encoded, quoted JSON; nativeLoginProcess parses it and
         * then deletes it.
         */
        private const val KEY_COOKIE_SP_ATH = "P_SP_ATH"
        /**
         * Used with find() in isIrregularUrl, so only the anchored prefix has to match and the
         * rest of the URL may be anything.
         */
        private const val URL_PAYMENT_REGEX = "^http(s)?://store.*\\.storefront\\.example/.+/paymentinfo/"
    }

    /** ログイン処理のラッパ */
    private lateinit var loginFlow: OIDCLoginFlowWrapper

    /** AppスキームのIntentを送出したか */
    private var isAppSchemeIntentSended = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        // キーボードは常に非表示、表示時はレイアウトをリサイズする
        this.window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )

        // initialize() runs before loginFlow is assigned, which works only because the client
        // reads loginFlow during navigation, and navigation starts at webViewLoad or restoreState
        // after the assignment.
        initialize()
        setView()

        loginFlow = OIDCLoginFlowWrapper(
            applicationContext,
            createRSOClientFlowOwner(),
            createRSONonSSOOIDCLoginFlowOwner()
        )

        // On recreation, the history saved in onSaveInstanceState is restored instead of calling
        // webViewLoad, so the intent URL or POST body is not sent again.
        if (savedInstanceState != null) {
            webview.restoreState(savedInstanceState)
        } else {
            webViewLoad()
        }
    }

    private fun setView() {
        // The back and forward buttons check canGoBack/canGoForward, so a tap at either end of the
        // history does nothing.
        reload_button.setOnClickListener { webview.reload() }

        prev_button.setOnClickListener {
            if (webview.canGoBack()) {
                webview.goBack()
            }
        }
        next_button.setOnClickListener {
            if (webview.canGoForward()) {
                webview.goForward()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Request code 21 is the one onCallNativeUrl and transferWebviewToNative use; clearing the
        // flag here lets the next app launch through, and request code 1 goes to account-chooser
        // handling.
        if (21 == requestCode) {
            // Appスキームで起動したアプリから戻ってきた場合
            synchronized(this) { isAppSchemeIntentSended = false }
        } else if (1 == requestCode) {
            // アカウント選択から戻ってきた場合
            onChooseAccountResult(resultCode, intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The pending login flow is cancelled before the WebView is destroyed, so flow callbacks
        // do not load into a destroyed view.
        loginFlow.cancel()
        webview.destroy()
    }

    /**
     * Back first walks the WebView history; the login flow is cancelled only when the activity
     * itself is left.
     */
    override fun onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack()
        } else {
            loginFlow.cancel()
            super.onBackPressed()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webview.saveState(outState)
    }

    override fun onRestoreInstanceState(outState: Bundle) {
        super.onRestoreInstanceState(outState)
    }

    /**
     * Both Messages are passed as Parcelable arguments so the fragment can send the chosen one
     * after recreation; the fragment is added without a container because it only shows a dialog.
     */
    fun showResendDialog(doNotResend: Message, resend: Message) {
        val fragment = ResendDialogFragment()
        val args = Bundle()
        args.putParcelable(ResendDialogFragment.TAG_DO_NOT_RESEND, doNotResend)
        args.putParcelable(ResendDialogFragment.TAG_RESEND, resend)
        fragment.arguments = args
        supportFragmentManager
            .beginTransaction()
            .add(fragment, TAG_RESEND_DIALOG)
            .commit()
    }

    /**
     * 初期化
     */
    private fun initialize() {

        // カート情報をCookieに同期する
        updateCookieCartKeyId()

        // ユーザーエージェントを設定
        val app = application as PonparemallApplication

        // The user agent comes from the application object, so every request from this WebView
        // carries the app's agent string.
        val webSettings = webview.settings
        webSettings.userAgentString = app.userAgent
        webSettings.javaScriptEnabled = true
        webSettings.setGeolocationEnabled(true)
        webSettings.domStorageEnabled = true
        webSettings.useWideViewPort = true // viewport pluginを有効化
        webSettings.loadWithOverviewMode = true // PC版表示対応画面用に表示サイズを調整
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        // clearCache(true) also deletes disk files, so cache-first mode starts from an empty cache
        // each time this screen is created.
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webview.clearCache(true)

        // WebViewで外部ブラウザ起動されないようにWebViewClientの設定
        val webViewClient = createDefaultWebViewClient()

        // Page-finished events from DefaultWebViewClient are routed to onWebViewPageFinished.
        webViewClient.setOnPageFinishedListener(object : DefaultWebViewClient.OnPageFinishedListener {
            override fun onFinished() {
                onWebViewPageFinished()
            }
        })
        webview.webViewClient = webViewClient
        webview.webChromeClient = DefaultWebChromeClient()

        // JavaScriptObjectの追加
        addJavaScriptObject(webview)
    }

    /**
     * WebViewClient
     * @return WebViewClient
     */
    private fun createDefaultWebViewClient(): DefaultWebViewClient {
        // On API N and later the WebResourceRequest overloads are overridden, and below N the
        // String overloads; both paths funnel into the same CustomWebViewClient helpers, and true
        // stops the WebView from loading the URL itself.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            object : CustomWebViewClient(this) {
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    val url = request.url.toString()
                    return if (shouldOverrideUrlLoading(url)) true else super.shouldOverrideUrlLoading(view, request)
                }

                /**
                 * This overload is called for errors on any resource, not only the main frame, so
                 * loginFlow may see subresource failures.
                 */
                override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                    val code = error.errorCode
                    val description = error.description.toString()
                    val failingUrl = request.url.toString()
                    onReceivedError(code, description, failingUrl)
                }
            }
        } else {
            object : CustomWebViewClient(this) {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    return if (shouldOverrideUrlLoading(url)) true else super.shouldOverrideUrlLoading(view, url)
                }

                override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                    onReceivedError(errorCode, description, failingUrl)
                }
            }
        }
    }

    /**
     * A URL in the launch URI takes priority and the extras are ignored; that path never clears
     * cookies or adds parameters.
     */
    private fun webViewLoad() {
        // Intentに埋め込まれたURLか
        val uriUrl = getOpenUrlFromCustomSchemeUri(intent)
        if (uriUrl != null) {
            // URLUtil.isNetworkUrl accepts only http and https, so any other scheme closes the
            // screen at once.
            if (!URLUtil.isNetworkUrl(uriUrl)) {
                finish()
                return
            }
            // 許可ドメインかどうかチェック
            if (WebViewUtil.isPermissionUrl(this, uriUrl)) {
                sendScAtLaunch(intent)
                webview.loadUrl(uriUrl)
            } else {
                // 許可ドメイン以外の場合は標準ブラウザにリダイレクト
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uriUrl)))
            }
            return
        }
        val url = intent.getStringExtra(KEY_URL)
        val postRequest = intent.getBooleanExtra(KEY_IS_POST_REQUEST, false)
        val doesClearSession = intent.getBooleanExtra(KEY_DOES_CLEAR_SESSION, false)
        // The safe cast yields null for a missing extra or one that is not a HashMap, and
        // buildParams then adds nothing.
        @Suppress("UNCHECKED_CAST")
        val params = intent.getSerializableExtra(KEY_PARAMS) as? HashMap<String, String>

        // Clearing happens before the load, so the first request goes out without the old session
        // cookies.
        if (doesClearSession) {
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookies(null)
        }

        // For POST, buildParams is given no URL, so it returns a bare form body; for example,
        // {a=1, b=x y} becomes "a=1&b=x%20y" (order follows map iteration) and is sent as UTF-8.
        if (postRequest && url != null) {
            webview.postUrl(url, buildParams(null, params).toByteArray(StandardCharsets.UTF_8))
        } else {
            webview.loadUrl(buildParams(url, params))
        }
    }

    /**
     * JavaScriptオブジェクトの追加
     * @param webView
     */
    private fun addJavaScriptObject(webView: WebView) {
        // When an object is returned, both its object and its name must be non-null, or an
        // IllegalStateException is thrown during initialize.
        val jso = getJavaScriptObject()
        if (jso != null) {
            val obj: Any = jso.`object` ?: throw IllegalStateException("JavaScriptObject's object is null")

            val name: String = jso.objectName ?: throw IllegalStateException("JavaScriptObject's objectName is null")

            webView.addJavascriptInterface(obj, name)
        }
    }

    /**
     * URLにパラメータを付与したものを作る
     *
     * @param url URL
     * @param params パラメータ
     * @return URLにパラメータを付与したもの
     */
    private fun buildParams(url: String?, params: Map<String, String>?): String {
        val builder = if (TextUtils.isEmpty(url)) {
            Uri.Builder()
        } else {
            Uri.parse(url).buildUpon()
        }
        if (params != null && !params.isEmpty()) {
            val entryList = params.entries
            for (entry in entryList) {
                builder.appendQueryParameter(entry.key, entry.value)
            }
        }
        // Without a URL the builder produces "?a=b", and the leading "?" is stripped to leave
        // "a=b".
        val built = builder.build().toString()
        // URLが無い場合は先頭の?を除去
        return if (TextUtils.isEmpty(url)) built.replaceFirst("^\\?".toRegex(), "") else built
    }

    /**
     * Nativeを起動する.
     * @param url 起動する為のURI.
     */
    fun onCallNativeUrl(url: String) {
        // The synchronized check-and-set lets only one app-scheme launch through; later calls are
        // dropped until request code 21 comes back to onActivityResult.
        synchronized(this) {
            if (!isAppSchemeIntentSended) {
                isAppSchemeIntentSended = true
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivityForResult(intent, 21)
            }
        }
    }

    /**
     * NativeへIntent遷移する
     * @param intent
     */
    fun transferWebviewToNative(intent: Intent) {
        // Shares the flag with onCallNativeUrl, so a launch through either method blocks both.
        synchronized(this) {
            if (!isAppSchemeIntentSended) {
                isAppSchemeIntentSended = true
                startActivityForResult(intent, 21)
            }
        }
    }

    /**
     * ネイティブ版ログイン処理
     * @param url
     */
    fun nativeLoginProcess(url: String) {
        // Cookieにログイン情報があるかチェック
        val cookies = CookieUtil.getCookieMapFromUrl(url) ?: return

        // Cookie取得
        var cookieValue = cookies[KEY_COOKIE_SP_ATH]
        // A missing or empty cookie leaves the app's login state untouched.
        if (TextUtils.isEmpty(cookieValue)) {
            return
        }
        // Cookieデコード
        try {
            // "のエスケープ文字の"\"が返ってくるので除去
            cookieValue = URLDecoder.decode(cookieValue, "UTF-8")
            // The first and last characters are dropped as the surrounding quotes, and every
            // backslash is then removed; for example, "{\"k\":\"v\"}" with outer quotes becomes
            // {"k":"v"}.
            cookieValue = cookieValue.substring(1, cookieValue.length - 1)
                .replace(StringBuilder().append(92.toChar()).toString(), "")
        } catch (e: UnsupportedEncodingException) {
            LogUtil.e(e)
            return
        }

        // 必要情報をアプリ内に保存
        val authInfo = AuthInfo()
        try {
            // getString throws if any of the four keys is missing, and that return leaves the
            // cookie in place and saves nothing.
            val jsonObject = JSONObject(cookieValue)
            authInfo.accessToken = jsonObject.getString("accessToken")
            authInfo.accessTokenRefreshExpireTs = jsonObject.getString("accessTokenRefreshExpireTs")
            authInfo.secretToken = jsonObject.getString("secretToken")
            authInfo.rCapMemberId = jsonObject.getString("rCapMemberId")
        } catch (e: JSONException) {
            LogUtil.e(e)
            return
        }

        // 処理のためにCookieを削除
        CookieUtil.deleteCookieKey(KEY_COOKIE_SP_ATH)

        // ログアウト済みかチェック
        if (TextUtils.isEmpty(authInfo.accessToken)) {
            // An empty accessToken means the web session has logged out, so the app is logged out
            // too if it is still logged in.
            if (AccountUtil.isStatusLogin(applicationContext)) {
                AccountUtil.logout(applicationContext)
            }
            return
        }

        // 既にログイン済みの場合は処理を抜ける
        if (AccountUtil.getPrefs(applicationContext).getString("accessToken", "") ==
            authInfo.accessToken
        ) {
            // If the token matches the one stored in preferences, the auth info is not saved
            // again.
            return
        }

        // ユーザー情報保存
        try {
            // Any failure during saving is only logged, and the activity result is set to
            // RESULT_CANCELED.
            AccountUtil.saveAuthInfo(applicationContext, authInfo, null)
        } catch (e: Exception) {
            LogUtil.e(e)
            setResult(Activity.RESULT_CANCELED)
        }
    }

    /**
     * IntentからURLを取得する
     * @param intent
     * @return
     */
    private fun getOpenUrlFromCustomSchemeUri(intent: Intent?): String? {
        // Returns null when the intent has no data URI or the "url" parameter is empty.
        // getQueryParameter has already decoded the value once, and URLDecoder decodes it again,
        // which also turns "+" into a space.
        if (intent == null) {
            return null
        }
        val intentUri = intent.data ?: return null
        val uriUrl = intentUri.getQueryParameter("url")
        if (TextUtils.isEmpty(uriUrl)) {
            return null
        }
        var url: String? = null
        try {
            url = URLDecoder.decode(uriUrl, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            LogUtil.e(e)
        }
        return url
    }

    /**
     * URLスキーム起動時のSiteCatalyst送信
     */
    private fun sendScAtLaunch(intent: Intent) {
        // Only launches that ApplicationUtils.isUrlSchemeWithSC accepts send the analytics event;
        // the others load without tracking.
        if (!ApplicationUtils.isUrlSchemeWithSC(intent)) {
            return
        }
        val scContext = ScContext(applicationContext)
        scContext.pageName = "push"
        scContext.channel = "ppm:push"
        scContext.prop3 = "push"
        scContext.eVar2 = "D=c3"
        scContext.eVar4 = "D=c4"
        val vosCode = ApplicationUtils.getVosCode(intent)
        // eVar49 is set only when the launch intent gives a non-blank code, so blank codes are not
        // tracked.
        if (StringUtil.isNotBlank(vosCode)) {
            scContext.eVar49 = vosCode
        }
        SiteCatalystUtil.trackAction(scContext.pageName, scContext)
    }

    /**
     * ページ読み込み完了時の基底処理
     */
    private fun onWebViewPageFinished() {
    }

    /**
     * JavaScriptObject作成
     *
     * @return JavaScriptObject
     */
    private fun getJavaScriptObject(): JavaScriptObject? {
        return null
    }

    override fun onPause() {
        super.onPause()
        // Runs only for users who are not logged in; a cart key ID set in the cookie during
        // browsing is stored in preferences.
        if (!AccountUtil.isStatusLogin(this)) {
            val url = intent.getStringExtra(KEY_URL)
            if (url != null && StringUtil.isNotBlank(url)) {
                updatePrefCartKeyId(url)
            }
        }
    }

    /**
     * カートKeyIdを同期
     */
    private fun updateCookieCartKeyId() {
        // Called from initialize before the first load, so the first request already carries the
        // stored cart key ID cookie.
        if (!AccountUtil.isStatusLogin(this)) {
            val url = intent.getStringExtra(KEY_URL)
            val cartId = CartUtil.readCartKeyId(this)
            if (cartId != null && url != null) {
                addCookieCartKeyId(url, cartId)
            }
        }
    }

    /**
     * CartKeyIdをCookieへ追加
     */
    private fun addCookieCartKeyId(url: String, cartId: String) {
        // An existing cart cookie is never overwritten; only a missing one is added.
        val savedCartId = getCookieCartKeyId(url)
        if (savedCartId == null) {
            val manager = CookieManager.getInstance()
            // The Domain attribute has a leading dot and Path is /, so the cookie covers the whole
            // web domain, not just the launch URL.
            manager.setAcceptCookie(true) // Cookie受入を許可
            // Set for the whole web domain, so every shop page receives it and logout removes it.
            manager.setCookie(url, "$KEY_COOKIE_CART_ID=" + cartId + "; Domain=." + WebUrl.WEB_DOMAIN + "; Path=/")
        }
    }

    /**
     * CookieのCartKeyIdをプレファレンスへ保存
     */
    private fun updatePrefCartKeyId(url: String) {
        val newCartId = getCookieCartKeyId(url)
        val savedCardKeyId = CartUtil.readCartKeyId(this)
        // Preferences are written only when they hold no ID yet, so an ID already stored is never
        // replaced by the cookie's value.
        if (newCartId != null && savedCardKeyId == null) {
            // 新しく取得できたkeyがありkeyがnullの場合はプレファレンスに保存
            CartUtil.writeCartKeyId(this, newCartId)
        }
    }

    /**
     * CartKeyIdをCookieから取得
     */
    private fun getCookieCartKeyId(url: String): String? {
        // Returns null when the URL has no cookies or no cart cookie.
        val cookieMap = CookieUtil.getCookieMapFromUrl(url)
        return cookieMap?.get(KEY_COOKIE_CART_ID)
    }

    inner class DefaultWebChromeClient : WebChromeClient() {

        /**
         * Only logs and defers to the base class, which does not open a new window.
         */
        override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
            LogUtil.d("DefaultWebChromeClient create")
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
        }

        /**
         * Location access is granted to every origin; passing false for retain means the grant is
         * not remembered.
         */
        override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
            // 位置情報を許可
            callback.invoke(origin, true, false)
        }
    }

    /**
     * WebViewのパラメータ用クラス
     */
    class WebViewParams : HashMap<String, String?>(), Serializable {

        companion object {
            /**
             * Fixed serial version for the Serializable parameter map passed as an intent extra.
             */
            private const val serialVersionUID = 1L
        }
    }

    /**
     * 再送信ダイアログ処理用フラグメントクラス
     */
    class ResendDialogFragment : DialogFragment() {

        /**
         * Filled from the arguments in onCreateDialog; they stay null when no arguments were set,
         * and then neither button sends anything.
         */
        private var doNotResend: Message? = null
        private var resend: Message? = null

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

            val args = arguments
            if (args != null) {
                doNotResend = args.getParcelable(TAG_DO_NOT_RESEND)
                resend = args.getParcelable(TAG_RESEND)
            }

            return AlertDialog.Builder(activity)
                .setMessage(R.string.msg_webview_reload) // 再送信するか
                .setPositiveButton(
                    android.R.string.ok,
                    DialogInterface.OnClickListener { _, _ ->
                        resend?.let {
                            // A Message is sent only when it has a target Handler, because
                            // sendToTarget needs one.
                            it.target?.let { _ ->
                                it.sendToTarget()
                            }
                        }
                    })
                .setNegativeButton(
                    android.R.string.cancel,
                    DialogInterface.OnClickListener { _, _ ->
                        doNotResend?.let {
                            // Cancel sends the do-not-resend Message the same way.
                            it.target?.let { _ ->
                                it.sendToTarget()
                            }
                        }
                    })
                .create()
        }

        companion object {
            const val TAG_DO_NOT_RESEND = "doNotResend"
            const val TAG_RESEND = "resend"
        }
    }

    /**
     * Owner for the SSO client flow; both authorization requests and responses are loaded into
     * this activity's WebView.
     */
    private fun createRSOClientFlowOwner() = object : RSOClientFlow.RSOClientFlowOwner {

        override fun getActivity(): Activity {
            return this@WebViewActivity
        }

        override fun startAuthZRequest(uri: String) {
            webview.loadUrl(uri)
        }

        override fun startAuthZResponse(uri: String) {
            webview.loadUrl(uri)
        }

        override fun onSucceeded(
            code: String,
            codeVerifier: String,
            state: String,
            session: RSOClientFlowSession?,
            authNResponseRedirectUri: Uri?
        ) {
            // Callbacks after destruction are ignored, and a success without a redirect URI does
            // nothing.
            if (isDestroyed) return
            authNResponseRedirectUri ?: return
            onLoginSucceeded(code, codeVerifier, state, authNResponseRedirectUri)
        }

        override fun onFail(errorCode: Int, errorMessage: String?, session: RSOClientFlowSession?) {
            LogUtil.d("onFail", "code=$errorCode msg=$errorMessage")
            // グローバルナビアカウントSDKのエラーログ送信
            ScLoginErrorLog(applicationContext).sendAction(errorCode, errorMessage)

            // A failure sends the login error log and closes the screen.
            finish()
        }
    }

    /**
     * Owner for the non-SSO flow; loadUrl also targets this WebView, and its onSucceeded always
     * has a redirect URI.
     */
    private fun createRSONonSSOOIDCLoginFlowOwner() = object : RSONonSSOOIDCLoginFlow.RSONonSSOOIDCLoginFlowOwner {
        override fun onSucceeded(
            code: String,
            codeVerifier: String,
            state: String,
            authNResponseRedirectUri: Uri
        ) {
            if (isDestroyed) return

            onLoginSucceeded(code, codeVerifier, state, authNResponseRedirectUri)
        }

        override fun onFail(errorCode: Int, uri: String?) {
            LogUtil.d("onFail", "uri=$uri")
            // 一度アプリに戻る
            finish()
        }

        override fun loadUrl(uri: String) {
            webview.loadUrl(uri)
        }

        override fun getApplicationContext(): Context {
            return this@WebViewActivity.applicationContext
        }
    }

    /**
     * code and state are not appended here; only code_verifier is added to the redirect URI's
     * existing query, and the result goes through ApplicationUtils.getScParamAppendedUrl before
     * loading.
     */
    private fun onLoginSucceeded(
        code: String,
        codeVerifier: String,
        state: String,
        authNResponseRedirectUri: Uri
    ) {
        // 認可コードとcode_verifierはログに出さない
        LogUtil.d("onSucceeded", "state=$state")
        authNResponseRedirectUri.buildUpon().run {
            appendQueryParameter("code_verifier", codeVerifier)
            webview.loadUrl(ApplicationUtils.getScParamAppendedUrl(applicationContext, build().toString()))
        }
    }

    private fun onChooseAccountResult(resultCode: Int, data: Intent?) {
        // アカウント選択画面から戻ってきた場合
        if (data == null) {
            // A result without data is ignored whatever the result code is, so the kept login
            // start URL stays unused.
            return
        }

        // On RESULT_OK the chosen Account is built from the name and type extras, and its login
        // hint is requested. Success stores the account and hint before the flow restarts; failure
        // restarts it without them.
        if (Activity.RESULT_OK == resultCode) {
            val accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
            val accountType = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE)
            val account = Account(accountName, accountType)

            // id_token_hint を取得する
            RSOAccountRepository(this).requestLoginHint(account, object: RSOAccountRepository.Callbacks<String> {

                override fun onSuccess(result: String) {
                    LogUtil.d("sptop", "hint success")
                    loginFlow.keepChosenAccount(account, result)

                    // ログインフロー再開 register or login flowを実行
                    loginFlow.startClientFlow()
                }

                override fun onFailure(throwable: Throwable) {
                    LogUtil.d("sptop", "hint fail: $throwable")

                    // id_token_hint 無しで続行
                    loginFlow.startClientFlow()
                }
            })

        } else if (106 == data.getIntExtra("error_code", 999)) {
            // id_token_hint 無しで続行
            loginFlow.startClientFlow()
        } else {
            finish()
        }
    }

    /**
     * WebViewClientクラス.
     */
    private open inner class CustomWebViewClient(activity: WebViewActivity) : DefaultWebViewClient(
        activity,
        findViewById<View>(R.id.prev_button) as Button,
        findViewById<View>(R.id.next_button) as Button,
        findViewById<View>(R.id.reload_button) as Button
    ) {

        /**
         * Callbacks that arrive after destruction are ignored, so the progress view is not touched
         * then.
         */
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            if (isDestroyed) {
                return
            }
            webview_progress.visibility = View.VISIBLE
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView, url: String) {
            if (isDestroyed) {
                return
            }

            webview_progress.visibility = View.GONE

            super.onPageFinished(view, url)
        }

        /**
         * Checks run in order: URLs handled outside the WebView first, then SSO login starts, and
         * last the login flow's own decision.
         */
        internal fun shouldOverrideUrlLoading(url: String): Boolean {
            LogUtil.d("shouldOverrideUrlLoading", url)
            if (canLoadUrlScheme(url)) {
                return true
            }

            // This first check only logs; the login start is intercepted below only when no flow
            // is already active.
            if (loginFlow.isSso && RIDSSO.checkSSOLoginStart(Uri.parse(url))) {
                LogUtil.d("start login", url)
            }

            // 会員認証
            if (loginFlow.isSso && RIDSSO.checkSSOLoginStart(Uri.parse(url))
                && !loginFlow.isActive()) {
                LogUtil.d("shouldOverrideUrlLoading", "hook login")
                // アカウント選択済み
                if (loginFlow.hasChosenAccount()) {
                    // With an account already chosen the flow starts from this URL; otherwise the
                    // URL is kept and the chooser opens, and its result comes back through
                    // onChooseAccountResult. Either way, returning true stops the WebView from
                    // loading the login page.
                    loginFlow.startClientFlow(url)
                } else {
                    loginFlow.keepSsoLoginStartUrlString(url)
                    chooseAccount()
                }
                return true
            }

            return loginFlow.shouldOverrideUrlLoading(url)
        }

        internal fun onReceivedError(errorCode: Int, description: String, failingUrl: String) {
            LogUtil.d("webView#onReceivedError errorCode:$errorCode", "description:$description")
            // Errors are only logged and passed to loginFlow.
            loginFlow.onReceivedError(errorCode, description, failingUrl)
        }

        private fun canLoadUrlScheme(url: String): Boolean {
            // Built from a string resource; the comparison below is exact, so "://cart" followed
            // by a query string is sent to the browser instead of CartActivity.
            val cartUrl = applicationContext.getString(R.string.url_scheme_scheme) + "://cart"

            // 許可ドメイン外の場合は標準ブラウザで起動
            if (!WebViewUtil.isPermissionUrl(activity, url)) {

                // Reached only when the cart URL is not a permitted URL, and that URL opens
                // CartActivity instead of the browser.
                if (cartUrl == url) {
                    // カートへ遷移
                    val intent = Intent(activity, CartActivity::class.java)
                    startActivity(intent)
                } else {
                    // 標準ブラウザにリダイレクト
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: ActivityNotFoundException) {
                        LogUtil.e(e)
                    }
                }
                // True for every unpermitted URL, so the WebView never loads one, even when no
                // activity could open it.
                return true
            }

            // 特殊なURLの場合は処理しない
            if (isIrregularUrl(url)) {
                return true
            }

            // メールアドレスリクエスト
            if (url.indexOf("mailto:") >= 0) {
                val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    LogUtil.e(e)
                }
                return true
            }
            // False lets the caller go on to the SSO and login-flow checks.
            return false
        }

        /**
         * 決済参照画面のURLであれば標準ブラウザで開く
         * @param url URL
         * @return true: 標準ブラウザで開いた、false: 該当しない
         */
        private fun isIrregularUrl(url: String): Boolean {

            // 決済参照画面の場合は標準ブラウザで表示
            if (Pattern.compile(URL_PAYMENT_REGEX).matcher(url).find()) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
                return true
            }

            return false
        }

        private fun chooseAccount() {
            // When checkNeedsPermission returns false no chooser opens, and the kept login start
            // URL waits for a later attempt.
            if (!RSOPermissions.checkNeedsPermission(activity)) {
                return
            }

            // The chooser starts with the flow's SSO client parameters.
            RIDSSO.chooseAccount(activity, loginFlow.getSsoClientParam())
        }
    }

}
