package jp.co.solnevan.android.ponparemall.util

object ApiUtils {

    /** 表示される場合 */
    private const val DISPLAYED_ON = "1"

    /**
     * 表示するかどうか
     * @param isDisplayed 是非表示フラグ [1:表示]
     * @return true 表示する, false 表示しない
     */
    fun canDisplayed(isDisplayed: String?): Boolean {
        // Only the exact string "1" is true. Null, "0" or any other value is false.
        return isDisplayed == DISPLAYED_ON
    }
}
