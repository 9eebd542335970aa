package jp.co.solnevan.android.ponparemall.util

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * 表示用データ変換Util
 */
object EntityUtil {

    private const val SCHEME_HTTP = "http://"
    private const val SCHEME_HTTPS = "https://"
    private const val SCHEME_RELATIVE = "//"

    /**
     * 3桁カンマ区切りの文字列にする
     *
     * Always a comma, whatever the device locale: 1234567 gives "1,234,567", -1000 gives "-1,000".
     */
    fun numberFormatComma(value: Long): String {
        return DecimalFormat("#,##0", DecimalFormatSymbols(Locale.US)).format(value)
    }

    /**
     * 画像URLを読み込み用に整える
     *
     * Surrounding blanks are removed, and http and scheme-relative ("//host/…") URLs become https,
     * since the platform blocks clear-text image loads. Null or blank gives null, so the caller
     * shows its error image instead of failing on an empty path.
     */
    fun optimizeItemImgUrl(url: String?): String? {
        val trimmed = url?.trim()
        if (trimmed.isNullOrEmpty()) {
            return null
        }
        return when {
            trimmed.startsWith(SCHEME_HTTP, ignoreCase = true) -> SCHEME_HTTPS + trimmed.substring(SCHEME_HTTP.length)
            trimmed.startsWith(SCHEME_RELATIVE) -> "https:$trimmed"
            else -> trimmed
        }
    }
}
