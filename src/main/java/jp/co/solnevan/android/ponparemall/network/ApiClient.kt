package jp.co.solnevan.android.ponparemall.network

import android.content.Context
import android.os.Handler
import android.os.Looper

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import jp.co.solnevan.android.ponparemall.common.gson.DefaultGsonFactory

/**
 * API通信クライアント
 *
 * One OkHttpClient is shared by every call; it uses the platform's trusted certificates. Each base
 * URL gets one Retrofit, built on first use and kept for the life of the process. Callbacks run on
 * the main thread, which the screens' callbacks rely on.
 */
class ApiClient private constructor() {

    private val okHttpClient: OkHttpClient = OkHttpClient.Builder().build()

    private val converterFactory: GsonConverterFactory =
        GsonConverterFactory.create(DefaultGsonFactory().create())

    private val retrofitMap = HashMap<String, Retrofit>()

    /**
     * A host-only base URL such as "https://item.api.mall.example" needs no trailing slash; one
     * with a path must end in "/".
     */
    @Synchronized
    fun getRetrofit(baseUrl: String): Retrofit {
        return retrofitMap.getOrPut(baseUrl) {
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(converterFactory)
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .build()
        }
    }

    companion object {
        private var instance: ApiClient? = null

        /**
         * The context is not kept; the client holds nothing that depends on it.
         */
        @Synchronized
        fun getInstance(context: Context): ApiClient {
            if (instance == null) {
                instance = ApiClient()
            }
            return instance!!
        }
    }
}
