/*
 * Compares dotted version strings numerically, segment by segment, over the shorter length and
 * then breaks ties by segment count. It returns 1 when the first string is older, -1 when it is
 * newer or either input is null, and 0 when they are equal.
 */
package calvizo.sds.util

import kotlin.jvm.JvmStatic
import kotlin.math.min
import calvizo.core.internal.log.SdkLog

object VersionUtil {

    /**
     * The dot is escaped because the pattern is compiled as a regex.
     */
    private const val VERSION_SPLIT_REGEX = "\\."

    /**
     * バージョン文字列比較
     * 比較可能入力はnullと空文字以外
     *
     * @param versionStr1 比較対象1
     * @param versionStr2 比較対象2
     * @return 1:versionStr1が古い -1:versionStr1が新しい 0:versionStr1とversionStr2が等しい
     */
    @JvmStatic
    fun compareVersion(versionStr1: String?, versionStr2: String?): Int {
        // A null on either side gives -1, the same result as the first string being newer.
        if (versionStr1 == null || versionStr2 == null) {
            return -1
        }
        if (versionStr1 == versionStr2) {
            return 0
        }

        // Trailing empty segments are dropped, so "1.2." splits like "1.2".
        val versions1 = versionStr1.split(VERSION_SPLIT_REGEX.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val versions2 = versionStr2.split(VERSION_SPLIT_REGEX.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val min = min(versions1.size, versions2.size)

        for (i in 0 until min) {
            // Non-digits are stripped, so "2b" reads as 2 and "10" beats "9". A segment with no
            // digits reads as 0.
            val num1 = versions1[i].replace("[^0-9]".toRegex(), "").ifEmpty { "0" }.toInt()
            val num2 = versions2[i].replace("[^0-9]".toRegex(), "").ifEmpty { "0" }.toInt()
            // A digit run beyond Int range makes toInt throw NumberFormatException, which this
            // method does not catch.
            if (num1 > num2) {
                SdkLog.d("R2Sds", "no update")
                return -1
            } else if (num1 < num2) {
                return 1
            }
        }

        // When the shared segments are equal, "1.2" against "1.2.0" gives 1, while "1.2.3" against
        // "1.2" gives 0.
        return if (versions1.size < versions2.size) 1 else 0
    }
}
