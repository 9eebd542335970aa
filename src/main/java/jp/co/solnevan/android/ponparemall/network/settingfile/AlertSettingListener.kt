/*
 * Fetches the alert settings once per execute call and stores the first Android review alert's
 * enable flag in preferences under REVIEW_ALERT_ENABLE_FLG; cancel stops only the request most
 * recently started.
 */
package jp.co.solnevan.android.ponparemall.network.settingfile

import android.content.Context
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.settingfile.response.AlertSettingResponse
import jp.co.solnevan.android.ponparemall.util.preferences.PreferencesUtil
import retrofit2.Call

/**
 * アラート設定ファイルを取得するためのリスナークラスです。
 */

class AlertSettingListener(private val mContext: Context) {

    /**
     * Only the latest call is kept, so after a second execute the first request can no longer be
     * cancelled through cancel.
     */
    private var call: Call<AlertSettingResponse>? = null

    /**
     * アラート設定を取得します。
     */
    fun execute() {
        call = SettingFileService(mContext).getAlertSetting(object : ModelCallback<AlertSettingResponse>() {
            override fun onResponse(response: AlertSettingResponse) {
                //プリファレンスに保存
                val reviewAlert = response.android?.firstOrNull()?.reviewAlert?.firstOrNull()
                // A null or empty android or reviewAlert list saves nothing, leaving any earlier
                // stored flag in place.
                if (reviewAlert != null) {
                    PreferencesUtil.save(
                        mContext,
                        "REVIEW_ALERT_ENABLE_FLG",
                        reviewAlert.alertEnable
                    )

                }
            }
        })
    }

    /**
     * リスナーを解除します
     */
    fun cancel() {
        call?.cancel()
    }
}
