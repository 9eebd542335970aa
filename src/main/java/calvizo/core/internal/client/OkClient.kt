/*
 * Keeps one lazily built OkHttpClient shared by every caller and sends requests through Firebase
 * Performance's OkHttp wrapper so the calls are measured. newRequest builds the URL from an
 * endpoint, slash-split path segments and query parameters, then picks the HTTP method and adds
 * headers. It returns null on any exception, and enqueueRequest and executeRequest then send
 * nothing. The callRequest overloads chain newRequest into enqueueRequest. cancelAll works on the
 * shared client's dispatcher only after getClient has created it.
 */
package calvizo.core.internal.client

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.io.IOException
import java.net.URL
import okhttp3.Callback
import okhttp3.Dispatcher
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 *
 * REST客户端工具方法集合.
 *
 *
 */
object OkClient {
    private val CANCEL_TAG = "CancelAsyncRequest"

    /**
     * 设置网络请求方式
     */
    enum class Method {
        GET,
        PUT,
        POST,
        DELETE,
        PATCH
    }

    /**
     * Set on the first getClient call and reused afterwards; cancelAll returns null while it is
     * still unset.
     */
    private var client: OkHttpClient? = null

    /**
     * OkHttp客户端
     */
    @JvmStatic
    fun getClient(): OkHttpClient {
        // Locking on the object means concurrent first calls build only one client.
        synchronized(this) {
            var httpClient = client
            if (httpClient == null) {
                httpClient = newClient()
                client = httpClient
            }
            return httpClient
        }
    }

    private fun newClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        val dispatcher = Dispatcher()
        // This caps async calls running at once across all hosts at 8; further enqueued calls wait
        // in the dispatcher's queue.
        dispatcher.maxRequests = 8
        builder.dispatcher(dispatcher)
        builder.retryOnConnectionFailure(true)
        return builder.build()
    }


    /**
     * 异步发送请求；request为null时不发送并返回null
     */
    @JvmStatic
    fun enqueueRequest(request: Request?, callback: Callback): Unit? {
        return if (request != null) {
            FirebasePerfOkHttpClient.enqueue(getClient().newCall(request), callback)
        } else null
    }

    @JvmStatic
    @Throws(IOException::class)
    fun executeRequest(request: Request?): Response? {
        // This blocks the calling thread and returns null for a null request; an IOException from
        // the call reaches the caller.
        return if (request == null) null else {
            FirebasePerfOkHttpClient.execute(getClient().newCall(request))
        }
    }

    @JvmStatic
    fun cancelAll(): Dispatcher? {
        val client = client ?: return null
        val dispatcher = client.dispatcher
        if (dispatcher != null) {
            // Queued calls are cancelled before running ones, so none starts in between.
            for (call in dispatcher.queuedCalls()) {
                call.cancel()
            }
            for (call in dispatcher.runningCalls()) {
                call.cancel()
            }
        }
        return dispatcher
    }

    /**
     * Request构造方法
     *
     * @param endpoint    请求域名
     * @param segment     请求路径
     * @param headers     请求头
     * @param parameters  请求参数，即Query params
     * @param method      请求请求行为，例如POST，GET，DELETE，PATCH
     * @param requestBody 请求的请求体内容
     */
    @JvmStatic
    fun newRequest(
            endpoint: String, segment: String? = null, headers: Map<String, Any>? = null,
            parameters: Map<String, Any>? = null, method: Method, requestBody: RequestBody? = null): Request? {
        try {
            // For an invalid endpoint the builder is null, so segments and parameters are skipped
            // and httpUrl.toString() yields "null". Request.Builder.url then throws, and the catch
            // turns that into a null return.
            var builder: HttpUrl.Builder? = endpoint.toHttpUrlOrNull()?.newBuilder()
            // The segment is split because addPathSegment percent-encodes its argument; for
            // example, "v1/users" becomes the two segments "v1" and "users".
            val array: List<String>? = segment?.split("/".toRegex())
            if (array != null) {
                for (pathSegment in array) {
                    builder?.addPathSegment(pathSegment)
                }
            }

            parameters?.forEach {
                builder?.addQueryParameter(it.key, it.value.toString()) //addQueryParameter方法可以保证动态key
            }

            val httpUrl = builder?.build()

            val url = httpUrl.toString()

            // PUT, POST and PATCH force the body with !!, so a null body throws and the method
            // returns null; DELETE accepts a null body.
            val requestBuilder = when (method) {
                Method.GET -> {
                    Request.Builder().url(url).get()
                }
                Method.PUT -> {
                    Request.Builder().url(url).put(requestBody!!)
                }
                Method.POST -> {
                    Request.Builder().url(url).post(requestBody!!)
                }
                Method.DELETE -> {
                    Request.Builder().url(url).delete(requestBody)
                }
                Method.PATCH -> {
                    Request.Builder().url(url).patch(requestBody!!)
                }
            }

            if (headers != null) {
                val headerBuilder = Headers.Builder()
                headers.forEach {
                    headerBuilder.add(it.key, it.value.toString()) //add方法不会覆盖前面重复的key
                }
                // This replaces every header already on the builder with the given map.
                requestBuilder.headers(headerBuilder.build())
            }
            return requestBuilder.build()

        } catch (e: Exception) {
        }
        // Reached only after an exception, so the caller gets no request and nothing is sent.
        return null
    }

    /**
     * 异步发送请求
     *
     * @param url           请求地址
     * @param callback      请求回调监听
     */
    @JvmStatic
    fun callRequest(url: URL?, callback: Callback?, method: Method, requestBody: RequestBody) {

        // A null url or callback sends nothing and never invokes the callback.
        if (url != null && callback != null) {
            val getUrl = url.toString()
            // No segment or parameters are passed, so the URL string is used unchanged as the
            // endpoint.
            val request = newRequest(endpoint = getUrl, method = method, requestBody = requestBody)
            enqueueRequest(request, callback)
        }
    }

    /**
     * 异步发送带请求头的请求
     *
     * @param url           请求地址
     * @param headers       请求头
     * @param callback      请求回调监听
     */
    @JvmStatic
    fun callRequest(url: URL?, headers: Map<String, String>, callback: Callback?, method: Method
    , requestBody: RequestBody) {

        if (url != null && callback != null) {
            val getUrl = url.toString()
            val request = newRequest(endpoint = getUrl, headers = headers, method = method, requestBody = requestBody)
            enqueueRequest(request, callback)
        }
    }
}
