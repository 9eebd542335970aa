/*
 * Turns a list of server error entries into text for the UI, using ErrcodeUtil to classify each
 * entry. getDialogMessage builds the error-dialog text and getDisplayMessage the top-of-screen
 * text; both return null when the list is null or empty or when no entry qualifies.
 */
package jp.co.solnevan.android.ponparemall.util

import android.content.Context
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.network.ResponseBase

object ErrorMessageUtil {

    /**
     * ダイアログ表示用の文言を取得する
     *
     * @param context コンテキスト
     * @param errors ErrorInfoのリスト
     * @return null:出力対象ではないエラーコード
     * コード解析
     * 1)1106,1107,1109-1111,1121-1124,1141,1142
     * 文言がサーバで定義されたエラー
     * 2)ダイアログ表示対象のエラー
     * 番号に対応した文言をエラーダイアログに出力
     * 3)それ以外のエラー
     * ネットワークエラーの文言を出力
     */
    fun getDialogMessage(context: Context, errors: List<ResponseBase.ErrorInfo>?): String? {
        var errorMessage: String? = null
        var isError: Boolean = false
        if (errors != null) {
            for (error in errors) {
                val errorUtil = ErrcodeUtil(error.errCode, error.code)

                LogUtil.d("error :" + errorUtil.code + ":" + error.message)
                //1)
                if (errorUtil.isDisplayMessage()) {
                    continue
                }
                //2)
                if (errorUtil.isDisplayDialog()) {
                    // Each dialog error overwrites the previous one, so the last matching entry
                    // wins, and the text can be null if that entry has no message.
                    errorMessage = if (ErrcodeUtil.ERROR_CODE_1063 == errorUtil.code) {
                        context.getString(R.string.msg_secret_sale_item)
                    } else {
                        error.message
                    }
                }
                // The fixed login text is used only when no dialog text is set yet, and this path
                // does not set isError.
                if (errorUtil.isLoginError() && errorMessage == null) {
                    errorMessage = context.getString(R.string.msg_login_error)
                    continue
                }
                isError = true
            }
        }
        // Example: entries 1106 and 9999 give the connection-error text, because 1106 is skipped
        // and 9999 sets isError.
        if (errorMessage == null && isError) {
            //3)
            errorMessage = context.getString(R.string.msg_connection_error)
        }
        return errorMessage
    }

    /**
     * 上部メッセージ表示用の文言を取得する
     */
    fun getDisplayMessage(context: Context, errors: List<ResponseBase.ErrorInfo>?): String? {
        if (errors != null) {
            for (error in errors) {
                val errorUtil = ErrcodeUtil(error.errCode, error.code)

                LogUtil.d("error :" + errorUtil.code + ":" + error.message)

                // This check runs before isDisplayMessage, so a code in both sets, such as 1121,
                // yields the login text rather than the server message; the first entry that
                // qualifies ends the loop.
                if (errorUtil.isLoginError()) {
                    return context.getString(R.string.msg_login_error)
                }

                //1)
                if (errorUtil.isDisplayMessage()) {
                    return error.message
                }
            }
        }

        return null
    }

}
