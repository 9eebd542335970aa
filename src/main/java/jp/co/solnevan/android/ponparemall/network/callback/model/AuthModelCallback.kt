/*
 * Callback for authenticated requests whose invalid-token handler defaults to ordinary response
 * handling.
 */
package jp.co.solnevan.android.ponparemall.network.callback.model

import jp.co.solnevan.android.ponparemall.network.ResponseBase

abstract class AuthModelCallback<T: ResponseBase> : ModelCallback<T>() {
    open fun onInvalidToken(response: T) {
        onResponse(response)
    }
}
