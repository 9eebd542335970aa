/*
 * Keeps the login session in the private "account" SharedPreferences. It stores the access token,
 * the refresh expiry as epoch milliseconds, an EncryptUtil-encrypted CAP member id and a
 * 16-character MD5 prefix of the decrypted rid, alongside the favorite key, gender, tdfk and a
 * code verifier. saveAuthInfo decrypts the server tokens, stores the rid hash and sends it through
 * FcmUtil, then writes token, expiry and member id in one edit. logout and invalidTokenLogout
 * remove the same session keys and differ in whether the invalid-token flag is cleared or set.
 * Login state is derived only from whether an access token is present.
 */
package jp.co.solnevan.android.ponparemall.util

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import jp.co.solnevan.android.ponparemall.activity.web.WebViewActivity
import jp.co.solnevan.android.ponparemall.network.auth.response.dto.AuthInfo
import calvizo.core.exception.R2SystemException
import calvizo.core.util.DigestUtil

object AccountUtil {

    /**
     * Every key below lives in this one preferences file. All writes use apply, so later reads in
     * the same process see new values at once, while the disk write happens asynchronously.
     */
    private const val PREFS_NAME = "account"

    private const val KEY_ACCESS_TOKEN = "access_token"
    private const val KEY_CAP_MEMBER_ID = "cap_member_id"

    /**
     * Preferencesに保存。トークンのリフレッシュ期限。
     */
    private const val KEY_TOKEN_REFRESH_EXPIRE = "token_refresh_expire"

    /**
     * Preferencesに保存。どのアカウントと紐づいているか確認する
     */
    private const val KEY_RID_MD5 = "rid_md5"

    /**
     * Preferencesに保存。代表するお気に入りのidをキーで握っておく
     */
    private const val KEY_FAVORITE_ID = "favorite_key_id"

    /**
     * 性別実装用
     */
    private const val KEY_GENDER_VALUE = "gender_value"
    private const val KEY_TDFK_VALUE = "tdfk_value"

    private const val KEY_INVALID_TOKEN_LOGOUT = "invalidTokenLogout"
    private const val KEY_VERIFIER_TOKEN = "codeVerifier"

    /**
     * This is the pattern SimpleDateFormat uses in toTimeStamp. A string that does not match makes
     * parse throw ParseException, which saveAuthInfo rethrows as R2SystemException.
     */
    private const val DATE_FORMAT_FOR_TOKEN_REFRESH_TIME = "yyyy/MM/dd HH:mm:ss"

    /**
     * WebViewActivityに渡すアクセストークンのkey
     */
    const val WEB_PARAMS_ACCESS_TOKEN = "accessToken"

    /**
     * WebViewActivityに渡すCAPのkey
     */
    const val WEB_PARAMS_CAP_MEMBER_ID = "sCapMemberId"

    fun getAccessToken(context: Context): String? =
        getPrefs(context).getString(KEY_ACCESS_TOKEN, null)

    fun getCapMemberId(context: Context): String? =
        getPrefs(context).getString(KEY_CAP_MEMBER_ID, null)

    fun getFavoriteKeyId(context: Context): String? =
        getPrefs(context).getString(KEY_FAVORITE_ID, null)

    /**
     * ログインしているかどうか
     *
     * @return [true:ログイン状態/false:未ログイン]
     */
    fun isStatusLogin(context: Context): Boolean =
        !TextUtils.isEmpty(getAccessToken(context))

    /**
     * 不正なaccessTokenでログアウトしたか
     *
     * @return [true:不正ログアウト/false:通常ログイン状態]
     */
    fun isInValidTokenLogOut(context: Context): Boolean =
        !isStatusLogin(context) && getPrefs(context)
            .getBoolean(KEY_INVALID_TOKEN_LOGOUT, false)

    /**
     * logout
     */
    fun logout(context: Context) {

        // Removing KEY_INVALID_TOKEN_LOGOUT is what separates a user logout from
        // invalidTokenLogout, so isInValidTokenLogOut returns false afterwards. Gender is removed
        // separately below, but the favorite id and code verifier stay.
        getPrefs(context).edit()
            .remove(KEY_INVALID_TOKEN_LOGOUT)   // 不正トークンログアウトフラグを解除
            .remove(KEY_ACCESS_TOKEN)
            .remove(KEY_TOKEN_REFRESH_EXPIRE)
            .remove(KEY_CAP_MEMBER_ID)
            .remove(KEY_RID_MD5)
            .apply()

        // Sends null where saveAuthInfo sends the rid MD5 on login.
        FcmUtil.sendCapMemberId(context, null)


        /**
         * 性別実装
         */
        deleteGenderValue(context)

        // Footprint view time is also reset on the six-argument saveAuthInfo path, so it restarts
        // on both logout and login.
        FootprintUtil.resetFootprintViewTime(context)

        //PONPARE_Cookie削除
        CookieUtil.deleteCookieKey("C_KEY")

        LogUtil.d("AccountUtil.logout")
    }

    /**
     * Performs the same removals as logout but sets the flag to true, so isInValidTokenLogOut
     * reports true until a later saveAuthInfo or logout clears it. Unlike logout, it neither calls
     * FcmUtil nor resets footprint time.
     */
    fun invalidTokenLogout(context: Context) {
        getPrefs(context).edit()
            .putBoolean(KEY_INVALID_TOKEN_LOGOUT, true) // 不正トークンログアウトフラグを付与
            .remove(KEY_ACCESS_TOKEN)
            .remove(KEY_TOKEN_REFRESH_EXPIRE)
            .remove(KEY_CAP_MEMBER_ID)
            .remove(KEY_RID_MD5)
            .apply()

        /**
         * 性別実装
         */
        deleteGenderValue(context)

        //PONPARE_Cookie削除
        CookieUtil.deleteCookieKey("C_KEY")

        LogUtil.d("AccountUtil.invalidTokenLogout")
    }

    /**
     * Writes only the flag and leaves the token alone. Because isInValidTokenLogOut also requires
     * no access token, setting true while logged in has no visible effect until the token is gone.
     */
    fun setInvalidTokenLogout(context: Context, isInvalidLogout: Boolean) {
        getPrefs(context)
            .edit()
            .putBoolean(KEY_INVALID_TOKEN_LOGOUT, isInvalidLogout).apply()
        LogUtil.d("AccountUtil.setInvalidTokenLogout ${isInvalidLogout}")
    }

    /**
     * AuthInfoの各種情報をpreferenceで保存する。
     *
     * @param context
     * @param authInfo
     * @throws R2SystemException
     */
    @Throws(R2SystemException::class)
    fun saveAuthInfo(context: Context, authInfo: AuthInfo, rid: String?) {
        // Routes through the private overload, which additionally resets footprint view time after
        // the save.
        saveAuthInfo(
            context,
            authInfo.accessToken,
            authInfo.accessTokenRefreshExpireTs,
            authInfo.secretToken,
            authInfo.rCapMemberId,
            rid
        )
    }

    @Throws(R2SystemException::class)
    private fun saveAuthInfo(
        context: Context,
        accessToken: String?,
        accessTokenRefreshExpireTs: String?,
        secretToken: String?,
        rCapMemberId: String?,
        rid: String?
    ) {
        saveAuthInfo(context, accessToken, accessTokenRefreshExpireTs, secretToken, rCapMemberId)
        FootprintUtil.resetFootprintViewTime(context)
    }

    /**
     * 認証画面からの遷移でauth2認可画面を挟むことがあるので、code_verifierを保持しておく
     */
    fun saveCodeVerifier(context: Context, codeVerifier: String) {
        // Neither logout path removes this key, so the verifier persists until it is overwritten.
        getPrefs(context).edit().putString(KEY_VERIFIER_TOKEN, codeVerifier).apply()
    }

    fun loadCodeVerifier(context: Context): String? {
        return getPrefs(context).getString(KEY_VERIFIER_TOKEN, null)
    }

    @Throws(R2SystemException::class)
    fun saveAuthInfo(
        context: Context,
        accessToken: String?,
        accessTokenRefreshExpireTs: String?,
        secretToken: String?,
        rCapMemberId: String?
    ) {
        try {
            // Both tokens are decrypted with EncryptUtil.decryptByPublicToken. The decrypted
            // member id is then passed to EncryptUtil.encrypt together with rid, so getCapMemberId
            // returns EncryptUtil output rather than the decrypted value.
            val sCapMemberId = EncryptUtil.decryptByPublicToken(context, secretToken)
            val rid = EncryptUtil.decryptByPublicToken(context, rCapMemberId)
            // The hash must be saved before the next line reads it back for FcmUtil, and apply
            // makes it readable immediately. If hashing fails, saveRidMd5 only logs the error, and
            // the previously stored hash, or null, is sent instead.
            saveRidMd5(context, rid)
            FcmUtil.sendCapMemberId(context, getRidMd5(context))
            val encryptedCapMemberId: String = EncryptUtil.encrypt(sCapMemberId, rid)

            // Parsing happens before the edit, so a bad expiry string throws before any token is
            // written. By then, however, the rid hash has already been saved and sent.
            val time = toTimeStamp(accessTokenRefreshExpireTs)

            getPrefs(context).edit()
                .remove(KEY_INVALID_TOKEN_LOGOUT) // 不正トークンログアウトフラグを解除
                .putString(KEY_ACCESS_TOKEN, accessToken)
                .putLong(KEY_TOKEN_REFRESH_EXPIRE, time)
                .putString(KEY_CAP_MEMBER_ID, encryptedCapMemberId)
                .apply()

        } catch (e: ParseException) {
            throw R2SystemException("Could not parse token refresh expire time.")
        }
    }

    private fun saveRidMd5(context: Context, capMemberId: String?) {
        try {
            // Only the first 16 characters of the digest string are stored under KEY_RID_MD5.
            var md5: String = DigestUtil.digest(capMemberId!!, "MD5")
            md5 = md5.substring(0, 16)
            getPrefs(context).edit().putString(KEY_RID_MD5, md5).apply()
        } catch (e: R2SystemException) {
            LogUtil.e(e)
        }
    }

    fun removeRidMd5(context: Context) {
        getPrefs(context).edit().remove(KEY_RID_MD5).apply()
    }

    fun getRidMd5(context: Context): String? =
        getPrefs(context).getString(KEY_RID_MD5, null)

    @Throws(ParseException::class)
    private fun toTimeStamp(dateStr: String?): Long {
        // The format uses the device's default locale and time zone, so the stored epoch
        // milliseconds depend on the device zone.
        val df = SimpleDateFormat(
            DATE_FORMAT_FOR_TOKEN_REFRESH_TIME
        )
        val date = df.parse(dateStr)
        return date.time
    }

    fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * p ログイン用 WebViewにアクセストークンを渡す
     *
     * @param context
     * @param params
     */
    fun setWebViewParams(
        context: Context,
        params: WebViewActivity.WebViewParams
    ) {
        // Both values are null when logged out. The CAP id passed here is the stored encrypted
        // form.
        params[WEB_PARAMS_ACCESS_TOKEN] = getAccessToken(context)
        params[WEB_PARAMS_CAP_MEMBER_ID] = getCapMemberId(context)
    }

    fun setFavoriteKeyId(context: Context, favoriteKeyId: String) {
        getPrefs(context).edit().putString(KEY_FAVORITE_ID, favoriteKeyId).apply()
    }

    /**
     * api用の性別をアカウントproviderに保存する
     *
     * @param context
     * @param apiValue 性別
     */
    fun saveGenderValue(context: Context, apiValue: Int) {
        getPrefs(context).edit().putInt(KEY_GENDER_VALUE, apiValue).apply()
    }

    /**
     * 性別を削除する（ログアウト時に呼ばれる想定）
     *
     * @param context
     */
    fun deleteGenderValue(context: Context) {
        getPrefs(context).edit().remove(KEY_GENDER_VALUE).apply()
    }

    /**
     * getPrefsからAPIの性別を読み取る
     *
     * @param context
     * @return API用の性別
     */
    fun readGenderValue(context: Context): Int {
        // Returns 0 when no gender has been saved, including after either logout path.
        return getPrefs(context).getInt(KEY_GENDER_VALUE, 0)
    }

    /**
     * tdfkコードをアカウントproviderに保存する
     *
     * @param context
     * @param tdfk tdfkコード
     */
    fun saveTdfkValue(context: Context, tdfk: String) {
        getPrefs(context).edit().putString(KEY_TDFK_VALUE, tdfk).apply()
    }

    /**
     * tdfkを削除する（ログアウト時に呼ばれる想定）
     *
     * @param context
     */
    fun deleteTdfkValue(context: Context) {
        // Neither logout path calls this, so the tdfk code survives logout unless it is removed
        // here.
        getPrefs(context).edit().remove(KEY_TDFK_VALUE).apply()
    }

    /**
     * getPrefsからAPIのtdfkを読み取る
     *
     * @param context
     * @return tdfk
     */
    fun readTdfkValue(context: Context): String? {
        return getPrefs(context).getString(KEY_TDFK_VALUE, null)
    }

}
