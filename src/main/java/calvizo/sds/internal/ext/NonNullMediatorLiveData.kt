package calvizo.sds.internal.ext

import androidx.lifecycle.MediatorLiveData

/**
 * A MediatorLiveData that is only ever given non-null values; see [nonNull].
 */
internal class NonNullMediatorLiveData<T> : MediatorLiveData<T>()
