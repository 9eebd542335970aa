/*
 * Login promotion screen that picks one of three login paths: the SSO account chooser, an in-app
 * WebView SSO flow that needs a runtime permission first, or a non-SSO OIDC screen. onCreate
 * either finishes at once when already logged in or branches on the TransitionAction extra and the
 * SSO and permission state. Child screens report back through onActivityResult by request code. A
 * successful login result carries an authorization code and verifier to the token API, whose
 * response is saved before finishing with RESULT_OK. The permission requester lives in a field
 * between the request and onRequestPermissionsResult, and both accesses lock on the activity.
 */
package jp.co.solnevan.android.ponparemall.activity.account

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import jp.co.solnevan.android.ponparemall.PonparemallApplication
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractActivity
import jp.co.solnevan.android.ponparemall.activity.CommonDialogFragment
import jp.co.solnevan.android.ponparemall.activity.web.LoginFlowActivity
import jp.co.solnevan.android.ponparemall.activity.web.OIDCLoginNonSSOActivity
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScLoginAuthPromotion
import jp.co.solnevan.android.ponparemall.network.ResponseBase
import jp.co.solnevan.android.ponparemall.network.auth.AuthService
import jp.co.solnevan.android.ponparemall.network.auth.response.AccessTokenIssueResponse
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.sso.RuntimePermissionRequester
import jp.co.solnevan.android.ponparemall.sso.SSOSetting
import jp.co.solnevan.android.ponparemall.sso.Trace
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.AuthUtils
import jp.co.solnevan.android.ponparemall.util.ErrorMessageUtil
import jp.co.solnevan.android.ponparemall.util.LogUtil
import jp.co.solnevan.android.ponparemall.util.SSOSettingUtil
import jp.co.prilelor.ridsso.RIDSSO
import jp.co.prilelor.ridsso.RSOClientParam
import jp.co.prilelor.ridsso.RSOPermissions
import jp.co.prilelor.ridsso.account.RSOAccountRepository
import jp.co.prilelor.ridsso.internal.Logger

// ログイン促進画面
class LoginAuthPromotionActivity : AbstractActivity() {
    /**
     * Used as the log tag and as the tag of the permission-rationale dialog.
     */
    private val className = LoginAuthPromotionActivity::class.java.simpleName
    /**
     * Assigned in onCreate only after the logged-in early return, so paths that finish before that
     * point never reach onLoginResult.
     */
    private lateinit var trace: Trace

    /**
     * name and type hold the account returned by the chooser and build the Account passed to
     * LoginFlowActivity.
     */
    private var name = ""
    private var type = ""
    /**
     * Filled from the chooser's "loginParam" extra on a non-OK result and handed to the next
     * RIDSSO.chooseAccount call. It stays null until then.
     */
    private var param: RSOClientParam? = null
    /**
     * Set in requestSSOPermissions and cleared when the request is not started or its result is
     * not handled.
     */
    private var permissionRequester: RuntimePermissionRequester? = null

    companion object {
        /**
         * Returned when the screen opens while already logged in. It is distinct from RESULT_OK
         * (-1) and RESULT_CANCELED (0), so callers can tell "nothing done" from success or cancel.
         */
        const val RESULT_NOT_YET = 3
        /** アプリ内WebViewによるログイン */
        private const val APP_SSO_LOGIN = 1000
        /** SSOを使わないログイン */
        private const val APP_NON_SSO_LOGIN = 1001

        /**
         * Request code for the SSO runtime permissions. The answer arrives in
         * onRequestPermissionsResult, not onActivityResult.
         */
        private const val REQUEST_CODE_PERMISSIONS = 9000
    }

    /**
     * 起動先を決めるための区別用
     */
    enum class TransitionAction {
        /**
         * Callers put one of these names in an extra whose key is this enum's class name. onCreate
         * compares by name, so a missing or unknown value falls into the automatic decision chain.
         */
        Login, SSO, Another
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_auth_promotion)

        // An already logged-in user gets no UI: the screen closes with RESULT_NOT_YET before trace
        // or any listener is set up.
        if (AccountUtil.isStatusLogin(this)) {
            setResult(RESULT_NOT_YET)
            finish()
            return
        }

        setOnclickListener()

        trace = (application as PonparemallApplication).traceInstance

        setPromotionVisible()

        val action = intent.getStringExtra(TransitionAction::class.java.name)
        if (action == TransitionAction.Another.name) {
            callLoginFlow()
        } else if (action == TransitionAction.SSO.name) {
            // With SSO but no stored account, nothing is started and the promotion screen stays up
            // for a manual tap.
            if (RSOAccountRepository(this).hasAccount()) chooseAccount()
        } else {
            // Order matters. A remembered "don't ask again" denial or SSO being unavailable on the
            // network forces non-SSO login. Next, an existing account goes to the chooser. A
            // granted account permission goes through callLoginFlow. Only otherwise is the WebView
            // login tried directly.
            if (SSOSetting(this).checkShouldShowRequestPermissionRationale()) {
                transitionLoginNonSso()
            } else if (!RIDSSO.checkNetworkRestrictStatus(this).isSSOAvailable) {
                transitionLoginNonSso()
            } else if (RSOAccountRepository(this).hasAccount()) {
                chooseAccount()
            } else if (SSOSettingUtil.checkGetAccountPermission(this)) {
                callLoginFlow()
            } else {
                // loginInAppWebView re-checks the required permission and returns without starting
                // anything when it is missing.
                loginInAppWebView(AuthUtils.createClientParam(applicationContext, AuthUtils.Type.STANDARD))
            }
        }

        // ログイン促進画面表示時
        if (!SSOSettingUtil.checkGetAccountPermission(this)) {
            ScLoginAuthPromotion(this).sendState()
        }
        LogUtil.d(className, "onCreateEnd")
    }

    private fun setOnclickListener() {
        val loginButton = findViewById<Button>(R.id.login_button)
        loginButton.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                // ログインボタンタップ時
                ScLoginAuthPromotion(this@LoginAuthPromotionActivity).sendAction(ScLoginAuthPromotion.Action.Login.name)

                callLoginFlow()
            }
        })
    }

    private fun callLoginFlow() {
        // When the user earlier denied with "don't ask again", the system prompt cannot be shown.
        // A dialog offers the app settings screen or falls back to non-SSO login.
        if (SSOSetting(this).checkShouldShowRequestPermissionRationale()) {
            val fragment: CommonDialogFragment = CommonDialogFragment.newInstance(
                null,
                R.string.msg_sso_never_use,
                R.string.label_grant,
                R.string.label_deny
            )
            fragment.setListener(object : CommonDialogFragment.OnClickListener {
                override fun onClickPositive() {
                    // ダイアログ選択（一度拒否した権限許可アラートでチェックを入れた選択肢）時
                    ScLoginAuthPromotion(applicationContext).sendAction(ScLoginAuthPromotion.Action.SettingDialogYes.name)

                    transitionAppSetting()
                    // Closes this screen right after launching settings, so the user re-enters the
                    // login flow from scratch.
                    finish()
                }

                override fun onClickNegative() {
                    // ダイアログ選択（一度拒否した権限許可アラートでチェックを入れた選択肢）時
                    ScLoginAuthPromotion(applicationContext).sendAction(ScLoginAuthPromotion.Action.SettingDialogNo.name)

                    transitionLoginNonSso()
                }
            })

            // 一度拒否した権限許可アラート表示時
            ScLoginAuthPromotion(this).sendAction(ScLoginAuthPromotion.Action.SettingDialog.name)

            fragment.show(supportFragmentManager, className)
        } else {
            // SSO権限リクエスト
            checkSSOPermission(object : Runnable {
                override fun run() {
                    loginInAppWebView(AuthUtils.createClientParam(applicationContext, AuthUtils.Type.STANDARD))
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // バックキー押下の場合：ログイン中断判定
        if (resultCode == Activity.RESULT_CANCELED) {
            showToast("ログインが中断されました", Toast.LENGTH_SHORT)
            finish()
            return
        }

        // Both login request codes hide the promotion image and button. Other codes recompute
        // visibility from the permission and account state.
        setPromotionVisible(requestCode == APP_SSO_LOGIN || requestCode == APP_NON_SSO_LOGIN)

         when (requestCode) {
            APP_SSO_LOGIN, APP_NON_SSO_LOGIN -> {
                onLoginResult(resultCode, intent)
            }
            1 -> {
                onChooseAccountResult(resultCode, intent)
            }
            // Passes this child's data back to the caller unchanged and closes.
            4 -> {
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            else -> Unit
        }
    }

    private fun loginInAppWebView(param: RSOClientParam) {
        // 必要な権限の確認
        if (!RSOPermissions.checkNeedsPermission(this)) {
            LogUtil.d("Not granted needs permission.")
            return
        }

        // SSO対応SDKバージョン判定
        if (!RIDSSO.isSupportToCurrentSdkVersion()) {
            LogUtil.d("Not granted needs permission.")
            return
        }

        // SSO実行可否の確認。不可能な場合はSSOを使わないログイン
        if (!RIDSSO.checkNetworkRestrictStatus(this).isSSOAvailable) {
            transitionLoginNonSso()
            return
        }
        val firstUrl = SSOSetting(applicationContext).firstPageUrl
        // Starts the SSO WebView with no preselected account name and the configured first page
        // URL.
        val intent = LoginFlowActivity.createIntent(
            applicationContext,
            param,
            "",
            firstUrl
        )
        startActivityForResult(intent, APP_SSO_LOGIN)
    }

    private fun checkSSOPermission(runnable: Runnable) {
        requestSSOPermissions(object : RuntimePermissionRequester.RequestCallback {
            override fun onGranted() {
                // The permission grant continues the pending action; a denial records the
                // analytics event and falls back to non-SSO login.
                runnable.run()
            }

            override fun onDenied() {
                // パーミッション拒否時
                LogUtil.d("システム機能の利用許可が得られなかった為、本機能は利用できません。")
                
                ScLoginAuthPromotion(applicationContext).sendAction(ScLoginAuthPromotion.Action.PermissionDialogNo.name)
                transitionLoginNonSso()
            }
        })
    }

    /**
     * SSOを使わないログイン画面へ遷移する
     */
    private fun transitionLoginNonSso() {
        // Sets the invalid-token-logout flag to false before the non-SSO screen starts.
        AccountUtil.setInvalidTokenLogout(applicationContext, false)

        AuthUtils.createClientParam(applicationContext, AuthUtils.Type.STANDARD)
        startActivityForResult(OIDCLoginNonSSOActivity.createIntent(applicationContext), APP_NON_SSO_LOGIN)
    }

    /**
     * システム設定（パーミッション変更）画面を開く
     */
    private fun transitionAppSetting() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // Builds a "package:<this app>" URI so the settings screen opens on this app's details
        // page.
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    private fun requestSSOPermissions(callback: RuntimePermissionRequester.RequestCallback) {
        synchronized(this) {
            val permissions = RuntimePermissionRequester(
                this,
                REQUEST_CODE_PERMISSIONS,
                RSOPermissions.NEEDS_PERMISSION,
                callback
            )
            permissionRequester = permissions

            permissionRequester?.apply {
                // When requestRuntimePermission returns false, the requester is dropped so no
                // stale callback handles a later result.
                if (!requestRuntimePermission(this@LoginAuthPromotionActivity)) permissionRequester = null
            }
        }
    }

    private fun onChooseAccountResult(resultCode: Int, data: Intent?) {
        // Without data neither the account nor an error can be read, so the result is ignored.
        if (data == null) {
            return
        }

        if (Activity.RESULT_OK == resultCode) {
            val name = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
            if (name != null) {
                this.name = name
                val type = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE)
                if (type != null) {
                    this.type = type
                    setPromotionVisible()
                    val firstUrl = SSOSetting(applicationContext).firstPageUrl
                    // Removes the "prompt=<value>" pair from the first URL before the chosen
                    // account logs in. For example, a query "a=1&prompt=x" becomes "a=1&". If the
                    // URL has no prompt parameter, getQueryParameter returns null and the search
                    // text is "prompt=null", which normally matches nothing.
                    val queryParameterString="prompt="+Uri.parse(firstUrl).buildUpon().build().getQueryParameter("prompt")
                    val modifyUrl=firstUrl?.replace(queryParameterString,"")
                    val intent = LoginFlowActivity.createIntent(
                        applicationContext,
                        AuthUtils.createClientParam(applicationContext, AuthUtils.Type.STANDARD),
                        Account(this.name, this.type),
                        this.name,
                        modifyUrl
                    )
                    startActivityForResult(intent, APP_SSO_LOGIN)
                }
            }
        } else {
            // The error code defaults to 999 when absent. The returned loginParam is kept for the
            // next chooseAccount call.
            val errorCode: Int = data.getIntExtra("error_code", 999)
            val errorMessage: String? = data.getStringExtra("error_message")
            this.param = data.getParcelableExtra("loginParam")

            LogUtil.d("OidcVerifyErrorCode:$errorCode OIDCVerifyErrorMessage:$errorMessage")
            // Error 106 clears the chosen name and refreshes the promotion views; 100 closes the
            // screen; other codes leave it open.
            if (106 == errorCode) {
                this.name = ""
                setPromotionVisible()
            } else if (100 == errorCode) {
                finish()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Lets the stored requester consume the result and decide the grant or denial callback.
        synchronized(this) {
            permissionRequester?.apply {
                val handled = onRequestPermissionsResult(requestCode, grantResults)

                // 一度拒否した権限許可アラート表示フラグの設定
                SSOSetting(applicationContext).setGrantEnable(SSOSettingUtil.shouldShowRequestPermissionRationale(this@LoginAuthPromotionActivity))
                if (!handled) {
                    permissionRequester = null
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun setPromotionVisible(isLoggedIn:Boolean=false) {

        // && binds tighter than ||, so the views hide when the permission and a stored account are
        // both present, or when isLoggedIn is true. For example, permission granted with no
        // account and isLoggedIn false leaves them visible.
        val visible =
            if (SSOSettingUtil.checkGetAccountPermission(this)
                && RSOAccountRepository(this).hasAccount()
                || isLoggedIn
            ) View.GONE else View.VISIBLE
        val imageView = findViewById<ImageView>(R.id.promotion_image)
        imageView.visibility = visible
        val loginButton = findViewById<Button>(R.id.login_button)
        loginButton.visibility = visible
    }

    private fun showToast(msg: String, showLength: Int) {
        Toast.makeText(this@LoginAuthPromotionActivity, msg, showLength).show()
    }

    // ログイン結果の処理
    private fun onLoginResult(resultCode: Int, data: Intent?) {
        Logger.d(className, "onLoginResult: resultCode=$resultCode")

        // A result without data cannot carry a code, so it is only traced and the screen stays
        // open.
        if (data == null) {
            trace.add("login fail", "data empty.")
            return
        }
        if (Activity.RESULT_OK == resultCode) {
            val code = data.getStringExtra("code")
            val codeVerifier = data.getStringExtra("codeVerifier")
            val state = data.getStringExtra("state")
            callAccessTokenIssue(code, codeVerifier)
            // The code and verifier are masked in the trace; only the state is logged.
            trace.add("onSucceeded", "code=*** codeVerifier=*** state=$state")
        } else {
            // The error code defaults to 101 when absent. 110 reopens the account chooser, 100
            // closes the screen, and any other code leaves it open.
            val errorCode = data.getIntExtra("errorCode", 101)
            val errorMessage = data.getStringExtra("errorMessage")
            trace.add("login fail", "error=" + RIDSSO.Result.Error.Code.toStringFromCode(errorCode) + " msg=" + errorMessage)

            if (110 == errorCode) {
                chooseAccount()
            } else if (100 == errorCode) {
                finish()
            }
        }
    }

    /**
     * tokenAPIを実行する.
     * @param code （認可コード）
     * @param codeVerifier (Verifier)
     */
    private fun callAccessTokenIssue(code: String?, codeVerifier: String?) {
        // Both values are required by the token API; when either is missing no request is made and
        // the screen stays open.
        if (code == null || codeVerifier == null) return
        val authService = AuthService(applicationContext)
        authService.callIssueToken(code, codeVerifier, object : ModelCallback<AccessTokenIssueResponse>() {
            override fun onResponse(response: AccessTokenIssueResponse) {
                if (response.hasError) {
                    // An API error shows its dialog message, if one is found, and closes without
                    // setting a result.
                    validateApiError(response.errors!!)
                    finish()
                    return
                }
                try {
                    val authInfo = response.authInfo
                    if (authInfo != null) {
                        AccountUtil.saveAuthInfo(this@LoginAuthPromotionActivity.applicationContext, authInfo, null)
                    }
                    // The verifier is saved even when the response has no authInfo.
                    AccountUtil.saveCodeVerifier(this@LoginAuthPromotionActivity.applicationContext, codeVerifier)
                    setResult(Activity.RESULT_OK)
                    finish()
                } catch (e: Exception) {
                    LogUtil.e(e)
                    // A failure while saving reports RESULT_CANCELED to the caller instead of
                    // success.
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }

            }
        })
    }

    private fun chooseAccount() {
        // 一度許可しない権限を選択している場合処理しない
        if (SSOSetting(this).checkShouldShowRequestPermissionRationale()) {
            return
        }

        val name = null
        // Passes the parameter kept from an earlier chooser failure, or null on the first call,
        // with no preselected account name.
        RIDSSO.chooseAccount(this, param, name)
    }


    private fun validateApiError(errors: List<ResponseBase.ErrorInfo>) {
        // Only errors that map to a dialog message produce an alert; otherwise nothing is shown.
        val message = ErrorMessageUtil.getDialogMessage(this, errors)
        if (message != null) {
            showAlertDialog(0, message)
        }
    }
}
