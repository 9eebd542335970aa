package jp.co.solnevan.android.ponparemall.util

import android.content.Context
import android.webkit.CookieManager

import jp.co.solnevan.android.ponparemall.constants.WebUrl
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.SiteCatalystUtil

/**
 * WebView用Cookie Util
 *
 * The app's cookies are set for the whole web domain (WebUrl.WEB_DOMAIN), so every web host of
 * every environment receives them, and deleteCookieKey removes them from that same domain.
 */
object CookieUtil {

    private const val COOKIE_DOMAIN = "." + WebUrl.WEB_DOMAIN
    private const val COOKIE_URL = "https://www" + COOKIE_DOMAIN + "/"

    /** SiteCatalystのVisitorIDのCookie名 */
    private const val KEY_SC_VID = "sc_vid"

    /** 広告連携用ユーザーIDのCookie名 */
    private const val KEY_SS_UID = "ss_uid"

    /**
     * SiteCatalystのVisitorIDをCookieに設定する
     */
    fun addCookieScVid(context: Context) {
        setCookie(KEY_SC_VID, SiteCatalystUtil.getVisitorId(context))
    }

    /**
     * 広告連携用ユーザーIDをCookieに設定する
     */
    fun addCookieSsUid(context: Context) {
        setCookie(KEY_SS_UID, SuperShipUtil.getUid(context))
    }

    /**
     * URLに送られるCookieを名前と値のMapで返す
     *
     * @return null when the URL gets no cookie. A cookie without "=" maps to "".
     */
    fun getCookieMapFromUrl(url: String): Map<String, String>? {
        val cookies = CookieManager.getInstance().getCookie(url) ?: return null
        val map = LinkedHashMap<String, String>()
        for (cookie in cookies.split(";")) {
            val pair = cookie.trim()
            if (pair.isEmpty()) continue
            val index = pair.indexOf('=')
            if (index < 0) {
                map[pair] = ""
            } else {
                map[pair.substring(0, index)] = pair.substring(index + 1)
            }
        }
        return map
    }

    /**
     * Cookieを削除する
     *
     * Expires the cookie of that name on the web domain. A cookie a server set for one host only,
     * without a Domain attribute, is not reached.
     */
    fun deleteCookieKey(key: String) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setCookie(COOKIE_URL, "$key=; Domain=$COOKIE_DOMAIN; Path=/; Max-Age=0")
        cookieManager.flush()
    }

    private fun setCookie(key: String, value: String) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setCookie(COOKIE_URL, "$key=$value; Domain=$COOKIE_DOMAIN; Path=/")
        cookieManager.flush()
    }
}
