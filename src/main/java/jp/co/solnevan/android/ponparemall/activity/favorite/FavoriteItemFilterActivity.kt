/*
 * Shows a filter screen for favorite items where the user can pick at most one genre and one shop,
 * and saves the choice to FavoriteFilterHolder only when the user taps done. onCreate reads the
 * genre and shop lists passed in the intent and copies the held condition, dropping any genre or
 * shop that is no longer offered. setView then builds one flat list of rows for the adapter. The
 * adapter reports each selection to a listener, which keeps the working condition in
 * tempItemFilter. Clearing resets the adapter's selection, and done writes tempItemFilter back to
 * the holder and closes the screen.
 */
package jp.co.solnevan.android.ponparemall.activity.favorite

import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.app.adapter.FavoriteItemFilter
import jp.co.solnevan.android.ponparemall.activity.app.adapter.FavoriteItemFilterAdapter
import jp.co.solnevan.android.ponparemall.activity.app.adapter.FavoriteItemFilterType
import jp.co.solnevan.android.ponparemall.enums.RecyclerType
import jp.co.solnevan.android.ponparemall.activity.app.decoration.FavoriteItemFilterDividerDecoration
import jp.co.solnevan.android.ponparemall.activity.app.decoration.SectionStickyDecoration
import jp.co.solnevan.android.ponparemall.activity.favorite.dto.FavoriteItemFilterInfo
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScFavoriteItemFilter
import jp.co.solnevan.android.ponparemall.ui.holder.FavoriteFilterHolder

class FavoriteItemFilterActivity : AbstractDrawerActivity() {

    // 画面定義
    override val scPageName: String
        get() = ScFavoriteItemFilter(applicationContext).PAGE_NAME
    override val headerTitleId: Int? = R.string.activity_favorite_item_filter

    // 画面輩渡し情報
    private lateinit var filterInfo: FavoriteItemFilterInfo

    // 画面内キャッシュ情報
    private var tempItemFilter: FavoriteFilterHolder.FavoriteItemFilterCondition? = null

    // リスト関連
    private lateinit var adapter: FavoriteItemFilterAdapter
    /**
     * The rows are a genre section row, a genre title row, one row per genre, then the same three
     * kinds for shops. For example, 2 genres and 1 shop give 7 rows. Section and title rows carry
     * a null id and name and are told apart by their RecyclerType.
     */
    private lateinit var filterList: MutableList<FavoriteItemFilter>

    companion object {
        // The caller must put a FavoriteItemFilterInfo under this key. The cast in onCreate throws
        // if the extra is missing or is of another type.
        const val intentKey = "filter"
    }

    // region activity flow

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_favorite_item_filter)

        // 画面情報
        filterInfo = intent.getSerializableExtra(intentKey) as FavoriteItemFilterInfo

        // 初期選択情報
        tempItemFilter = FavoriteFilterHolder.itemFilterCondition?.copy()?.run {
            // 今のリストに一致するが存在しない場合はリセット
            genreId?.let {
                // A held genre that no longer appears in this screen's genre list is cleared. The
                // change is made on a copy of the held condition, never on the held condition itself.
                if (filterInfo.filterGenreInfoList.none { it.genreGroupId == this.genreId }) {
                    this.genreId = null
                }
            }
            // A shop is matched by shopUrl, so the held shopId must be a shop URL taken from this
            // list.
            shopId?.let {
                if (filterInfo.filterShopInfoList.none { it.shopUrl == this.shopId }) {
                    this.shopId = null
                }
            }
            // The run block returns a further copy of the cleaned condition. If nothing is held,
            // tempItemFilter stays null.
            this.copy()
        }

        setView()


    }

    override fun onResume() {
        super.onResume()

        // The page state is sent on every resume, not only when the screen is first created.
        ScFavoriteItemFilter(this).sendState()
    }

    // endregion

    // region original
    private fun setView() {

        // リスト初期化
        adapter = FavoriteItemFilterAdapter(this)
        filterList = mutableListOf()
        with(filterList) {

            // ジャンル識別
            add(FavoriteItemFilter(RecyclerType.SECTION.int, FavoriteItemFilterType.GENRE.int, null, null))

            // ジャンルタイトル
            add(FavoriteItemFilter(RecyclerType.BODY.int, FavoriteItemFilterType.GENRE.int, null, null))

            // ジャンルリスト
            filterInfo.filterGenreInfoList.forEach {
                add(
                    FavoriteItemFilter(
                        RecyclerType.BODY.int, FavoriteItemFilterType.GENRE.int, it.genreGroupId,
                        it.genreGroupName
                    )
                )
            }

            // 店舗識別
            add(FavoriteItemFilter(RecyclerType.SECTION.int, FavoriteItemFilterType.SHOP.int, null, null))

            // 店舗タイトル
            add(FavoriteItemFilter(RecyclerType.BODY.int, FavoriteItemFilterType.SHOP.int, null, null))

            // 店舗リスト
            filterInfo.filterShopInfoList.forEach {
                add(
                    FavoriteItemFilter(
                        RecyclerType.BODY.int, FavoriteItemFilterType.SHOP.int,
                        it.shopUrl, it.shopName
                    )
                )
            }
        }

        // 選択解除
        findViewById<TextView>(R.id.favorite_item_filter_clear).run {
            setOnClickListener {
                ScFavoriteItemFilter(this@FavoriteItemFilterActivity).sendAction(ScFavoriteItemFilter.Action.ClearBtn.name)

                // 選択肢(ジャンル・店舗) 初期化
                adapter.setSelectedFilter(null, null)
            }
        }

        // 適用
        findViewById<TextView>(R.id.favorite_item_filter_done).run {
            setOnClickListener {
                ScFavoriteItemFilter(this@FavoriteItemFilterActivity).sendAction(ScFavoriteItemFilter.Action.SubmitBtn.name)
                // The holder only changes here. Leaving the screen any other way keeps the
                // previous condition. The saved value may be null if nothing was held and nothing
                // was selected.
                FavoriteFilterHolder.itemFilterCondition = tempItemFilter
                finish()
            }
        }

        // RecyclerView 作成
        findViewById<RecyclerView>(R.id.favorite_item_filter_list).let {

            // 選択肢(ジャンル・店舗) 選択状態
            adapter.setSelectedFilter(tempItemFilter?.genreId, tempItemFilter?.shopId)
            // 選択肢(ジャンル・店舗) リスナ―
            adapter.selectedFilterListener = { selectedGenreId, selectedShopId ->
                // 選択解除ボタンの活性非活性切り替え
                with(findViewById<TextView>(R.id.favorite_item_filter_clear)) {
                    // The clear button is enabled when a genre or a shop is selected, and disabled
                    // when both are null.
                    isEnabled = (selectedGenreId != null || selectedShopId != null)
                }

                // 画面内一時選択情報
                tempItemFilter = FavoriteFilterHolder.FavoriteItemFilterCondition(selectedGenreId, selectedShopId)

            }

            // The adapter is attached while it is still empty. The rows are added after both
            // decorations are in place.
            it.adapter = adapter

            // デコレーション
            val decoration =
                FavoriteItemFilterDividerDecoration.createItemDecoration(this)
            it.addItemDecoration(decoration)

            // This cast requires FavoriteItemFilterAdapter to implement StickyHeaderInterface, or
            // it throws ClassCastException.
            val itemDecoration = SectionStickyDecoration(it, adapter as SectionStickyDecoration.StickyHeaderInterface)
            it.addItemDecoration(itemDecoration)

            // データセット作成

            adapter.addAll(filterList)

        }
    }

    // endregion


}
