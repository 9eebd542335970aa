/*
 * Hosts the detailed search screen. Its layout is filled by a child SearchDetailConditionFragment,
 * built with an empty SearchCondition. When that child commits a condition, a SearchResultActivity
 * is started with the condition and its search kind as extras. Setup runs from onViewCreated, so
 * the detail_condition container already exists when the replace transaction is made.
 */
package jp.co.solnevan.android.ponparemall.activity.search.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractFragment
import jp.co.solnevan.android.ponparemall.activity.app.dto.SearchCondition
import jp.co.solnevan.android.ponparemall.activity.search.SearchResultActivity
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScSearch

class SearchDetailFragment : AbstractFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_search_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setView()
    }

    private fun setView() {
        // Without an attached context, no child fragment is added and the screen stays empty.
        val context = context ?: return

        // The child gets a fresh SearchCondition, true, this page's tracking name, and a listener
        // for committed conditions.
        val f = SearchDetailConditionFragment.newInstance(SearchCondition(),
                true, ScSearch(context).PAGE_NAME,
                object: SearchDetailConditionFragment.SearchDetailConditionListener {
                    override fun onCommit(searchCondition: SearchCondition) {
                        // A commit after detaching, or a commit with a null searchKind, starts
                        // nothing.
                        val context = this@SearchDetailFragment.context ?: return
                        val searchKind = searchCondition.searchKind ?: return

                        val intent = Intent(context, SearchResultActivity::class.java)
                        // The condition is stored under SearchCondition's class name. The search
                        // kind's value is stored separately under "searchKind".
                        intent.putExtra(SearchCondition::class.java.name, searchCondition)
                        intent.putExtra("searchKind", searchKind.value)
                        startActivity(intent)
                    }
                })
        // The condition fragment replaces whatever is in detail_condition, as a child of this
        // fragment.
        childFragmentManager?.beginTransaction()?.replace(R.id.detail_condition, f)?.commit()
    }

    companion object {

        fun newInstance(): SearchDetailFragment {
            return SearchDetailFragment()
        }
    }
}
