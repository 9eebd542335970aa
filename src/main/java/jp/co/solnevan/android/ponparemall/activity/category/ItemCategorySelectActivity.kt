/*
 * Lets the user drill through a shop's item categories, one fragment per level in the
 * category_hierarchy container, and passes the chosen category on as a shop-category search.
 * Launch data arrives as intent extras built by getIntent. When a starting category is given,
 * loadItemCategory fetches its surroundings and setView stacks one fragment per level, so back
 * navigation walks up the hierarchy. Fragment taps return through the listener methods: a child
 * tap asks the server via checkHasChild whether to open another level, and a final pick either
 * starts the search result screen or returns the condition as the activity result. The single
 * itemCategoryListCall field holds whichever request is pending, so onPause can cancel it and
 * onResume can restart the initial load.
 */
package jp.co.solnevan.android.ponparemall.activity.category

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.app.dto.SearchCondition
import jp.co.solnevan.android.ponparemall.activity.category.fragment.ItemCategorySubFragment
import jp.co.solnevan.android.ponparemall.activity.category.fragment.ItemCategoryTopFragment
import jp.co.solnevan.android.ponparemall.activity.search.SearchResultActivity
import jp.co.solnevan.android.ponparemall.enums.SearchKind
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScCategoryList
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.store.StoreService
import jp.co.solnevan.android.ponparemall.network.store.response.ItemCategoryListResponse
import jp.co.solnevan.android.ponparemall.util.decrement

import retrofit2.Call

class ItemCategorySelectActivity : AbstractDrawerActivity(), ItemCategoryTopFragment.ItemCategoryTopListener, ItemCategorySubFragment.ItemCategorySubListener {

    companion object {
        /** [Intent.getStringExtra]で店舗URLを取得するために使うキー文字列  */
        private const val PARAM_SHOP_URL = "shopUrl"
        /** [Intent.getStringExtra]で店舗名を取得するために使うキー文字列  */
        private const val PARAM_SHOP_NAME = "shopName"
        /** [Intent.getStringExtra]で初期表示カテゴリコードを取得するために使うキー文字列  */
        private const val PARAM_CATEGORY_CODE = "categoryCode"
        /** [Intent.getBooleanExtra]で直接検索画面に画面遷移を行う場合に使うキー文字列  */
        private const val PARAM_DO_TRANSIT_DIRECTLY = "doTransitDirectly"

        /**
         * [ItemCategorySelectActivity]の[Intent]を生成する。
         *
         * @param context コンテキスト
         * @param shopUrl 店舗URL
         * @param shopName 店舗名
         * @param categoryCode カテゴリID
         * @return [Intent]
         */
        fun getIntent(
                context: Context,
                shopUrl: String?,
                shopName: String?,
                categoryCode: String? = null,
                searchCondition: SearchCondition? = null,
                doTransitDirectly: Boolean = true
        ): Intent {
            // The search condition is stored under its class name, the same key onCreate reads
            // back with getSerializableExtra. doTransitDirectly defaults to true, so callers that
            // omit it get the direct jump to search results.
            val intent = Intent(context, ItemCategorySelectActivity::class.java)
            intent.putExtra(PARAM_SHOP_URL, shopUrl)
            intent.putExtra(PARAM_SHOP_NAME, shopName)
            intent.putExtra(PARAM_CATEGORY_CODE, categoryCode)
            intent.putExtra(SearchCondition::class.java.name, searchCondition)
            intent.putExtra(PARAM_DO_TRANSIT_DIRECTLY, doTransitDirectly)
            return intent
        }
    }

    /**
     * Holds the latest request from either loadItemCategory or checkHasChild. Each new request
     * overwrites it, so onPause cancels only the most recent one. It is lateinit, so the lifecycle
     * code checks isInitialized before using it.
     */
    private lateinit var itemCategoryListCall: Call<ItemCategoryListResponse>
    /** 店舗URL  */
    private var shopUrl: String = ""
    /** 店舗名  */
    private var shopName: String = ""
    /** 初期表示時に選択させるカテゴリコード  */
    private var categoryCode: String? = null
    /** 検索条件  */
    private lateinit var searchCondition: SearchCondition
    /** 直接検索画面に画面遷移を行うか  */
    private var doTransitDirectly: Boolean = true
    /** 初期表示時に積み上げる階層の残り数  */
    var hierarchyCountAtInit: Int? = null

    override val scPageName: String get() = ScCategoryList(context = applicationContext).PAGE_NAME

    override val headerTitleId: Int? = R.string.activity_item_category_select

    override val isRootPage: Boolean = true

    /**
     * {@inheritDoc}
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the shop URL or shop name extra is missing, the method returns right after this
        // layout is set. No category level is built, and the remaining fields keep their defaults.
        setContentView(R.layout.activity_item_category_select)

        // 店舗URLを保持します。
        // 値がnullの場合、処理を終了します。
        shopUrl = intent?.getStringExtra(PARAM_SHOP_URL) ?: return
        // 店舗名を保持します。
        // 値がnullの場合、処理を終了します。
        shopName = intent?.getStringExtra(PARAM_SHOP_NAME) ?: return
        // カテゴリコードを保持します。
        categoryCode = intent?.getStringExtra(PARAM_CATEGORY_CODE)
        // 検索条件を保持します。
        searchCondition = intent?.getSerializableExtra(SearchCondition::class.java.name) as? SearchCondition ?: SearchCondition()
        // 直接画面遷移を行うかを保持します。
        doTransitDirectly = intent?.getBooleanExtra(PARAM_DO_TRANSIT_DIRECTLY, true) ?: true

        // With a starting category, the hierarchy is fetched first and built in the response;
        // otherwise only the top level is shown.
        // Fragments restored from saved state are kept as they are.
        if (supportFragmentManager.findFragmentById(R.id.category_hierarchy) == null) {
            // apply returns the code itself, so the elvis branch runs only when no categoryCode
            // was passed. In that case setView() with no arguments shows only the top level, with
            // nothing selected.
            categoryCode?.apply {
                // カテゴリコードが存在する場合、順次現在のカテゴリコードの階層を判断し、
                // カテゴリコードに対応した画面を初期表示します。
                loadItemCategory(this)
            } ?: setView()
        } else {
            // Here hierarchyCountAtInit is null, so every fragment resume reports page state
            // straight away.
            initFragmentManager()
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun onPause() {
        super.onPause()
        // Cancels whichever request is pending. onResume relies on isCanceled to tell that the
        // initial load was cut short.
        if (this::itemCategoryListCall.isInitialized) {
            itemCategoryListCall.cancel()
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun onResume() {
        super.onResume()
        // The initial hierarchy request is made again if it was cancelled before any level was shown.
        categoryCode?.takeIf {
            // A cancelled checkHasChild request is not retried here, because by then a fragment
            // already sits in the container.
            this::itemCategoryListCall.isInitialized && itemCategoryListCall.isCanceled &&
                    supportFragmentManager.findFragmentById(R.id.category_hierarchy) == null
        }?.let { loadItemCategory(it) }
    }

    /**
     * {@inheritDoc}
     */
    override fun onBackPressed() {
        // 履歴がある場合は一つの画面を戻します。
        // 履歴がない場合は、画面を戻します。
        if (supportFragmentManager.backStackEntryCount > 0) {
            // Each sub level was pushed with addToBackStack, so popping returns to the previous
            // level. The top level is never on the stack, so going back from it leaves the
            // activity.
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    private fun loadItemCategory(categoryCode: String) {
        showProgress()
        // getChild and getParent are both set, so one response carries the parents of the starting
        // category and its child list.
        itemCategoryListCall = StoreService(applicationContext).callItemCategoryList(shopUrl,
                categoryCode = categoryCode,
                getChild = true,
                getParent = true,
                callback = object : ModelCallback<ItemCategoryListResponse>() {
                    override fun onResponse(response: ItemCategoryListResponse) {
                        dismissProgress()
                        if (response.hasError) {
                            showApiErrorDialog(1)
                            return
                        }

                        // Parents come first in the order the response lists them, and the
                        // starting category is last. A missing code or name becomes an empty
                        // string. Example: parents A and B with current C give [A, B, C].
                        val categoryList = mutableListOf<ItemCategoryListResponse.ItemCategoryInfo>()
                        response.parentsCategoryList?.apply { categoryList.addAll(this) }
                        categoryList.add(ItemCategoryListResponse.ItemCategoryInfo(
                                response.itemCategoryCode ?: "",
                                response.itemCategoryName ?: "",
                                null
                        ))
                        // hasChild is false when the child list is null or empty; then no level
                        // below the starting category is opened.
                        setView(
                                hierarchyList = categoryList,
                                hasChild = response.childrenCategoryList?.isNotEmpty() ?: false
                        )
                    }

                    override fun onCancel() {
                        dismissProgress()
                    }

                    override fun onFailure(t: Throwable?) {
                        dismissProgress()
                        showApiErrorDialog(1)
                    }
                })
    }

    private fun checkHasChild(categoryCode: String) {
        showProgress()
        // Unlike loadItemCategory, this call leaves getChild and getParent at their defaults and
        // reads only the code, name and child list of the response.
        itemCategoryListCall = StoreService(applicationContext).callItemCategoryList(shopUrl,
                categoryCode = categoryCode,
                callback = object : ModelCallback<ItemCategoryListResponse>() {
                    override fun onResponse(response: ItemCategoryListResponse) {
                        dismissProgress()
                        if (response.hasError) {
                            showApiErrorDialog(1)
                            return
                        }

                        // takeIf turns an empty child list into null, so a missing or empty list
                        // falls to onTargetClick and the category counts as a final pick.
                        // Otherwise one more sub level is pushed for the returned code.
                        response.childrenCategoryList?.takeIf { it.isNotEmpty() }?.apply {
                            ScCategoryList(context = applicationContext).sendAction(action = ScCategoryList.Action.CategorySelect.name)
                            createSubFragment(categoryCode = response.itemCategoryCode ?: "")
                        } ?: onTargetClick(ItemCategoryListResponse.ItemCategoryInfo(
                                response.itemCategoryCode ?: "",
                                response.itemCategoryName ?: "",
                                null
                        ))
                    }

                    override fun onCancel() {
                        dismissProgress()
                    }

                    override fun onFailure(t: Throwable?) {
                        dismissProgress()
                        showApiErrorDialog(1)
                    }
                })
    }

    private fun setView(hierarchyList: List<ItemCategoryListResponse.ItemCategoryInfo>? = null, hasChild: Boolean = false) {
        // 初期表示のカテゴリの階層リスト(具体的な表示リスト)を作成します。
        // firstがnullの場合はトップ階層として扱います。
        val categoryList = mutableListOf<Pair<String?, String?>>()
        // Each pair is (parent code, selected code); a null parent means the top fragment.
        // Example: [A, B, C] with hasChild gives (null,A), (A,B), (B,C), (C,C). That is four
        // fragments: the first replaces the container and the rest are pushed on the back stack.
        hierarchyList?.takeIf { it.isNotEmpty() }?.apply {
            var firstTag: String? = null
            this.forEach {
                categoryList.add(Pair(firstTag, it.code))
                firstTag = it.code
            }
            if (hasChild) {
                // This extra pair opens the level beneath the starting category, still marking the
                // starting code as selected.
                categoryList.add(Pair(firstTag, firstTag))
            }
        } ?: categoryList.add(Pair(null, null))
        // apply returns the non-null parent code, so createTopFragment runs only for the
        // null-parent pair. Inside the lambda, it still refers to the current pair.
        categoryList.forEach {
            (it.first)?.apply ({
                createSubFragment(this, it.second)
            }) ?: this.createTopFragment(it.second)
        }
        // Records how many fragments were just queued, so the lifecycle callback can hold back
        // page-state reporting during the initial build.
        hierarchyCountAtInit = categoryList.size
        initFragmentManager()
    }

    @Suppress("ReplaceRemoveEmptyParenthesesWithDot")
    private fun initFragmentManager() {
        // The false argument limits the callback to fragments held directly by this manager, not
        // their child fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(
                object: FragmentManager.FragmentLifecycleCallbacks() {
                    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                        super.onFragmentResumed(fm, f)

                        // While a count is set, a resume is swallowed as long as the value
                        // returned by decrement stays above zero. When it does not, the count is
                        // cleared, and this resume and every later one sends the page state.
                        hierarchyCountAtInit?.apply {
                            hierarchyCountAtInit = hierarchyCountAtInit?.decrement()
                            hierarchyCountAtInit?.apply {
                                if (this > 0) {
                                    return
                                }
                                hierarchyCountAtInit = null
                            }
                        }
                        ScCategoryList(context = applicationContext).sendState()
                    }
                },
                false
        )
    }

    /**
     * 現在の[SupportFragmentManager]のtopに[ItemCategoryTopFragment]を追加する。
     *
     * @param selectedCategoryCode 現在選択されているカテゴリーコード.
     * 例ではpairの第二値に設定されているカテゴリーコード
     */
    private fun createTopFragment(selectedCategoryCode: String? = null) {
        transitionFragment(ItemCategoryTopFragment.newInstance(
                shopUrl = shopUrl,
                selectedCategoryCode = selectedCategoryCode
        ))
    }

    /**
     * 次階層のカテゴリー情報を表す[ItemCategorySubFragment]を、[SupportFragmentManager]に追加する。
     *
     * @param categoryCode 子カテゴリーを取得するためのカテゴリーコード
     * @param selectedCategoryCode 現在選択されているカテゴリーコード.
     * 例ではpairの第二値に設定されているカテゴリーコード
     */
    private fun createSubFragment(categoryCode: String, selectedCategoryCode: String? = null) {
        transitionFragmentAddStack(ItemCategorySubFragment.newInstance(
                shopUrl = shopUrl,
                categoryCode = categoryCode,
                selectedCategoryCode = selectedCategoryCode
        ))
    }

    /**
     * This is a replace without a back stack entry, so the top level is the bottom of the
     * navigation.
     */
    private fun transitionFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
                .replace(R.id.category_hierarchy, fragment)
                .commit()
    }

    private fun transitionFragmentAddStack(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.category_hierarchy, fragment)
                .commit()
    }

    /**
     * {@inheritDoc}
     */
    override fun onToUpClick() {
        // Going up behaves like back: it pops one level, or closes the screen from the top level.
        ScCategoryList(context = applicationContext).sendAction(action = ScCategoryList.Action.UpperCategory.name)
        // 一律で、onBackPressedで対応します。
        onBackPressed()
    }

    /**
     * {@inheritDoc}
     */
    override fun onTargetClick(category: ItemCategoryListResponse.ItemCategoryInfo) {
        ScCategoryList(context = applicationContext).sendAction(action = ScCategoryList.Action.CategorySelect.name)
        category?.apply {
            // Both branches write the shop and the chosen category into the same searchCondition
            // instance before sending it. The direct branch also tags the search kind as shop
            // category and starts the results screen. The other branch returns the condition to
            // the caller with RESULT_OK. Either way, this screen finishes.
            if (doTransitDirectly) {
                startActivity(Intent(applicationContext, SearchResultActivity::class.java).apply {
                    searchCondition.shopUrl = shopUrl
                    searchCondition.shopName = shopName
                    searchCondition.shopCtgryId = category.code
                    searchCondition.shopCtgryName = category.name
                    putExtra(SearchCondition::class.java.name, searchCondition)
                    putExtra("searchKind", SearchKind.ShopCategory.value)
                })
                finish()
            } else {
                setResult(RESULT_OK, Intent(applicationContext, SearchResultActivity::class.java).apply {
                    searchCondition.shopUrl = shopUrl
                    searchCondition.shopName = shopName
                    searchCondition.shopCtgryId = category.code
                    searchCondition.shopCtgryName = category.name
                    putExtra(SearchCondition::class.java.name, searchCondition)
                })
                finish()
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun onChildClick(category: ItemCategoryListResponse.ItemCategoryInfo) {
        // A tapped child is not opened immediately. checkHasChild first asks the server whether it
        // has children, so a category without children goes straight to the target path.
        category?.also {// 画面遷移が必要な場合（タップした項目が子カテゴリを持つ場合）
            // は、一律でcheckHasChildのみを行います。
            checkHasChild(categoryCode = it.code)
        }
    }
}
