/*
 * Hosts a detail-condition fragment that edits the SearchCondition from the launching intent. When
 * the fragment commits, the activity returns the edited condition with RESULT_OK and finishes.
 */
package jp.co.solnevan.android.ponparemall.activity.search

import android.os.Bundle

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.app.dto.SearchCondition
import jp.co.solnevan.android.ponparemall.activity.search.fragment.SearchDetailConditionFragment
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScDetailSearch

class SettingConditionActivity : AbstractDrawerActivity() {

    override val scPageName: String
        get() {
            return ScDetailSearch(applicationContext).PAGE_NAME
        }

    override val headerTitleId: Int?
        get() {
            return R.string.search_condition
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_condition)
        // The extra is keyed by the SearchCondition class name, and the cast throws if it is
        // missing.
        val condition = getIntent().getSerializableExtra(SearchCondition::class.java.name) as SearchCondition
        setView(condition)
    }

    override fun onResume() {
        super.onResume()
        // The state is sent on every resume, not only the first.
        ScDetailSearch(applicationContext).sendState()
    }

    // 詳細条件の変更設定
    private fun setView(searchCondition: SearchCondition) {
        val fragment = SearchDetailConditionFragment.newInstance(searchCondition, listener = object : SearchDetailConditionFragment.SearchDetailConditionListener {
            override fun onCommit(searchCondition: SearchCondition) {
                // The launching intent is reused as the result, so its other extras also go back
                // to the caller. Only the SearchCondition entry is overwritten.
                val intent = getIntent()
                intent.putExtra(SearchCondition::class.java.name, searchCondition)
                this@SettingConditionActivity.setResult(RESULT_OK, intent)
                finish()
            }
        })

        val transaction = supportFragmentManager.beginTransaction()
        // setView runs on every onCreate, including recreation, so a fresh fragment built from the
        // intent's condition replaces any fragment already in the container.
        transaction.replace(R.id.fragment_container, fragment)
        transaction.commit()
    }
}
