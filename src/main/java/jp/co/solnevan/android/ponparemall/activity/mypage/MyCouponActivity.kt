/*
 * Shows the user's coupons in two tabs, with a ViewPager driven by MyCouponAdapter and a TabLayout
 * bound to it. The first page comes from an intent extra that the companion factories set. The
 * screen needs a login: onCreate opens the login screen when logged out, and onActivityResult
 * closes the screen for most non-OK results. A later change in login state either closes the
 * screen or refreshes the adapter. When the screen is opened with an ACTION_VIEW intent, it
 * switches to the present tab on each resume, and leaving it goes to the home screen.
 */
package jp.co.solnevan.android.ponparemall.activity.mypage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.mypage.adapter.MyCouponAdapter
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScMyCoupon
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.LogUtil

class MyCouponActivity : AbstractDrawerActivity() {

    /**
     * Set only in onResume, and never cleared. It decides whether back presses and some login
     * results open the home screen before finishing.
     */
    private var customSchemeFlg: Boolean = false

    override val scPageName: String
        get() = ScMyCoupon(applicationContext).PAGE_NAME

    override val headerTitleId: Int? = R.string.activity_my_coupon

    override val isRootPage: Boolean = true

    override val currentPageMenu: DrawerMenu = DrawerMenu.Coupon

    private lateinit var adapter: MyCouponAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mycoupon)

        // If the intent or the extra is missing, the screen falls back to PRESENT_ID, so it opens
        // on page 0.
        setView(intent?.getIntExtra(PARAM_TAB_TYPE, PRESENT_ID) ?: PRESENT_ID)

        // setView runs before this check, so the lateinit adapter is always set by the time
        // onResumeAtLoginStateChanged calls refresh.
        if (!AccountUtil.isStatusLogin(this)) {
            transitionLogin(this)
        }
    }

    override fun onResumeAtLoginStateChanged() {
        super.onResumeAtLoginStateChanged()

        if (!AccountUtil.isStatusLogin(applicationContext)) {
            finish()
        } else {
            adapter.refresh()
        }
    }

    override fun onResume() {
        super.onResume()
        // This is checked on every resume. An ACTION_VIEW launch therefore sends the pager back to
        // page 0 each time, even if the user had switched tabs.
        if (Intent.ACTION_VIEW == intent.action) {
            customSchemeFlg = true
            // ブラウザ側から画面を読み込まれた場合は有効クーポンタブにする
            val viewpager = findViewById<ViewPager>(R.id.coupon_fragment_viewpager)
            viewpager.currentItem = PRESENT_ID
        }
        ScMyCoupon(applicationContext).sendState()
    }

    override fun onBackPressed() {
        if (customSchemeFlg) {
            // ブラウザ側から画面を読み込まれた場合は強制的にTOP画面へ遷移する
            showHome()
            this.finish()
            return
        }
        super.onBackPressed()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {

            // ログイン
            4 -> if (resultCode != Activity.RESULT_OK) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    finish()
                } else if (resultCode == 3) {
                    LogUtil.d("do nothing")
                } else {
                    if (customSchemeFlg) {
                        // ブラウザ側から画面を読み込まれた場合は強制的にTOP画面へ遷移する
                        showHome()
                        finish()
                    } else {
                        finish()
                    }
                }
            }
        }
    }

    private fun setView(tabType: Int) {

        // 表示するデータ取得
        adapter = MyCouponAdapter(applicationContext, supportFragmentManager)

        // タブ:ログイン解除
        adapter.couponRefreshListener = { transitionLogin(applicationContext) }

        val viewPager = findViewById<ViewPager>(R.id.coupon_fragment_viewpager)
        // The adapter must be attached before currentItem is set, because the pager has no pages
        // to select before that.
        viewPager.adapter = adapter

        val viewpager = findViewById<ViewPager>(R.id.coupon_fragment_viewpager)
        viewpager.currentItem = tabType
        // setupWithViewPager runs after currentItem is set, so the tab selected at setup matches
        // the page chosen from the intent.
        findViewById<TabLayout>(R.id.coupon_tab).setupWithViewPager(findViewById<View>(R.id.coupon_fragment_viewpager) as ViewPager)

        // The listener is added after setup, so the selection made during setup is not reported
        // here. Only taps from the user send an action.
        findViewById<TabLayout>(R.id.coupon_tab).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val action: ScMyCoupon.Action
                val index: Int
                // Position 0 maps to PresentCouponTab on page 0, and any other position maps to
                // GetCouponTab on page 1. For example, tapping the tab at position 1 shows page 1
                // and sends GetCouponTab.
                if (tab.position == 0) {
                    action = ScMyCoupon.Action.PresentCouponTab
                    index = 0
                } else {
                    action = ScMyCoupon.Action.GetCouponTab
                    index = 1
                }
                val viewpager = findViewById<ViewPager>(R.id.coupon_fragment_viewpager)
                viewpager.currentItem = index
                ScMyCoupon(applicationContext).sendAction(action.name)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    companion object {

        /**
         * onCreate reads this key and getIntent writes it, so both sides share the extra name.
         */
        private val PARAM_TAB_TYPE = "tab_type"

        /**
         * 0 serves as the default page, the page forced for ACTION_VIEW launches, and the value
         * used by getIntentForPresent. ACQUIRED_ID selects page 1.
         */
        private val PRESENT_ID = 0
        private val ACQUIRED_ID = 1

        fun getIntentForPresent(context: Context): Intent {
            return getIntent(context, PRESENT_ID)
        }

        fun getIntentForAcquired(context: Context): Intent {
            return getIntent(context, ACQUIRED_ID)
        }

        private fun getIntent(context: Context, tabType: Int): Intent {
            val intent = Intent(context, MyCouponActivity::class.java)
            intent.putExtra(PARAM_TAB_TYPE, tabType)
            return intent
        }
    }

}
