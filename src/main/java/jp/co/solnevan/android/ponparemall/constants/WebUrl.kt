package jp.co.solnevan.android.ponparemall.constants

import android.content.Context
import android.net.Uri

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.util.DebugSettingsUtil

/**
 * 接続先URL定義
 *
 * Every host follows the environment number kept by DebugSettingsUtil. That number picks the API
 * host from api_rikupon_host_name_list, e.g. "api.stg1.mall.example"; the part between "api." and
 * the API domain ("stg1.", or "" for the product) is put in front of the web domain too, giving
 * e.g. "www.stg1.storefront.example".
 */
object WebUrl {

    /** APIのドメイン */
    private const val API_DOMAIN = "mall.example"

    /**
     * スマートフォン向けWebサイトのドメイン
     *
     * Every environment's web hosts are under it, so a cookie set for this domain reaches all of
     * them.
     */
    const val WEB_DOMAIN = "storefront.example"

    private const val SUB_DOMAIN_API = "api"
    private const val SUB_DOMAIN_WWW = "www"
    private const val SUB_DOMAIN_IMAGE = "image"
    private const val SUB_DOMAIN_MYPAGE = "mypage"
    private const val SUB_DOMAIN_PURCHASE = "purchase"
    private const val SUB_DOMAIN_STORE = "store"

    /**
     * APIのホスト名
     *
     * A bare host with no leading dot and no path, e.g. "api.mall.example"; ApiServiceBase puts
     * "https://" and the service name in front of it.
     */
    fun getApiHostName(context: Context): String =
        SUB_DOMAIN_API + "." + getEnvironmentPrefix(context) + API_DOMAIN

    /**
     * Webサイトのホスト名
     *
     * Starts with a dot, e.g. ".storefront.example", so a sub-domain is put directly in front of
     * it.
     */
    fun getSpwebHostName(context: Context): String =
        "." + getEnvironmentPrefix(context) + WEB_DOMAIN

    /**
     * アカウント認証APIのホスト名
     *
     * The entry of api_rikupon_host_name_list at the environment number. A number past the end of
     * the list gives "", which matches no entry, so the login library keeps its settings.
     */
    fun getApiRikuponHostName(context: Context): String {
        val hostNames = context.resources.getStringArray(R.array.api_rikupon_host_name_list)
        return hostNames.getOrElse(DebugSettingsUtil.getNetworkAddressNo(context)) { "" }
    }

    /**
     * 画像ドメイン
     *
     * Has no trailing slash; the relative image paths it prefixes start with "/".
     */
    fun getImgDomain(context: Context): String =
        "https://" + SUB_DOMAIN_IMAGE + getSpwebHostName(context)

    /** モール利用規約 */
    fun getAboutMallTerms(context: Context): String =
        createWebUrl(context, SUB_DOMAIN_WWW, "/terms/")

    /** レビューガイドライン */
    fun getReviewGuideline(context: Context): String =
        createWebUrl(context, SUB_DOMAIN_WWW, "/review/guideline/")

    /** ポイント連携ページ */
    fun getPontaWeb(context: Context): String =
        createWebUrl(context, SUB_DOMAIN_WWW, "/point/link/")

    /** プレゼント */
    fun getPresent(context: Context): String =
        createWebUrl(context, SUB_DOMAIN_WWW, "/present/")

    /** 購入手続き開始 */
    fun getCartBegin(context: Context): String =
        createWebUrl(context, SUB_DOMAIN_PURCHASE, "/cart/begin/")

    /** キャッシュレス還元 */
    fun getCashless(context: Context): String =
        createWebUrl(context, SUB_DOMAIN_PURCHASE, "/cashless/")

    /** 会員情報 */
    fun getMemberAccount(context: Context): String =
        createWebUrl(context, SUB_DOMAIN_MYPAGE, "/member/account/")

    /** 会員登録 */
    fun getMemberRegister(context: Context): String =
        createWebUrl(context, SUB_DOMAIN_MYPAGE, "/member/register/")

    /** 退会 */
    fun getMemberResign(context: Context): String =
        createWebUrl(context, SUB_DOMAIN_MYPAGE, "/member/resign/")

    /** クレジットカード情報編集 */
    fun getEditCreditCard(context: Context): String =
        createWebUrl(context, SUB_DOMAIN_MYPAGE, "/member/creditcard/")

    /** メインポイント設定 */
    fun getEditMainPoint(context: Context): String =
        createWebUrl(context, SUB_DOMAIN_MYPAGE, "/member/mainpoint/")

    /** 購入に関するお問い合わせ */
    fun getInquiryPurchase(context: Context): String =
        createWebUrl(context, SUB_DOMAIN_MYPAGE, "/member/purchase/inquiry/")

    /** ログイン関連メールマガジン設定 */
    fun getLoginMailMagazine(context: Context): String =
        createWebUrl(context, SUB_DOMAIN_MYPAGE, "/member/mailmagazine/login/")

    /** モールメールマガジン設定 */
    fun getMallMailMagazine(context: Context): String =
        createWebUrl(context, SUB_DOMAIN_MYPAGE, "/member/mailmagazine/mall/")

    /** グループ各社メールマガジン設定 */
    fun getRecruitMailMagazine(context: Context): String =
        createWebUrl(context, SUB_DOMAIN_MYPAGE, "/member/mailmagazine/group/")

    /** ショップトップ */
    fun getShopTop(context: Context, shopUrl: String): String =
        createWebUrl(context, SUB_DOMAIN_STORE, "/" + Uri.encode(shopUrl) + "/")

    /** 会社概要 */
    fun getShopProfile(context: Context, shopUrl: String): String =
        createWebUrl(context, SUB_DOMAIN_STORE, "/" + Uri.encode(shopUrl) + "/info/")

    /** 決済・配送について */
    fun getShopPaymentInfo(context: Context, shopUrl: String): String =
        createWebUrl(context, SUB_DOMAIN_STORE, "/" + Uri.encode(shopUrl) + "/paymentinfo/")

    /** ショップへのお問い合わせ */
    fun getShopInquiry(context: Context, url: String): String =
        createWebUrl(context, SUB_DOMAIN_STORE, "/" + Uri.encode(url) + "/inquiry/")

    /**
     * 商品説明(PC版)
     *
     * The extra segment after the item keeps the URL from being taken for the item page itself.
     */
    fun getItemDescriptionPc(context: Context, shopUrl: String, itemManageId: String): String =
        createWebUrl(
            context,
            SUB_DOMAIN_STORE,
            "/" + Uri.encode(shopUrl) + "/goods/" + Uri.encode(itemManageId) + "/description/"
        )

    private fun createWebUrl(context: Context, subDomain: String, path: String): String =
        "https://" + subDomain + getSpwebHostName(context) + path

    /**
     * The environment part of the API host: "api.stg1.mall.example" gives "stg1.", the product
     * host "api.mall.example" gives "". A host not of that form, or no host for the number, gives
     * "", so the product hosts are used.
     */
    private fun getEnvironmentPrefix(context: Context): String {
        val apiHost = getApiRikuponHostName(context)
        val prefix = SUB_DOMAIN_API + "."
        if (!apiHost.startsWith(prefix) || !apiHost.endsWith(API_DOMAIN)) {
            return ""
        }
        return apiHost.substring(prefix.length, apiHost.length - API_DOMAIN.length)
    }
}
