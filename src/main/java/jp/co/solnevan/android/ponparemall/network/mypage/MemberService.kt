/*
 * Sends the member-account, point-history and usable-point requests through the MemberApi proxy
 * that ApiServiceBase exposes as service. Each method passes the base class's
 * commonParameterWithAuth, enqueues the Retrofit Call asynchronously with the caller's
 * AuthModelCallback wrapped by getDefaultAuthCoreCallback, and returns that Call.
 */
package jp.co.solnevan.android.ponparemall.network.mypage

import android.content.Context

import jp.co.solnevan.android.ponparemall.network.ApiServiceBase
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.interfaces.MemberApi
import jp.co.solnevan.android.ponparemall.network.mypage.response.MemberAccountResponse
import jp.co.solnevan.android.ponparemall.network.mypage.response.PointListResponse
import jp.co.solnevan.android.ponparemall.network.mypage.response.UsablePointListResponse

import retrofit2.Call

class MemberService(context: Context) : ApiServiceBase<MemberApi>(context, MemberApi::class.java) {
    override val hostName: String = "mypage"


    //会員アカウント情報取得
    fun callAccount(
        callback: AuthModelCallback<MemberAccountResponse>
    ): Call<MemberAccountResponse> {
        val call = service.account(commonParameterWithAuth)
        call.enqueue(getDefaultAuthCoreCallback(callback))
        // Returned so the caller can cancel it; because it is already enqueued, enqueuing or
        // executing it again throws an IllegalStateException.
        return call
    }

    //ポイント変動履歴取得
    fun callPointList(
        callback: AuthModelCallback<PointListResponse>
    ): Call<PointListResponse> {
        val call = service.pointList(commonParameterWithAuth)
        call.enqueue(getDefaultAuthCoreCallback(callback))
        return call
    }

    //ポイント利用可能状況
    fun callUsablePointList(
        callback: AuthModelCallback<UsablePointListResponse>
    ): Call<UsablePointListResponse> {
        val call = service.usablePointList(commonParameterWithAuth)
        call.enqueue(getDefaultAuthCoreCallback(callback))
        return call
    }
}
