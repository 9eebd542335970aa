/*
 * Runs the navigation drawer and toolbar shared by the app's drawer screens, and keeps the drawer
 * header, the menu states and the cart and notice badges in step with the login state. onStart
 * builds the toolbar and drawer once. Each onResume rebuilds the header, recolors the menu and
 * refreshes the cart badge, and calls onResumeAtLoginStateChanged when the stored access token
 * differs from the one recorded at the last pause. Member name, points and cart count live in a
 * companion object, so every drawer activity in the process reads and writes the same cached
 * values. Member, point and cart requests are kept as Call fields so that onPause can cancel them.
 */
package jp.co.solnevan.android.ponparemall.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.PreferenceManager

import com.google.android.material.navigation.NavigationView
import com.google.gson.reflect.TypeToken

import java.text.SimpleDateFormat
import java.util.Date

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.account.LoginAuthPromotionActivity
import jp.co.solnevan.android.ponparemall.activity.account.PurchaseHistoryActivity
import jp.co.solnevan.android.ponparemall.activity.app.BarcodeReaderActivity
import jp.co.solnevan.android.ponparemall.activity.app.CartActivity
import jp.co.solnevan.android.ponparemall.activity.app.HomeActivity
import jp.co.solnevan.android.ponparemall.activity.app.NoticeListActivity
import jp.co.solnevan.android.ponparemall.activity.app.SettingActivity
import jp.co.solnevan.android.ponparemall.activity.favorite.FavoriteActivity
import jp.co.solnevan.android.ponparemall.activity.genre.GenreSelectActivity
import jp.co.solnevan.android.ponparemall.activity.mypage.CampaignEntryHistoryActivity
import jp.co.solnevan.android.ponparemall.activity.mypage.FootprintActivity
import jp.co.solnevan.android.ponparemall.activity.mypage.MyCouponActivity
import jp.co.solnevan.android.ponparemall.activity.search.KeywordSearchActivity
import jp.co.solnevan.android.ponparemall.activity.search.SearchActivity
import jp.co.solnevan.android.ponparemall.activity.search.SpeechInputActivity
import jp.co.solnevan.android.ponparemall.common.gson.GsonWrapper
import jp.co.solnevan.android.ponparemall.constants.WebUrl
import jp.co.solnevan.android.ponparemall.dto.AppNotificationDto
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScDrawer
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScToolbar
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.cart.CartService
import jp.co.solnevan.android.ponparemall.network.cart.response.CartListResponse
import jp.co.solnevan.android.ponparemall.network.mypage.MemberService
import jp.co.solnevan.android.ponparemall.network.mypage.response.MemberAccountResponse
import jp.co.solnevan.android.ponparemall.network.mypage.response.PointListResponse
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.CartUtil
import jp.co.solnevan.android.ponparemall.util.EntityUtil
import jp.co.solnevan.android.ponparemall.util.LayoutUtil
import jp.co.solnevan.android.ponparemall.util.preferences.PreferencesUtil
import jp.co.prilelor.ridsso.account.RSOAccountRepository

import calvizo.core.util.DateUtil

import retrofit2.Call

abstract class AbstractDrawerActivity
    : AbstractActivity()
    , NavigationView.OnNavigationItemSelectedListener {

    // A string resource id for the toolbar title; when it is set, it takes priority over
    // getHeaderTitle().
    protected open val headerTitleId : Int? = null
    private var headerTitle : String? = null
    // When true, the toolbar shows the drawer indicator and its navigation button opens the
    // drawer; otherwise it acts as a back button.
    protected open val isRootPage       = false
    // Marks which drawer entry is highlighted and decides whether onResume refetches the cart
    // count; null highlights nothing.
    protected open val currentPageMenu : DrawerMenu? = null
    private val toolbarId               = R.id.toolbar
    private val drawerLayoutId          = R.id.drawer_layout
    private val navigationViewId        = R.id.navigation_view
    // Guards onStart so the toolbar and drawer are built only on the first start, not again after
    // each return from the background.
    private var isInitialized           = false
    // The access token recorded at the last start or pause, compared in onResume to detect a login
    // or logout that happened while away.
    private var lastLoginState: String? = null

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navigationView: NavigationView
    // Null until initDrawer runs, which is why onPostCreate and onConfigurationChanged use safe
    // calls.
    private var drawerToggle: ActionBarDrawerToggle? = null
    // The three header views below are inflated on first use and then reused; setDrawerHeader
    // swaps whichever one matches the current account state.
    private var notLoginHeaderView: View? = null
    private var notYetLoginHeaderView: View? = null
    private var loggedInHeaderView: View? = null
    private var userNameView: TextView? = null
    private var pointView: TextView? = null
    private var showPointButton: TextView? = null
    private var loginButton: TextView? = null
    private var registerButton: TextView? = null
    private var expirePointArea: LinearLayout? = null
    private var expirePointView: TextView? = null
    private var cartBadge: TextView? = null
    private var notificationBadge: TextView? = null
    // Pending requests are held here only so that onPause can cancel them.
    private var pointListCall: Call<PointListResponse>? = null
    private var memberCall: Call<MemberAccountResponse>? = null
    private var cartListCall: Call<CartListResponse>? = null

    protected open fun getHeaderTitle() : String? = this.headerTitle
    protected open fun getToolbarId() : Int = this.toolbarId
    protected open fun getDrawerLayoutId() : Int = this.drawerLayoutId
    protected open fun getNavigationViewId() : Int = this.navigationViewId

    // Maps each drawer entry to its menu item id; the declaration order must match the menu item
    // order, because the code also uses ordinal as the item position.
    enum class DrawerMenu(val menuId: Int) {
        Home(R.id.menu_home),
        Favorite(R.id.menu_favorite),
        Cart(R.id.menu_cart),
        Footprint(R.id.menu_footprint),
        PurchaseHistory(R.id.menu_purchase_history),
        Entry(R.id.menu_entry),
        Coupon(R.id.menu_coupon),
        Setting(R.id.menu_setting),
        Notice(R.id.menu_notice);

        companion object {
            /**
             * Linear scan by ordinal, so from(0) is Home and from(8) is Notice; an index of 9 or
             * more returns null.
             */
            fun from(index: Int): DrawerMenu? {
                for(drawerMenu in values()) {
                    if(drawerMenu.ordinal == index) {
                        return drawerMenu
                    }
                }
                return null
            }

            /**
             * Linear scan by menu item id; an id not in the enum returns null.
             */
            fun fromByMenu(id: Int): DrawerMenu? {
                for(drawerMenu in values()) {
                    if(drawerMenu.menuId == id) {
                        return drawerMenu
                    }
                }
                return null
            }
        }
    }

    // True only for Home, Favorite, Footprint, PurchaseHistory, Entry and Coupon. Cart, Setting,
    // Notice and a null currentPageMenu skip the network refresh of the cart badge in onResume.
    private val isUpdateCartCountPage: Boolean
        get() {
            when(currentPageMenu) {
                DrawerMenu.Home,
                DrawerMenu.Favorite,
                DrawerMenu.Footprint,
                DrawerMenu.PurchaseHistory,
                DrawerMenu.Entry,
                DrawerMenu.Coupon -> return true
                else -> {}
            }
            return false
        }

    private fun updateLastLoginState() {
        lastLoginState = AccountUtil.getAccessToken(applicationContext)
    }

    // The toolbar must exist before initDrawer, because the drawer toggle is built around it.
    override fun onStart() {
        super.onStart()
        if(!this.isInitialized) {
            this.initToolbar()
            this.initDrawer()
            this.updateLastLoginState()
            this.isInitialized = true
        }
    }

    override fun onResume() {
        super.onResume()

        // Passing false reuses the cached member name when one exists and only fetches it when
        // none is cached yet.
        this.setDrawerHeader(false)
        this.refreshDrawerMenuEnables()
        // Shows the shared cached count at once, before any refresh request returns.
        this.setCartBadge()
        if(this.isUpdateCartCountPage) {
            this.refreshCartBadge()
        }

        // A null token compared with a non-null one also counts as a change, so both login and
        // logout trigger the hook.
        val currentToken = AccountUtil.getAccessToken(applicationContext)
        if(currentToken != this.lastLoginState) {
            this.onResumeAtLoginStateChanged()
        }
        this.lastLoginState = currentToken
    }

    override fun onPause() {
        super.onPause()

        // Cancelling here stops callbacks from updating views while the screen is not in the
        // foreground.
        this.memberCall?.cancel()
        this.pointListCall?.cancel()
        this.cartListCall?.cancel()
        // Recorded at pause, so a token change made in another screen shows up as a difference at
        // the next onResume.
        this.updateLastLoginState()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        // 51 is the request code used by showLogin; on a successful result from it or from request
        // code 4, the cart count is fetched again.
        if((requestCode == 4 || requestCode == 51) && resultCode == Activity.RESULT_OK) {
            refreshCartBadge()
        }
    }

    // Empty hook for subclasses; it runs from onResume after the header and badges have been
    // refreshed.
    open fun onResumeAtLoginStateChanged() {

    }

    private fun initDrawer() {
        drawerLayout = findViewById(getDrawerLayoutId())
        navigationView = findViewById(getNavigationViewId())

        // Opening the drawer refreshes the header with forceUpdate true, so member info and points
        // are fetched on every open, along with the menu colors and the notice count.
        drawerToggle = object : ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.label_open, R.string.label_close) {
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                ScDrawer(applicationContext).sendState()
                setDrawerHeader(true)
                refreshDrawerMenuEnables()
                refreshNoticeBadge()
            }
        }
        drawerLayout.addDrawerListener(drawerToggle!!)
        // Non-root pages hide the drawer icon and keep the up arrow enabled in initToolbar.
        drawerToggle?.isDrawerIndicatorEnabled = isRootPage
        val toolbar = toolbar
        // Set after the toggle is built, so this listener is the one that handles navigation
        // button clicks.
        toolbar?.setNavigationOnClickListener(if(isRootPage)
                                                    View.OnClickListener {
                                                        ScToolbar(applicationContext, scPageName).sendAction(ScToolbar.Action.Menu.name)
                                                        toggleDrawer()
                                                    }
                                                else
                                                    View.OnClickListener {
                                                        ScToolbar(applicationContext, scPageName).sendAction(ScToolbar.Action.Back.name)
                                                        onBackPressed()
                                                    }
        )
        navigationView.setNavigationItemSelectedListener(this)

        setDrawerMenu()
    }

    // Reads a JSON list of notifications from default shared preferences and counts the entries
    // that are valid and unread; a missing value or a null parse result gives 0.
    private fun getNotificationCount(): Int {
        val preferenceManager = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val gsonWrapper = GsonWrapper()
        val jsonNoticeOld = preferenceManager.getString("fab", null)
        val listType = object : TypeToken<List<AppNotificationDto>>() {}.type
        val listNoticeOld: List<AppNotificationDto> = gsonWrapper.fromJson(jsonNoticeOld, listType) ?: return 0
        var count = 0
        for(notice in listNoticeOld) {
            if(notice.isValid && ! notice.hasRead) {
                count++
            }
        }
        return count
    }

    // Removes the current first header and installs one of three cached views: the logged-in
    // header, the not-logged-in header when RSOAccountRepository has an account, or the
    // not-yet-login header otherwise.
    private fun setDrawerHeader(forceUpdate: Boolean) {
        val headerView = navigationView.getHeaderView(0)
        if(headerView != null) {
            navigationView.removeHeaderView(headerView)
        }

        val layoutHeader : View? = if (AccountUtil.isStatusLogin(applicationContext)) {
            if(loggedInHeaderView == null) {
                // Placeholders stay in place until loadDrawerMemberInfo and loadDrawerPointInfo
                // return.
                loggedInHeaderView = getHeaderLayout(R.layout.drawer_header_logged_in).apply {
                    userNameView = findViewById(R.id.user_name)
                    pointView = findViewById(R.id.point)
                    expirePointView = findViewById(R.id.expire_point)
                    expirePointArea = findViewById(R.id.expire_point_area)

                    userNameView?.text = "-"
                    pointView?.text = "-"
                    expirePointArea?.visibility = View.GONE
                }
            }
            if(loggedInHeaderView != null) {
                // userName is shared through the companion object, so only the first drawer screen
                // to resume fetches it; later screens redraw from the cached values unless the
                // drawer is opened.
                if(forceUpdate || userName == null) {
                    loadDrawerMemberInfo()
                }
                else {
                    refreshUserName()
                    refreshTotalPoint()
                    refreshExpirePoint()
                }
            }
            loggedInHeaderView
        }
        else {
            // The two logged-out states differ only in their buttons: one sends the user to login
            // to see points, the other offers both login and member registration.
            if (RSOAccountRepository(applicationContext).hasAccount()) {
                if (null == notLoginHeaderView) {
                    notLoginHeaderView = getHeaderLayout(R.layout.drawer_header_not_login).apply {
                        showPointButton = findViewById(R.id.show_point_button)
                        showPointButton?.setOnClickListener {
                            ScDrawer(applicationContext).sendAction(ScDrawer.Action.PointDisplay.name)
                            showLogin()
                            closeDrawer()
                        }
                    }
                }
                notLoginHeaderView
            }
            else {
                if(notYetLoginHeaderView == null) {
                    notYetLoginHeaderView = getHeaderLayout(R.layout.drawer_header_not_yet_login).apply {
                        loginButton = findViewById(R.id.login_button)
                        registerButton = findViewById(R.id.register_button)
                        loginButton?.setOnClickListener {
                            ScDrawer(applicationContext).sendAction(ScDrawer.Action.Login.name)
                            showLogin()
                            closeDrawer()
                        }
                        registerButton?.setOnClickListener {
                            ScDrawer(applicationContext).sendAction(ScDrawer.Action.MemberRegister.name)
                            showRegisterMember()
                            closeDrawer()
                        }
                    }
                }
                notYetLoginHeaderView
            }
        }
        // A null header is left out, so the drawer then has no header at all.
        if(layoutHeader != null) {
            navigationView.addHeaderView(layoutHeader)
        }
    }

    // The navigation view is passed as parent for layout parameters, but not attached, because
    // addHeaderView attaches the view.
    private fun getHeaderLayout(layoutId: Int) : View =
        LayoutInflater.from(applicationContext).inflate(layoutId, navigationView, false)

    // Position i is paired with the enum entry whose ordinal is i. The current page's entry is
    // orange and all the others are gray, and then the three member-only entries are enabled only
    // when logged in or when an account exists.
    private fun refreshDrawerMenuEnables() {
        for(i in 0 until navigationView.menu.size()) {
            val current = DrawerMenu.from(i) == currentPageMenu
            setMenuItemColor(
                navigationView.menu.getItem(i),
                if (current) R.color.incentives_orange else R.color.dark_gray,
                if (current) R.color.text_orange else R.color.main_text
            )
        }

        val isEnableAll = AccountUtil.isStatusLogin(applicationContext) || RSOAccountRepository(applicationContext).hasAccount()
        for(drawerMenu in arrayOf(
            DrawerMenu.PurchaseHistory,
            DrawerMenu.Entry,
            DrawerMenu.Coupon
        )) {
            // Disabled entries are recolored after the first loop, so their gray overrides any
            // current-page highlight.
            navigationView.menu.getItem(drawerMenu.ordinal)?.apply {
                isEnabled = isEnableAll
                if(! isEnableAll) {
                    setMenuItemColor(this, R.color.neutral_gray, R.color.disabled_text)
                }
            }
        }
    }

    // INVISIBLE rather than GONE keeps the badge's space in the menu row.
    private fun refreshNoticeBadge() {
        val count = getNotificationCount()
        if(count > 0) {
            notificationBadge?.text = count.toString()
            notificationBadge?.visibility = View.VISIBLE
        }
        else {
            notificationBadge?.visibility = View.INVISIBLE
        }
    }

    // Installs the badge layout as the Notice item's action view; it stays hidden until the first
    // drawer open calls refreshNoticeBadge.
    private fun setDrawerMenu() {
        refreshDrawerMenuEnables()

        navigationView.menu.getItem(DrawerMenu.Notice.ordinal)?.apply {
            setActionView(R.layout.drawer_menu_action_badge)
            notificationBadge = actionView?.findViewById(R.id.count_badge)
            notificationBadge?.visibility = View.INVISIBLE
        }
    }

    // mutate() gives this item its own drawable state, so the color filter does not spread to
    // other users of the same icon resource. The title is wrapped in a span covering its full
    // length to recolor it.
    private fun setMenuItemColor(menuItem: MenuItem?, @ColorRes iconColorId: Int, @ColorRes titleColorId: Int) {
        menuItem?.icon?.apply {
            mutate()
            setColorFilter(getColor(iconColorId), PorterDuff.Mode.SRC_ATOP)
        }
        menuItem?.apply {
            val color = SpannableString(this.title)
            color.setSpan(ForegroundColorSpan(getColor(titleColorId)), 0, color.length, 0)
            this.title = color
        }
    }

    protected fun openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START)
    }

    protected fun closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START)
    }

    // Closes a visible drawer unless it is locked open; otherwise opens it unless it is locked
    // closed, so a drawer locked closed is never opened here.
    private fun toggleDrawer() {
        val lockMode = drawerLayout.getDrawerLockMode(GravityCompat.START)
        if (drawerLayout.isDrawerVisible(GravityCompat.START) && (lockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN)) {
            closeDrawer()
        } else if (lockMode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            openDrawer()
        }
    }

    // Each known entry sends an ScDrawer action and starts its page, and then the drawer closes.
    // An unknown item id returns false and leaves the drawer open.
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        var result = true

        val drawerMenu = DrawerMenu.fromByMenu(menuItem.itemId)
        if(drawerMenu != null) {
            when(drawerMenu) {
                DrawerMenu.Home -> {
                    ScDrawer(applicationContext).sendAction(ScDrawer.Action.Home.name)
                    showHome()
                }
                DrawerMenu.Favorite -> {
                    ScDrawer(applicationContext).sendAction(ScDrawer.Action.Favorite.name)
                    showFavorite()
                }
                DrawerMenu.Cart -> {
                    ScDrawer(applicationContext).sendAction(ScDrawer.Action.Cart.name)
                    showCart()
                }
                DrawerMenu.Footprint -> {
                    ScDrawer(applicationContext).sendAction(ScDrawer.Action.ItemHistory.name)
                    showFootprint()
                }
                DrawerMenu.PurchaseHistory -> {
                    ScDrawer(applicationContext).sendAction(ScDrawer.Action.PurchaseHistory.name)
                    showPurchaseHistory()
                }
                DrawerMenu.Entry -> {
                    ScDrawer(applicationContext).sendAction(ScDrawer.Action.EntryHistory.name)
                    showEntry()
                }
                DrawerMenu.Coupon -> {
                    ScDrawer(applicationContext).sendAction(ScDrawer.Action.HoldingCoupon.name)
                    showCoupon()
                }
                DrawerMenu.Setting -> {
                    ScDrawer(applicationContext).sendAction(ScDrawer.Action.Setting.name)
                    showSetting()
                }
                DrawerMenu.Notice -> {
                    ScDrawer(applicationContext).sendAction(ScDrawer.Action.Information.name)
                    showNotice()
                }
            }
        }
        else {
            result = false
        }

        if(result) {
            closeDrawer()
        }

        return result
    }

    // onPostCreate runs after onStart, so the toggle created in initDrawer exists by now and its
    // indicator is synced with the drawer state.
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        drawerToggle?.syncState()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        drawerToggle?.onConfigurationChanged(newConfig)
    }

    // Request code 100 comes from showBarcodeReader and 101 from showSpeechInput. The matching
    // screen opens only when every result is granted, and speech input is started for result with
    // code 33.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if(! checkPermissions(grantResults)) {
            return
        }

        when(requestCode) {
            100 -> startActivity(Intent(this, BarcodeReaderActivity::class.java))
            101 -> startActivityForResult(Intent(this, SpeechInputActivity::class.java), 33)
        }
    }

    // Returns false on the first denial; an empty array passes, because the loop never runs.
    private fun checkPermissions(grantResults: IntArray): Boolean {
        for(grantResult in grantResults) {
            if(grantResult != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    // If the base class has no toolbar yet, it is looked up by id. The click handlers and the cart
    // badge are wired only on first start, since initToolbar is guarded by isInitialized.
    private fun initToolbar() {
        if(toolbar == null) {
            toolbar = findViewById<Toolbar>(getToolbarId())
        }
        toolbar?.apply {
            findViewById<TextView>(R.id.header_title)?.text = headerTitleId?.let { getString(it) } ?: getHeaderTitle()
            findViewById<TextView>(R.id.header_search_keyword)?.setOnClickListener {
                ScToolbar(applicationContext, scPageName).apply {
                    val scContext = getScContext()
                    // The page name is taken from the activity, not from the ScToolbar receiver
                    // that apply brings into scope.
                    scContext.prop23 = "${this@AbstractDrawerActivity.scPageName}:freewordSearch"
                    sendAction(scContext, ScToolbar.Action.KeywordSearch.name)
                    showKeywordSearch()
                }
            }
            findViewById<ImageView>(R.id.barcode_icon)?.setOnClickListener {
                ScToolbar(applicationContext, scPageName).sendAction(ScToolbar.Action.BarcodeSearch.name)
                showBarcodeReader()
            }
            findViewById<ImageView>(R.id.header_search_button)?.setOnClickListener {
                ScToolbar(applicationContext, scPageName).sendAction(ScToolbar.Action.Search.name)
                showSearch()
            }
            findViewById<ImageView>(R.id.header_cart_button)?.setOnClickListener {
                ScToolbar(applicationContext, scPageName).sendAction(ScToolbar.Action.Cart.name)
                showCart()
            }
            findViewById<ImageView>(R.id.header_genre_button)?.setOnClickListener {
                ScToolbar(applicationContext, scPageName).sendAction(ScToolbar.Action.Genre.name)
                showGenre()
            }
            cartBadge = findViewById(R.id.header_cart_count)
            // Hidden until setCartBadge sees a positive count.
            cartBadge?.visibility = View.INVISIBLE
        }

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    protected fun showHome() {
        showPage(Intent(applicationContext, HomeActivity::class.java))
    }

    private fun showFavorite() {
        showPage(Intent(applicationContext, FavoriteActivity::class.java))
    }

    private fun showFootprint() {
        showPage(Intent(applicationContext, FootprintActivity::class.java))
    }

    private fun showPurchaseHistory() {
        showPage(Intent(applicationContext, PurchaseHistoryActivity::class.java))
    }

    private fun showEntry() {
        showPage(Intent(applicationContext, CampaignEntryHistoryActivity::class.java))
    }

    private fun showCoupon() {
        showPage(MyCouponActivity.getIntentForAcquired(applicationContext))
    }

    private fun showSetting() {
        showPage(Intent(applicationContext, SettingActivity::class.java))
    }

    private fun showNotice() {
        showPage(Intent(applicationContext, NoticeListActivity::class.java))
    }

    private fun showKeywordSearch() {
        showPage(Intent(applicationContext, KeywordSearchActivity::class.java), false)
    }

    // Without camera permission, shows a dialog that leads to the app settings when a rationale
    // should be shown; otherwise asks for the permission with request code 100, and
    // onRequestPermissionsResult continues from there. With permission, opens the reader directly.
    fun showBarcodeReader() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                AlertDialog.Builder(this)
                    .setMessage(R.string.msg_permission_barcode_dialog)
                    .setPositiveButton(R.string.label_grant, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            transitionAppSetting()
                        }
                    })
                    .setNegativeButton(R.string.label_deny, null)
                    .show()
            }
            else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 100)
            }
        }
        else {
            showPage(Intent(applicationContext, BarcodeReaderActivity::class.java), false)
        }
    }

    /**
     * 音声入力アクティビティを表示する。(権限チェック含む)
     */
    fun showSpeechInput() {
        // Same flow as showBarcodeReader, using request code 101 for the permission and 33 for the
        // speech screen result.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                AlertDialog.Builder(this)
                    .setMessage(R.string.msg_permission_voice_dialog)
                    .setPositiveButton(R.string.label_grant, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            transitionAppSetting()
                        }
                    })
                    .setNegativeButton(R.string.label_deny, null)
                    .show()
            }
            else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), 101)
            }
        }
        else {
            startActivityForResult(Intent(applicationContext, SpeechInputActivity::class.java), 33)
        }
    }

    private fun showSearch() {
        showPage(Intent(applicationContext, SearchActivity::class.java))
    }

    private fun showCart() {
        showPage(Intent(applicationContext, CartActivity::class.java))
    }

    private fun showGenre() {
        GenreSelectActivity.selectGenreAtRoot(this)
    }

    // With clearTask true, FLAG_ACTIVITY_CLEAR_TASK is added to any flags the intent already
    // carries; every caller here leaves it false.
    private fun showPage(intent: Intent, clearTask: Boolean = false) {
        if(clearTask) {
            intent.flags = intent.flags or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
    }

    private fun showLogin() {
        // The extra is keyed by the TransitionAction class name, with the enum constant's name as
        // its value.
        val intent = Intent(applicationContext, LoginAuthPromotionActivity::class.java).apply {
            putExtra(LoginAuthPromotionActivity.TransitionAction::class.java.name, LoginAuthPromotionActivity.TransitionAction.Login.name)
        }
        // A successful result for request code 51 makes onActivityResult refresh the cart badge.
        startActivityForResult(intent, 51)
    }

    private fun showRegisterMember() = openUrl(WebUrl.getMemberRegister(applicationContext))

    // Opens this app's details page in system settings, where the user can grant a permission that
    // is no longer requested in-app.
    private fun transitionAppSetting() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", packageName, null)
        }
        startActivity(intent)
    }

    // Fetches the account, stores the gender value when present, caches the nickname in the shared
    // companion field and shows it, and then fetches points only if still logged in. Failure
    // clears the cached name, so the next onResume fetches again.
    private fun loadDrawerMemberInfo() {
        memberCall = MemberService(applicationContext).callAccount(object : AuthModelCallback<MemberAccountResponse>() {
            override fun onResponse(response: MemberAccountResponse) {
                val sex = response.sex
                if(sex != null && ! TextUtils.isEmpty(sex)) {
                    // toInt throws NumberFormatException on a non-numeric value.
                    AccountUtil.saveGenderValue(applicationContext, sex.toInt())
                }

                userName = response.nickname
                refreshUserName()

                if(AccountUtil.isStatusLogin(applicationContext)) loadDrawerPointInfo()
            }

            override fun onInvalidToken(response: MemberAccountResponse) {
                super.onInvalidToken(response)
                // Rebuilding the header after an invalid token lets the header match whatever
                // login state AccountUtil reports at that point.
                setDrawerHeader(false)
            }

            override fun onFailure(t: Throwable?) {
                super.onFailure(t)
                userName = null
                refreshUserName()
            }
        })
    }

    // On success, saves the total as a string under "TOTAL_POINT", caches it, and computes the
    // expiring amount only when the total is positive. A response with hasError leaves the
    // previous cached values and views unchanged.
    private fun loadDrawerPointInfo() {
        pointListCall = MemberService(applicationContext).callPointList(object : AuthModelCallback<PointListResponse>() {
            override fun onResponse(response: PointListResponse) {
                if (response.hasError) {
                    return
                }

                PreferencesUtil.save(applicationContext, "TOTAL_POINT", response.totalPoint.toString())
                totalPoint = response.totalPoint
                refreshTotalPoint()

                expirePoint = if (response.totalPoint > 0) getExpirePoint(response) else null
                refreshExpirePoint()

            }

            // Overridden with an empty body, so an invalid token during the point request changes
            // nothing in the drawer.
            override fun onInvalidToken(response: PointListResponse) {}
        })
    }

    // Both null and empty names show as "-".
    private fun refreshUserName() {
        userNameView?.text = when {
            userName.isNullOrEmpty() -> "-"
            else -> userName
        }
    }

    // A null total is shown as 0 with comma grouping.
    private fun refreshTotalPoint() {
        pointView?.text = EntityUtil.numberFormatComma(totalPoint ?: 0)
    }

    // A null or zero amount hides the whole expiring-point area, instead of showing 0.
    private fun refreshExpirePoint() {
        (expirePoint ?: 0).let {
            if (it > 0) {
                expirePointView?.text = LayoutUtil.getFormat3Separator(it.toLong())
                expirePointArea?.visibility = View.VISIBLE
            }
            else {
                expirePointArea?.visibility = View.GONE
            }
        }
    }

    // Adds up the points from three sources that expire in the current month. For example, 100
    // common points expiring this month plus limited-time entries of 50 this month and 30 next
    // month gives 150.
    private fun getExpirePoint(response: PointListResponse) : Int {
        var expirePoint = 0

        expirePoint += putPointInfo(response)
        expirePoint += putTermPointInfo(response)
        expirePoint += putPontaPointInfo(response) //Pontaポイント

        return expirePoint
    }

    // Counts recruitComPoint only when comPointInfo exists, its term date is not blank, the amount
    // is positive and the date falls in this month; otherwise it returns 0. toInt keeps only the
    // low 32 bits of the Long.
    private fun putPointInfo(response: PointListResponse): Int {
        var point = 0
        val comPointInfo = response.comPointInfo ?: return point
        val termPointDate = comPointInfo.pointValidTermDt
        if (!termPointDate.isNullOrBlank() && response.recruitComPoint > 0L) {
            if(isThisMonth(comPointInfo.pointValidTermDt)) {
                point += response.recruitComPoint.toInt()
            }
        }
        return point
    }

    // A null list contributes 0; each entry is checked separately, so only this month's entries
    // are summed.
    private fun putTermPointInfo(response: PointListResponse): Int {
        var point = 0

        /*期間限定ポイント*/
        response.limPointInfoList?.forEach {
            val termPointDate = it.pointValidTermDt
            if (!termPointDate.isNullOrBlank() && it.point > 0L) {
                if(isThisMonth(it.pointValidTermDt)) {
                    point += it.point.toInt()
                }
            }
        }

        return point
    }

    // Same checks as putPointInfo, applied to pontaPointInfo's own point value.
    private fun putPontaPointInfo(response: PointListResponse): Int {
        var point = 0

        val pintaPointInfo = response.pontaPointInfo ?: return point
        val pontaPointDate = pintaPointInfo.pointValidTermDt
        if (!pontaPointDate.isNullOrBlank() && pintaPointInfo.point > 0L) {
            if(isThisMonth(pintaPointInfo.pointValidTermDt)) {
                point += pintaPointInfo.point.toInt()
            }
        }
        return point
    }

    // Takes characters 2–3 and 5–6 of the date, so a value shaped "YYYY-MM-…" yields "YYMM", and
    // compares that with today's date formatted as yyMM. A non-empty string shorter than seven
    // characters throws StringIndexOutOfBoundsException.
    protected fun isThisMonth(pointValidTermDt: String?) : Boolean {
        if(pointValidTermDt.isNullOrEmpty()) {
            return false
        }
        val now = DateUtil.truncateTime(Date())
        // Uses the default locale and time zone, so "this month" follows the device settings.
        val sdf = SimpleDateFormat("yyMM")
        val month = sdf.format(now)
        val targetMonth = pointValidTermDt.substring(2, 4) + pointValidTermDt.substring(5, 7)
        return month == targetMonth
    }

    // Passed to every ScToolbar event and used to build the keyword-search property.
    abstract val scPageName : String

    // When logged out and no cart key is stored, the count is set to 0 without a request.
    // Otherwise the cart list is fetched, and a failure or a missing cartInfo also sets 0.
    fun refreshCartBadge() {
        val cartKeyId = CartUtil.readCartKeyId(applicationContext)
        if(! AccountUtil.isStatusLogin(applicationContext) && cartKeyId == null) {
            setCartItemCount(0)
        }
        else {
            cartListCall = CartService(applicationContext).callList(callback = object : AuthModelCallback<CartListResponse>() {
                override fun onResponse(response: CartListResponse) {
                    setCartItemCount(response.cartInfo?.itemSum ?: 0)
                }

                override fun onFailure(t: Throwable?) {
                    setCartItemCount(0)
                }
            })
        }
    }

    // Passing refreshBadge false only updates the shared count; the badge then changes on the next
    // setCartBadge call, such as in onResume.
    protected fun setCartItemCount(count: Int, refreshBadge: Boolean = true) {
        cartItemCount = count
        if(refreshBadge) {
            setCartBadge()
        }
    }

    // Any count of 0 or below hides the badge; a positive count is shown as plain digits.
    private fun setCartBadge() {
        val count = cartItemCount
        if(count > 0) {
            cartBadge?.text = count.toString()
            cartBadge?.visibility = View.VISIBLE
        }
        else {
            cartBadge?.visibility = View.INVISIBLE
        }
    }

    // Shared by every drawer activity in the process, so a value loaded on one screen is shown on
    // the next without refetching, and lives until the process ends or a callback overwrites it.
    companion object {
        private var userName: String? = null
        private var totalPoint: Long? = null
        private var expirePoint: Int? = null
        private var cartItemCount = 0
    }
}
