/*
 * Runs an SSO client login flow inside a WebView and returns either an authorization code or an
 * error to the calling activity. onCreate checks the intent extras and hands them to
 * RSOClientFlowHelper. The helper drives the flow and calls back through the RSOClientFlowOwner
 * methods: the authorization steps load URLs into the WebView, and onSucceeded or onFail set the
 * activity result and finish. The WebViewClient catches login-start URLs while no flow is active.
 * It either restarts the flow with the chosen account or first opens an account chooser, whose
 * result arrives through onActivityResult. The helper's state is saved and restored when the
 * activity is recreated, and the flow is cancelled on back, up and destroy.
 */
package jp.co.solnevan.android.ponparemall.activity.web

import android.accounts.Account
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import jp.co.solnevan.android.ponparemall.PonparemallApplication
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScLoginErrorLog
import jp.co.solnevan.android.ponparemall.sso.Trace
import jp.co.prilelor.ridsso.RIDSSO
import jp.co.prilelor.ridsso.RSOClientParam
import jp.co.prilelor.ridsso.RSOPermissions
import jp.co.prilelor.ridsso.account.RSOAccountRepository
import jp.co.prilelor.ridsso.internal.Logger
import jp.co.prilelor.ridsso.view.clientflow.RSOClientFlow
import jp.co.prilelor.ridsso.view.clientflow.RSOClientFlowHelper
import jp.co.prilelor.ridsso.view.clientflow.RSOClientFlowSession

class LoginFlowActivity : AppCompatActivity(), RSOClientFlow.RSOClientFlowOwner {

    private val tag = LoginFlowActivity::class.java.simpleName

    private var progressView: ProgressBar? = null
    private var webView: WebView? = null
    /**
     * Stays null when the application is not a PonparemallApplication, and then login-start events
     * are simply not recorded.
     */
    private var trace: Trace? = null
    /**
     * Assigned only after the parameter check in onCreate passes, so any member reached after an
     * early failure must check isInitialized before touching it.
     */
    private lateinit var clientFlowHelper: RSOClientFlowHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client_flow)

        trace = (application as? PonparemallApplication)?.traceInstance

        val intent: Intent = intent
        val clientParam: RSOClientParam? = intent.getParcelableExtra(EXTRA_KEY_SSO_CLIENT_PARAM)
        val loginAccount: Account? = intent.getParcelableExtra(EXTRA_KEY_LOGIN_ACCOUNT)
        val loginHint: String? = intent.getStringExtra(EXTRA_KEY_LOGIN_HINT)
        val loginStartUrl: String? = intent.getStringExtra(EXTRA_KEY_LOGIN_START_URL)

        Logger.d(tag, "account=$loginAccount hint=$loginHint param=$clientParam url=$loginStartUrl")

        // A missing client param, a null or empty start URL, or a URL that RIDSSO does not accept
        // as a login start all report ERROR_PARAMETER_INVALID (101). The return then skips view
        // and helper setup.
        if (clientParam == null || TextUtils.isEmpty(loginStartUrl)
                || !RIDSSO.checkSSOLoginStart(Uri.parse(loginStartUrl))) {
            onFail(ERROR_PARAMETER_INVALID, "must set sso login parameter : param=$clientParam url=$loginStartUrl", null)
            return
        }

        createView() 

        clientFlowHelper = RSOClientFlowHelper(clientParam)
        // Restored state is applied first, and only then does the helper receive the intent's
        // account, hint and start URL, before the flow starts.
        if (savedInstanceState != null) {
            clientFlowHelper.restoreState(savedInstanceState)
        }
        clientFlowHelper.keepChosenAccount(loginAccount, loginHint)
        clientFlowHelper.keepSsoLoginStartUrlString(loginStartUrl)
        clientFlowHelper.startClientFlow(this, this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        clientFlowHelper.saveState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The helper is not created when onCreate fails on missing parameters
        if (::clientFlowHelper.isInitialized) {
            clientFlowHelper.cancel()
        }
    }

    override fun onBackPressed() {
        // Back first walks the WebView history. The flow is cancelled and the activity closed only
        // when there is no page to go back to.
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            clientFlowHelper.cancel()
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (android.R.id.home == item.itemId) {
            // Finishing without calling setResult leaves the caller with Android's default
            // RESULT_CANCELED and no error extras.
            if (clientFlowHelper.isActive) { 
                clientFlowHelper.cancel()
            }
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Only the account chooser's request code gets handling here; every result still reaches
        // super.
        when (requestCode) {
            REQUEST_CODE_CHOOSE_ACCOUNT -> {
                onChooseAccountResult(resultCode, intent)
            }
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    private fun createView() {
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setTitle("Login (in app / for login)")
        }
        progressView = findViewById<View>(R.id.client_flow_progress) as ProgressBar
        // The bar stays hidden until onPageStarted shows it for the first load.
        hideProgress()

        webView = (findViewById<View>(R.id.client_flow_webview) as WebView).apply {
            settings?.apply {
                setSupportZoom(true)
                setBuiltInZoomControls(true)
                javaScriptEnabled = true 
                useWideViewPort = true   
                loadWithOverviewMode = true 
            }
            webViewClient = createWebViewClient()
        }
    }

    fun showProgress() {
        progressView?.visibility = View.VISIBLE
    }

    fun hideProgress() {
        progressView?.visibility = View.GONE
    }

    private fun createWebViewClient() = object : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView, urlString: String): Boolean {
            Logger.d("shouldOverrideUrlLoading", urlString)

            // The order of the branches matters. The first branch matches only a login-start URL
            // while no flow is running. Any other URL goes to the helper, and returning true stops
            // the WebView from loading it itself.
            return when {
                RIDSSO.checkSSOLoginStart(Uri.parse(urlString)) && !clientFlowHelper.isActive -> {
                    trace?.add("start login", urlString)
                    Logger.d("shouldOverrideUrlLoading", "hook login")

                    // With an account already kept, the flow restarts straight from this URL.
                    // Without one, the URL is stored and the flow resumes later from
                    // onChooseAccountResult.
                    if (clientFlowHelper.hasChosenAccount()) { 
                        clientFlowHelper.startClientFlow(applicationContext, urlString, this@LoginFlowActivity)
                    } else { 
                        clientFlowHelper.keepSsoLoginStartUrlString(urlString)
                        chooseAccount()
                    }
                    true
                }

                clientFlowHelper.shouldOverrideUrlLoading(urlString) -> true

                else -> super.shouldOverrideUrlLoading(view, urlString)
            }
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            // Page callbacks can arrive after destruction, so the progress bar is not touched
            // then.
            if (isDestroyed) {
                return
            }
            showProgress()
        }

        override fun onPageFinished(view: WebView, url: String) {
            if (isDestroyed) { 
                return
            }
            hideProgress()
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            clientFlowHelper.onReceivedError(errorCode, description, failingUrl)
        }
    }

    private fun chooseAccount() {
        // If the permission check returns false, no chooser opens and the flow stays idle with the
        // kept start URL.
        if (!RSOPermissions.checkNeedsPermission(this)) { 
            return 
        }

        RIDSSO.chooseAccount(this, clientFlowHelper.ssoClientParam)
    }

    private fun onChooseAccountResult(resultCode: Int, intent: Intent?) {
        // A null result is ignored, which leaves the activity open with no flow running.
        if (intent == null) {
            return
        }

        if (Activity.RESULT_OK == resultCode) {
            // These keys have the same values as AccountManager.KEY_ACCOUNT_NAME and
            // KEY_ACCOUNT_TYPE.
            val authAccount: String? = intent.getStringExtra("authAccount")
            val accountType: String? = intent.getStringExtra("accountType")
            val chosenAccount = Account(authAccount, accountType)

            // The hint is fetched asynchronously, and both outcomes start the flow. On failure the
            // chosen account is not kept, so the flow starts with whatever account the helper
            // already held.
            RSOAccountRepository(this).requestLoginHint(chosenAccount, object : RSOAccountRepository.Callbacks<String> {
                override fun onSuccess(result: String) {
                    Logger.d("sptop","hint success")
                    clientFlowHelper.keepChosenAccount(chosenAccount, result)
                    clientFlowHelper.startClientFlow(applicationContext, this@LoginFlowActivity)
                }

                override fun onFailure(throwable: Throwable) {
                    Logger.d("sptop","hint fail: $throwable")
                    clientFlowHelper.startClientFlow(applicationContext, this@LoginFlowActivity)
                }
            }
            )
        } else {
            // 999 when no error code is set; on 106 the flow continues without a chosen account
            val errorCode: Int = intent.getIntExtra("error_code", 999)
            // Any other code finishes without a result. For example, error_code 999 means the
            // caller receives RESULT_CANCELED with no error extras.
            if (106 == errorCode) { 
                clientFlowHelper.startClientFlow(applicationContext, this)
            } else {
                finish()
            }
        }
    }

    override fun getActivity(): Activity = this

    /**
     * Both authorization steps just load the URL. The redirects that follow then pass through
     * shouldOverrideUrlLoading, where the helper can take them.
     */
    override fun startAuthZRequest(uri: String) {
        webView?.loadUrl(uri)
    }

    override fun startAuthZResponse(uri: String) {
        webView?.loadUrl(uri)
    }

    override fun onSucceeded(code: String, codeVerifier: String, state: String, session: RSOClientFlowSession?, authNResponseRedirectUri: Uri) {
        // The helper may call back after the activity is gone, and the result must not be set
        // twice or after finish.
        if (isDestroyed) {
            return
        }
        val extras = Bundle().apply {
            putString(RESULT_EXTRA_KEY_CODE, code)
            putString(RESULT_EXTRA_KEY_CODE_VERIFIER, codeVerifier)
            putString(RESULT_EXTRA_KEY_STATE, state)
            putParcelable(RESULT_EXTRA_KEY_REDIRECT_URI, authNResponseRedirectUri)
        }
        // Callers read these values with the public RESULT_EXTRA_KEY_* constants.
        setResult(Activity.RESULT_OK, Intent().putExtras(extras))
        (application as PonparemallApplication).updateUserAgent()
        finish()
    }

    override fun onFail(errorCode: Int, errorMessage: String?, session: RSOClientFlowSession?) {
        if (isDestroyed) {
            return
        }
        // The error is sent to the analytics log before the result is set, including parameter
        // failures raised from onCreate.
        ScLoginErrorLog(applicationContext).sendAction(errorCode, errorMessage)
        val extras = Bundle().apply {
            putInt(RESULT_EXTRA_KEY_ERROR_CODE, errorCode)
            putString(RESULT_EXTRA_KEY_ERROR_MESSAGE, errorMessage)
        }
        setResult(Activity.RESULT_CANCELED, Intent().putExtras(extras))
        finish()
    }

    companion object {
        private const val EXTRA_KEY_SSO_CLIENT_PARAM = "ssoClientParam"
        private const val EXTRA_KEY_LOGIN_ACCOUNT = "loginAccount"
        private const val EXTRA_KEY_LOGIN_HINT    = "loginHint"
        private const val EXTRA_KEY_LOGIN_START_URL = "loginStartUrl"

        /**
         * Reported through onFail when the launch extras fail the check in onCreate.
         */
        private const val ERROR_PARAMETER_INVALID = 101
        private const val REQUEST_CODE_CHOOSE_ACCOUNT = 1

        const  val RESULT_EXTRA_KEY_CODE          = "code"
        const  val RESULT_EXTRA_KEY_CODE_VERIFIER = "codeVerifier"
        const  val RESULT_EXTRA_KEY_STATE         = "state"
        const  val RESULT_EXTRA_KEY_REDIRECT_URI  = "redirectUri"
        const  val RESULT_EXTRA_KEY_ERROR_CODE    = "errorCode"
        const  val RESULT_EXTRA_KEY_ERROR_MESSAGE = "errorMessage"

        /**
         * This variant omits the account, so onCreate reads null and passes a null account with
         * the hint to keepChosenAccount.
         */
        fun createIntent(
                context: Context, param: RSOClientParam, loginHint: String?, loginStartUrl: String?
        ): Intent {
            return Intent(context, LoginFlowActivity::class.java)
                    .putExtra(EXTRA_KEY_SSO_CLIENT_PARAM, param)
                    .putExtra(EXTRA_KEY_LOGIN_HINT, loginHint)
                    .putExtra(EXTRA_KEY_LOGIN_START_URL, loginStartUrl)
        }

        fun createIntent(
                context: Context, param: RSOClientParam, account: Account?, loginHint: String?, loginStartUrl: String?
        ): Intent {
            return Intent(context, LoginFlowActivity::class.java)
                    .putExtra(EXTRA_KEY_SSO_CLIENT_PARAM, param)
                    .putExtra(EXTRA_KEY_LOGIN_ACCOUNT, account)
                    .putExtra(EXTRA_KEY_LOGIN_HINT, loginHint)
                    .putExtra(EXTRA_KEY_LOGIN_START_URL, loginStartUrl)
        }
    }
}
