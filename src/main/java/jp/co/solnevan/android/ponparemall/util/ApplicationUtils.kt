/*
 * Collects helpers for the app's URL scheme, query parameters, grid image sizing and identifiers,
 * plus counters kept in SharedPreferences. Scheme checks parse the URL and compare its scheme and
 * host with string resources. The visit count and the campaign records share one private
 * preferences file named "ApplicationUtils". The visit count sits under a fixed key, and each
 * campaign is stored under its own id as the key.
 */
package jp.co.solnevan.android.ponparemall.util

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.SiteCatalystUtil
import jp.co.solnevan.smdkibanlib.UuidManager
import calvizo.core.util.DisplayUtil
import calvizo.core.util.StringUtil

/**
 * ポンパレモールのアプリ全体で利用するUtilクラス
 */
object ApplicationUtils {

    private val PREFS_NAME = "ApplicationUtils"
    private val PREFS_KEY = "TopViewCount"

    /**
     * 渡されたURLが、定義されているURLスキームに合致するかを判定する
     * @param url 評価対象のURL
     * @return 合致すればtrue
     */
    fun isValidUrlScheme(context: Context, url: String): Boolean {

        val uri = Uri.parse(url)
        val scheme = uri.scheme
        val host = uri.host

        val pmScheme = context.getString(R.string.url_scheme_scheme)
        val pmHostArray = context.resources.getStringArray(R.array.url_scheme_host_list)

        // Plain string equality, so the scheme must match the resource exactly, including case.
        if (pmScheme != scheme) return false

        // The return inside the inline forEach leaves the whole function at the first host that
        // matches.
        pmHostArray.forEach {
            if (it == host) return true
        }

        return false
    }

    /**
     * idが設定されたホストにurlが存在するかを判定する
     * @param urlSchemehostId ホストのリソースID
     * @param url 評価対象のURL
     * @return 存在すればtrue
     */
    fun isValidUrlSchemeHost(context: Context, url: String, urlSchemehostId: Int): Boolean {

        val uri = Uri.parse(url)
        val scheme = uri.scheme
        val host = uri.host

        val pmScheme = context.getString(R.string.url_scheme_scheme)
        val pmHost = context.getString(urlSchemehostId)

        if (pmScheme != scheme) return false

        return if (pmHost == host) true else false
    }

    /**
     * ポンパレモール通常スキームでURLスキームワードパラメータ（sc_push）の有無を返す
     *
     * @param intent 判定対象のInent
     * @return 存在すればtrue
     */
    fun isUrlSchemeWithSC(intent: Intent?): Boolean {
        if (intent == null) return false

        val data = intent.data

        if (data != null) {
            // Boolean.valueOf is true only for "true" in any letter case, so a missing sc_push or
            // any other value gives false.
            return java.lang.Boolean.valueOf(data.getQueryParameter("sc_push"))
        }
        return false
    }

    /**
     * 渡されたパラメータをURLに既存のクエリ文字列に付加したURLを返す
     * ※利用時に渡すことができるのは、既存のクエリパラメータで利用されていないことが確認されていて、パラメータ名・値にスペースや特殊文字を含まないものを想定
     *
     * @param url 対象のURL
     * @param paramName 追加するパラメータ名
     * @param paramValue 追加するパラメータ値
     * @return パラメータを付加したURL
     */
    fun getParamAddedUrl(url: String, paramName: String, paramValue: String): String? {
        if (StringUtil.isBlank(url)) {
            return null
        } else if (StringUtil.isBlank(paramName)) {
            return url
        }

        val delimiter = if (url.contains("?")) "&" else "?"

        val result = StringBuilder()
                .append(url)
                .append(delimiter)
                .append(paramName).append("=").append(paramValue)
                .toString()
        return result
    }

    /**
     * カラム数を渡すとListViewに設定するImageのサイズを返す
     * @param columnSize カラム数
     * @return ListView画像サイズ
     */
    fun getGridViewImgSize(context: Context, columnSize: Int): Int {
        val displayWidth = DisplayUtil.getDisplayWidth(context)
        val dispalySample = DisplayUtil.dipToPx(context, 10)
        // Takes a 10dp margin off the width, splits the rest by column count, then takes the
        // margin off again, all in integer math. E.g. 1080px wide at density 3 (10dp = 30px) with
        // 3 columns gives (1080 - 30) / 3 - 30 = 320.
        return (displayWidth - dispalySample) / columnSize - dispalySample
    }

    /** CAPUUIDの取得 */
    fun getCapUUID(context: Context): String {
        val uuidManager = UuidManager(context)
        val capUUID = uuidManager.uuid
        LogUtil.d("CAPUUID:" + capUUID)
        return capUUID
    }

    /** スマートOS広告SC用のパラメータを付加したURLを作成して返す。(SiteCatalyst用Visitor_Id, RIDのMD5も付加)*/
    fun getScParamAppendedUrl(context: Context, orgUrl: String): String {
        val scVisitorId = SiteCatalystUtil.getVisitorId(context)
        val scUserId = AccountUtil.getRidMd5(context)

        // Unlike getParamAddedUrl, appendQueryParameter encodes the values. sc_ap is always added,
        // while rid and sc_vid are added only when non-null and non-empty.
        val builder = Uri.parse(orgUrl).buildUpon()
        builder.appendQueryParameter("sc_ap", "2")
        if (scUserId != null && scUserId.length > 0) {
            builder.appendQueryParameter("rid", scUserId)
        }
        if (scVisitorId != null && scVisitorId.length > 0) {
            builder.appendQueryParameter("sc_vid", scVisitorId)
        }
        return builder.build().toString()
    }

    /**
     * GET VOSコード
     *
     * @param intent 対象のIntent
     * @return vosパラメータの値
     */
    fun getVosCode(intent: Intent?): String? {
        if (intent == null) return null

        val data = intent.data

        // Null when there is no intent data or no vos parameter.
        return if (data != null) data.getQueryParameter("vos") else null
    }

    private fun getPrefs(context: Context): SharedPreferences {
        return context
                .getSharedPreferences(PREFS_NAME, 0)
    }

    fun getVisitCount(context: Context): Int {
        return getPrefs(context).getInt(PREFS_KEY, 0)
    }

    fun setVisitCount(context: Context, count: Int) {
        val editor = getPrefs(context).edit()
        // Adds count to the stored value rather than replacing it, e.g. stored 2 and count 1 give
        // 3.
        editor.putInt(PREFS_KEY, getVisitCount(context) + count)
        editor.apply()
    }

    fun setVisitCountReset(context: Context) {
        val editor = getPrefs(context).edit()
        editor.putInt(PREFS_KEY, 0)
        editor.apply()
    }

    private fun setCampaign(context: Context, id: String) {
        val editor = getPrefs(context).edit()
        // The id is both key and value, so any non-empty stored value marks the campaign as
        // recorded.
        editor.putString(id, id)
        editor.apply()
    }

    private fun getCampaign(context: Context, id: String): String? {
        return getPrefs(context).getString(id, "")
    }

    /**
     * キャンペーンを表示するかの判定（未記録なら記録する）
     * @param id campaignId
     * @return boolean true未参加（今回記録）/false参加済み
     */
    fun isDisplayCampaign(context: Context, id: String?): Boolean {
        // A null id gives false and records nothing. The first call with an id gives true and
        // records it, and later calls give false.
        if (id != null) {
            val record = getCampaign(context, id)
            if (record == null || record.length == 0) {
                setCampaign(context, id)
                return true
            }
        }
        return false
    }
}
