/*
 * Shows a two-page search screen (detail search and search history) in a ViewPager backed by
 * SearchAdapter, linked to a TabLayout, and reopens on the page last chosen. Each tab selection
 * saves the page position in the default shared preferences under PREFS_CURRENT_TAB, and setView
 * reads it back, defaulting to the Detail page. Tab selection also sends an analytics action
 * naming the chosen tab.
 */
package jp.co.solnevan.android.ponparemall.activity.search

import android.os.Bundle

import androidx.preference.PreferenceManager
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.search.adapter.SearchAdapter
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScSearch

/**
 * 検索画面
 */
class SearchActivity : AbstractDrawerActivity() {
    override val scPageName: String
        get() = ScSearch(applicationContext).PAGE_NAME
    override val headerTitleId: Int?
        get() = R.string.activity_search
    override val isRootPage: Boolean
        get() = true

    private lateinit var adapter: SearchAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setView()
    }

    override fun onResume() {
        super.onResume()
        ScSearch(applicationContext).sendState()
    }

    private fun setView() {

        adapter = SearchAdapter(applicationContext, supportFragmentManager)
        // With no saved value, the Detail page's ordinal is used.
        val defaultPosition = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                .getInt(PREFS_CURRENT_TAB, SearchAdapter.Page.Detail.ordinal)

        findViewById<ViewPager>(R.id.search_fragment_viewpager).adapter = adapter
        findViewById<ViewPager>(R.id.search_fragment_viewpager).currentItem = defaultPosition

        // The listener is added after the tabs are linked to the pager, so the tabs set up at
        // start do not save a position or send an action.
        findViewById<TabLayout>(R.id.search_tab).setupWithViewPager(findViewById<ViewPager>(R.id.search_fragment_viewpager))

        findViewById<TabLayout>(R.id.search_tab).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {

                var position = SearchAdapter.Page.Detail.ordinal
                var actionName = ScSearch.Action.DetailSearchTab

                // Tab 0 maps to the Detail page; any other tab index maps to the History page and
                // its action.
                if (tab.position != 0) {
                    position = SearchAdapter.Page.History.ordinal
                    actionName = ScSearch.Action.SearchHistoryTab
                }
                findViewById<ViewPager>(R.id.search_fragment_viewpager).currentItem = position
                writeRadioStatus(position)

                ScSearch(applicationContext)
                        .sendAction(actionName.name)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    // 表示されているタブの位置を保存
    private fun writeRadioStatus(position: Int) {
        val editor = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
        editor.putInt(PREFS_CURRENT_TAB, position)
        // apply() writes the preference in the background without blocking the tab switch.
        editor.apply()
    }

    companion object {
        private const val PREFS_CURRENT_TAB = "search_current_tab"
    }
}
