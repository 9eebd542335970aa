package jp.co.solnevan.android.ponparemall.util

import android.content.Context
import android.util.TypedValue
import android.widget.TextView

/**
 * レイヤーアウトユーティリティ
 */
object LayoutUtil {

    /**
     * 　第二に文字列の引数をとるバージョン
     * @param num 数値の文字列
     * @return 3ケタ毎にカンマを付与した文字列
     */
    fun getFormat3Separator(num: String?): String? {
        // Unparseable text, including decimals and values outside the Long range, is returned
        // unchanged. Null stays null.
        var num = num
        if (num != null) {
            try {
                num = getFormat3Separator(java.lang.Long.parseLong(num))
            } catch (e: NumberFormatException) {
                // Through Exception.
            }

        }
        return num
    }

    /**
     * 3ケタ毎にカンマを付与します。
     * @param num 数値
     * @return 3ケタ毎にカンマを付与した文字列
     */
    fun getFormat3Separator(num: Long): String {
        // Comma grouping with a minimum width of 3, so 1234567 gives "1,234,567" and 5 gives "
        // 5". The separator follows the default locale.
        return String.format("%1$,3d", num)
    }

    /**
     *
     * @param price 価格
     * @return 3ケタ毎にカンマを付与し、円を付与した文字列
     */
    fun getFormatPrice(price: String?): String? {
        var price = price
        if (price != null) {
            try {
                price = getFormatPrice(java.lang.Long.parseLong(price))
            } catch (e: NumberFormatException) {
                // Through Exception.
            }

        }
        return price
    }

    /**
     * 3ケタ毎にカンマを付与し、円を付与します。
     * @param price 価格
     * @return 3ケタ毎にカンマを付与し、円を付与した文字列
     */
    fun getFormatPrice(price: Long): String {
        // Same pattern with 円 appended, so 2980 gives "2,980円".
        return String.format("%1$,3d円", price)
    }

    /**
     * %を付与します。
     * @param pointRate ポイント付与率の文字列
     * @return %を付与した文字列
     */
    fun getFormatPointRate(pointRate: String?): String {
        // The text is appended as given, without parsing, so "5" gives "5%".
        return pointRate + "%"
    }

    /**
     * %を付与します
     * @param pointRate ポイント付与率
     * @return %を付与した文字列
     */
    fun getFormatPointRate(pointRate: Short): String {
        return getFormatPointRate(pointRate.toString())
    }

    /**
     * 3ケタ毎にカンマを付与します。
     * @param pointCount ポイントの文字列
     * @return 3ケタ毎にカンマを付与した文字列
     */
    fun getFormatPointCount(pointCount: String): String {
        var pointCount = pointCount
        try {
            pointCount = getFormatPointCount(java.lang.Long.parseLong(pointCount))
        } catch (e: NumberFormatException) {
            // Through Exception.
        }

        return pointCount
    }

    /**
     * 3ケタ毎にカンマを付与します。
     * @param pointCount ポイント
     * @return 3ケタ毎にカンマを付与した文字列
     */
    fun getFormatPointCount(pointCount: Long): String {
        return String.format("%1$,3d", pointCount)
    }

    /**
     * TextViewサイズを数値で変更します。
     * @param view テキストビュー
     * @param scale スケール
     */
    fun setTextScale(view: TextView, scale: Float) {
        // textSize is in pixels, so the new size is set in px as well. At scale 1.5, 28px becomes
        // 42px.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.textSize * scale)
    }

    /**
     * dpをpxに変換します。
     */
    fun dipToPx(context: Context, dp: Int): Int {
        val resources = context.resources
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics)
        // The result is truncated, so 3 dp at density 1.5 gives 4.
        return px.toInt()
    }

    /**
     * pxをdpに変換します。
     */
    fun pxToDip(context: Context, px: Int): Int {
        val resources = context.resources
        // The result is truncated, so 10 px at density 3.0 gives 3.
        return (px / resources.displayMetrics.density).toInt()
    }
}
