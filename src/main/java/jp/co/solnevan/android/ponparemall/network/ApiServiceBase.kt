/*
 * Builds Retrofit service proxies, query parameters and default callbacks for API services, with
 * subclasses supplying the host name and the service interface class. getBaseUrl joins the
 * subclass's hostName with the host from WebUrl, and getService passes that URL to ApiClient to
 * create a proxy. The service property creates a new proxy on every read. commonParameter yields
 * the key and format entries, and commonParameterWithAuth adds the access token and member ID when
 * the account is logged in. The two default-callback helpers wrap model callbacks in core
 * callbacks without overriding anything.
 */
package jp.co.solnevan.android.ponparemall.network

import android.content.Context

import jp.co.solnevan.android.ponparemall.constants.WebUrl
import jp.co.solnevan.android.ponparemall.network.callback.core.AuthCoreApiCallback
import jp.co.solnevan.android.ponparemall.network.callback.core.CoreApiCallback
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.util.AccountUtil

/**
 * 各APIServiceの基底クラスです。
 */
abstract class ApiServiceBase<S>(
        val context: Context,
        private val serviceClass: Class<S>
) {

    // ===========================================================
    // Fields
    // ===========================================================

    // ===========================================================
    // Constructors
    // ===========================================================

    // ===========================================================
    // Getters & Setters
    // ===========================================================


    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    // ===========================================================
    // Methods
    // ===========================================================

    /** BaseUrl の返却 */
    protected open fun getBaseUrl(): String {
        val prefix = if (hostName.isEmpty()) "" else "$hostName."
        return String.format("https://%s%s", prefix, WebUrl.getApiHostName(context))
    }

    /** ホスト名の返却 */
    abstract val hostName: String

    /**
     * 全通信でJSON形式を使うための共通パラメータの返却
     *
     */
    protected val commonParameter: Map<String, String> get() {
        // A new LinkedHashMap is built on each read, so entries keep the order key then format and
        // no caller shares or mutates another's map.
        val parameters = LinkedHashMap<String, String>()
        parameters[KEY_KEY] = paramKeyValue
        parameters[KEY_FORMAT] = paramFormatValue
        return parameters
    }

    protected val paramFormatValue: String get() {
        return VALUE_FORMAT
    }

    protected val paramKeyValue: String get() {
        return VALUE_KEY
    }

    protected val commonParameterWithAuth: Map<String, String> get() {
        // When logged out, the plain common parameters are returned and no auth entries are sent.
        val parameters = if (AccountUtil.isStatusLogin(context)) {
            // This copy is mutable because the base getter's return type is a read-only Map.
            val parameters = commonParameter.toMutableMap()

            val accessToken = AccountUtil.getAccessToken(context)
            // A null token or member ID is skipped, so only values that exist go into the request.
            if (accessToken != null) {
                parameters["accessToken"] = accessToken
            }

            val capMemberId = AccountUtil.getCapMemberId(context)
            if (capMemberId != null) {
                parameters["sCapMemberId"] = capMemberId
            }

            parameters
        } else {
            commonParameter
        }

        return parameters
    }

    protected fun <SERVICE> getService(serviceClass: Class<SERVICE>): SERVICE {
        // This recomputes the base URL and creates a new proxy on every call.
        return ApiClient.getInstance(context).getRetrofit(getBaseUrl()).create(serviceClass)
    }

    protected val service: S get() {
        return getService(serviceClass)
    }

    /**
     * The index is turned into text, so ("items", 2, "id") gives "items[2].id".
     */
    protected fun getParameterName(listName: String, index: Int, propertyName: String? =
            null): String {
        return getParameterName(listName, index.toString(), propertyName)
    }

    /**
     * A null or empty propertyName drops the suffix, so ("items", "2") gives "items[2]".
     */
    protected fun getParameterName(mapName: String, key: String, propertyName: String? = null): String {
        return mapName +
                "[" + key + "]" +
                if (propertyName != null && propertyName.isNotEmpty()) ".$propertyName" else ""
    }

    /**
     * This anonymous subclass overrides nothing, so all handling comes from CoreApiCallback with
     * the given model callback.
     */
    protected fun <R> getDefaultCoreCallback(callback: ModelCallback<R>): CoreApiCallback<R> {
        return object : CoreApiCallback<R>(callback) {
            // NOP
        }
    }

    /**
     * The auth variant requires a ResponseBase result and also passes the context to
     * AuthCoreApiCallback.
     */
    protected fun <R : ResponseBase> getDefaultAuthCoreCallback(
            callback: AuthModelCallback<R>): AuthCoreApiCallback<R> {
        return object : AuthCoreApiCallback<R>(context, callback) {
            // NOP
        }
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    companion object {
        /**
         * These keys and values feed commonParameter, and every request built from it carries
         * them.
         */
        private const val KEY_FORMAT = "format"
        private const val KEY_KEY = "key"
        private const val VALUE_FORMAT = "json"
        private const val VALUE_KEY = "YOUR_API_KEY"
    }

}
