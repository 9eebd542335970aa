/*
 * Base callback whose response, failure and cancel handlers do nothing unless a subclass overrides
 * them. The raw date string is converted to a Date by toHttpDate on each read.
 */
package jp.co.solnevan.android.ponparemall.network.callback.model

import java.util.Date

import jp.co.solnevan.android.ponparemall.util.toHttpDate

/**
 * APIからの戻り値をResponseBaseのサブクラスに変換したModelを受け取るCallback
 */
abstract class ModelCallback<T> {
    open fun onResponse(response: T) {}
    open fun onFailure(t: Throwable? = null) {}
    open fun onCancel() {}
    var dateString: String? = null
    /**
     * Stays null while dateString is null and is recomputed on every access.
     */
    val date: Date?
        get() = dateString?.toHttpDate()
}
