/*
 * Chooses between an SSO login flow, run by RSOClientFlowHelper, and a non-SSO
 * RSONonSSOOIDCLoginFlow, and forwards WebView and flow calls to the one it built. The choice is
 * made once, in init, from the network restriction status and from whether any accounts are
 * returned. After that exactly one of the two flow fields is non-null, and isSso records which
 * one. Only shouldOverrideUrlLoading reaches the non-SSO flow; every other forwarding method calls
 * the SSO flow alone and does nothing when it is absent.
 */
package jp.co.solnevan.android.ponparemall.sso

import android.accounts.Account
import android.content.Context

import jp.co.solnevan.android.ponparemall.util.AuthUtils
import jp.co.prilelor.ridsso.RIDSSO
import jp.co.prilelor.ridsso.RSOClientParam
import jp.co.prilelor.ridsso.view.clientflow.RSOClientFlow
import jp.co.prilelor.ridsso.view.clientflow.RSOClientFlowHelper
import jp.co.prilelor.ridsso.view.clientflow.RSONonSSOOIDCLoginFlow

/**
 * RIDSSOOIDCClient ラッパークラス
 */
class OIDCLoginFlowWrapper(
        private val context: Context,
        private val ssoOwner: RSOClientFlow.RSOClientFlowOwner,
        nonSsoOwner: RSONonSSOOIDCLoginFlow.RSONonSSOOIDCLoginFlowOwner
) {
    /**
     * Set only in createClientFlow; it is non-null exactly when SSO was chosen, and
     * nonSsoClientFlow is then null.
     */
    private var ssoClientFlow: RSOClientFlowHelper? = null
    private var nonSsoClientFlow: RSONonSSOOIDCLoginFlow? = null

    /**
     * SSOのログインを使用するか
     * @return SSOの場合ture
     * @return 非SSOの場合false
     */
    var isSso = false

    /**
     * 必ずSSOのログインフローを取得してください
     * SSO許可状態の確認がありますので、nullの場合は_SSOフローは利用不可でOA側のログインに遷移/nullでない場合はRIDSSOOIDCClientのフローになります。
     */
    init {
        createClientFlow(context, nonSsoOwner)
        // Must run after createClientFlow, because it reads the field that call sets; isSso is a
        // public var, so it can later be changed without switching flows.
        isSso = ssoClientFlow != null
    }

    //
    //OIDCClientFlow
    //
    /**
     * RIDSSOOIDCClientの処理のキャンセル
     */
    fun cancel() {
        ssoClientFlow?.cancel()
    }

    /**
     * RIDSSOOIDCClientの稼働状態
     * @return RIDSSOOIDCClientのフローが稼働中は true/そうでない場合は false
     */
    fun isActive(): Boolean {
        // Reports false in non-SSO mode instead of asking the non-SSO flow.
        return ssoClientFlow?.isActive() ?: false
    }

    /**
     * RIDSSOOIDCClientのアカウント選択フラグの状態
     * @return アカウント選択状態の場合は true/そうでない場合は false
     */
    fun hasChosenAccount(): Boolean {
        return ssoClientFlow?.hasChosenAccount() ?: false
    }

    /**
     * RIDSSOOIDCClientのURLチェック処理
     * WebViewClient の shouldOverrideUrlLoading に相当する
     * @param urlString WebViewClientの shouldOverrideUrlLoading に渡されたURL
     * @return URLのハンドリングを行った場合は true
     */
    fun shouldOverrideUrlLoading(urlString: String): Boolean {
        // apply is inline, so this return leaves the method with the SSO flow's answer, even when
        // that answer is false, and the non-SSO flow is never asked.
        ssoClientFlow?.apply {
            return shouldOverrideUrlLoading(urlString)
        }

        nonSsoClientFlow?.apply {
            return shouldOverrideUrlLoading(urlString)
        }

        return false
    }

    /**
     * RIDSSOOIDCClientのエラー通知処理
     * WebViewClient の onReceivedError に相当する
     * @param errorCode エラーコード
     * @param description エラーの詳細説明
     * @param failingUrl エラーを引き起こしたURL
     */
    fun onReceivedError(errorCode: Int, description: String, failingUrl: String) {
        ssoClientFlow?.apply {
            onReceivedError(errorCode, description, failingUrl)
        }
    }

    /**
     * SSOのクライアントフロー初期化
     */
    private fun createClientFlow(context: Context, nonSsoOwner: RSONonSSOOIDCLoginFlow.RSONonSSOOIDCLoginFlowOwner) {
        //SSOの許可状態を確認
        val networkRestrictStatus = RIDSSO.checkNetworkRestrictStatus(context)
        val ssoAvailable = networkRestrictStatus.isSSOAvailable
        // SSO needs both conditions; for example, isSSOAvailable true with an empty account list
        // falls through to the non-SSO branch.
        if (ssoAvailable && RIDSSO.getAccounts(context).size > 0) {
            val clientParam = AuthUtils.createClientParam(context, AuthUtils.Type.FORCE)
            val flow = RSOClientFlowHelper(clientParam)
            // Seeds the start URL with the saved first page URL, or with the first_page_url string
            // resource when none is saved.
            flow.keepSsoLoginStartUrlString(SSOSetting(context).firstPageUrl)
            ssoClientFlow = flow
            nonSsoClientFlow = null
        } else {
            // SSOを使用しない
            ssoClientFlow = null

            val nonSsoClientFlow = RSONonSSOOIDCLoginFlow(nonSsoOwner)
            // initLoginState runs once, here, before the flow is stored and used.
            nonSsoClientFlow.initLoginState()
            this.nonSsoClientFlow = nonSsoClientFlow
        }
    }

    fun getSsoClientParam(): RSOClientParam? {
        return ssoClientFlow?.getSsoClientParam()
    }

    fun keepSsoLoginStartUrlString(urlString: String) {
        ssoClientFlow?.keepSsoLoginStartUrlString(urlString)
    }

    //
    //RSOClientFlowHelper
    //
    /**
     * RIDSSOOIDCClientのアカウント選択状態を保存
     * @param account 選択されたアカウント
     * @param loginHint アカウントのログインヒント
     */
    fun keepChosenAccount(account: Account, loginHint: String) {
        ssoClientFlow?.keepChosenAccount(account, loginHint)
    }

    /**
     * RIDSSOOIDCClientのクライアントフロー処理の開始
     */
    fun startClientFlow() {
        // Uses the context and ssoOwner given at construction; does nothing in non-SSO mode.
        ssoClientFlow?.startClientFlow(context, ssoOwner)
    }

    /**
     * RIDSSOOIDCClientのクライアントフロー処理の開始
     * @param urlString アプリで最初に表示するWebViewClientに対し、 shouldOverrideUrlLoading でログインリクエスト処理開始の際に渡されたURL
     */
    fun startClientFlow(urlString: String) {
        ssoClientFlow?.startClientFlow(context, urlString, ssoOwner)
    }

}
