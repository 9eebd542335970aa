/*
 * Shows saved search-condition history in a RecyclerView. Each row shows the keyword, or a
 * placeholder when there is none, above a slash-joined summary of the stored conditions. Taps on
 * the row or its delete control go to the listener. Data arrives through addAll, which appends, or
 * refresh, which replaces the backing list; both end with a full notifyDataSetChanged.
 * getSearchCondition checks each field in a fixed order and appends labels through
 * buildSearchCondition, so the order of the checks sets the order of the text.
 */
package jp.co.solnevan.android.ponparemall.activity.search.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.ds.entity.SearchConditionHistoryEntity
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.enums.SearchSortType

/**
 * 履歴リスト Adapter
 *
 * @param context context
 * @param listener 検索リストAdapterのイベントリスナ
 */
class SearchHistoryAdapter(
        private val context: Context,
        private val listener: SearchHistoryAdapterListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts empty; refresh later assigns the caller's list object itself, so the caller and the
     * adapter then share one list.
     */
    private var dataSet: MutableList<SearchConditionHistoryEntity> = ArrayList()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_layout_search_history, parent, false)
        return SearchHistoryViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // onCreateViewHolder only creates SearchHistoryViewHolder, so this guard just skips any
        // other holder type.
        if (holder !is SearchHistoryViewHolder) {
            return
        }
        val history: SearchConditionHistoryEntity = dataSet[position]
        holder.historyKeyword.text = getKeyword(history)
        holder.historyCondition.text = getSearchCondition(history)
        // Click listeners are set again on every bind, so a recycled holder reports the entity now
        // at its position; the row tap passes the whole entity, and the delete tap passes only its
        // id.
        holder.historyCassette.setOnClickListener {
            listener.onClickCassette(history)
        }
        holder.historyDelete.setOnClickListener {
            listener.onClickDelete(history.id)
        }
    }

    /**
     * 検索ワードを取得
     * @param history DBから検索してきた個々の履歴
     * @return 検索ワード
     */
    private fun getKeyword(history: SearchConditionHistoryEntity): SpannableStringBuilder? {
        val sb = SpannableStringBuilder()
        // A null or empty keywordAnd shows the placeholder resource instead of an empty keyword
        // line.
        val keyword: String =
            if (history.keywordAnd != null && history.keywordAnd!!.isNotEmpty()) {
                history.keywordAnd.toString()
            } else {
                context.resources.getString(R.string.label_search_history_keyword_empty)
            }
        sb.append(keyword)
        return sb
    }

    /**
     * 検索条件を取得
     * @param history DBから検索してきた個々の履歴
     * @return 検索条件
     */
    private fun getSearchCondition(history: SearchConditionHistoryEntity): String {
        val sb = StringBuilder()
        //商品名から検索
        if (history.searchByItemNameFlg == ApiFlag.On.value) {
            buildSearchCondition(sb, context.resources.getString(R.string.label_search_history_search_by_item_name))
        }
        // 対象店舗名
        if (history.shopName != null && history.shopName!!.isNotEmpty()) {
            buildSearchCondition(sb, history.shopName.toString())
        }
        // ジャンル
        if (history.genreName != null) {
            buildSearchCondition(sb, history.genreName.toString())
        }
        // 対象部門
        if (history.shopCtgryName != null) {
            buildSearchCondition(sb, history.shopCtgryName.toString())
        }
        // 金額範囲
        if (history.minPrice != null || history.maxPrice != null) {
            // Either bound may be missing; each present bound gets thousands grouping and a yen
            // suffix, e.g. min 1000 with no max gives "1,000円〜", and max 5000 with no min gives
            // "〜5,000円".
            buildSearchCondition(sb, "${if (history.minPrice != null) String.format("%,d円", history.minPrice) else ""}〜" +
                    "${if (history.maxPrice != null) String.format("%,d円", history.maxPrice) else ""}")
        }
        // 送料込み/翌日配送/日時指定
        setSearchConditionForShipping(history, sb)
        // クレジットカード/代金引換/あと払い
        setSearchConditionForPayment(history, sb)
        // ポイント
        if (history.pointRate != null) {
            // The point rate is passed as a format argument to the resource string, not appended
            // raw.
            buildSearchCondition(sb,
                context.resources.getString(
                    R.string.label_search_history_pointRate, history.pointRate))
        }
        // ギフトラッピング
        if (history.isGiftWrapping == 1) {
            buildSearchCondition(sb, context.resources.getString(R.string.label_search_history_gift))
        }
        if (history.isInStock == 0) {
            buildSearchCondition(sb, context.resources.getString(R.string.label_search_history_in_stock))
        }
        // 除外ワード
        if (history.ngword != null) {
            // The exclusion word is inserted into the resource text with String.format.
            buildSearchCondition(
                sb,
                String.format(context.resources.getString(R.string.label_search_hisotry_ignore_word),
                    history.ngword
                )
            )
        }
        // The sort label is always appended last, so the summary is never empty. sortOrder maps to
        // a SearchSortType, falling back to the default when from returns null, and that
        // constant's ordinal indexes the search_sort array; the array must therefore list its
        // labels in the enum's order.
        buildSearchCondition(
            sb,
            (context.resources.getStringArray(R.array.search_sort))[(SearchSortType.from(history.sortOrder)
                ?: SearchSortType.getDefault()).ordinal]
        )
        return sb.toString()
    }

    /**
     * 送料無料/翌日配送/日時指定
     *
     * @param history DBから検索してきた個々の履歴
     * @param stringBuilder 検索条件StringBuilder
     */
    private fun setSearchConditionForShipping(
        history: SearchConditionHistoryEntity,
        stringBuilder: StringBuilder
    ) {
        // 送料無料/翌日配送/日時指定
        if (history.isFreeShipping == 1) {
            buildSearchCondition(stringBuilder, context.resources.getString(R.string.label_search_history_inc_shipping))
        }

        // 翌日配送
        if (history.isNextDayDelivery == 1) {
            buildSearchCondition(stringBuilder, context.resources.getString(R.string.label_search_history_nxday_dlv))
        }

        // 指定配送日
        if (history.isSpecifyDeliveryDate == 1) {
            buildSearchCondition(stringBuilder, context.resources.getString(R.string.label_search_history_delivery_date))
        }
    }

    /**
     * クレジットカード/代金引換/後払い
     * @param history   DBから検索してきた個々の履歴
     * @param stringBuilder 検索条件StringBuilder
     */
    private fun setSearchConditionForPayment(
        history: SearchConditionHistoryEntity,
        stringBuilder: StringBuilder
    ) {
        // Payment flags follow the same rule of adding a label only when equal to 1: credit card,
        // cash on delivery, deferred payment, then three carrier-billing options.
        if (history.isCreditCard == 1) {
            buildSearchCondition(stringBuilder, context.resources.getString(R.string.label_search_history_card_available))
        }
        if (history.isCOD == 1) {
            buildSearchCondition(stringBuilder, context.resources.getString(R.string.label_search_history_cod))
        }
        if (history.isDeferredPayment == 1) {
            buildSearchCondition(stringBuilder, context.resources.getString(R.string.label_search_history_deferred_pymnt))
        }
        if (history.isDocomoPayment == 1) {
            buildSearchCondition(stringBuilder, context.resources.getString(R.string.label_search_history_pymnt_docomo))
        }
        if (history.isAuPayment == 1) {
            buildSearchCondition(stringBuilder, context.resources.getString(R.string.label_search_history_pymnt_au))
        }
        if (history.isSoftBankPayment == 1) {
            buildSearchCondition(stringBuilder, context.resources.getString(R.string.label_search_history_pymnt_softback))
        }
    }

    /** 履歴個数 */
    override fun getItemCount(): Int {
        return dataSet.size
    }

    /**
     * 追加
     *
     * @param list 追加リスト
     */
    fun addAll(list: List<SearchConditionHistoryEntity>?) {
        // A null list is ignored; otherwise the items are appended to the end and the whole list
        // is redrawn.
        if (list == null) {
            return
        }
        dataSet.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * アイテムを置き換え
     *
     * @param list 置き換えリスト
     */
    fun refresh(list: MutableList<SearchConditionHistoryEntity>?) {
        // A null list leaves the current data in place.
        if (list == null) {
            return
        }
        dataSet = list
        notifyDataSetChanged()
    }

    /**
     * 検索条件項目の組み上げ
     * @param stringBuilder 検索条件StringBuilder
     * @param data　組み込み検索条件
     */
    private fun buildSearchCondition(stringBuilder: StringBuilder, data : Any) {
        // The slash goes only between entries: the first call adds "A" with no slash, and the next
        // makes "A/B".
        if (stringBuilder.isNotEmpty()) {
            stringBuilder.append("/")
        }
        stringBuilder.append(data)
    }

    /**
     * リストセルのViewHolder
     */
    private class SearchHistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /** カセット */
        val historyCassette: ConstraintLayout = view.findViewById(R.id.history_cassette)
        /** 検索ワード */
        val historyKeyword: TextView = view.findViewById(R.id.history_keyword)
        /** 検索条件 */
        val historyCondition: TextView = view.findViewById(R.id.history_condition)
        /** 履歴削除ボタン */
        val historyDelete: RelativeLayout = view.findViewById(R.id.history_delete)
    }

    /**
     * 検索リストAdapterのイベントリスナー
     */
    interface SearchHistoryAdapterListener {
        /**
         * 検索履歴のカセットがクリックされたとき
         *
         * @param history  クリックされたアイテム
         */
        fun onClickCassette(history: SearchConditionHistoryEntity)
        /**
         * 履歴削除ボタンがクリックされたとき
         *
         * @param id id
         */
        fun onClickDelete(id: Long)
    }
}
