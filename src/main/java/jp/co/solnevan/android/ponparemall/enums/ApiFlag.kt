/*
 * Maps an on/off flag between 0/1, its string form and Booleans; from(Int?) returns the default,
 * which is Off unless one is given, for null or unknown numbers.
 */
package jp.co.solnevan.android.ponparemall.enums

enum class ApiFlag (val value: Int) {
    Off(0),
    On(1);

    val stringValue: String = value.toString()

    companion object {
        fun from (value: Int?, default: ApiFlag = Off): ApiFlag = ApiFlag.values().firstOrNull { value == it.value } ?: default
        fun from (value: Boolean): ApiFlag = if (value) On else Off
        fun from (value: Boolean?): ApiFlag? {
            return if (null != value) if (value) On else Off else null
        }
    }
}
