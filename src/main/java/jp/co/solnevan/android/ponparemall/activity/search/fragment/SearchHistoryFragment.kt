/*
 * Shows the saved search-condition history from the local database and lets the user rerun or
 * delete entries. onViewCreated wires the delete-all button and builds the adapter with tap and
 * delete callbacks, and onResume loads every stored row into it. A tap rebuilds a SearchCondition
 * from the row and opens SearchResultActivity, while single and bulk deletes remove rows and then
 * call loadHistory again. The db field must be set, by newInstance or onAttach, before any load or
 * delete runs.
 */
package jp.co.solnevan.android.ponparemall.activity.search.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractFragment
import jp.co.solnevan.android.ponparemall.activity.DeleteDialogFragment
import jp.co.solnevan.android.ponparemall.activity.app.decoration.VerticalListDividerDecoration
import jp.co.solnevan.android.ponparemall.activity.app.dto.SearchCondition
import jp.co.solnevan.android.ponparemall.activity.search.SearchResultActivity
import jp.co.solnevan.android.ponparemall.activity.search.adapter.SearchHistoryAdapter
import jp.co.solnevan.android.ponparemall.ds.db.AppDatabase
import jp.co.solnevan.android.ponparemall.ds.entity.SearchConditionHistoryEntity
import jp.co.solnevan.android.ponparemall.enums.SearchKind
import jp.co.solnevan.android.ponparemall.enums.SearchSortType
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScSearch

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * 検索履歴フラグメント
 */
class SearchHistoryFragment : AbstractFragment() {

    /**
     * Assigned in newInstance, or in onAttach when the instance was created some other way.
     */
    private lateinit var db: AppDatabase
    /**
     * Null until setView runs; loadHistory uses a safe call, so a load before the view exists only
     * toggles visibility.
     */
    var adapter: SearchHistoryAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Keeps a database already injected by newInstance; when the system recreates the fragment
        // through the no-arg constructor, this branch supplies it instead.
        if (!::db.isInitialized) {
            db = AppDatabase.getInstance(context)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setView()
    }

    override fun onResume() {
        super.onResume()

        // Reloading on every resume lets rows added or removed elsewhere, such as a new search run
        // from a tapped entry, appear on return.
        loadHistory()
    }

    /**
     * View設定
     */
    private fun setView() {
        // Without a context nothing is wired and the adapter stays null.
        val context = context ?: return

        // Button設定
        requireView().findViewById<TextView>(R.id.search_history_all_delete).setOnClickListener {
            this@SearchHistoryFragment.context?.let {
                ScSearch(it).sendAction(ScSearch.Action.DeleteAll.name)
                deleteAllHistory()
            }

        }

        adapter = SearchHistoryAdapter(context, object : SearchHistoryAdapter.SearchHistoryAdapterListener {
            override fun onClickCassette(history: SearchConditionHistoryEntity) {
                this@SearchHistoryFragment.context?.let {
                    ScSearch(it).sendAction(ScSearch.Action.SearchHistory.name)
                    startSearchFromConditionHistory(it, history)
                }
            }

            override fun onClickDelete(id: Long) {
                this@SearchHistoryFragment.context?.let {
                    ScSearch(it).sendAction(ScSearch.Action.Delete.name)
                    // The calling thread waits until the row is deleted on Dispatchers.Default, so
                    // the following reload never reads the row that was just removed.
                    runBlocking {
                        withContext(Dispatchers.Default) {
                            db.searchConditionHistoryDao().deleteId(id)
                        }
                        loadHistory()
                    }
                }
            }

        })

        requireView().findViewById<RecyclerView>(R.id.history_list).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.history_list).addItemDecoration(
            VerticalListDividerDecoration(context)
        )
    }

    /**
     * 検索条件履歴から検索実行
     * @param context Context
     * @param entity SearchConditionHistoryEntity
     */
    fun startSearchFromConditionHistory(context: Context, entity: SearchConditionHistoryEntity) {
        // 呼び出し元判定
        val searchKind = if (entity.shopCtgryId.isNullOrEmpty().not()) {
            // 店舗カテゴリからの検索
            SearchKind.ShopCategory
        } else if (entity.shopURL.isNullOrEmpty().not()) {
            // 店舗からの検索
            SearchKind.Shop
        } else if (entity.keywordAnd.isNullOrEmpty().not()) {
            // キーワードからの検索
            SearchKind.Keyword
        } else if (entity.genreId.isNullOrEmpty().not()) {
            // ジャンルからの検索
            SearchKind.Genre
        } else {
            // 不明な場合は終了
            return
        }

        // 履歴から検索条件を生成
        val searchCondition = SearchCondition()
        // A stored sort value that SearchSortType.from cannot map yields null and falls back to
        // the default order.
        searchCondition.sortType = SearchSortType.from(entity.sortOrder)  ?: SearchSortType.getDefault() // 並び順
        searchCondition.keywordAnd = entity.keywordAnd
        searchCondition.ngword = entity.ngword
        searchCondition.searchByItemNameFlg = entity.searchByItemNameFlg
        searchCondition.genreId = entity.genreId
        searchCondition.genreName = entity.genreName
        searchCondition.minPrice = entity.minPrice
        searchCondition.maxPrice = entity.maxPrice
        searchCondition.nxdayDlvFlg = entity.isNextDayDelivery
        searchCondition.specifyDeliveryDateFlg = entity.isSpecifyDeliveryDate
        searchCondition.giftAvailableFlg = entity.isGiftWrapping
        searchCondition.cardAvailableFlg = entity.isCreditCard
        searchCondition.codAvailableFlg = entity.isCOD
        searchCondition.deferredPymntAvailableFlg = entity.isDeferredPayment
        searchCondition.carrierDcAvailableFlg = entity.isDocomoPayment
        searchCondition.carrierAuAvailableFlg = entity.isAuPayment
        searchCondition.carrierSbAvailableFlg = entity.isSoftBankPayment
        searchCondition.pointRate = entity.pointRate
        searchCondition.shopName = entity.shopName
        searchCondition.shopUrl = entity.shopURL
        searchCondition.shopCtgryName = entity.shopCtgryName
        searchCondition.shopCtgryId = entity.shopCtgryId
        searchCondition.incShippingFlg = entity.isFreeShipping
        searchCondition.inStockFlg = entity.isInStock

        // searchKind was picked from the first non-empty field in the order shop category, shop
        // URL, keyword, genre; a row with both a keyword and a genre opens as Keyword, and a row
        // with none of the four returned earlier without launching anything.
        val intent = Intent(context, SearchResultActivity::class.java)
        // The condition travels under the fully qualified class name of SearchCondition as its
        // extra key.
        intent.putExtra(SearchCondition::class.java.name, searchCondition)
        intent.putExtra("searchKind", searchKind.value)
        // The history row's id is sent along with the rebuilt condition and kind.
        intent.putExtra("searchConditionHistoryId", entity.id)
        startActivity(intent)
    }

    /**
     * 検索履歴ロード
     */
    fun loadHistory() {
        var entities: List<SearchConditionHistoryEntity> = ArrayList()
        // runBlocking holds the caller until findAll finishes on Dispatchers.Default, so the
        // adapter and visibility are updated before loadHistory returns, on the caller's thread.
        runBlocking {
            withContext(Dispatchers.Default) {
                entities = db.searchConditionHistoryDao().findAll()
            }

            adapter?.refresh(entities.toMutableList())

            // A non-empty result shows the list area; an empty one shows the no-history area
            // instead.
            switchVisible(entities.isEmpty().not())
        }
    }

    fun switchVisible(isExistsHistory: Boolean) {
        // loadHistory can run from the delete-all coroutine after the fragment has left its host;
        // this check stops requireView from being reached then.
        if (isAdded.not()) {
            return
        }

        requireView().findViewById<LinearLayout>(R.id.history_area).visibility = if (isExistsHistory) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.history_nothing).visibility = if (isExistsHistory.not()) View.VISIBLE else View.GONE
    }

    /**
     * 一括削除処理
     */
    private fun deleteAllHistory() {
        // With no fragment manager the confirmation dialog is not shown and nothing is deleted.
        val fm: FragmentManager = fragmentManager ?: return
        val msgAllDelete = resources.getString(R.string.msg_all_delete)
        val labelDelete = resources.getString(R.string.label_delete)
        val labelCancel = resources.getString(R.string.label_cancel)

        // The title is an empty string; only the message and the two button labels carry text.
        val dialog = DeleteDialogFragment.newInstance("", msgAllDelete, labelDelete, labelCancel)
        dialog.setListener(object : DeleteDialogFragment.OnClickPositiveListener {
            override fun onClickPositive() {
                // The coroutine deletes on Dispatchers.Default and reloads back on the main
                // thread; GlobalScope ties it to no lifecycle, so it may finish after the fragment
                // is gone, which switchVisible guards against.
                GlobalScope.launch(Dispatchers.Main) {
                    withContext(Dispatchers.Default) {
                        db.searchConditionHistoryDao().deleteAll()
                    }
                    loadHistory()
                }
            }
        })
        // The dialog is shown with an empty tag.
        dialog.show(fm, "")
    }

    companion object {
        /**
         * Setting db here means onAttach finds it initialized and skips its own lookup.
         */
        fun newInstance(context: Context): SearchHistoryFragment {
            val ret = SearchHistoryFragment()
            // DB取得
            ret.db = AppDatabase.getInstance(context)

            return ret
        }
    }

}
