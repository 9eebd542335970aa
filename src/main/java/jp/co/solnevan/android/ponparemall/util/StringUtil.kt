/*
 * Adds String extension functions for parsing dates, formatting and cleaning numbers, trimming
 * whitespace and detecting kanji. Each function is independent and keeps no state. The parsing and
 * formatting helpers return null or an empty string on bad input, while addComma lets the
 * number-format exception escape.
 */
package jp.co.solnevan.android.ponparemall.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 日付文字列をDate型に変換する
 *
 * @param pattern 日付フォーマット ex) "yyyy/MM/dd HH:mm:ss"
 * @param locale ローケル
 */
fun String.toDate(
    pattern: String = "yyyy/MM/dd HH:mm:ss",
    locale: Locale? = null
): Date? {
    // An invalid pattern makes the SimpleDateFormat constructor throw, and that becomes null.
    // Without a locale, the device default locale is used.
    val format = try {
        if (locale != null)
            SimpleDateFormat(pattern, locale)
        else
            SimpleDateFormat(pattern)
    } catch (e: Exception) {
        return null
    }
    return try {
        // parse(String) may stop before the end of the text, so trailing characters after a valid
        // date do not cause null.
        format.parse(this)
    } catch (e: ParseException) {
        null
    }
}

/**
 * RFC1123形式の日付文字列をDate型に変換する
 * 例) "Wed, 27 Nov 2019 04:25:42 GMT"
 */
fun String.toHttpDate(): Date? {
    // Locale.US lets English day and month names parse whatever the device language is.
    return toDate("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US)
}

/**
 * 数値の文字列をカンマ区切りの文字列に変換する
 * ex) "10000" -> "10,000"
 */
fun String.addComma(): String = String.format("%,d", this.toLong())

/**
 * 先頭"0"をトリムした文字列に変換する
 * ex) "000123" -> "123"
 *     "0013" -> "13"
 */
fun String.trimLeftZero(): String {
    // All leading zeros are removed, so "000" becomes an empty string.
    return replaceFirst("^0+".toRegex(), "")
}

/**
 * 全角、半角の空白 および 改行、タブを削除する
 */
fun String.trimSpaceAndNewLine(): String {
    return this.replace("^[\\s　\\n\\t]+|[\\s　\\n\\t]+\$".toRegex(), "")
}

/**
 * 文字列の価格表記を カンマ区切りに変更
 */
fun String.toFormatNumberSeparator(): String {
    return try {
        // Non-numeric text, or a value outside Int range, gives an empty string instead of
        // throwing.
        String.format("%,d", this.toInt())
    } catch (e: Exception) {
        ""
    }
}

/**
 * 漢字が含まれているかチェック
 * 正規表現ライブリを使ってチェックしているので存在すれば高速にtrueを返す。
 */
fun String.containKanji(): Boolean {
    // U+4E00   - U+9FA0   CJK統合漢字
    // U+3005    々
    val regEx = Regex("[\u4e00-\u9fa0\u3005]")
    return regEx.containsMatchIn(this)
}

/**
 * 価格文字列からカンマ・ピリオドを削除する
 * 2桁以上の数字の変な0は削除
 *
 * 例）　123,456 -> 123456
 * 123,456,789 -> 123456789
 * 000789 -> 789
 * 0 -> 0
 * 010 -> 10
 *
 * @return 価格文字列のカンマ・ピリオドを削除した文字列
 */
fun String.removeCommaFromPrice(): String {

    val count = this.length
    if (count == 0) {
        return "0"
    }

    var removeText = this.replace(",", "").replace(".", "")
    if (removeText.isEmpty() || removeText.length < 2) {
        return removeText
    }

    // Each pass drops one leading zero, so "0010" loses two and gives "10". An all-zero input such
    // as "000" passes the length check and ends as an empty string. Periods are removed too, so
    // "1.50" gives "150".
    for (i in 0..removeText.length-1) {

        if (removeText[0] == '0') {

            removeText = removeText.substring(1)
            continue
        }

        break
    }

    return removeText
}
