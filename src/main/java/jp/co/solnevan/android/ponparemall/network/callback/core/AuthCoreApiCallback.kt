/*
 * Wraps each authenticated API call so that token errors are handled before the model callback
 * sees a body. An invalid-token reply is resent if the stored access token has changed since this
 * callback took its copy, and otherwise the user is logged out. A refresh-expired reply starts one
 * shared token refresh, and other requests that hit the same error meanwhile are parked in a
 * queue. The companion object holds this shared state: the waiting flag, the queue of parked calls
 * and the list of listeners to notify. When the refresh ends, successfully or not, the listeners
 * are told, then all parked calls are cloned and re-sent and the flag is cleared.
 */
package jp.co.solnevan.android.ponparemall.network.callback.core

import android.content.Context
import android.text.TextUtils

import jp.co.solnevan.android.ponparemall.common.getDateString
import jp.co.solnevan.android.ponparemall.network.ResponseBase
import jp.co.solnevan.android.ponparemall.network.auth.AuthService
import jp.co.solnevan.android.ponparemall.network.auth.response.RefreshTokenResponse
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.LogUtil

import calvizo.core.exception.R2SystemException
import calvizo.core.util.StringUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 認証付きのAPICallback
 */
open class AuthCoreApiCallback<T : ResponseBase>
constructor(val context: Context, private val modelCallback: AuthModelCallback<T>) : CoreApiCallback<T>(modelCallback) {
    /**
     * Snapshot of the stored token and member id taken at construction; it is compared against
     * storage on an invalid-token error, passed to the refresh API, and replaced by resetToken
     * after a successful refresh.
     */
    private var accessToken: String? = null
    private var capMemberId: String? = null

    init {
        accessToken = AccountUtil.getAccessToken(context)
        capMemberId = AccountUtil.getCapMemberId(context)
    }

    /**
     * インタフェース TokenRefreshApiCallback
     */
    interface TokenRefreshApiCallback {
        fun onFinishRefresh(accessToken: String, sCapMemberId:String)
        fun onFailure(throwable: Throwable?)
    }

    /**
     * Same flow as CoreApiCallback.onResponse, but a body flagged with an invalid-token or
     * refresh-expired error goes to recovery instead of the model callback; if both flags are set,
     * the invalid-token path wins, and cancelled calls and failed or empty responses have already
     * ended before these checks.
     */
    override fun onResponse(call: Call<T>, response: Response<T>) {
        log(response)
        if (checkCancel(call)) return
        val body = getBody(response)
        if(body != null){
            // 無効なAccessTokenエラーの場合
            if (body.hasInvalidTokenError) {
                processInvalidTokenError(call, body)
            }
            // リフレッシュトークン有効期限切れエラーの場合
            else if (body.hasTokenRefreshExpireError) {
                processTokenRefreshExpireError(call)
            } else {
                modelCallback.dateString = response.getDateString()
                modelCallback.onResponse(body)
            }
        }
    }

    /**
     * Adds one error-level line per entry in the body's errors list, built from the runtime
     * class's simple name, a colon, the bracketed code, the message and a trailing space; for
     * example code E100 with message foo from this class logs "AuthCoreApiCallback:[E100]foo ".
     */
    override fun log(response: Response<T>) {
        super.log(response)
        val body = response.body()
        val baseResponse = body as? ResponseBase
        if (baseResponse != null) {
            val errors = baseResponse.errors
            if (errors != null && !errors.isEmpty()) {
                val logStr = javaClass.simpleName
                for (info in baseResponse.errors!!) {
                    val b = StringBuilder(logStr)
                    b.append(":")
                    val code = "[" + info.code + "]"
                    b.append(code).append(info.message)
                    b.append(" ")
                    LogUtil.e(b.toString())
                }
            }
        }
    }

    /**
     * A different stored token means another request has already refreshed it, so this instance
     * adopts the stored values and enqueues a clone of the same call with itself as the callback.
     */
    private fun processInvalidTokenError(call: Call<T>, response: T) {
        // acessTokenが変化してなければ有効期限が切れているのでログアウトを行う
        if (!StringUtil.equals(accessToken, AccountUtil.getAccessToken(context))) {
            // セットされている有効なアクセストークンを取得
            accessToken = AccountUtil.getAccessToken(context)
            capMemberId = AccountUtil.getCapMemberId(context)
            // 再度API呼び出し
            call.clone().enqueue(this)
        } else {
            AccountUtil.invalidTokenLogout(context)
            modelCallback.onInvalidToken(response)
        }
    }

    /**
     * Joins a refresh in progress by parking the call, or starts a new one; onFailure() is
     * reported only when no refresh could start because this instance holds a null token or member
     * id.
     */
    private fun processTokenRefreshExpireError(call: Call<T>) {
        // リフレッシュ中ならリフレッシュ待ちキューに追加
        if (isWaitingRefreshToken) {
            addRefreshTokenWaitingQueue(call, this)
        } else if (!refreshToken(call, this)) {
            modelCallback.onFailure()
        }
    }

    private fun resetToken(accessToken: String, sCapMeberId: String){
        this.accessToken = accessToken
        this.capMemberId = sCapMeberId
    }

    /**
     * Registers an anonymous listener with the shared refresh and returns true once the refresh is
     * requested. On success the new credentials are stored in this instance and the original call
     * is cloned and resent. On failure the call goes to onFailure with a RuntimeException when no
     * throwable was given, which CoreApiCallback turns into onCancel or the model's onFailure.
     */
    private fun refreshToken(call: Call<T>, callback: Callback<T>): Boolean {
        if (accessToken != null && capMemberId != null) {
            refreshToken(context, accessToken!!, capMemberId!!, object : TokenRefreshApiCallback {
                override fun onFinishRefresh(s: String, sCapMemberId: String) {
                    resetToken(s, sCapMemberId)
                    LogUtil.d("onFinishRefresh: " + javaClass.name)
                    call.clone().enqueue(callback)
                }

                override fun onFailure(throwable: Throwable?) {
                    LogUtil.e("TokenRefreshError")
                    callback.onFailure(call, throwable ?: RuntimeException())
                }
            })
            return true
        }
        return false
    }

    /**
     * APIのリクエストを持つコールバック
     * トークン更新待ちのAPIを実行するときに利用する
     */
    private data class RequestCaller<T : ResponseBase>(val call: Call<T>, val callback: Callback<T>) {

        /**
         * APIを実行する
         */
        fun enqueue() {
            // Cloning is needed because a Retrofit Call that has already been executed cannot be
            // enqueued again.
            call.clone().enqueue(callback)
        }
    }

    /**
     * State shared by every instance in the process, so a refresh started by one request also
     * releases calls parked by other callbacks.
     */
    companion object {

        /** リフレッシュ待ち中かのフラグ  */
        private var isWaitingRefreshToken = false
        /** リフレッシュ待ちキュー  */
        private val QUEUE_WAITING: MutableList<RequestCaller<*>> = ArrayList()
        /** トークンリフレッシュ完了のコールバックを保持  */
        private var callbacks: ArrayList<TokenRefreshApiCallback> = ArrayList()

        /**
         * リフレッシュ完了待ちのAPIをリクエストキューに追加します
         * @param call API呼び出し
         * @param callback API呼び出しのコールバック
         */
        @Synchronized
        private fun <Res : ResponseBase> addRefreshTokenWaitingQueue(call: Call<Res>, callback: Callback<Res>) {
            // Calls are parked only for auth callbacks and only while a refresh is flagged;
            // otherwise the call is resent at once, which covers a refresh that ended between the
            // caller's unsynchronized flag check and this synchronized entry.
            if (callback is AuthCoreApiCallback<*> && isWaitingRefreshToken) {
                QUEUE_WAITING.add(RequestCaller(call, callback))
            } else {
                call.clone().enqueue(callback)
            }
        }

        /**
         * トークンのリフレッシュ待ちフラグを有効化します
         */
        private fun waitRefreshToken() {
            // リフレッシュ中にする
            isWaitingRefreshToken = true
        }

        /**
         * キューに入っているトークンリフレッシュ中を待っているリクエストを再実行します
         */
        @Synchronized
        private fun releaseWaiting() {
            LogUtil.d("releaseWaiting")
            // Parked calls are cloned and enqueued in arrival order; the flag is cleared last so
            // that the next refresh-expired error starts a fresh refresh.
            for (caller in QUEUE_WAITING) {
                caller.enqueue()
            }
            QUEUE_WAITING.clear()
            isWaitingRefreshToken = false
        }

        /**
         * トークンのリフレッシュを開始します
         */
        @Synchronized
        internal fun refreshToken(context: Context, accessToken: String, sCapMemberId: String,
                                  tokenRefreshApiCallback: TokenRefreshApiCallback) {
            // The flag is set before the request is issued so that later refresh-expired errors
            // are queued rather than starting a second refresh; the listener joins the shared list
            // that onRefreshSuccess or onRefreshError walks.
            waitRefreshToken()
            callbacks.add(tokenRefreshApiCallback)
            val service = AuthService(context)
            service.callRefreshToken(accessToken, sCapMemberId, createRefreshTokenCallback(context))
        }

        /**
         * リフレッシュトークンAPIのコールバックを生成します
         */
        private fun createRefreshTokenCallback(context: Context): ModelCallback<RefreshTokenResponse> {
            return object : ModelCallback<RefreshTokenResponse>() {
                override fun onResponse(response: RefreshTokenResponse) {
                    val authInfo = response.refreshTokenInfo
                    // The refresh counts as failed when refreshTokenInfo is missing or any of the
                    // four fields needed for saving is null or empty; each listener then gets
                    // onFailure(null).
                    if (authInfo == null || TextUtils.isEmpty(authInfo.accessToken) || TextUtils.isEmpty(authInfo.accessTokenRefreshExpireTs)
                            || TextUtils.isEmpty(authInfo.secretToken) || TextUtils.isEmpty(authInfo.rCapMemberId)) {
                        // リフレッシュトークンの延長ができなかったため、API呼び出しもできなく、動作できない状態とする
                        // TODO ログアウトまたは他の処理も必要かも
                        onRefreshError(null)
                        // Listeners are dropped before the release so the next refresh starts with
                        // an empty list; parked calls are still resent after this failure.
                        callbacks = ArrayList()
                        releaseWaiting()
                    } else {
                        try {
                            AccountUtil.saveAuthInfo(context,
                                    authInfo.accessToken,
                                    authInfo.accessTokenRefreshExpireTs,
                                    authInfo.secretToken,
                                    authInfo.rCapMemberId)
                            // Values are read back from AccountUtil after saving, so listeners
                            // receive what was stored rather than the raw response; a null
                            // read-back is reported as an R2SystemException.
                            val accessToken = AccountUtil.getAccessToken(context)
                            val sCapMemberId = AccountUtil.getCapMemberId(context)
                            // リフレッシュ完了
                            if(accessToken != null && sCapMemberId != null){
                                onRefreshSuccess(accessToken,sCapMemberId)
                            } else {
                                onRefreshError(R2SystemException("AccessToken or CapMemberId is nothing!"))
                            }
                        } catch (e: R2SystemException) {
                            // An R2SystemException from saving or reading is logged and passed to
                            // every listener; other exception types are not caught here.
                            LogUtil.e(e)
                            // リフレッシュエラー
                            onRefreshError(e)
                        }
                        // コールバックキューをクリア
                        callbacks = ArrayList()
                        releaseWaiting()
                    }
                }

                /**
                 * A failure of the refresh call itself ends the refresh the same way as an
                 * unusable response: listeners are failed and cleared, then parked calls are
                 * released.
                 */
                override fun onFailure(t: Throwable?) {
                    // リフレッシュエラー
                    onRefreshError(t)
                    callbacks = ArrayList()
                    releaseWaiting()
                }
            }
        }

        /**
         * アクセストークンリフレッシュが完了した
         */
        private fun onRefreshSuccess(accessToken: String, sCapMemberId: String) {
            LogUtil.d("TokenRefreshFinished sCapMemberId:" + sCapMemberId)
            // Each listener resends its own call. If requests A and B both hit the expired error,
            // A's listener resends A here, and B, which was parked, is resent afterwards by
            // releaseWaiting.
            for (callback in callbacks) {
                callback.onFinishRefresh(accessToken, sCapMemberId)
            }
        }

        /**
         * アクセストークンリフレッシュに失敗した
         */
        private fun onRefreshError(throwable: Throwable?) {
            for (callback in callbacks) {
                callback.onFailure(throwable)
            }
        }

    }
}
