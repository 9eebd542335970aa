/*
 * Wraps a LiveData in a mediator that forwards only non-null values, so a null emission leaves the
 * last non-null value in place.
 */
package calvizo.sds.internal.ext

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Null非許容のLiveDataに変換する拡張関数
 */
@JvmSynthetic
internal fun <T> LiveData<T>.nonNull(): NonNullMediatorLiveData<T> {
    val mediator = NonNullMediatorLiveData<T>()
    mediator.addSource(this, object : Observer<T> {
        override fun onChanged(o: T?) {
            o?.let { mediator.value = it }
        }
    })
    return mediator
}
