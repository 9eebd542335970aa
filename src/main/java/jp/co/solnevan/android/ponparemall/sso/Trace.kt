package jp.co.solnevan.android.ponparemall.sso

import jp.co.solnevan.android.ponparemall.util.LogUtil

/**
 * ログイン処理のトレース
 *
 * The application holds one instance, so the steps of a login that passes through several screens
 * go to one trace.
 */
class Trace {

    /**
     * トレースを追加する
     *
     * @param tag 処理名
     * @param message 内容
     */
    fun add(tag: String, message: String) {
        LogUtil.d(TAG, "$tag: $message")
    }

    companion object {
        private const val TAG = "SSOTrace"
    }
}
