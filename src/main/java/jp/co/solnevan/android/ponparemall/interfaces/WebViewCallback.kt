/*
 * Lets a caller request a URL, either alone or with WebViewActivity.WebViewParams attached.
 */
package jp.co.solnevan.android.ponparemall.interfaces

import jp.co.solnevan.android.ponparemall.activity.web.WebViewActivity

/**
 * WebViewからのアクションを受け取る
 */
interface WebViewCallback {
    fun requestUrl(url: String, params: WebViewActivity.WebViewParams)

    fun requestUrl(url: String)
}
