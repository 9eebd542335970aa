/*
 * Sets up the process when it starts. It registers the lifecycle observer, crash handlers,
 * notifications, analytics and genre data. It clears and then re-seeds WebView cookies, runs SSO
 * setup and builds a custom user agent. The steps run in a fixed order inside onCreate. The user
 * agent is held in a field that other code reads and can rebuild through updateUserAgent.
 */
package jp.co.solnevan.android.ponparemall

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.webkit.CookieManager
import android.webkit.WebView

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex

import jp.co.solnevan.android.ponparemall.ds.dao.GenreMasterDao
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.SiteCatalystUtil
import jp.co.solnevan.android.ponparemall.sso.Trace
import jp.co.solnevan.android.ponparemall.ui.holder.FavoriteFilterHolder
import jp.co.solnevan.android.ponparemall.util.CookieUtil
import jp.co.solnevan.android.ponparemall.util.FcmUtil
import jp.co.solnevan.android.ponparemall.util.LogUtil
import jp.co.solnevan.android.ponparemall.util.PicassoUtil
import jp.co.solnevan.android.ponparemall.util.SSOSettingUtil
import jp.co.solnevan.android.ponparemall.util.SuperShipUtil

import calvizo.sds.R2ExceptionHandler
import calvizo.sds.util.NotificationUtil

open class PonparemallApplication : Application() {

    companion object {
        /**
         * Fills in version name, device model, SDK level and uid, then appends the WebView's own
         * agent. For example, "1.2", "Pixel", 33 and uid "U" give "AndroidAppPPMSSO(1.2, Pixel,
         * 33, U) " followed by the default agent.
         */
        private const val USER_AGENT_FORMAT = "AndroidAppPPMSSO(%s, %s, %d, %s) %s"
    }

    /**
     * ユーザーエージェント文字列
     */
    var userAgent = ""
        /**
         * It can only change through updateUserAgent, which first runs at the end of onCreate.
         */
        private set

    /**
     * トレースインスタンス
     */
    val traceInstance = Trace()

    override fun onCreate() {
        super.onCreate()

        // This hooks AppLifecycle to process-level events, so its ON_STOP flag reflects the whole
        // app going to the background.
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycle(applicationContext))
        R2ExceptionHandler.init(this)

        PicassoUtil.init(this)
        // This handler keeps whatever default handler is installed at this moment and forwards to
        // it. Handlers set up earlier therefore still run after its crash counting.
        PonparemallExceptionHandler.init(this)
        NotificationUtil.setKillAppTimeLimit(1L)
        NotificationUtil.init(this)

        // SiteCatalyst初期化
        SiteCatalystUtil.init(this)

        //ジャンルマスタ読み込み

        GenreMasterDao(this).findByParentId("00")

        // クッキーを削除してから受け入れを有効にする
        val cookieManager = CookieManager.getInstance()
        // All cookies are removed on every process start. The flush writes the removal to storage
        // before the cookies below are added.
        cookieManager.removeAllCookies(null)
        cookieManager.flush()
        cookieManager.setAcceptCookie(true)

        // These cookies are added only after the wipe, so they are the ones that survive it.
        CookieUtil.addCookieScVid(this)
        CookieUtil.addCookieSsUid(this)

        SSOSettingUtil.initRIDSSO(this)

        // お気に入りの絞込み条件保持クラスの初期化
        FavoriteFilterHolder.init()

        updateUserAgent()
        FcmUtil.init(applicationContext)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // be loaded during startup.
        MultiDex.install(this)
    }

    /**
     * ユーザーエージェント文字列を更新する。
     */
    fun updateUserAgent() {
        // A throwaway WebView is created only to read the default agent string, then destroyed
        // right after.
        val webView = WebView(this)
        userAgent = createUserAgentString(webView)
        webView.destroy()
    }

    /**
     * ユーザーエージェント文字列を作成する。
     *
     * @param webView
     * @return ユーザーエージェント文字列
     */
    private fun createUserAgentString(webView: WebView): String {
        val settings = webView.settings
        val agent = settings.userAgentString

        // バージョン名
        var versionName = ""
        // If the package lookup fails, the error is logged and the version name stays empty in the
        // agent string.
        try {
            val info =
                packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)
            versionName = info.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtil.e(e)
        }

        // モデル名
        val model = Build.MODEL

        // OSのバージョン
        val osVersion = Build.VERSION.SDK_INT

        // UID
        val uid = SuperShipUtil.getUid(this)

        return String.format(USER_AGENT_FORMAT, versionName, model, osVersion, uid, agent)
    }
}
