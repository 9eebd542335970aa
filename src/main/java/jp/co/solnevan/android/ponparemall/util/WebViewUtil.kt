package jp.co.solnevan.android.ponparemall.util

import android.content.Context
import android.webkit.WebView

import java.util.regex.Pattern

import jp.co.solnevan.android.ponparemall.R

object WebViewUtil {

    /**
     * CSSを付加するためのフォーマット
     */
    private const val STYLE_FORMAT = "<style type=\"text/css\"> %s </style> %s"

    // 各ページ摸索用
    private const val CART_DOMAIN_REGEX = "^(http|https)://purchase.*\\.storefront\\.example/cart/show"       // カートページ
    private const val SEARCH_DOMAIN_REGEX = "^(http|https)://.*\\.storefront\\.example/(search|genre)"        // 検索ページ
    /**
     * The host part excludes '/', '?', '#', '@' and '\', so the mall domain inside a path, query
     * or user-info does not match. The lookahead requires the domain to end at a port, path,
     * query, fragment or end of string, so "storefront.example.net" fails.
     */
    private const val MALL_DOMAIN_REGEX = "^(http|https)://[^/?#@\\\\]*\\.(mall|storefront)\\.example(?=[:/?#]|$)" // ポンパレモールドメイン
    /**
     * After "goods/", the lookahead rejects paths with two further segments. With isStoreUrl's
     * added trailing slash, ".../goods/123/" matches but ".../goods/123/review/" does not.
     */
    private const val STORE_DOMAIN_REGEX = "^http(s)?://store.*\\.storefront\\.example/.+/goods/(?!.+/.+/).*" // 商品ページ
    private const val PURCHASE_COMPLETE_REGEX = "^http(s)?://purchase.*.storefront.example/purchase/done/"    // 購入完了
    private const val PURCHASE_COMPLETE_CARRIER_REGEX = "^http(s)?://purchase.*.storefront.example.*/carrier/complete/"    // 携帯決済完了
    private const val PURCHASE_LOGIN_COMPLETE_REGEX = "^http(s)?://mypage.*.mall.example/member/distributionOidc/"    // ログイン完了
    private const val TOP_DOMAIN_REGEX = "^http(s)?://www.*.storefront.example($|/$|/\\?.*|\\?.*)"            // トップページ

    /**
     * 静的的なHTMLをWebViewにロードする.
     * @param view WebView
     * @param data HTML文字列
     * @param style 付加するCSS
     */
    fun loadData(view: WebView?, data: String, style: String?) {
        // CSS包含文字列
        val html = if (style != null) String.format(STYLE_FORMAT, style, data) else data
        // A null base URL loads the HTML as "about:blank", so relative links in the data do not
        // resolve against any site.
        view?.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }

    /**
     * URLがポンパレモールドメインかどうか判断する.
     * @param url 文字列
     * @return ポンパレモールドメインであるならtrue
     */
    fun isMallDomainUrl(url: String?): Boolean {
        val pattern = Pattern.compile(MALL_DOMAIN_REGEX)
        val matcher = pattern.matcher(url)
        return matcher.find()
    }

    /**
     * URLが動的権限ページかどうかを判別する.
     * @param url String
     * @return boolean 権限ページであるならtrue
     * @rule 権限ページのパターンのいずれかがURLに含まれるかどうか判別する
     */
    fun isPermissionUrl(context: Context, url: String): Boolean {
        val permitUrlPatterns = context.resources.getStringArray(R.array.permisson_url_pattern)

        for (pUrl: String? in permitUrlPatterns) {
            // Null entries in the resource array are skipped rather than matched.
            if (pUrl == null) continue
            // This is a case-sensitive substring test anywhere in the URL, including its query.
            if (url.indexOf(pUrl, 0, false) >= 0) {
                return true
            }
        }
        return false
    }

    /**
     * 商品ページであるかどうかを判別
     * @param url String
     * @return boolean 商品ページであるならtrue
     */
    fun isStoreUrl(url: String): Boolean {
        // クエリデータ除外処理
        val urlSplitList = url.split("?")
        val urlFix = urlSplitList.take(urlSplitList.indexOfLast { it.isNotEmpty() }+1)[0].let { if(!it.endsWith("/")) "$it/" else it }

        // 正規表現
        val pattern = Pattern.compile(STORE_DOMAIN_REGEX)

        // 対象URLに一致するかどうか
        return pattern.matcher(urlFix).find()
    }

    /**
     * 検索ページであるかどうかを判別
     * @param url String
     * @return boolean 検索ページであるならtrue
     */
    fun isSearchUrl(url: String?): Boolean {
        val pattern = Pattern.compile(SEARCH_DOMAIN_REGEX)
        return pattern.matcher(url).find()
    }

    /**
     * トップページであるかどうかを判別
     * @param url String
     * @return boolean トップページであるならtrue
     */
    fun isTopUrl(url: String?): Boolean {
        val pattern = Pattern.compile(TOP_DOMAIN_REGEX)
        return pattern.matcher(url).find()
    }

    /**
     * カートページであるかどうかを判別
     * @param url String
     * @return boolean カートページであるならtrue
     */
    fun isCartUrl(url: String?): Boolean {
        val pattern = Pattern.compile(CART_DOMAIN_REGEX)
        return pattern.matcher(url).find()
    }

    /**
     * 決済完了ページであるかどうかを判別
     * @param url String
     * @return boolean 決済完了ページであるならtrue
     */
    fun isPurchaseDoneUrl(url: String?): Boolean {
        val pattern = Pattern.compile(PURCHASE_COMPLETE_REGEX)
        return pattern.matcher(url).find()
    }

    /**
     * 携帯決済完了ページであるかどうかを判別
     * @param url String
     * @return boolean 決済完了ページであるならtrue
     */
    fun isPurchaseCarrierDoneUrl(url: String?): Boolean {
        val pattern = Pattern.compile(PURCHASE_COMPLETE_CARRIER_REGEX)
        return pattern.matcher(url).find()
    }

    /**
     * ログイン完了ページであるかどうかを判別
     * @param url String
     * @return boolean ログイン完了ページであるならtrue
     */
    fun isPurchaseLoginUrl(url: String?): Boolean {
        val pattern = Pattern.compile(PURCHASE_LOGIN_COMPLETE_REGEX)
        return pattern.matcher(url).find()
    }
}
