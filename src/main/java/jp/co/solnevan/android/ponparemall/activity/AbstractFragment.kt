/*
 * Base fragment that sends navigation, dialogs and progress display to its host activity. onAttach
 * keeps the host as a WebViewCallback when it implements that interface, and both requestUrl
 * overloads forward to it. postUrlByWebView, showProgress and dismissProgress go through
 * abstractActivity instead, so they do nothing unless the fragment is added to an
 * AbstractActivity. startActivity and startActivityForResult retry through a chooser when no
 * activity matches the intent. Error dialogs are ApiErrorDialogFragment instances added by tag,
 * and an IllegalStateException from the commit is swallowed, so a late call shows nothing instead
 * of crashing.
 */
package jp.co.solnevan.android.ponparemall.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.fragment.app.Fragment

import jp.co.solnevan.android.ponparemall.activity.account.LoginAuthPromotionActivity
import jp.co.solnevan.android.ponparemall.activity.web.WebViewActivity
import jp.co.solnevan.android.ponparemall.interfaces.WebViewCallback
import jp.co.solnevan.android.ponparemall.network.ResponseBase
import jp.co.solnevan.android.ponparemall.util.ApplicationUtils
import jp.co.solnevan.android.ponparemall.util.ErrorMessageUtil
import jp.co.solnevan.android.ponparemall.util.LogUtil

/**
 * フラグメントの抽象基底クラス.
 */
abstract class AbstractFragment : Fragment() {

    /**
     * Set only in onAttach and never cleared, so it holds whatever host the fragment was last
     * attached to.
     */
    private var webViewCallback: WebViewCallback? = null

    protected val abstractActivity: AbstractActivity?
        get() {
            // Null before attach or after detach, so callers can use safe calls without checking
            // the lifecycle themselves.
            if (!isAdded) {
                return null
            }
            val currentActivity = activity
            return if (currentActivity is AbstractActivity) currentActivity else null
        }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Hosts that do not implement WebViewCallback leave this null, and the requestUrl
        // overloads then only log.
        if (context is WebViewCallback) {
            this.webViewCallback = context
        }
    }

    override fun startActivity(intent: Intent) {
        try {
            super.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            LogUtil.e(e)
            // On ActivityNotFoundException the same intent is retried inside an untitled chooser;
            // that second call is not guarded, so a failure there propagates.
            super.startActivity(Intent.createChooser(intent, null))
        }

    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        try {
            super.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            LogUtil.e(e)
            // The request code is kept on the chooser retry, so the result still arrives under the
            // caller's code.
            super.startActivityForResult(Intent.createChooser(intent, null), requestCode)
        }

    }

    private fun showAlertDialog(kind: Int, message: String?) {
        val dialog = ApiErrorDialogFragment.newInstance(kind, message)
        try {
            // Uses the child fragment manager under TAG_ALERT_DIALOG. A commit after the state is
            // saved throws IllegalStateException, which is dropped, and the dialog is simply not
            // shown.
            childFragmentManager
                    .beginTransaction()
                    .add(dialog, TAG_ALERT_DIALOG)
                    .commit()
        } catch (e: IllegalStateException) {
            // do nothing.
        }

    }

    protected fun requestUrl(url: String) {
        if (webViewCallback != null) {
            webViewCallback!!.requestUrl(url)
        } else {
            LogUtil.d("should implements WebViewCallback")
        }
    }

    protected fun requestUrl(url: String, params: WebViewActivity.WebViewParams) {
        if (webViewCallback != null) {
            webViewCallback!!.requestUrl(url, params)
        } else {
            LogUtil.d("should implements WebViewCallback")
        }
    }

    @JvmOverloads
    protected fun postUrlByWebView(url: String, params: WebViewActivity.WebViewParams, doesClearSession: Boolean = false) {
        val activity = abstractActivity
        activity?.postUrlByWebView(url, params, doesClearSession)
    }

    protected fun openUrlByBrowser(url: String) {
        if (!isAdded) {
            return
        }
        val context = activity
        if (context != null) {
            // The URL is first passed through ApplicationUtils.getScParamAppendedUrl with the host
            // activity, then opened in an external viewer as a new task.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(ApplicationUtils.getScParamAppendedUrl(context, url)))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    fun showApiErrorDialog(kind: Int) {
        // Unlike the list overload, this checks isAdded. It adds the dialog to this fragment's own
        // fragmentManager under TAG_CONNECTION_ERROR_DIALOG, with a null message so the dialog
        // uses its default connection-error text.
        if (!isAdded) {
            return
        }
        val dialog = ApiErrorDialogFragment.newInstance(kind, null)
        try {
            fragmentManager
                ?.beginTransaction()
                ?.add(dialog, TAG_CONNECTION_ERROR_DIALOG)
                ?.commit()
        } catch (e: IllegalStateException) {
            // do nothing.
        }

    }

    fun showApiErrorDialog(kind: Int, errorInfos: List<ResponseBase.ErrorInfo>) {
        // Without an activity nothing is shown. Otherwise ErrorMessageUtil builds the text from
        // errorInfos, and showAlertDialog adds it through the child manager.
        val context = activity?.applicationContext
        context?.also {
            showAlertDialog(kind, ErrorMessageUtil.getDialogMessage(it, errorInfos))
        }
    }

    /**
     * Shows the host activity's progress overlay; does nothing without an AbstractActivity host.
     */
    open fun showProgress() {
        abstractActivity?.showProgress()
    }

    /**
     * Hides the host activity's progress overlay; does nothing without an AbstractActivity host.
     */
    open fun dismissProgress() {
        abstractActivity?.dismissProgress()
    }

    protected fun transitionLogin(context: Context) {
        // ログイン画面のリクエストコードは4
        startActivityForResult(Intent(context, LoginAuthPromotionActivity::class.java), 4)
    }

    /**
     * Uses the same request code 4 as the Context overload, so result handling treats both paths
     * alike.
     */
    protected fun transitionLogin(intent: Intent) {
        startActivityForResult(intent, 4)
    }

    companion object {

        /**
         * 通信エラーダイアログtag.
         */
        const val TAG_CONNECTION_ERROR_DIALOG = "connectionErrorDialog"
        /**
         * アラートダイアログタグ.
         */
        protected const val TAG_ALERT_DIALOG = "alertDialog"
    }
}
