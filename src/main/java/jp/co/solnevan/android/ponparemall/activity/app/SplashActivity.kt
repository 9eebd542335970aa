/*
 * Shows the splash layout, starts several startup tasks, then after a short delay replaces itself
 * with either the first-boot screen or the home screen. Device registration only runs for
 * logged-in users, and the alert-setting fetch always runs; both are kept in fields so onPause can
 * cancel them. The first-boot flag comes from the "FIRST_APP" preferences. On later boots a
 * review-alert display counter is updated before moving to home. Adobe lifecycle tracking starts
 * in onResume and pauses in onPause.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import com.adobe.marketing.mobile.MobileCore

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.firstboot.FirstBootActivity
import jp.co.solnevan.android.ponparemall.network.auth.AuthService
import jp.co.solnevan.android.ponparemall.network.auth.response.RegisterDeviceResponse
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.settingfile.AlertSettingListener
import jp.co.solnevan.android.ponparemall.util.AbTestUtils
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.AppReviewNotificationUtil
import jp.co.solnevan.android.ponparemall.util.ApplicationUtils
import jp.co.solnevan.android.ponparemall.util.LogUtil
import jp.co.solnevan.android.ponparemall.util.preferences.PreferencesUtil

import retrofit2.Call

class SplashActivity : AppCompatActivity() {

    /**
     * DELAY_TIME is in milliseconds and is used for both the first-boot and home transitions.
     */
    companion object {
        /** 遷移先表示画面へ遷移するまでの待ち時間 */
        const val DELAY_TIME: Long = 250
    }

    /** [アラート設定]リスナー */
    private var listener: AlertSettingListener? = null

    /** リクエストキャンセル用 */
    private var registerDeviceCall: Call<RegisterDeviceResponse>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // PUSNA
        registerPusna()

        // AppReview 通知機能初期化
        AppReviewNotificationUtil.init(applicationContext)

        // アラート設定取得
        requestAlertSettings()

        // ab_test初期化
        AbTestUtils.init(applicationContext)

        // 初回起動のチェック
        val isFirstBoot = getSharedPreferences("FIRST_APP", Context.MODE_PRIVATE).getBoolean("FIRST_APP_FLG", true)

        // 訪問カウントリセット
        ApplicationUtils.setVisitCountReset(this)

        // The flag defaults to true, so an install with no stored key goes to FirstBootActivity;
        // nothing in this class writes the flag.
        if (isFirstBoot) {
            // 初回起動の場合
            val intent = Intent(applicationContext, FirstBootActivity::class.java)
            startActivityDelayed(intent, DELAY_TIME)
        } else {
            // アプリバージョン毎起動回数
            val nowVersionStartCnt = PreferencesUtil.load(this, "NOW_VERSION_START_CNT", 0)
            // A per-version start count of exactly 1 resets the counter to 1; any other count
            // increments it, so a missing counter (default 1) becomes 2.
            if (1 == nowVersionStartCnt) {
                // 1回目の起動
                PreferencesUtil.save(this, "REVIEW_ALERT_TOP_DISP_CNT", 1)
            } else {
                // 2回目以降の起動
                val oldValue = PreferencesUtil.load(this, "REVIEW_ALERT_TOP_DISP_CNT", 1)
                PreferencesUtil.save(this, "REVIEW_ALERT_TOP_DISP_CNT", oldValue + 1)
            }
            // TOP画面へ
            val intent = Intent(applicationContext, HomeActivity::class.java)
            startActivityDelayed(intent, DELAY_TIME)
        }
    }

    /** 　PUSNA　*/
    private fun registerPusna() {
        // When not logged in, registerDeviceCall stays null and the cancel in onPause does
        // nothing.
        if (!AccountUtil.isStatusLogin(this)) {
            return
        }

        // VersionName取得
        val versionName: String = try {
            // If the package lookup fails, an empty version name is sent instead.
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtil.e(e)
            ""
        }

        // The call is kept so it can be cancelled, and a successful response is only logged.
        registerDeviceCall = AuthService(applicationContext).callRegisterDevice(versionName, object : ModelCallback<RegisterDeviceResponse>() {
            override fun onResponse(response: RegisterDeviceResponse) {
                LogUtil.d("RegisterDeviceInfoFlg:" + response.registerDeviceInfoFlg)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // AdobeMobile導入
        MobileCore.setApplication(application)
        // Null means no extra context data is attached to the lifecycle start.
        MobileCore.lifecycleStart(null)
    }

    override fun onPause() {
        super.onPause()
        // AdobeMobile導入
        MobileCore.lifecyclePause()
        // Leaving this screen, including the finish after the delay, triggers onPause, so any
        // request still in flight is cancelled then.
        listener?.cancel()
        registerDeviceCall?.cancel()
    }

    /**
     * [アラート設定]リクエスト
     */
    private fun requestAlertSettings() {
        listener = AlertSettingListener(applicationContext)
        listener?.execute() // リクエスト実行
    }

    /**
     * 指定した時間後にActivityを立ち上げる。<br>
     * 立ち上げた後にfinish()もする。
     *
     * @param intent 立ち上げるintent
     * @param delay  ディレイ時間(ms)
     */
    private fun startActivityDelayed(intent: Intent, delay: Long) {
        // The no-argument Handler posts to the current thread's looper, which is the main thread
        // in onCreate.
        Handler().postDelayed({
            startActivity(intent)
            // Finishing removes the splash from the back stack, so Back does not return to it.
            finish()
        }, delay)
    }
}
