/*
 * Declares parameterless Retrofit GET calls that each fetch one fixed settings file under doc/ and
 * decode it into its own response class. The paths have no leading slash, so they are resolved
 * against the base URL's path. Some targets end in .js and others in .json. Every one still goes
 * through the configured Retrofit converter, so the file body must be in a form that converter
 * accepts.
 */
package jp.co.solnevan.android.ponparemall.network.interfaces

import jp.co.solnevan.android.ponparemall.network.settingfile.response.AlertSettingResponse
import jp.co.solnevan.android.ponparemall.network.settingfile.response.ClientBannerResponse
import jp.co.solnevan.android.ponparemall.network.settingfile.response.FeatureResponse
import jp.co.solnevan.android.ponparemall.network.settingfile.response.PointSettingsResponse
import jp.co.solnevan.android.ponparemall.network.settingfile.response.Top10PercentsGenreResponse
import jp.co.solnevan.android.ponparemall.network.settingfile.response.TopBannerResponse
import jp.co.solnevan.android.ponparemall.network.settingfile.response.TopDisplayControlResponse
import jp.co.solnevan.android.ponparemall.network.settingfile.response.TopKangensaiResponse
import retrofit2.Call
import retrofit2.http.GET

interface SettingFileApi {
    @GET("doc/pagesp/top/json/alertSetting.js")
    fun alertSetting() : Call<AlertSettingResponse>

    @GET("doc/page/clientBanner/json/clientBanner.json")
    fun clientBanner() : Call<ClientBannerResponse>

    @GET("doc/pagesp/top/json/feature.json")
    fun feature() : Call<FeatureResponse>

    /**
     * The method name and file name differ: pointSettings reads settingAndroid.js.
     */
    @GET("doc/pagesp/top/json/settingAndroid.js")
    fun pointSettings() : Call<PointSettingsResponse>

    @GET("doc/pagesp/top/json/10PercentsGenre.json")
    fun top10PercentsGenre() : Call<Top10PercentsGenreResponse>

    @GET("doc/pagesp/top/json/topBannerAppAndroid.js")
    fun topBanner() : Call<TopBannerResponse>

    @GET("doc/pagesp/top/json/topDisplayControl.js")
    fun topDisplayControl() : Call<TopDisplayControlResponse>

    /**
     * topKangensai reads PointGenre.json, so the file name does not match the method name.
     */
    @GET("doc/pagesp/top/json/PointGenre.json")
    fun topKangensai() : Call<TopKangensaiResponse>

}
