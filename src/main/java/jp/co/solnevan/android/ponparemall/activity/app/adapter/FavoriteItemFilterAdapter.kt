/*
 * Shows genre and shop filter choices as one flat list in which section header rows are followed
 * by their selectable rows, and remembers one selected id per filter type. refresh, addAll and
 * setSelectedFilter update the data or the selection, rebind every row and report the current
 * (genreId, shopId) pair to selectedFilterListener. While binding, a row is checked when its id
 * equals the stored id for its type; a row with a null id stands for "all" and is checked while
 * nothing is selected. Tapping a row sends an analytics action, stores its id, reports the pair
 * and rebinds. The sticky header callbacks read the same list to find and label the nearest
 * section above a position.
 */
package jp.co.solnevan.android.ponparemall.activity.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.app.decoration.SectionStickyDecoration
import jp.co.solnevan.android.ponparemall.enums.RecyclerType
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScFavoriteItemFilter
import jp.co.solnevan.android.ponparemall.ui.view.LabelCheckBox

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

/** ヘッダーViewType定数.  */
private const val ITEM_TYPE_SECTION = 0
/** 本文ViewType定数.  */
private const val ITEM_TYPE_CONTENT = 1

/**
 * お気に入り絞り込みアダプター.
 */
class FavoriteItemFilterAdapter(val mContext: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), SectionStickyDecoration.StickyHeaderInterface {

    /**
     * Rows in display order, each section row ahead of its content rows. refresh keeps the
     * caller's list itself, so addAll and clear later change that same list.
     */
    private var dataSet: MutableList<FavoriteItemFilter> = mutableListOf()
    /**
     * Checked and unchecked text colors are only set in onCreateViewHolder, so they stay 0 until
     * the first holder is created.
     */
    private var textColor: Int = 0
    private var defaultTextColor: Int = 0
    /**
     * Receives (genreId, shopId), where null means the "all" row of that type is selected.
     */
    var selectedFilterListener: ((String?, String?) -> Unit)? = null
    private var filterGenreId: String? = null
    private var filterShopId: String? = null
    /**
     * Set while a tap is being handled; any tap that arrives while it is true is dropped.
     */
    private var isMultiTouchControl: Boolean = false

    /**
     * ViewTypeを判別して返す.
     */
    override fun getItemViewType(position: Int): Int {
        // Every recyclerType other than SECTION is laid out as a selectable row.
        return when (dataSet[position].recyclerType) {
            RecyclerType.SECTION.int -> ITEM_TYPE_SECTION
            else -> ITEM_TYPE_CONTENT
        }
    }

    /**
     * リストビュー生成.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        textColor = ContextCompat.getColor(parent.context, R.color.text_orange)
        defaultTextColor = ContextCompat.getColor(parent.context, R.color.main_text)
        return when (viewType) {
            ITEM_TYPE_SECTION -> {
                val view = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_favorite_item_filter_section,
                    parent,
                    false
                )
                FavoriteItemFilterSection(view)
            }
            else -> {
                val view = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_favorite_item_filter_body,
                    parent,
                    false
                )
                FavoriteItemFilterBody(view)
            }
        }
    }

    /**
     * リストビュー表示データセット.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val filter = dataSet[position]

        when (holder) {
            // セクションビュー作成.
            is FavoriteItemFilterSection -> {
                // Any filterType other than GENRE gets the shop heading.
                holder.sectionLabel.text = when (filter.filterType) {
                    FavoriteItemFilterType.GENRE.int -> mContext.resources.getString(R.string.label_favorite_filter_header_genre)
                    else -> mContext.resources.getString(R.string.label_favorite_filter_header_shop)
                }
            }
            // コンテンツ作成.
            is FavoriteItemFilterBody -> {
                holder.bodyLabel.apply {
                    // Detaches the listener bound for an earlier row before the checked state is
                    // set below.
                    setOnLabelCheckedChangeListener(null)
                    setCheckboxResource(R.drawable.selector_icon_list_check)
                    // A null id marks the "all" row, which shows a generic label for its type
                    // instead of a name.
                    if (filter.id != null) {
                        setLabel(filter.name)
                    } else {
                        fun initLabel() {
                            setLabel(if (filter.filterType == FavoriteItemFilterType.GENRE.int) mContext.resources.getString(R.string.label_favorite_filter_all_genre) else mContext.resources.getString(
                                    R.string.label_favorite_filter_all_shop))

                        }
                        initLabel()
                    }
                    // For example, with filterGenreId "g1" the genre row "g1" is checked and the
                    // null-id genre row is not; with filterGenreId null only the null-id genre row
                    // is checked. Shop rows follow the same rule using filterShopId.
                    fun initIsChecked() {
                        if (filter.filterType == FavoriteItemFilterType.GENRE.int) {
                            if (filterGenreId != null) {
                                isChecked = filter.id == filterGenreId
                                return
                            }
                            isChecked = filter.id == null
                        } else if (filter.filterType == FavoriteItemFilterType.SHOP.int) {
                            if (filterShopId != null) {
                                isChecked = filter.id == filterShopId
                                return
                            }
                            isChecked = filter.id == null
                        }
                    }
                    initIsChecked()

                    // The text color follows the checked state, so the selected row stands out.
                    if (isChecked) {
                        setTextColor(textColor)
                    } else {
                        setTextColor(defaultTextColor)
                    }

                    // 項目タップ時処理
                    setOnLabelCheckedChangeListener { _, _ ->
                        // 多重タップ防止.
                        if (isMultiTouchControl) {
                            return@setOnLabelCheckedChangeListener
                        }

                        // The block is awaited, so the listener and the rebind below see the id
                        // that was just stored.
                        runBlocking {
                            GlobalScope.async {
                                isMultiTouchControl = true
                                // Only the tapped row's own type changes, so a genre choice keeps
                                // the current shop choice and the reverse.
                                if (filter.filterType == FavoriteItemFilterType.GENRE.int) {
                                    val sc = ScFavoriteItemFilter(mContext)
                                    sc.sendAction(ScFavoriteItemFilter.Action.GenreSelect.name)
                                    filterGenreId = filter.id
                                } else if (filter.filterType == FavoriteItemFilterType.SHOP.int) {
                                    val sc = ScFavoriteItemFilter(mContext)
                                    sc.sendAction(ScFavoriteItemFilter.Action.ShopSelect.name)
                                    filterShopId = filter.id
                                }
                            }.await()
                            selectedFilterListener?.invoke(filterGenreId, filterShopId)
                            // Rebinds every row so the row that was checked before gets unchecked.
                            notifyDataSetChanged()
                            isMultiTouchControl = false
                        }
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    /**
     * 新しくデータセット登録して反映.
     */
    fun refresh(infoList: MutableList<FavoriteItemFilter>?) {
        // A null list is ignored. Otherwise the listener is called again with the unchanged
        // selection.
        if (infoList != null) {
            dataSet = infoList
            notifyDataSetChanged()
            selectedFilterListener?.invoke(filterGenreId, filterShopId)
        }
    }

    /**
     * データセット内に追加して反映.
     */
    fun addAll(infoList: List<FavoriteItemFilter>?) {
        if (infoList != null) {
            dataSet.addAll(infoList)
            notifyDataSetChanged()
            selectedFilterListener?.invoke(filterGenreId, filterShopId)
        }
    }

    /**
     * データセットをクリア.
     */
    fun clear() {
        // Clears the rows only; the stored ids stay, and the listener is not called.
        dataSet.clear()
        notifyDataSetChanged()
    }

    /**
     * Sets both selections at once. A null id selects the "all" row of that type.
     */
    fun setSelectedFilter(genreId: String?, shopId: String?) {
        filterGenreId = genreId
        filterShopId = shopId
        notifyDataSetChanged()
        selectedFilterListener?.invoke(filterGenreId, filterShopId)
    }

    // ----------------------------------------
    // Section
    // ----------------------------------------
    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        // Walks back from itemPosition to the nearest section row. For example, with rows [S, G,
        // G, S, H], position 4 gives 3 and position 2 gives 0. If no section row is found, it
        // returns 0.
        var idx = 0
        for (i in itemPosition downTo 0) {
            if (dataSet[i].recyclerType == RecyclerType.SECTION.int) {
                idx = i
                break
            }
        }
        return idx
    }

    /**
     * Reuses the same layout as the section rows inside the list.
     */
    override fun getHeaderLayout(headerPosition: Int): Int {
        return R.layout.layout_favorite_item_filter_section
    }

    override fun bindHeaderData(header: View, headerPosition: Int) {
        val genreHeaderView =
            header.findViewById<AppCompatTextView>(R.id.label_favorite_item_filter_section)
        // The heading text is chosen by the same rule as section rows in onBindViewHolder.
        genreHeaderView.text =
            when (dataSet[headerPosition].filterType) {
                FavoriteItemFilterType.GENRE.int -> mContext.resources.getString(R.string.label_favorite_filter_header_genre)
                else -> mContext.resources.getString(R.string.label_favorite_filter_header_shop)
            }
    }

    override fun isHeader(itemPosition: Int): Boolean {
        return dataSet[itemPosition].recyclerType == RecyclerType.SECTION.int
    }

    /**
     * Holds the heading text view of a section row.
     */
    private class FavoriteItemFilterSection(view: View) : RecyclerView.ViewHolder(view) {

        val sectionLabel: AppCompatTextView

        init {
            sectionLabel =
                view.findViewById(R.id.label_favorite_item_filter_section)
        }
    }

    /**
     * Holds the container and the check box label of a selectable row.
     */
    private class FavoriteItemFilterBody(view: View) : RecyclerView.ViewHolder(view) {

        val body: ConstraintLayout
        val bodyLabel: LabelCheckBox

        init {
            body = view.findViewById(R.id.cassette_favorite_item_filter_body)
            bodyLabel = view.findViewById(R.id.label_favorite_item_filter_body)
        }
    }

}
