/*
 * Converts between date strings, Date, Timestamp and Calendar, and computes day counts, range
 * checks and relative-time labels. Parsing and formatting use new SimpleDateFormat instances on
 * each call, and only createCal fixes the locale. The millisecond constants are used by
 * getTimeDiff to choose its unit.
 */
package jp.co.solnevan.android.ponparemall.util

import android.text.TextUtils

import java.sql.Timestamp
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import calvizo.core.util.DateUtil

/**
 * ぽんぱれ用日付ユーティリティ
 */
object PonpareMallDateUtil {

    private val FORMAT_TIMESTAMP = "yyyy/MM/dd HH:mm:ss"
    private val SECOND_MILLIS = 1000
    private val MINUTE_MILLIS = 60 * SECOND_MILLIS
    private val HOUR_MILLIS = 60 * MINUTE_MILLIS
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000, which fits in an Int.
     */
    private val DAY_MILLIS = 24 * HOUR_MILLIS

    /**
     * 日付文字列（yyyy/MM/dd HH:mm）からCalendarオブジェクトを生成する
     * @param pointValidTermDt 日付文字列（yyyy/MM/dd HH:mm）
     * @return calendar カレンダー
     */
    fun createCal(pointValidTermDt: String?): Calendar? {
        // Both null and "" return null before any parsing.
        if (TextUtils.isEmpty(pointValidTermDt)) {
            return null
        }
        val calendar = Calendar.getInstance()
        // HH is the 24-hour field, and there is no am/pm field. parse ignores any text after the
        // minutes.
        val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN)
        val d: Date
        try {
            // A string that does not match the pattern returns null instead of throwing.
            d = sdf.parse(pointValidTermDt)
        } catch (e: ParseException) {
            return null
        }

        calendar.time = d
        return calendar
    }

    /**
     * 指定した日付までの残日数を計算して返します。
     * @param futureDateStr 指定日付（yyyy/MM/dd）
     * @return num 日付まで残日数
     */
    fun getDurationDays(futureDateStr: String?): Long {
        val today = DateUtil.truncateTime(Date())
        val d: Date?
        try {
            // Uses the default locale and time zone, so the parsed date is midnight local time.
            d = SimpleDateFormat("yyyy/MM/dd").parse(futureDateStr)
        } catch (e: ParseException) {
            LogUtil.e(e)
            return 0
        }

        val t = today.time
        val dur = d!!.time - t
        // Integer division truncates, so a date 3 days ahead gives 259,200,000 / 86,400,000 = 3,
        // and past dates give negative counts.
        return dur / (1000 * 60 * 60 * 24)
    }

    /**
     * 日付を文字列に変換する
     * @param date 日付
     * @param format フォーマット
     * @return dateStr 日付文字列
     */
    fun getTimeStrByFormat(date: Date?, format: String?): String {
        val sdf = SimpleDateFormat(format)
        return sdf.format(date)
    }

    /**
     * Timestampを指定フォーマットの文字列に変換します。
     */
    @JvmOverloads fun formattedTimestamp(timestamp: Timestamp?, timeFormat: String = FORMAT_TIMESTAMP): String? {
        if (timestamp != null) {
            return SimpleDateFormat(timeFormat).format(timestamp)
        } else {
            return null
        }
    }


    fun between(startDate: Date?, endDate: Date?, current: Date): Boolean {
        // Both bounds are exclusive, so a current time equal to the start or the end returns
        // false.
        return current.after(startDate) && current.before(endDate)
    }

    /**
     * 現在時刻と指定された時刻の差分を計算する
     * @param savedDate 指定時刻
     */
    fun getTimeDiff(savedDate: Date): String {
        val difference = System.currentTimeMillis() - savedDate.time

        val timeDiff: String
        // For 90 minutes, 5,400,000 ms is not under one hour but is under one day, so the result
        // is 1時間前. Anything under one minute gives 0分前.
        if (difference < HOUR_MILLIS) {
            timeDiff = (difference / MINUTE_MILLIS).toString() + "分前"
        } else if (difference < DAY_MILLIS) {
            timeDiff = (difference / HOUR_MILLIS).toString() + "時間前"
        } else {
            timeDiff = (difference / DAY_MILLIS).toString() + "日前"
        }

        return timeDiff
    }
}
