/*
 * Base activity for the app's screens, covering launch tracking, analytics lifecycle calls, a
 * progress overlay, toolbar setup, URL routing and error dialogs. Every creation or new intent
 * runs performBootProcess, which sorts the intent into a BootType, sends at most one ScBoot action
 * based on that type and the process-wide first-boot flag, then clears the flag. onStart sends a
 * foreground boot action when AppLifecycle reports the app had been in the background, and both
 * paths reset that flag. URLs opened in WebViewActivity use request code 22, and onActivityResult
 * sends that result to the overridable onWebViewResult hook. startActivity and
 * startActivityForResult retry through a chooser when no activity matches the intent.
 */
package jp.co.solnevan.android.ponparemall.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.adobe.marketing.mobile.MobileCore

import java.util.regex.Pattern

import jp.co.solnevan.android.ponparemall.AppLifecycle
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.ApiErrorDialogFragment.OnClickApiErrorDialog
import jp.co.solnevan.android.ponparemall.activity.account.LoginAuthPromotionActivity
import jp.co.solnevan.android.ponparemall.activity.item.ItemDetailActivity
import jp.co.solnevan.android.ponparemall.activity.mypage.CouponDetailActivity
import jp.co.solnevan.android.ponparemall.activity.web.WebViewActivity
import jp.co.solnevan.android.ponparemall.interfaces.OnPopupMenuSelectedListener
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScBoot
import jp.co.solnevan.android.ponparemall.network.ResponseBase
import jp.co.solnevan.android.ponparemall.util.ApplicationUtils
import jp.co.solnevan.android.ponparemall.util.ErrorMessageUtil
import jp.co.solnevan.android.ponparemall.util.LogUtil

/**
 * ActivityBase
 */
abstract class AbstractActivity : AppCompatActivity(), OnClickApiErrorDialog {

    private var cartPopup: PopupWindow? = null

    private var cartPopupForFavorite: PopupWindow? = null

    /**
     * Value of the "vos" query parameter from the last intent that had both an action and data;
     * passed to ScBoot along with the boot kind.
     */
    private var bootSource: String? = null
    /**
     * Kept across onNewIntent. If a later intent has no action or no data, init returns early, so
     * the previous type and bootSource are reported again.
     */
    private var bootType: BootType = BootType.Normal

    protected var toolbar: Toolbar? = null

    /**
     * Looks up the toolbar on first access and caches it. Returns an empty string when the layout
     * has no R.id.toolbar view.
     */
    protected val toolbarTitle: String
        get() {
            if (toolbar == null) {
                toolbar = findViewById(R.id.toolbar)
            }
            return if (toolbar != null) toolbar!!.title.toString() else ""
        }

    /**
     * True once the activity is finishing or destroyed. showDialog checks it so it does not add a
     * fragment to a dead activity.
     */
    private val isActivityDestroyed: Boolean
        get() = synchronized(this) {
            isFinishing || isDestroyed
        }

    private val logoView: View?
        get() {
            val toolbar = toolbar!!
            for (i in 0 until toolbar.childCount) {
                if (toolbar.getChildAt(i) is ImageView) {
                    return toolbar.getChildAt(i)
                }
            }
            return null
        }

    /**
     * {@inheritDoc}
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launching intent is passed on so that onCreate and onNewIntent classify the launch
        // the same way.
        val intent = intent
        performBootProcess(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        performBootProcess(intent)
    }

    override fun onStart() {
        super.onStart()
        // Must run before the flag is reset on the next line, otherwise a return from the
        // background would never be reported.
        sendScForegroundAction()
        AppLifecycle.hasEnterBackground = false
    }

    override fun onResume() {
        super.onResume()
        // Registers the application with the Adobe MobileCore SDK and starts its lifecycle session
        // on every resume. The pause on the matching onPause call closes that session.
        MobileCore.setApplication(application)
        MobileCore.lifecycleStart(null)
    }

    override fun onPause() {
        // Pauses the MobileCore lifecycle before the superclass pause runs, so each lifecycleStart
        // from onResume has a matching pause.
        MobileCore.lifecyclePause()
        super.onPause()
    }

    /**
     * {@inheritDoc}
     */
    override fun finish() {
        // super.finish() is called first, then the close animations are overridden so the
        // transition matches the theme. If an attribute is missing, getResourceId returns 0, and
        // overridePendingTransition with 0 shows no animation for that side.
        super.finish()
        // 選択されたテーマのWidow属性からユーザに表示されるアニメーションのリソースIDを取得
        val typedArray = theme.obtainStyledAttributes(
                intArrayOf(android.R.attr.windowAnimationStyle))
        val windowAnimationStyleId = typedArray.getResourceId(0, 0)
        typedArray.recycle()
        // WindowAnimationに設定されたユーザに表示されるアニメーションをAcitivtiyAnimation属性の配列から抽出
        val activityAnimationAttributes = intArrayOf(
                android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation)
        // Reads the close-enter and close-exit animations from the window animation style found
        // above. Index 0 and index 1 match the order of activityAnimationAttributes.
        val attr = theme.obtainStyledAttributes(windowAnimationStyleId, activityAnimationAttributes)
        // ActivityAnimation属性に指定されたリソースをセット
        overridePendingTransition(attr.getResourceId(0, 0), attr.getResourceId(1, 0))
        attr.recycle()
    }

    /**
     * {@inheritDoc}
     */
    override fun startActivity(intent: Intent) = try {
        // 外部アプリ起動失敗=アプリ未対応時の対応。
        // 外部アプリがインストールされていない場合、ActivityNotFoundException例外発生
        super.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        LogUtil.e(e)
        // Fallback when no activity handles the intent: the same intent is wrapped in a chooser
        // with no title. openUrlByBrowser goes through this override as well.
        super.startActivity(Intent.createChooser(intent, null))
    }

    /**
     * {@inheritDoc}
     */
    override fun startActivityForResult(intent: Intent, requestCode: Int) = try {
        // 外部アプリ起動失敗=アプリ未対応時の対応。
        // 外部アプリがインストールされていない場合、ActivityNotFoundException例外発生
        super.startActivityForResult(intent, requestCode)
    } catch (e: ActivityNotFoundException) {
        LogUtil.e(e)
        // Same chooser fallback as startActivity. The original requestCode is kept, so
        // onActivityResult still matches codes 22 and 4.
        super.startActivityForResult(Intent.createChooser(intent, null), requestCode)
    }

    /**
     * Order matters: init sets bootType and bootSource, sendScBootAction reads them together with
     * isFirstBoot, and only after that is the first-boot flag cleared.
     */
    private fun performBootProcess(intent: Intent?) {
        init(intent)
        sendScBootAction()
        setToBooted()
        AppLifecycle.hasEnterBackground = false
    }

    /**
     * Intents with no action or no data leave bootType and bootSource unchanged. An ACTION_VIEW
     * intent whose data string contains a match for the R.string.url_scheme_scheme pattern counts
     * as CustomScheme, and any other ACTION_VIEW intent counts as DeepLink.
     */
    private fun init(intent: Intent?) {
        if (intent == null) {
            return
        }
        val action = intent.action ?: return
        val data = intent.data ?: return

        bootSource = data.getQueryParameter("vos")

        if (action == Intent.ACTION_VIEW) {
            // Matcher.find searches anywhere in the full data URI string, so the pattern does not
            // have to match the whole URI.
            val matcher = Pattern.compile(getString(R.string.url_scheme_scheme)).matcher(data.toString())
            if (matcher.find()) { // カスタムURLスキームからの起動の場合
                bootType = BootType.CustomScheme
            } else {
                bootType = BootType.DeepLink
            }
        } else {
            bootType = BootType.Normal
        }
    }

    private fun sendScBootAction() {
        // Mapping used here: CustomScheme sends Boot, DeepLink sends Default, and Normal sends
        // Boot only on the first boot in this process. Example: the first normal launch sends
        // Boot, then setToBooted runs, so a second normally launched screen sends nothing.
        val bootKind: ScBoot.BootKind?
        when (bootType) {
            BootType.CustomScheme -> bootKind = ScBoot.BootKind.Boot
            BootType.DeepLink -> bootKind = ScBoot.BootKind.Default
            else -> {
                bootKind = if (isFirstBoot) ScBoot.BootKind.Boot else null
            }
        }
        if (bootKind != null) {
            ScBoot(applicationContext).sendBootAction(bootKind, bootSource)
        }
    }

    private fun sendScForegroundAction() {
        // AppLifecycle.hasEnterBackground is set outside this class. Here it is only read, and
        // then cleared in onStart and performBootProcess.
        if (AppLifecycle.hasEnterBackground) {
            ScBoot(applicationContext).sendBootAction(ScBoot.BootKind.Boot)
        }
    }

    /**
     * Shows R.id.ProgressOverlayRoot and makes the whole window ignore touches until
     * dismissProgress clears the flag. Nothing happens if the layout has no such ViewGroup.
     */
    open fun showProgress() {
        (findViewById<View>(R.id.ProgressOverlayRoot) as? ViewGroup)?.let {
            it.visibility = View.VISIBLE
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        }
    }

    /**
     * Hides the overlay with INVISIBLE, so it keeps its layout space, and clears
     * FLAG_NOT_TOUCHABLE. Nothing happens when the overlay view is missing.
     */
    open fun dismissProgress() {
        (findViewById<View>(R.id.ProgressOverlayRoot) as? ViewGroup)?.let {
            it.visibility = View.INVISIBLE
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    /**
     * カートボタンタップ時のポップアップを表示
     * view.listener は呼び出し側で使うもので発行する
     *
     * @param target
     * @param tag
     */
    @Deprecated("no longer in use")
    fun showCartPopupForFavorite(
            target: View,
            tag: Any,
            listener: OnPopupMenuSelectedListener?) {

        val x = 0 - this.resources.getDimensionPixelSize(R.dimen.cart_favorite_popup_offset)

        val popupView: View

        if (cartPopupForFavorite == null) {
            popupView = layoutInflater.inflate(R.layout.layout_cart_favorite_popup_for_favorite, null)
            cartPopupForFavorite = PopupWindow(this)
            cartPopupForFavorite!!.width = WindowManager.LayoutParams.WRAP_CONTENT
            cartPopupForFavorite!!.height = WindowManager.LayoutParams.WRAP_CONTENT
            // 透明色の背景を設定
            cartPopupForFavorite!!.setBackgroundDrawable(resources.getDrawable(R.drawable.shape_transparent, null))
            cartPopupForFavorite!!.contentView = popupView
            // 透明枠もクリックを効かせる
            cartPopupForFavorite!!.isOutsideTouchable = true
            cartPopupForFavorite!!.isFocusable = true
        } else {
            popupView = cartPopupForFavorite!!.contentView
        }

        // カートに追加ボタン
        popupView.findViewById<View>(R.id.PopupCartButton).setOnClickListener {
            listener?.onSelectPopupMenu(OnPopupMenuSelectedListener.Selection.ADD_CART, tag)
            cartPopupForFavorite!!.dismiss()
        }

        // お気に入りから外すボタン
        val favoriteButton = popupView.findViewById<View>(R.id.PopupFavoriteButton) as TextView
        favoriteButton.setOnClickListener {
            listener?.onSelectPopupMenu(OnPopupMenuSelectedListener.Selection.DELETE_FAVORITE, tag)
            cartPopupForFavorite!!.dismiss()
        }

        cartPopupForFavorite!!.showAsDropDown(target, x, 0)
    }

    /**
     * カートボタンタップ時のポップアップを表示
     * view.listener は呼び出し側で使うもので発行する
     *
     * @param target
     * @param tag
     */
    @Deprecated("no longer in use")
    fun showCartPopup(
            target: View,
            tag: Any,
            listener: OnPopupMenuSelectedListener?) {

        val x = 0 - this.resources.getDimensionPixelSize(R.dimen.cart_favorite_popup_offset)

        val popupView: View

        if (cartPopup == null) {
            popupView = layoutInflater.inflate(R.layout.layout_cart_favorite_popup, null)
            cartPopup = PopupWindow(this)
            cartPopup!!.width = WindowManager.LayoutParams.WRAP_CONTENT
            cartPopup!!.height = WindowManager.LayoutParams.WRAP_CONTENT
            // 透明色の背景を設定
            cartPopup!!.setBackgroundDrawable(resources.getDrawable(R.drawable.shape_transparent, null))
            cartPopup!!.contentView = popupView
            // 透明枠もクリックを効かせる
            cartPopup!!.isOutsideTouchable = true
            cartPopup!!.isFocusable = true
        } else {
            popupView = cartPopup!!.contentView
        }

        // カートに追加ボタン
        popupView.findViewById<View>(R.id.PopupCartButton).setOnClickListener {
            listener?.onSelectPopupMenu(OnPopupMenuSelectedListener.Selection.ADD_CART, tag)
            cartPopup!!.dismiss()
        }

        // お気に入り追加ボタン
        val favoriteButton = popupView.findViewById<View>(R.id.PopupFavoriteButton) as TextView
        favoriteButton.setOnClickListener {
            listener?.onSelectPopupMenu(OnPopupMenuSelectedListener.Selection.ADD_FAVORITE, tag)
            cartPopup!!.dismiss()
        }

        cartPopup!!.showAsDropDown(target, x, 0)
    }

    /**
     * {@inheritDoc}
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up button, enabled in initToolbar, arrives as android.R.id.home and
            // closes the screen through the animated finish above.
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Hook called from onActivityResult whenever a WebViewActivity started with request code 22
     * returns, whatever its resultCode.
     */
    protected open fun onWebViewResult() {
        // Do nothing
    }

    /**
     * URL文字列に応じて、WebViewActivityまたはブラウザアプリを呼び出す
     *
     * @param url
     */
    fun openUrl(url: String?) {
        // A null URL is ignored. A URL with no parseable host, such as a relative path, goes to
        // the browser branch.
        if (url == null) {
            return
        }

        // WebViewActivity
        val host = Uri.parse(url).host?.lowercase()
        if (host != null && host.endsWith(".storefront.example")) {
            openUrlByWebView(url)
        } else {
            openUrlByBrowser(url)
        }
    }

    /**
     * WebViewで開く
     */
    private fun openUrlByWebView(url: String) {
        // Both the in-app WebView path and the browser path first pass the URL through
        // ApplicationUtils.getScParamAppendedUrl.
        val url = ApplicationUtils.getScParamAppendedUrl(applicationContext, url)
        val intent = Intent(applicationContext, WebViewActivity::class.java)
                .putExtra("URL", url)
        startActivityForResult(intent, 22)
    }

    /**
     * Post送信でWebViewで開く
     */
    fun postUrlByWebView(url: String?, params: WebViewActivity.WebViewParams?) {
        // Keeps the existing session by passing doesClearSession = false.
        postUrlByWebView(url, params, false)
    }

    /**
     * SessionID破棄をopetion指定できるバージョン
     * Post送信でWebViewで開く
     */
    fun postUrlByWebView(url: String?, params: WebViewActivity.WebViewParams?, doesClearSession: Boolean) {
        if (url == null) {
            return
        }
        val url = ApplicationUtils.getScParamAppendedUrl(applicationContext, url)
        // The POST variant sends the params, a POST marker and the session-clearing choice as
        // extras. It shares request code 22 with openUrlByWebView, so onWebViewResult fires for
        // both.
        val intent = Intent(applicationContext, WebViewActivity::class.java)
                .putExtra("URL", url)
                .putExtra("PARAMS", params)
                .putExtra("IS_POST_REQUEST", true)
                .putExtra("DOES_CLEAR_SESSION", doesClearSession)
        startActivityForResult(intent, 22)
    }

    /**
     * ブラウザアプリで開く
     *
     * @param url
     */
    protected fun openUrlByBrowser(url: String) {
        val scUrl = ApplicationUtils.getScParamAppendedUrl(applicationContext, url)
        val intent = Intent("android.intent.action.VIEW", Uri.parse(scUrl))
        // FLAG_ACTIVITY_NEW_TASK opens the external browser in its own task. startActivity falls
        // back to a chooser if nothing can handle the VIEW intent.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 22) {
            this.onWebViewResult()
        }
    }

    /**
     * エラーアラートを表示(finish()なし)
     */
    fun showAlertDialog(kind: Int, message: String?, listener: OnClickApiErrorDialog? = null) {
        // Uses TAG_ALERT_DIALOG, while showApiErrorDialog(kind) uses TAG_CONNECTION_ERROR_DIALOG
        // with no message, so the two kinds of dialog carry different fragment tags.
        showDialog(kind, message, TAG_ALERT_DIALOG, listener)
    }

    /**
     * ステータスエラーダイアログ表示
     *
     * @param kind
     */
    fun showApiErrorDialog(kind: Int) {
        showDialog(kind, null, TAG_CONNECTION_ERROR_DIALOG, null)
    }

    /**
     * ダイアログ呼び出し
     *
     * @param kind
     * @param message
     * @param tag
     */
    private fun showDialog(kind: Int, message: String?, tag: String, listener: OnClickApiErrorDialog? = null) {
        // Returns before building the fragment once the activity is finishing or destroyed.
        if (this.isActivityDestroyed) {
            return
        }
        val dialogFragment = ApiErrorDialogFragment.newInstance(kind, message, listener = listener)
        try {
            // commit() throws IllegalStateException after the activity state has been saved. The
            // exception is caught here and the dialog is then not shown.
            supportFragmentManager.beginTransaction().add(dialogFragment, tag).commit()
        } catch (ignored: IllegalStateException) {

        }
    }

    /**
     * ステータスコード、エラーリストからエラーダイアログ表示
     *
     * @param kind
     * @param errors
     */
    fun showApiErrorDialog(kind: Int, errors: List<ResponseBase.ErrorInfo>?) {
        // A null error list shows nothing. Otherwise ErrorMessageUtil builds the message, and it
        // is shown under the alert tag rather than the connection-error tag.
        if (errors == null) {
            return
        }
        this.showAlertDialog(kind, ErrorMessageUtil.getDialogMessage(applicationContext, errors))
    }

    override fun onClickApiErrorDialog(kind: Int) {
        // Only kind 1 closes the screen. Any other kind just dismisses the dialog and the activity
        // stays.
        if (kind == 1) {
            this.finish()
        }
    }

    /**
     * Toolbar初期化
     */
    protected open fun initToolbar(title: String?) {
        // Reuses the toolbar cached by toolbarTitle or updateToolbarTitle when there is one. If
        // the layout has no R.id.toolbar, the title and action bar setup are skipped.
        if (toolbar == null) {
            toolbar = findViewById<Toolbar>(R.id.toolbar)
        }
        toolbar?.apply {
            this.title = title
            // The toolbar must become the support action bar before supportActionBar can be
            // non-null and take the up-button setting.
            setSupportActionBar(this)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * Toolbarタイトル更新
     */
    protected fun updateToolbarTitle(title: String) {
        // Lazy lookup as in initToolbar. If no toolbar exists, the title change is silently
        // skipped.
        if (toolbar == null) {
            toolbar = findViewById(R.id.toolbar)
        }
        toolbar?.title = title
    }

    /**
     * アカウント不要な画面からアカウント必須な処理をする前に、ログイン画面へ遷移する
     * 呼び出し元を判別するために、startActivityのrequestCode引数を指定する
     *
     * @param context
     */
    protected fun transitionLogin(context: Context) {
        // Request code 4 lets an overriding onActivityResult recognise the return from
        // LoginAuthPromotionActivity.
        startActivityForResult(Intent(context, LoginAuthPromotionActivity::class.java), 4)
    }

    /**
     * 指定されたIntentでログイン画面へ遷移する
     */
    protected fun transitionLogin(intent: Intent) {
        // Same request code 4 as the Context overload, but the caller supplies the intent, for
        // example with extra parameters.
        startActivityForResult(intent, 4)
    }

    /**
     * ネイティブな商品詳細画面へ遷移する
     *
     * @param shopUrl
     * @param itemManageId
     */
    fun showItemDetail(shopUrl: String?, itemManageId: String?) {
        // Nothing is opened unless both the shop URL and the item manage ID are present.
        if (shopUrl != null && itemManageId != null) {
            ItemDetailActivity.startForResult(this, shopUrl, itemManageId)
        }
    }

    /**
     * クーポン詳細画面へ遷移する
     *
     * @param couponId
     */
    fun showCouponDetail(couponId: String?) {
        // A null coupon ID opens nothing.
        if (couponId != null) {
            CouponDetailActivity.start(this, couponId)
        }
    }

    /**
     * Booting type
     */

    enum class BootType {

        /**
         * No info.
         */

        Normal,

        /**
         * Custom URL scheme.
         */

        CustomScheme,

        /**
         * DeepLink.
         */

        DeepLink
    }

    /**
     * State kept here is shared by every AbstractActivity instance in the process.
     */
    companion object {

        /**
         * Fragment tags used when adding ApiErrorDialogFragment. Other code can look the dialogs
         * up by these names.
         */
        const val TAG_ALERT_DIALOG = "alertDialog"
        const val TAG_CONNECTION_ERROR_DIALOG = "connectionErrorDialog"

        /**
         * Starts true once per process and is cleared by the first performBootProcess, so only the
         * first normal launch after the process starts sends a Boot action.
         */
        private var isFirstBoot = true

        //////////////////////////////////////////////////////////////////////////////////////////////
        // Booting
        //////////////////////////////////////////////////////////////////////////////////////////////

        /**
         * Mark to booted.
         */

        private fun setToBooted() {
            // Called after every boot process. Later calls leave the flag false.
            isFirstBoot = false
        }
    }
}
