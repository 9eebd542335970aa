/*
 * Shows favorites as two ViewPager pages, items and shops, linked to a TabLayout, and keeps the
 * last chosen tab and an item sort order in the default shared preferences. On a view-action
 * intent, onStart picks the page from the URI host and onResume writes the sort order from its
 * query. checkCustomScheme sets customSchemeFlg on create and on each new intent. When that flag
 * is set and the user is not logged in, onResume starts login, and onActivityResult either
 * finishes on cancel or records success in hasTriedToLogin. Fragment callbacks send analytics
 * actions and open home or a shop search.
 */
package jp.co.solnevan.android.ponparemall.activity.favorite

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import java.util.ArrayList
import java.util.regex.Pattern
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.app.dto.SearchCondition
import jp.co.solnevan.android.ponparemall.activity.app.fragment.FavoriteItemFragment
import jp.co.solnevan.android.ponparemall.activity.app.fragment.FavoriteShopFragment
import jp.co.solnevan.android.ponparemall.activity.mypage.adapter.FavoriteAdapter
import jp.co.solnevan.android.ponparemall.activity.search.SearchResultActivity
import jp.co.solnevan.android.ponparemall.enums.SearchKind
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScFavorite
import jp.co.solnevan.android.ponparemall.network.favorite.FavoriteService
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.LogUtil

/**
 * お気に入り一覧画面
 */
class FavoriteActivity : AbstractDrawerActivity() {

    /**
     * Each index is both the ViewPager page position and the value stored under
     * PREFS_CURRENT_ITEM, so FavoriteAdapter's page order must match: Item is page 0 and Shop is
     * page 1.
     */
    private enum class FavoriteKind(val index: Int) {
        Item(0), Shop(1)
    }

    private lateinit var adapter: FavoriteAdapter
    /**
     * Only an OK result in onActivityResult sets this; once true, onResume skips the login
     * redirect even if the login status check still fails.
     */
    private var hasTriedToLogin = false
    /**
     * True only while the last checked intent is a view action whose host equals the item favorite
     * host; it drives the login redirect in onResume and the back handling.
     */
    private var customSchemeFlg = false

    override val headerTitleId: Int?
        get() = R.string.activity_favorite

    override val scPageName: String
        get() = ScFavorite(applicationContext).PAGE_NAME

    override val isRootPage: Boolean
        get() = true

    override val currentPageMenu: DrawerMenu?
        get() = DrawerMenu.Favorite

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorite)
        setView()
        checkCustomScheme(this@FavoriteActivity.intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only the flag is re-evaluated here; onStart and onResume read the activity's intent
        // property, which this method does not replace.
        checkCustomScheme(intent)
    }

    override fun onStart() {
        super.onStart()

        if (Intent.ACTION_VIEW == this@FavoriteActivity.intent.action) {
            val uri = this@FavoriteActivity.intent.data
            // Any host other than the shop host, including the item host or a null URI, selects
            // the Item page; a shop host gives index 1.
            val isShop = uri?.host == resources.getString(R.string.url_scheme_host_favorite_shop)
            val kind = if (isShop) FavoriteKind.Shop else FavoriteKind.Item
            findViewById<ViewPager>(R.id.favorite_fragment_viewpager).currentItem = kind.index
            // Persisting the index lets setView reopen this tab the next time the activity is
            // created.
            writeRadioStatus(kind.index)
        }
    }

    override fun onResume() {
        super.onResume()

        ScFavorite(applicationContext).sendState()

        // The redirect happens only for a custom-scheme launch that has not yet produced a
        // successful login result.
        if (customSchemeFlg && !hasTriedToLogin) {
            //カスタムスキームから起動され、ログインしていない場合はログイン画面へ遷移する
            if (!AccountUtil.isStatusLogin(applicationContext)) {
                transitionLogin(applicationContext)
            }
        }

        // intentで送った値をsharedPreferenceに書き込む
        val uri = intent.data
        if (uri != null) {
            // Recommend is the fallback whenever the URI carries no usable sortOrder value.
            var sortOrder = FavoriteService.ItemSortOrder.Recommend.value.toString()
            val sortOrderPattern = Pattern.compile("sortOrder")
            // This is a plain substring search over the whole URI, so "sortOrder" anywhere, even
            // in the path, reaches getQueryParameter; if the query lacks the parameter, Recommend
            // is kept.
            if (sortOrderPattern.matcher(uri.toString()).find()) {
                val uriSortOrder = uri.getQueryParameter("sortOrder")
                sortOrder = if (uriSortOrder != null) {
                    uriSortOrder
                } else {
                    FavoriteService.ItemSortOrder.Recommend.value.toString()
                }
            }
            // Any non-null URI overwrites the stored sort, so a link without sortOrder resets it
            // to Recommend.
            writeItemSortStatus(sortOrder)
        }
    }

    private fun setView() {
        val itemFragmentListener = object : FavoriteItemFragment.FavoriteItemFragmentListener {
            override fun onSearchItemClicked() {
                showHome()
                ScFavorite(applicationContext).sendAction(ScFavorite.Action.ItemSearchBtn.name)
            }
        }

        val shopFragmentListener = object : FavoriteShopFragment.FavoriteShopFragmentListener {
            override fun onShopSelected(shopUrl: String, shopName: String) {
                transitionSearchResult(shopUrl, shopName)
                ScFavorite(applicationContext).sendAction(ScFavorite.Action.ShopList.name)
            }

            override fun onSortClicked() {
                ScFavorite(applicationContext).sendAction(ScFavorite.Action.ShopSort.name)
            }

            override fun onSearchShopClicked() {
                showHome()
                ScFavorite(applicationContext).sendAction(ScFavorite.Action.ShopSearchBtn.name)
            }

            override fun isValidFavoriteButton(): Boolean = true
        }

        adapter = FavoriteAdapter(
                applicationContext,
                supportFragmentManager,
                itemFragmentListener,
                shopFragmentListener
        )

        //前回のタブ情報取得
        val index = PreferenceManager.getDefaultSharedPreferences(applicationContext).getInt(PREFS_CURRENT_ITEM, FavoriteKind.Item.index)

        // The restored index comes from PREFS_CURRENT_ITEM and defaults to Item's 0 when nothing
        // is stored yet.
        val viewPager = findViewById<ViewPager>(R.id.favorite_fragment_viewpager).apply {
            adapter = this@FavoriteActivity.adapter
            currentItem = index
        }

        findViewById<TabLayout>(R.id.tabs_favorite_list).apply {
            setupWithViewPager(viewPager)
            // Position 0 maps to Item and every other position maps to Shop; each selection also
            // records the tab and sends the matching ItemTab or ShopTab action.
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    val kind: FavoriteKind
                    val action: ScFavorite.Action

                    if (tab.position == FavoriteKind.Item.index) {
                        kind = FavoriteKind.Item
                        action = ScFavorite.Action.ItemTab
                    } else {
                        kind = FavoriteKind.Shop
                        action = ScFavorite.Action.ShopTab
                    }

                    this@FavoriteActivity.findViewById<ViewPager>(R.id.favorite_fragment_viewpager).currentItem = kind.index
                    writeRadioStatus(kind.index)
                    ScFavorite(applicationContext).sendAction(action.name)
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
        }

        // Each page change refreshes the list of the fragment whose page has just become current.
        findViewById<ViewPager>(R.id.favorite_fragment_viewpager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateFavorite()
            }
        })
    }

    /**
     * The shop is passed as a SearchCondition keyed by its class name, together with the Shop
     * search kind. Request code 20 has no branch in onActivityResult here, so it goes straight to
     * super.
     */
    private fun transitionSearchResult(shopUrl: String, shopName: String) {
        val intent = Intent(applicationContext, SearchResultActivity::class.java)
        val condition = SearchCondition().apply {
            this.shopUrl = shopUrl
            this.shopName = shopName
        }
        intent.putExtra(SearchCondition::class.java.name, condition)
        intent.putExtra("searchKind", SearchKind.Shop.value)
        startActivityForResult(intent, 20)
    }

    /**
     * お気に入り一覧画面で最後に参照していたタブ情報を、プリファレンスに記録
     * @param index 開いていたタブ
     */
    private fun writeRadioStatus(index: Int) {
        FavoriteActivity.writeRadioStatus(applicationContext, index)
    }

    /**
     * ソート情報を書き込む
     * @param sortOrder
     */
    private fun writeItemSortStatus(sortOrder: String) {
        FavoriteActivity.writeItemSortStatus(applicationContext, sortOrder)
    }

    /**
     * お気に入り更新
     */
    private fun updateFavorite() {
        // Every attached fragment is checked, but the item fragment refreshes only while page 0 is
        // current and the shop fragment only while page 1 is current, so at most the visible kind
        // reloads.
        val fragmentList = supportFragmentManager.fragments
        for (fragment in fragmentList) {
            if (fragment is FavoriteItemFragment) {
                val viewPager = findViewById<ViewPager>(R.id.favorite_fragment_viewpager)
                if (viewPager.currentItem == FavoriteKind.Item.index) {
                    fragment.refreshFavoriteList()
                }
            } else if (fragment is FavoriteShopFragment) {
                val viewPager = findViewById<ViewPager>(R.id.favorite_fragment_viewpager)
                if (viewPager.currentItem == FavoriteKind.Shop.index) {
                    fragment.refreshFavoriteList()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Request code 4 is handled as the login outcome; any other result code for it falls
        // through to super with no local change.
        if (4 == requestCode) {

            if (Activity.RESULT_CANCELED == resultCode) {
                //ログインキャンセル
                Toast.makeText(this@FavoriteActivity, "ログインが中断されました", Toast.LENGTH_SHORT).show()
                // Returning here skips the super call, so the cancelled login result ends the
                // screen right after the toast.
                finish()
                return
            } else if (Activity.RESULT_OK == resultCode) {
                // ログイン成功したらログイン済フラグをtrue
                hasTriedToLogin = true
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        //カスタムスキームで起動された時には、メイン画面に戻る
        if (customSchemeFlg) {
            showHome()
            finish()
            return
        }

        super.onBackPressed()
    }

    /**
     * 遷移先がセットされているかを判定し、セットされていた場合にはhostがあるかを判断し処理を分岐する
     * 自作で設定したカスタムスキームの場合はtrue,不正な遷移の場合はfalseにする
     * @param intent
     */
    private fun checkCustomScheme(intent: Intent) {
        // Resetting first ensures that an intent which is not a view action, or has no URI or
        // host, clears a flag left from an earlier intent.
        customSchemeFlg = false

        if (Intent.ACTION_VIEW == intent.action) {
            val uri = intent.data
            if (uri != null) {
                // ホスト名を取得
                val host = uri.host
                if (host != null) {

                    LogUtil.d(host)
                    val validHostList = ArrayList<String>()
                    val itemHostName = resources.getString(R.string.url_scheme_host_favorite_item)

                    validHostList.add(itemHostName)

                    // The list holds only the item host, so a shop-host link leaves the flag false
                    // even though onStart still opens the Shop page for it.
                    customSchemeFlg = validHostList.contains(host)
                }
            }
        }
    }

    companion object {

        private val PREFS_CURRENT_ITEM = "my_favorite_current_item"

        private val PREFS_FAVORITE_ITEM_SORT = "favorite_item_sort"

        /**
         * Writing Item's index before the start makes setView restore the item tab, whatever tab
         * was saved before.
         */
        fun showInItem(activity: Activity) {
            writeRadioStatus(activity.applicationContext, FavoriteKind.Item.index)
            val intent = Intent(activity.applicationContext, FavoriteActivity::class.java)
            activity.startActivity(intent)
        }

        /**
         * apply writes asynchronously; setView reads this value back through the same default
         * preferences.
         */
        private fun writeRadioStatus(context: Context, index: Int) {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = sharedPreferences.edit()
            editor.putInt(PREFS_CURRENT_ITEM, index)
            editor.apply()
        }

        private fun writeItemSortStatus(context: Context, sortOrder: String) {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = sharedPreferences.edit()
            // The sort is stored as the raw string; this class writes it but never reads it back.
            editor.putString(PREFS_FAVORITE_ITEM_SORT, sortOrder)
            editor.apply()
        }
    }
}
