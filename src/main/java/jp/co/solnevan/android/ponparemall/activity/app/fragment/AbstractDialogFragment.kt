/*
 * Provides a base dialog fragment that ignores repeated show calls and routes URLs to
 * WebViewActivity or an external browser. show raises an atomic flag and adds the fragment with a
 * state-loss-tolerant commit, and onResume clears it, so a second show on the same instance is
 * ignored until the dialog resumes. onPause dismisses the dialog, and every open path passes the
 * URL through ApplicationUtils.getScParamAppendedUrl first.
 */
package jp.co.solnevan.android.ponparemall.activity.app.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager
import java.util.concurrent.atomic.AtomicBoolean
import jp.co.solnevan.android.ponparemall.activity.web.WebViewActivity
import jp.co.solnevan.android.ponparemall.util.ApplicationUtils

abstract class AbstractDialogFragment : AppCompatDialogFragment() {

    /** 他のダイアログが既に表示されているかどうか判定するフラグ */
    private val isSomeDialogShowing = AtomicBoolean(false)

    // 一度showを呼び出したら、onResumeが呼び出されるまで新規にShowを行わない
    override fun show(manager: FragmentManager, tag: String?) {
        // getAndSet reads and raises the flag in one step, so only the first of two overlapping
        // calls sees false and goes on.
        val someDialogIsShowing = isSomeDialogShowing.getAndSet(true)
        if (someDialogIsShowing) {
            // 既に別の アラートが表示されている場合は何もしない
            return
        }

        val fragmentTransaction = manager.beginTransaction()
        fragmentTransaction.add(this, tag)
        // commitAllowingStateLoss lets the add go through after the host state is saved, where a
        // plain commit would throw.
        fragmentTransaction.commitAllowingStateLoss()
    }

    override fun onResume() {
        super.onResume()
        isSomeDialogShowing.set(false)
    }

    /**
     * WebViewのURLか、ブラウザのURLかを判定してwebviewまたはブラウザでURLを表示します。
     * @param url : URL
     * @param context : コンテキスト
     */
    protected fun openUrl(url: String, context: Context) {
        // Example: a URL containing ".storefront.example" opens in the WebView, and any other URL
        // opens in the browser.
        if (url.contains(".storefront.example")) {
            openUrlByWebView(url, context)
        } else {
            openUrlByBrowser(url, context)
        }
    }

    /**
     * WebViewActivityでURLを表示する
     * @param url : 表示したいURL
     * @param context : コンテキスト
     */
    protected fun openUrlByWebView(url: String, context: Context) {
        val appendUrl = ApplicationUtils.getScParamAppendedUrl(context, url)
        startActivityForResult(Intent(context,
                WebViewActivity::class.java)
                .putExtra("URL", appendUrl),
                22)
    }

    /**
     * WebViewActivityでURLを表示する(post)
     * @param url : 表示したいURL
     * @param params POSTで送信するパラメータ
     * @param context : コンテキスト
     */
    protected fun postUrlByWebView(url: String, params: WebViewActivity.WebViewParams, context: Context) {
        val appendUrl = ApplicationUtils.getScParamAppendedUrl(context, url)
        // Like openUrlByWebView, with the same request code 22, but it also passes the POST params
        // and sets IS_POST_REQUEST to true.
        startActivityForResult(Intent(context, WebViewActivity::class.java)
                .putExtra("URL", appendUrl)
                .putExtra("PARAMS", params)
                .putExtra("IS_POST_REQUEST", true),
                22)
    }

    /**
     * ブラウザでURLを表示する
     * @param url : 表示したいURL
     * @param context : コンテキスト
     */
    protected fun openUrlByBrowser(url: String, context: Context) {
        val appendUrl = ApplicationUtils.getScParamAppendedUrl(context, url)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(appendUrl))
        // FLAG_ACTIVITY_NEW_TASK starts the browser in its own task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun onPause() {
        super.onPause()
        dismiss()
    }
}
