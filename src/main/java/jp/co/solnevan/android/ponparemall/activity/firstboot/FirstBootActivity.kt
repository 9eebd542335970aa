/*
 * Runs the first-launch screen. It shows a loading dialog, fetches point settings from a
 * background thread and stores them in preferences, then lets the user log in, register or go to
 * the home screen. Whether the request succeeds or fails, the callback posts one message to
 * LoginInfoHandler and calls initialize to attach the button listeners. The handler reads the
 * stored values back, shows the login point text when enabled and closes the dialog. onResume
 * clears the first-launch flag and sends a state event. Button taps send action events, and the
 * start button, or RESULT_OK for request code 4, opens HomeActivity.
 */
package jp.co.solnevan.android.ponparemall.activity.firstboot

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import java.lang.ref.WeakReference

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractActivity
import jp.co.solnevan.android.ponparemall.activity.CircleProgressDialog
import jp.co.solnevan.android.ponparemall.activity.app.HomeActivity
import jp.co.solnevan.android.ponparemall.constants.WebUrl
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScFirstBoot
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.settingfile.SettingFileService
import jp.co.solnevan.android.ponparemall.network.settingfile.response.PointSettingsResponse
import jp.co.solnevan.android.ponparemall.util.CampaignUtil
import jp.co.solnevan.android.ponparemall.util.PonpareMallStringUtil
import jp.co.solnevan.android.ponparemall.util.preferences.PreferencesUtil

import retrofit2.Call

class FirstBootActivity : AbstractActivity(), View.OnClickListener {

    // ====================================================================
    //
    // 定数
    //
    // ====================================================================

    companion object {
        /** 初回起動判定用 SharedPreferences */
        const val FIRST_APP = "FIRST_APP"
        /** 初回起動フラグ */
        const val FIRST_APP_FLG = "FIRST_APP_FLG"
        /** 初回起動(招待)フラグ */
        const val FIRST_APP_INV_FLG = "FIRST_APP_INV_FLG"

        /** ポイント設定情報取得結果 */
        private const val POINT_SETTING_SUCCESS = 0
    }

    // ====================================================================
    //
    // メンバ変数
    //
    // ====================================================================

    /** ポイント取得スレッド */
    private lateinit var thread: Thread

    /** ポイント設定情報取得Handler */
    private lateinit var handler: LoginInfoHandler

    /** 読み込み中ダイアログ */
    private lateinit var dialog: CircleProgressDialog

    /** ポイント設定ファイルAPI通信用インスタンス */
    private var pointSettingsCall: Call<PointSettingsResponse>? = null

    // ====================================================================
    //
    // Activity
    //
    // ====================================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_firstboot)
        // The dialog is assigned and shown before the request thread starts, so it already exists
        // when LoginInfoHandler dismisses it.
        dialog = CircleProgressDialog(this, getString(R.string.label_top_loading)).apply {
            show()
        }
        // Created on the main thread, so this Handler uses the main looper and handleMessage can
        // touch views even though the message comes from the request callback.
        handler = LoginInfoHandler(this)
        thread = Thread(Runnable {
            requestPointSettings()
        })
        thread.start()
    }

    override fun onResume() {
        super.onResume()

        // 初回起動フラグの更新
        firstBootSetting()

        // SC送信
        val boot = ScFirstBoot(applicationContext)
        // The state event is sent on every resume, with eVar59 and eVar60 both set to boot.
        val sc = boot.getScContext().apply {
            eVar59 = "boot"
            eVar60 = "boot"
        }
        boot.sendState(sc)
    }

    /**
     * 初回起動フラグをOFFにする
     */
    private fun firstBootSetting() {
        // The flag defaults to true, so a missing entry counts as a first launch. false is written
        // only while the flag still reads true, and apply() saves it asynchronously, so later
        // resumes skip the write.
        if (getSharedPreferences(FIRST_APP, MODE_PRIVATE).getBoolean(FIRST_APP_FLG, true)) {
            getSharedPreferences(FIRST_APP, MODE_PRIVATE).edit().apply {
                putBoolean(FIRST_APP_FLG, false)
                apply()
            }
        }
    }

    // ====================================================================
    //
    // API通信
    //
    // ====================================================================

    /**
     * ポイント設定情報取得リクエスト
     */
    private fun requestPointSettings() {
        pointSettingsCall = SettingFileService(applicationContext).getPointSettings(object: ModelCallback<PointSettingsResponse>() {
            override fun onFailure(error: Throwable?) {
                // On failure only the stored history interval is removed and the other saved
                // values stay. The same message and initialize call then follow, so the dialog
                // still closes and the buttons still get listeners.
                PreferencesUtil.remove(applicationContext, "HISTORY_INTERVAL")
                handler.sendEmptyMessage(POINT_SETTING_SUCCESS)
                initialize()
            }

            override fun onResponse(body: PointSettingsResponse) {
                // Only the first entry of a non-empty android list is stored. A null or empty list
                // writes nothing and leaves earlier saved values in place.
                body.android?.takeIf { it.isNotEmpty() }?.let {
                    //キャンペーンコードの保存
                    CampaignUtil.writeCampaignCd(applicationContext, "loginDirectGiveKey", it[0].campaignCd)
                    //ログイン時ポイント付与フラグの保存
                    PreferencesUtil.save(applicationContext, "LOGIN_POINT_ENABLE", it[0].loginPointEnable)
                    //付与ポイントの保存
                    PreferencesUtil.save(applicationContext, "DIRECT_GIVE_POINT", it[0].point)
                    //履歴取得期間の保存
                    PreferencesUtil.save(applicationContext, "HISTORY_INTERVAL", it[0].historyInterval)
                }
                // The values are saved before the message is posted, so LoginInfoHandler reads the
                // new settings when it runs.
                handler.sendEmptyMessage(POINT_SETTING_SUCCESS)
                initialize()
            }
        })
    }

    /**
     * ボタン押下をSiteCatalystへ送信
     */
    private fun sendSiteCatalyst(name: String) {
        ScFirstBoot(applicationContext).sendAction(name)
    }

    /**
     * 各ボタンのリスナーを設定する
     */
    private fun initialize() {
        // Listeners are attached only here, which runs after either settings callback, so onClick
        // cannot be reached through these buttons before then.
        findViewById<View>(R.id.button_login).setOnClickListener(this)
        findViewById<View>(R.id.button_new_member).setOnClickListener(this)
        findViewById<View>(R.id.button_start_app).setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 4 with RESULT_OK opens the home screen. Any other code or result
        // leaves this screen open.
        when (requestCode) {
            4 -> when (resultCode) {
                RESULT_OK -> startHomeActivity()
            }
        }
    }

    // ====================================================================
    //
    // View.OnClickListener
    //
    // ====================================================================

    override fun onClick(v: View) {
        // Each button sends its own ScFirstBoot action name. Login calls transitionLogin,
        // registration opens WebUrl.getMemberRegister through openUrl, and start goes straight to
        // startHomeActivity.
        when (v.id) {
            R.id.button_login -> {
                transitionLogin(applicationContext)
                sendSiteCatalyst(ScFirstBoot.Action.Login.name)
            }
            R.id.button_new_member -> {
                sendSiteCatalyst(ScFirstBoot.Action.MemberRegister.name)
                openUrl(WebUrl.getMemberRegister(this))
            }
            R.id.button_start_app -> {
                sendSiteCatalyst(ScFirstBoot.Action.Transition.name)
                startHomeActivity()
            }
        }
    }

    private fun startHomeActivity() {
        // writeDoDirectGive stores true before HomeActivity starts. finish() then removes this
        // screen, so Back does not return to it.
        CampaignUtil.writeDoDirectGive(applicationContext, true)
        startActivity(Intent(applicationContext, HomeActivity::class.java))
        finish()
    }

    // ====================================================================
    //
    // 非同期処理
    //
    // ====================================================================

    private class LoginInfoHandler(activity: FirstBootActivity) : Handler() {
        /**
         * Held weakly so a message still queued after the activity is gone does not keep it
         * reachable. In that case get() returns null and the message is ignored.
         */
        private val activityRef: WeakReference<FirstBootActivity> = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            activityRef.get()?.also {
                if (it.dialog != null) {
                    // LOGIN_POINT_ENABLE defaults to "0" when absent and counts as enabled only
                    // when it equals ApiFlag.On.stringValue.
                    val isLoginEnable =
                        TextUtils.equals(PreferencesUtil.load(it, "LOGIN_POINT_ENABLE", "0"), ApiFlag.On.stringValue)
                    val point = PreferencesUtil.load(it, "DIRECT_GIVE_POINT", "")

                    //ログイン時ポイント付与ONならポイント情報を表示
                    if (isLoginEnable) {
                        it.findViewById<LinearLayout>(R.id.login_desc).visibility = View.GONE
                        it.findViewById<LinearLayout>(R.id.direct_give_point_desc).visibility = View.VISIBLE
                        // DIRECT_GIVE_POINT defaults to an empty string. The value goes through
                        // PonpareMallStringUtil.hankakuNumberToZenkakuNumber and is shown followed
                        // by ポイント, in place of the hidden login description.
                        it.findViewById<TextView>(R.id.text_direct_give_point).text = "%sポイント".format(PonpareMallStringUtil.hankakuNumberToZenkakuNumber(point))
                    }
                    // The dialog is dismissed whether or not the point text was shown.
                    it.dialog.dismiss()
                }
            }
        }
    }
}
