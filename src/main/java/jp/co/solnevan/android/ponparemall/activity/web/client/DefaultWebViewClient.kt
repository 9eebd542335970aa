/*
 * Intercepts page loads in a WebView showing the mall site and hands some URLs to native screens
 * instead. onPageStarted sends custom-scheme URLs to the activity, then handlePage checks
 * mall-domain URLs for the top, cart, item and search pages and builds intents or custom-scheme
 * URLs for them. Item and search handoffs happen only while isActivityFromWeb is true;
 * onPageFinished sets that flag and each handoff clears it. Search query parameters become a
 * SearchCondition through mapperSearchCondition, and genre URLs first resolve the genre through an
 * asynchronous GenreService call, keeping the partial custom URL in mUrl. After purchase-done
 * pages, a delayed script check may open the app review dialog.
 */
package jp.co.solnevan.android.ponparemall.activity.web.client

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.ViewGroup
import android.webkit.HttpAuthHandler
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.app.CartActivity
import jp.co.solnevan.android.ponparemall.activity.app.HomeActivity
import jp.co.solnevan.android.ponparemall.activity.app.dto.SearchCondition
import jp.co.solnevan.android.ponparemall.activity.app.fragment.AppReviewDialog
import jp.co.solnevan.android.ponparemall.activity.genre.GenreSelectActivity
import jp.co.solnevan.android.ponparemall.activity.search.SearchResultActivity
import jp.co.solnevan.android.ponparemall.activity.web.WebViewActivity
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.enums.SearchKind
import jp.co.solnevan.android.ponparemall.enums.SearchSortType
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.genre.GenreService
import jp.co.solnevan.android.ponparemall.network.genre.response.GenreSearchResponse
import jp.co.solnevan.android.ponparemall.util.ApplicationUtils
import jp.co.solnevan.android.ponparemall.util.LogUtil
import jp.co.solnevan.android.ponparemall.util.PonpareMallStringUtil
import jp.co.solnevan.android.ponparemall.util.WebViewUtil
import jp.co.solnevan.android.ponparemall.util.preferences.PreferencesUtil

import calvizo.core.util.StringUtil

/**
 * デフォルト処理
 */
open class DefaultWebViewClient(activity: WebViewActivity, private var backButton: Button, private var forwardButton: Button, private var reloadButton: Button) : WebViewClient() {
    protected var progress: ViewGroup? = null

    protected var activity: WebViewActivity = activity

    /**
     * Result of the latest purchase-completion check. It is written by the script callback in
     * checkJavaScript and by PurchaseComplete, and returnFromJs opens the review dialog only when
     * it is true.
     */
    private var carrierComplete: Boolean = false

    // 商品詳細へアクティビティ遷移されたかどうかを判断するフラグ
    private var isActivityFromWeb: Boolean = false

    //    ジャンルURLのパラメータ
    private val urlPatternGenre = "genre"

    /**
     * Custom-scheme search URL being built for a genre search. callGenreSearchApplication sets it
     * before the asynchronous lookup, and the response callback reads it and appends the genre
     * parameter.
     */
    private var mUrl: String = ""

    //ページ読み込み完了のリスナー
    private var pageFinishedListener: OnPageFinishedListener? = null

    /**
     * The order matters: custom-scheme URLs are checked first, then mall pages that open native
     * screens. Only URLs that neither branch takes reach the button reset and the default
     * handling.
     */
    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        LogUtil.d("webView#onPageStarted:" + url)

        val applicationContext = activity.applicationContext
        // スキームチェック
        if (ApplicationUtils.isValidUrlScheme(applicationContext, url)) {
            // Stops the WebView from trying to load a scheme it cannot render before the activity
            // takes the URL.
            view.stopLoading()

            // ネイティブ処理へ遷移
            activity.onCallNativeUrl(url)
            return
        } else {
            // A true result means the load was stopped and a native screen started, so the buttons
            // and super are left untouched.
            if (handlePage(view, url)) {
                return
            }
        }
        // The buttons stay disabled while a page loads; onPageFinished enables them again from the
        // WebView history.
        backButton.isEnabled = false
        forwardButton.isEnabled = false
        reloadButton.isEnabled = false
        super.onPageStarted(view, url, favicon)
    }

    /**
     * Returns true only when it stopped the load and started a native screen. False lets the
     * WebView continue, and any non-mall URL returns false at once.
     */
    private fun handlePage(view: WebView, url: String): Boolean {
        // URLがモールドメインだった場合
        if (!WebViewUtil.isMallDomainUrl(url)) {
            return false
        }

        // One intent is shared by every branch; the branches that use it set its data and target
        // class themselves.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val uri = Uri.parse(url)
        // トップ
        if (WebViewUtil.isTopUrl(url)) {
            view.stopLoading()
            isActivityFromWeb = false
            intent.data = uri
            //トップ画面に遷移
            intent.setClass(activity, HomeActivity::class.java)
            ApplicationUtils.setVisitCount(activity, 1)
            activity.transferWebviewToNative(intent)
            return true
        }
        // カート
        if (WebViewUtil.isCartUrl(url)) {
            view.stopLoading()
            isActivityFromWeb = false
            intent.data = uri
            //カート画面に遷移
            intent.setClass(activity, CartActivity::class.java)
            activity.transferWebviewToNative(intent)
            return true
        }
        // 商品詳細
        if (WebViewUtil.isStoreUrl(url) && isActivityFromWeb) {
            view.stopLoading()
            isActivityFromWeb = false

            callStoreApplication(url)
            return true
        }

        // 検索結果へ遷移する URL
        if (WebViewUtil.isSearchUrl(url) && isActivityFromWeb) {
            // 検索結果画面に遷移(キーワード検索）
            // 第四パラメータにより遷移処理変更
            val split = url.split("/".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
            val s = split[3]
            val context = activity.applicationContext
            // The base is the app's own scheme and search-list host from string resources, ending
            // in "?" so that query text can be appended.
            var searchUrl = context.getString(R.string.url_scheme_scheme) + "://"
            searchUrl += context.getString(R.string.url_scheme_host_search_list) + "?"
            // URLがgenre系の場合
            if (urlPatternGenre == s) {
                view.stopLoading()
                isActivityFromWeb = false
                callGenreSearchApplication(intent, searchUrl, url)
                return true
            } else {
                // 検索条件引き継ぎカスタムURLの作成
                val keywordSplit = url.split("\\?".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
                // The text between the first and second "?" is appended unchanged. For example,
                // ".../search?keywordAnd=abc" gives "...?keywordAnd=abc", and a URL without a
                // query leaves searchUrl ending in "?".
                searchUrl += keywordSplit.getOrElse(1) { "" }
                view.stopLoading()
                isActivityFromWeb = false
                callFreeWordSearchApplication(intent, searchUrl)
                return true
            }
        }
        // Purchase-done pages still load normally (false is returned). When the review gate allows
        // it, the DOM check runs 3000 ms later on the current thread's looper.
        if ((WebViewUtil.isPurchaseDoneUrl(url) || WebViewUtil.isPurchaseCarrierDoneUrl(url)) && checkJavaScriptExecute(activity)) {
            Handler().postDelayed({ checkJavaScript(view) }, 3000)
        }
        return false
    }

    /**
     * Both preference keys default to InComplete. The check therefore runs only when the finish
     * flag is not Complete and the enable flag has been set to something other than InComplete.
     */
    private fun checkJavaScriptExecute(context: Context): Boolean {
        val reviewFinishFlg = PreferencesUtil.load(context, "REVIEW_ALERT_FINISH_FLG", PreferencesUtil.Status.InComplete.value)
        //スクリプトを実行しない場合
        //レビュー完了した場合
        if (TextUtils.equals(reviewFinishFlg, PreferencesUtil.Status.Complete.value)) {
            return false
        }
        val reviewEnableFlg = PreferencesUtil.load(context, "REVIEW_ALERT_ENABLE_FLG", PreferencesUtil.Status.InComplete.value)
        //条件を満たしてなかった場合
        return !TextUtils.equals(reviewEnableFlg, PreferencesUtil.Status.InComplete.value)
    }

    @JavascriptInterface
    fun checkJavaScript(view: WebView) {
        // The script reports true when either of two element IDs is present. evaluateJavascript
        // passes the result as a JSON string, and toBoolean maps only "true" to true.
        val script = "(function(){if(document.getElementById('PFPUR020211_SP')!=null || document.getElementById('PFPUR020302_SP')!=null){return true;}else{return false;}})();"
        view.evaluateJavascript(script) { s ->
            LogUtil.d("script result", s)
            carrierComplete = s.toBoolean()
            returnFromJs()
        }
    }

    /**
     * キャリア決済後コールバック
     */
    private inner class PurchaseComplete {

        /**
         * Page-side callbacks for the carrier-payment result. Both set carrierComplete and go
         * through returnFromJs, so only onSuccess can open the review dialog.
         */
        @JavascriptInterface
        fun onSuccess() {
            carrierComplete = true
            returnFromJs()
        }

        @JavascriptInterface
        fun onFailure() {
            carrierComplete = false
            returnFromJs()
        }

    }

    /**
     * レビューダイアログ遷移処理
     */
    private fun returnFromJs() {
        if (carrierComplete) {
            val dialog: AppReviewDialog = AppReviewDialog.newInstance()
            val fragmentManager = activity.supportFragmentManager
            dialog.show(fragmentManager, "")
        }
    }


    /**
     * The extras are filled before the scheme check. If the custom URL fails the check, nothing
     * opens, even though handlePage has already stopped the load.
     */
    private fun callFreeWordSearchApplication(intent: Intent, url: String) {
        intent.putExtra("searchKind", SearchKind.Keyword.value)
        intent.putExtra(SearchCondition::class.java.name, mapperSearchCondition(url))
        val applicationContext = activity.applicationContext
        if (ApplicationUtils.isValidUrlScheme(applicationContext, url)) {
            intent.data = Uri.parse(url)
            intent.setClass(activity, SearchResultActivity::class.java)
            activity.transferWebviewToNative(intent)
        }
    }

    /**
     * bool型取り出し(with default)
     *
     * @param value 文字列
     * @return int 値
     */
    private fun parseIntBoolValue(value: String?): Int {
        // Only the exact lowercase "true" gives 1; null, "True" or "1" give 0.
        return if ("true" == value) 1 else 0
    }

    /**
     * int型取り出し(with default)
     *
     * @param req リクエストパラメータ
     * @return int 値
     */
    private fun parseIntRequest(req: String?): Int {
        // Null, non-numeric or out-of-range input falls back to 0. For example, "1500" gives 1500,
        // and "abc" or "99999999999" give 0.
        var number = 0
        try {
            number = Integer.parseInt(req ?: "")
        } catch (e: NumberFormatException) {
        }

        return number
    }

    /**
     * The genre code is taken from the URL path, the genre is looked up asynchronously, and the
     * search screen opens from the response callback. A URL without a genre code goes to the root
     * genre selection instead.
     */
    private fun callGenreSearchApplication(intent: Intent, customUrl: String, url: String) {
        // 検索条件を引き継ぐ URL作成
        mUrl = customUrl
        val applicationContext = activity.applicationContext
        var dest = ""
        try {
            // 不必要な文字列が後方についているURLの対応
            val split = url.split("\\?".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
            val rootUrl = split[0].split("/genre/".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
            // For ".../genre/" the part after "/genre/" is empty and is dropped, leaving one
            // element.
            if (rootUrl.size <= 1) {
                // ジャンルが指定されていない場合はジャンル選択の最初から
                transferGenreFirst()
                return
            }
            val erasingURL = rootUrl[1]
            val delUrl = erasingURL.split("/$".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()

            dest = delUrl[0]
        } catch (e: Exception) {
            // On any parsing exception, dest stays empty and the lookup still runs with it.
            LogUtil.e(e, applicationContext.getString(R.string.msg_webview_wrong_genreUrl))
            // 例外が発生した場合には空文字を設定させる
        }

        // URLからgenreのグループコードをリクエストのparamに設定
        val genreService = GenreService(activity.applicationContext)
        genreService.callSearch(null, dest, ApiFlag.Off, ApiFlag.Off, ApiFlag.Off, object : ModelCallback<GenreSearchResponse>() {
            override fun onResponse(response: GenreSearchResponse) {
                // On an error response, the callback returns and no screen opens.
                if (response.hasError) {
                    return
                }

                // URLにクエリがついていないケースの対応
                val keywordSplit = url.split("\\?".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
                val orgUrl: String
                // 検索条件を保持している文字列
                orgUrl = if (keywordSplit.size > 1) {
                    val split = url.split("\\?".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
                    split[1]
                } else {
                    ""
                }
                // 細かくintentに渡す条件
                val searchCondition = mapperSearchCondition(mUrl + orgUrl)

                // searchmap&param構築
                mUrl += "genre=" + response.genreId
                // The looked-up genre replaces any genre query parameter parsed from the URL.
                searchCondition.genreId = response.genreId
                searchCondition.genreName = response.genreName

                // 画面遷移
                intent.putExtra(SearchCondition::class.java.name, searchCondition)
                intent.putExtra("searchKind", SearchKind.Genre.value)
                val context = activity.applicationContext
                if (ApplicationUtils.isValidUrlScheme(context, mUrl)) {
                    val uri = Uri.parse(mUrl)
                    intent.data = uri
                    intent.setClass(activity, SearchResultActivity::class.java)
                    activity.transferWebviewToNative(intent)
                }

            }
        })

    }

    private fun transferGenreFirst() {
        val intent = GenreSelectActivity.getIntentForRoot(activity)
        activity.transferWebviewToNative(intent)
    }

    private fun callStoreApplication(url: String) {
        val stringBuilder = StringBuilder()
        val splitShopUrl = url.split("/".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
        val shopUrl = splitShopUrl[3]

        val splitItemManageId = url.split("/".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
        val itemManageId = splitItemManageId[5]
        val context = activity.applicationContext
        // スキーム
        stringBuilder
                .append(context.getString(R.string.url_scheme_scheme))
                .append("://")
        // ホスト
        stringBuilder.append(context.getString(R.string.url_scheme_host_item_detail))
                .append("?")
        // パラメータ
        stringBuilder
                .append("shopUrl")
                .append("=")
                .append(shopUrl)
                .append("&")
                .append("itemManageId")
                .append("=")
                .append(itemManageId)

        // スキームチェック
        if (ApplicationUtils.isValidUrlScheme(activity.applicationContext, stringBuilder.toString())) {
            // ネイティブ処理へ遷移
            val callUrl = stringBuilder.toString()
            // This goes through the same native-URL entry point as custom-scheme links in
            // onPageStarted.
            activity.onCallNativeUrl(callUrl)
        }
    }


    override fun onPageFinished(view: WebView, url: String) {
        LogUtil.d("webView#onPageFinished:" + url)
        // The activity sees every finished URL before the buttons are updated and the listener is
        // called.
        activity.nativeLoginProcess(url)
        super.onPageFinished(view, url)
        // Back and forward follow the WebView history, and reload is always enabled once a page
        // finishes.
        backButton.isEnabled = view.canGoBack()
        forwardButton.isEnabled = view.canGoForward()
        reloadButton.isEnabled = true
        // Links in a loaded page may hand item and search URLs to the native screens.
        isActivityFromWeb = true
        //画面遷移が成功したら戻るボタンの状態を変更させるためのリスナー
        pageFinishedListener?.onFinished()
    }

    override fun onLoadResource(wv: WebView, url: String) {
        // 画面読み込み途中に呼ばれる
        LogUtil.d("webView#onLoadResource:" + url)
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        // 証明書のエラーは既定の処理に任せる
        super.onReceivedSslError(view, handler, error)
    }

    override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
        // モールドメインの場合のみ固定のユーザ名とパスワードで認証する
        if (!WebViewUtil.isMallDomainUrl("https://$host/")) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm)
            return
        }
        // Mall hosts are answered with fixed credentials. Other hosts get the default
        // WebViewClient handling, which cancels the request.
        handler.proceed("AUTH_USER_PLACEHOLDER", "AUTH_PASSWORD_PLACEHOLDER")
    }

    override fun onFormResubmission(view: WebView, dontResend: Message, resend: Message) {
        // フォーム再送信の確認はアクティビティのダイアログで行う
        activity.showResendDialog(dontResend, resend)
    }

    //画面遷移したら戻るボタンの状態を変更させるためにリスナーを設定する
    fun setOnPageFinishedListener(listener: OnPageFinishedListener) {
        // Only one listener is held; setting a new one replaces the previous one.
        this.pageFinishedListener = listener
    }

    interface OnPageFinishedListener {
        fun onFinished()
    }

    /**
     * Defaultのマッピング変数とマッピングを行う（他で使い回すため）
     *
     * @param url 検索条件を保持する文字列
     * @return SearchCondition
     */
    private fun mapperSearchCondition(url: String): SearchCondition {
        // Blank keyword and genre values become null. Price and pointRate are set only when
        // present and non-blank; otherwise SearchCondition keeps its own defaults.
        val uri = Uri.parse(url)

        val searchCondition = SearchCondition()
        searchCondition.keywordAnd = PonpareMallStringUtil.blankToNull(uri.getQueryParameter("keywordAnd"))
        searchCondition.keywordOr = PonpareMallStringUtil.blankToNull(uri.getQueryParameter("keywordOr"))
        searchCondition.genreId = PonpareMallStringUtil.blankToNull(uri.getQueryParameter("genre"))
        // A non-numeric value that is not blank, such as "abc", still sets the price, and it
        // becomes 0.
        if (StringUtil.isNotBlank(uri.getQueryParameter("maxAmount"))) {
            searchCondition.maxPrice = parseIntRequest(uri.getQueryParameter("maxAmount"))
        }
        if (StringUtil.isNotBlank(uri.getQueryParameter("minAmount"))) {
            searchCondition.minPrice = parseIntRequest(uri.getQueryParameter("minAmount"))
        }
        searchCondition.searchByItemNameFlg = parseIntBoolValue(uri.getQueryParameter("searchByItemNameFlg"))
        searchCondition.inStockFlg = parseIntBoolValue(uri.getQueryParameter("itemInv"))
        searchCondition.incShippingFlg = parseIntBoolValue(uri.getQueryParameter("shippingZero"))
        if (StringUtil.isNotBlank(uri.getQueryParameter("pointRate"))) {
            searchCondition.pointRate = parseIntRequest(uri.getQueryParameter("pointRate"))
        }
        searchCondition.cardAvailableFlg = parseIntBoolValue(uri.getQueryParameter("useCard"))
        searchCondition.giftAvailableFlg = parseIntBoolValue(uri.getQueryParameter("giftApply"))
        searchCondition.codAvailableFlg = parseIntBoolValue(uri.getQueryParameter("cod"))
        searchCondition.specifyDeliveryDateFlg = parseIntBoolValue(uri.getQueryParameter("delivery"))
        searchCondition.nxdayDlvFlg = parseIntBoolValue(uri.getQueryParameter("nxdayDlv"))
        searchCondition.deferredPymntAvailableFlg = parseIntBoolValue(uri.getQueryParameter("deferredPymnt"))
        searchCondition.carrierDcAvailableFlg = parseIntBoolValue(uri.getQueryParameter("useCarrDc"))
        searchCondition.carrierAuAvailableFlg = parseIntBoolValue(uri.getQueryParameter("useCarrAu"))
        searchCondition.carrierSbAvailableFlg = parseIntBoolValue(uri.getQueryParameter("useCarrSb"))
        // nameSearch, when present, overrides searchByItemNameFlg whatever its value. For example,
        // "searchByItemNameFlg=true&nameSearch=false" ends with 0.
        if (uri.getQueryParameter("nameSearch") != null) {
            searchCondition.searchByItemNameFlg = parseIntBoolValue(uri.getQueryParameter("nameSearch"))
        }
        // A missing or unparsable sort becomes 0 before the lookup, and a null result from
        // SearchSortType.from falls back to the default sort.
        val sort = SearchSortType.from(parseIntRequest(uri.getQueryParameter("sort")))
        searchCondition.sortType = sort ?: SearchSortType.getDefault()

        return searchCondition
    }
}
