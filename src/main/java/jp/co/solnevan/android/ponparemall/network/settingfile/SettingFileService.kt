/*
 * Fetches setting data (alerts, banners, point settings, top-page controls, genres and features)
 * from a base URL of its own instead of the one ApiServiceBase would provide. Each getter asks
 * SettingFileApi for its Call, enqueues it with the base class's default callback wrapper around
 * the caller's ModelCallback, and returns that Call for cancelling. None of the getters take
 * parameters or keep state between calls.
 */
package jp.co.solnevan.android.ponparemall.network.settingfile

import android.content.Context
import jp.co.solnevan.android.ponparemall.constants.WebUrl
import jp.co.solnevan.android.ponparemall.network.ApiServiceBase
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.interfaces.SettingFileApi
import jp.co.solnevan.android.ponparemall.network.settingfile.response.AlertSettingResponse
import jp.co.solnevan.android.ponparemall.network.settingfile.response.ClientBannerResponse
import jp.co.solnevan.android.ponparemall.network.settingfile.response.FeatureResponse
import jp.co.solnevan.android.ponparemall.network.settingfile.response.PointSettingsResponse
import jp.co.solnevan.android.ponparemall.network.settingfile.response.Top10PercentsGenreResponse
import jp.co.solnevan.android.ponparemall.network.settingfile.response.TopBannerResponse
import jp.co.solnevan.android.ponparemall.network.settingfile.response.TopDisplayControlResponse
import jp.co.solnevan.android.ponparemall.network.settingfile.response.TopKangensaiResponse
import retrofit2.Call

/**
 * 設定ファイルへアクセスするためのサービスクラスです。
 */
class SettingFileService(context: Context) : ApiServiceBase<SettingFileApi>(
    context,
    SettingFileApi::class.java
) {

    /**
     * Must stay above baseUrl: Kotlin runs property initializers top to bottom, so hostName is
     * already "www" when baseUrl is built.
     */
    override val hostName: String = "www"

    private val baseUrl: String =
        String.format("https://%s%s", this.hostName, WebUrl.getSpwebHostName(context))

    /**
     * Returns the value computed once at construction, so a later change to the host setting is
     * not seen by an existing instance.
     */
    override fun getBaseUrl(): String = baseUrl

    /**
     * アラート設定を取得します。
     */
    fun getAlertSetting(callback: ModelCallback<AlertSettingResponse>): Call<AlertSettingResponse> {
        val call = service.alertSetting()
        // Same pattern as every getter below: the request is already running when the Call is
        // returned, so a caller may cancel it but must not enqueue it again.
        call.enqueue(getDefaultCoreCallback(callback))

        return call
    }

    /**
     * クライアントバナーを取得します。
     */
    fun getClientBanner(callback: ModelCallback<ClientBannerResponse>): Call<ClientBannerResponse> {
        val call = service.clientBanner()
        call.enqueue(getDefaultCoreCallback(callback))

        return call
    }

    /**
     * ポイント設定を取得します。
     */
    fun getPointSettings(callback: ModelCallback<PointSettingsResponse>): Call<PointSettingsResponse> {
        val call = service.pointSettings()
        call.enqueue(getDefaultCoreCallback(callback))

        return call
    }

    /**
     * topバナーを取得します。
     */
    fun getTopBanner(callback: ModelCallback<TopBannerResponse>): Call<TopBannerResponse> {
        val call = service.topBanner()
        call.enqueue(getDefaultCoreCallback(callback))

        return call
    }

    /**
     * TOP Kangensai設定を取得します。
     */
    fun getKangensai(callback: ModelCallback<TopKangensaiResponse>): Call<TopKangensaiResponse> {
        val call = service.topKangensai()
        call.enqueue(getDefaultCoreCallback(callback))

        return call
    }

    /**
     * TOP表示制御を取得します。
     */
    fun getTopDisplayControl(callback: ModelCallback<TopDisplayControlResponse>): Call<TopDisplayControlResponse> {
        val call = service.topDisplayControl()
        call.enqueue(getDefaultCoreCallback(callback))

        return call
    }

    /**
     * TOP 上位10%ジャンルを取得します。
     */
    fun getTop10PercentsGenre(callback: ModelCallback<Top10PercentsGenreResponse>): Call<Top10PercentsGenreResponse> {
        val call = service.top10PercentsGenre()
        call.enqueue(getDefaultCoreCallback(callback))

        return call
    }

    /**
     * 機能設定情報を取得します。
     */
    fun getFeature(callback: ModelCallback<FeatureResponse>): Call<FeatureResponse> {
        val call = service.feature()
        call.enqueue(getDefaultCoreCallback(callback))

        return call
    }

}
