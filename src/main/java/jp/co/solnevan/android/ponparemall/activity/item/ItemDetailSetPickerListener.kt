/*
 * Adapts an optional (Int) -> Unit callback into a plain function. Invoking it with no callback
 * does nothing.
 */
package jp.co.solnevan.android.ponparemall.activity.item

internal class ItemDetailSetPickerListener(private val positiveClosure: ((Int) -> Unit)?) : (Int) -> Unit {

    override fun invoke(index: Int) {

        positiveClosure?.invoke(index)
    }
}
