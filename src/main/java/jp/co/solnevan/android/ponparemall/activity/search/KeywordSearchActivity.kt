/*
 * Lets the user type a keyword, pick one from history or suggestions, or tap the voice icon, and
 * then opens the search result screen. The TextWatcher drives the list area: an empty field shows
 * the stored history group, and two or more characters request suggestions and swap the history
 * group for the suggest list. Every way of searching (the IME search action, a history tap, a
 * suggestion tap, or a "keyword" extra in the launching intent) ends in startKeywordSearch. That
 * method writes into the shared searchCondition, starts SearchResultActivity and finishes this
 * activity. The pending suggest request is kept in suggestCall so that a newer request or onPause
 * can cancel it.
 */
package jp.co.solnevan.android.ponparemall.activity.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.app.decoration.VerticalListDividerDecoration
import jp.co.solnevan.android.ponparemall.activity.app.dto.SearchCondition
import jp.co.solnevan.android.ponparemall.activity.search.adapter.KeywordHistoryAdapter
import jp.co.solnevan.android.ponparemall.activity.search.adapter.SearchSuggestAdapter
import jp.co.solnevan.android.ponparemall.ds.dao.SearchHistoryDao
import jp.co.solnevan.android.ponparemall.enums.SearchKind
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScKeywordSearch
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.suggest.SuggestService
import jp.co.solnevan.android.ponparemall.network.suggest.response.SuggestResponse

import retrofit2.Call

/**
 * キーワード検索画面
 */
class KeywordSearchActivity : AbstractDrawerActivity() {
    override val scPageName: String
        get() = ScKeywordSearch(applicationContext).PAGE_NAME
    override val headerTitleId: Int?
        get() = R.string.activity_keyword_search
    override val isRootPage: Boolean
        get() = true

    companion object {
        /**
         * Intent extra key for SearchKind's int value; it is read in onCreate and forwarded
         * unchanged to SearchResultActivity.
         */
        const val PARAM_SEARCH_KIND = "searchKind"
        /**
         * Intent extra key; when true, startKeywordSearch also proceeds with an empty keyword.
         */
        const val PARAM_ALLOW_EMPTY = "allowEmpty"
    }

    /**
     * Holds the condition passed in by the caller, or a fresh one; startKeywordSearch mutates it
     * and forwards it, so caller-set fields such as the genre are carried over.
     */
    private var searchCondition = SearchCondition()
    private lateinit var searchKind: SearchKind
    private var allowEmpty: Boolean = false
    /**
     * Non-null only while a suggest request is pending; both callbacks reset it to null.
     */
    private var suggestCall: Call<SuggestResponse>? = null

    private lateinit var suggestAdapter: SearchSuggestAdapter
    private lateinit var historyAdapter: KeywordHistoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_keyword_search)
        // Must run before the extras are read, because setText below fires the TextWatcher, which
        // uses the lateinit adapters created in setView.
        setView()
        // 引数のパラメータから変数に各値をセットする
        searchCondition = intent.getSerializableExtra(SearchCondition::class.java.name) as SearchCondition?
                ?: SearchCondition()
        // If SearchKind.from returns null for the stored value (missing extras give 0), Keyword is
        // used.
        searchKind = SearchKind.from(intent.getIntExtra(PARAM_SEARCH_KIND, 0)) ?: SearchKind.Keyword
        allowEmpty = intent.getBooleanExtra(PARAM_ALLOW_EMPTY, false)
        // 前画面からのキーワードを表示・検索する
        intent.getStringExtra("keyword")?.let {
            findViewById<EditText>(R.id.keyword_input).setText(it)
            startKeywordSearch(it)
        }
        // キーワード再表示
        searchCondition.keywordAnd?.let {
            findViewById<EditText>(R.id.keyword_input).setText(it)
        }
        // The soft keyboard is forced open unless the "request" extra names SpeechInputActivity.
        if (SpeechInputActivity::class.java.simpleName != intent.getStringExtra("request")) {
            // キーボード表示
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        }
    }

    override fun onResume() {
        super.onResume()
        ScKeywordSearch(this).sendState()
        // 検索履歴取得表示
        showSearchHistory()
    }

    override fun onPause() {
        super.onPause()
        // Cancelling here stops a late suggest response from refilling the adapter while the
        // screen is paused.
        suggestCall?.cancel()

        // キーボード閉じる
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(findViewById<EditText>(R.id.keyword_input).windowToken, 0)
        findViewById<EditText>(R.id.keyword_input).clearFocus()
    }

    private fun setView() {
        // 検索入力欄
        findViewById<ImageView>(R.id.keyword_clear).setOnClickListener { findViewById<EditText>(R.id.keyword_input).text?.clear() }
        findViewById<EditText>(R.id.keyword_input).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (s == null) {
                    return
                }
                if (s.isNotEmpty()) {
                    // 入力文字があるときの表示
                    findViewById<ImageView>(R.id.keyword_clear).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.voice_icon).visibility = View.GONE
                    // サジェスト情報を表示する
                    if (s.length >= 2) {// 入力が2文字以上
                        showSuggest(s.toString())
                    }
                } else {
                    // 入力文字がないときの表示
                    findViewById<ImageView>(R.id.keyword_clear).visibility = View.GONE
                    findViewById<ImageView>(R.id.voice_icon).visibility = View.VISIBLE
                    // 検索履歴を表示する
                    showSearchHistory()
                }
            }
        })
        // Returning true consumes the search action; any other IME action returns false and gets
        // the default handling.
        findViewById<EditText>(R.id.keyword_input).setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    startKeywordSearch(findViewById<EditText>(R.id.keyword_input).text.toString())
                    return@setOnEditorActionListener true
                }
                else -> return@setOnEditorActionListener false
            }
        }

        // 音声検索ボタン
        findViewById<ImageView>(R.id.voice_icon).setOnClickListener {
            ScKeywordSearch(applicationContext)
                    .sendAction(ScKeywordSearch.Action.VoiceSearch.name)
            showSpeechInput()
        }

        // 検索履歴
        historyAdapter = KeywordHistoryAdapter(object : KeywordHistoryAdapter.OnHistoryClickListener {
            override fun onClick(keyword: String) {
                ScKeywordSearch(applicationContext)
                        .sendAction(ScKeywordSearch.Action.KeywordHistory.name)
                startKeywordSearch(keyword)
            }

            override fun onDeleteClick(id: Long) {
                ScKeywordSearch(applicationContext)

                        .sendAction(ScKeywordSearch.Action.Delete.name)
                deleteDao(id)
            }
        })
        findViewById<RecyclerView>(R.id.top_search_history).adapter = historyAdapter
        findViewById<RecyclerView>(R.id.top_search_history).addItemDecoration(VerticalListDividerDecoration(this))

        // サジェスト
        suggestAdapter = SearchSuggestAdapter(object : SearchSuggestAdapter.OnSuggestClickListener {
            override fun onClick(keyword: String?, genreId: String?, genreName: String?) {
                ScKeywordSearch(applicationContext)

                        .sendAction(ScKeywordSearch.Action.KeywordRelated.name)
                // The keyword from the adapter is asserted non-null; genreId and genreName may
                // still be null or empty.
                startKeywordSearch(keyword!!, genreId, genreName)
            }
        })
        findViewById<RecyclerView>(R.id.top_search_suggest).adapter = suggestAdapter
        findViewById<RecyclerView>(R.id.top_search_suggest).addItemDecoration(VerticalListDividerDecoration(this))
    }


    /**
     * dbから情報を削除する
     */
    private fun deleteDao(id: Long) {
        // Removes the entry from both the database and the adapter, so the list needs no reload;
        // the history group is hidden once the adapter is empty.
        SearchHistoryDao(this).removeId(id)
        historyAdapter.removeById(id)
        // グルーピングしているViewの表示・非表示
        if (historyAdapter.getCount() <= 0) {
            val group = findViewById<Group>(R.id.group)
            group.visibility = View.GONE
        }
    }

    /**
     * 検索履歴を表示します
     */
    private fun showSearchHistory() {
        // Replaces the adapter contents with history entries of kind 1 and always hides the
        // suggest list, so this method and showSuggest each show only one of the two lists.
        val list = SearchHistoryDao(this).findAllByKind(1)
        if (list.isNotEmpty()) {
            val group = findViewById<Group>(R.id.group)
            group.visibility = View.VISIBLE
            historyAdapter.clear()
            historyAdapter.addAll(list)
        } else {
            val group = findViewById<Group>(R.id.group)
            group.visibility = View.GONE
        }
        findViewById<RecyclerView>(R.id.top_search_suggest).visibility = View.GONE
    }

    /**
     * サジェストを表示
     */
    private fun showSuggest(keyword: String) {
        val group = findViewById<Group>(R.id.group)
        group.visibility = View.GONE
        findViewById<RecyclerView>(R.id.top_search_suggest).visibility = View.VISIBLE

        // Cancels the previous request so that only the latest keyword fills the list; an empty
        // response leaves the earlier suggestions in place.
        suggestCall?.cancel()
        suggestCall = SuggestService(this).callQuery(keyword, object : ModelCallback<SuggestResponse>() {
            override fun onResponse(response: SuggestResponse) {
                val keywords = response.getMergedKeywords()
                if (keywords.isNotEmpty()) {
                    suggestAdapter.clear()
                    suggestAdapter.addAll(keywords)
                }
                suggestCall = null
            }

            override fun onFailure(t: Throwable?) {
                suggestCall = null
            }
        })
    }

    /**
     * 検索結果画面起動メソッド
     */
    private fun startKeywordSearch(keyword: String) {
        // Used for typed, passed-in and history keywords, so any genre already in searchCondition
        // is kept.
        startKeywordSearch(keyword, null, null)
    }

    private fun startKeywordSearch(keyword: String, genreId: String?, genreName: String?) {
        // Example: an empty keyword with allowEmpty false returns without navigating.
        if (keyword.isNotEmpty() || allowEmpty) {
            searchCondition.keywordAnd = keyword
            // The genre is replaced only when both id and name are non-empty; otherwise the genre
            // already in the condition stays.
            if (!TextUtils.isEmpty(genreId) && !TextUtils.isEmpty(genreName)) {
                searchCondition.genreId = genreId
                searchCondition.genreName = genreName
            }
            val intent = Intent(this, SearchResultActivity::class.java)
            intent.putExtra(SearchCondition::class.java.name, searchCondition)
            intent.putExtra(PARAM_SEARCH_KIND, searchKind.value)
            startActivity(intent)
            // Finishing removes this screen, so going back from the results does not return here.
            finish()
        }
    }

}
