/*
 * Requests the present list through Retrofit for the "presentadv" host. It builds a month-based
 * type code and fixed delivery and display device values, then enqueues the call with the
 * authenticated callback wrapper from ApiServiceBase. The enqueued Call is returned to the caller.
 */
package jp.co.solnevan.android.ponparemall.network.present

import android.content.Context

import java.text.SimpleDateFormat
import java.util.Date

import jp.co.solnevan.android.ponparemall.network.ApiServiceBase
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.interfaces.PresentApi
import jp.co.solnevan.android.ponparemall.network.present.response.PresentListResponse

import retrofit2.Call

/**
 * プレゼント情報取得　サービスクラス
 * */
class PresentService(context: Context) : ApiServiceBase<PresentApi>(context, PresentApi::class.java) {

    override val hostName: String = "presentadv"

    /**
     * プレゼント一覧取得
     * @param dispCount 取得するプレゼントの件数
     */
    fun callList(dispCount: Int?, callback: AuthModelCallback<PresentListResponse>): Call<PresentListResponse> {
        // プレゼントデータの種別
        val typeCode = "prs" + SimpleDateFormat("yyMM").format(Date(System.currentTimeMillis()))
        // 広告配信先
        val dlvDevice = "PPM"
        // 広告掲載先
        val dspDevice = "PPM"

        // Unused query slots are passed as null. typeCode is "prs" plus the two-digit year and
        // month from the device clock and default time zone, so it changes at each month boundary.
        val call = service.list(null, typeCode, dlvDevice, dspDevice, null, null, null, dispCount, null, commonParameterWithAuth)
        // The call runs asynchronously, so this method returns before any response reaches
        // callback.
        call.enqueue(getDefaultAuthCoreCallback(callback))
        return call
    }
}
