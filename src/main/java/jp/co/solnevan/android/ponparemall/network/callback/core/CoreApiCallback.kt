/*
 * Base Retrofit callback for API calls that turns Retrofit results into ModelCallback events. A
 * response is logged, reported as onCancel if the call was cancelled, and reported as a
 * no-argument onFailure when it is unsuccessful or has no body. Otherwise the response date string
 * is stored on the model callback before onResponse receives the body. Subclasses reuse
 * checkCancel, getBody and the log methods.
 */
package jp.co.solnevan.android.ponparemall.network.callback.core

import jp.co.solnevan.android.ponparemall.common.getDateString
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.util.LogUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 全API共通のCallback
 */
open class CoreApiCallback<T>(private val modelCallback: ModelCallback<T>) : Callback<T> {

    override fun onResponse(call: Call<T>, response: Response<T>) {
        log(response)
        if (checkCancel(call)) return
        val body = getBody(response)
        if(body != null){
            // The date string is set before onResponse so the model can read it while handling the
            // body.
            modelCallback.dateString = response.getDateString()
            modelCallback.onResponse(body)
        }
    }

    /**
     * For transport errors, a cancelled call reports onCancel instead of onFailure, so a
     * cancellation is not surfaced as an error here.
     */
    override fun onFailure(call: Call<T>, t: Throwable) {
        log(t)
        if (call.isCanceled) {
            modelCallback.onCancel()
        } else {
            modelCallback.onFailure(t)
        }
    }

    /**
     * キャンセル済みの場合はonCancelを通知してtrueを返す
     */
    protected fun checkCancel(call: Call<T>): Boolean {
        if (call.isCanceled) {
            modelCallback.onCancel()
            return true
        }
        return false
    }

    /**
     * A non-2xx status and a null body both trigger onFailure() and return null; callers must stop
     * on null because the failure has already been reported.
     */
    protected fun getBody(response: Response<T>): T? {
        val body = response.body()
        return if (!response.isSuccessful || body == null) {
            modelCallback.onFailure()
            null
        } else {
            body
        }
    }

    /**
     * Retrofit2のResponseのロギング
     */
    open fun log(response: Response<T>) {
        if (!response.isSuccessful) {
            LogUtil.d("RETROFIT2", "error_code" + response.code())
        }
    }

    /**
     * Retrofit2のThrowableのロギング
     */
    open fun log(t: Throwable) {
        t.fillInStackTrace()
        LogUtil.e("API Failure Throwable:" + t.cause)
    }
}
