/*
 * Serves as the shared base for response models whose JSON "errors" array Gson maps into the
 * errors list of ErrorInfo. hasError reports whether that list is non-empty. The two token checks
 * scan the list for an entry of a given kind. Each ErrorInfo passes its errCode and code to
 * ErrcodeUtil, which decides whether it counts as a token-refresh error or an invalid-token error.
 * A null list counts as no errors for all three checks.
 */
package jp.co.solnevan.android.ponparemall.network

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.util.ErrcodeUtil

/**
 * レスポンスのモデルクラスに共通のベースクラスです。
 */
abstract class ResponseBase {

    // ===========================================================
    // Fields
    // ===========================================================

    // ===========================================================
    // Constructors
    // ===========================================================

    // ===========================================================
    // Getters & Setters
    // ===========================================================

    /**
     * errorsの値が存在するかどうかを返します。
     */
    val hasError: Boolean
        get() = !(errors == null || errors.isEmpty())

    /**
     * レスポンスに含まれるエラー中にトークン再発行エラーが存在する場合trueを
     * 返します。
     */
    val hasTokenRefreshExpireError: Boolean
        get() {
            // The loop stops at the first match. For errors [A, B] where only B is a refresh
            // error, it checks A, then finds B and returns true. A null or empty list returns
            // false.
            var error: ErrorInfo? = null
            if (errors != null) {
                for (e in errors) {
                    if (e.isTokenRefreshExpire) {
                        error = e
                        break
                    }
                }
            }
            return error != null
        }

    /**
     *  レスポンスに含まれるエラー中に無効トークンエラーが存在する場合trueを
     * 返します。
     */
    val hasInvalidTokenError: Boolean
        get() {
            // This works the same way as the refresh check but uses isInvalidToken, so a single
            // list can report both kinds of error at once.
            var error: ErrorInfo? = null
            if (errors != null) {
                for (e in errors) {
                    if (e.isInvalidToken) {
                        error = e
                        break
                    }
                }
            }
            return error != null
        }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    // ===========================================================
    // Methods
    // ===========================================================

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    inner class ErrorInfo {

        /**
         * The error checks use errCode and code together, and either may be null when the JSON
         * omits it.
         */
        @Expose
        @SerializedName("errCode")
        var errCode: String? = null

        @Expose
        @SerializedName("code")
        var code: String? = null

        /**
         * Neither token check reads message; it is only carried along with the error.
         */
        @Expose
        @SerializedName("message")
        var message: String? = null

        /**
         * トークン再発行エラーかどうかを返します。
         */
        val isTokenRefreshExpire: Boolean
            get() = ErrcodeUtil(errCode, code).isTokenRefreshError()

        /**
         * アクセストークン無効エラーかどうかを返します。
         */
        val isInvalidToken: Boolean
            get() = ErrcodeUtil(errCode, code).isInValidToken()

    }

    // ===========================================================
    // Fields
    // ===========================================================
    @Expose
    @SerializedName("errors")
    val errors: List<ErrorInfo>? = null

}
