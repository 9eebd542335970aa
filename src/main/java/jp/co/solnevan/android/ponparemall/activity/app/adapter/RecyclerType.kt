/*
 * Row kinds, each mapped to a fixed integer from 0 to 3 through getInt.
 */
package jp.co.solnevan.android.ponparemall.activity.app.adapter

enum class RecyclerType(private val int: Int) {
    HEADER(0),
    FOOTER(1),
    SECTION(2),
    BODY(3),
    ;

    fun getInt(): Int {
        return int
    }
}
