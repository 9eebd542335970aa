/*
 * Feeds a RecyclerView that shows one category level: a fixed "go up" row at position 0, followed
 * by the dataSet entries shifted down by one. The first data row stands for the category being
 * browsed and is drawn bold; later rows are child links that are indented and show an arrow. Each
 * click is passed to the fragment's listener as onToUpClick, onTargetClick or onChildClick, with
 * the row's ItemCategoryInfo carried in the view tag. The entry whose code equals
 * selectedCategoryCode is drawn orange and shows a check mark. refresh, addAll and clear change
 * dataSet and then call notifyDataSetChanged.
 */
package jp.co.solnevan.android.ponparemall.activity.category.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.category.fragment.ItemCategorySubFragment
import jp.co.solnevan.android.ponparemall.network.store.response.ItemCategoryListResponse.ItemCategoryInfo

class ItemCategorySubAdapter(
        private val listener: ItemCategorySubFragment.ItemCategorySubListener?,
        private val selectedCategoryCode: String? = null)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set in onCreateViewHolder from the parent; onBindViewHolder reads it to resolve colours,
     * relying on RecyclerView creating a holder before binding it.
     */
    private lateinit var context: Context

    private var dataSet: MutableList<ItemCategoryInfo> = mutableListOf()

    override fun getItemCount(): Int {
        // The extra one is the "go up" row, so an empty dataSet still yields one row; three
        // categories give four rows.
        return dataSet.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 gets the ToUp type; position 3, for example, is a Category row showing
        // dataSet[2].
        return if (position == 0) ViewType.ToUp.no else ViewType.Category.no
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        this.context = parent.context

        when (ViewType.from(viewType)) {
            // 一つ上のカテゴリへ戻る
            ViewType.ToUp -> return ToUpViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.fragment_item_category_to_up, parent, false)
            )

            // カテゴリ一覧
            ViewType.Category -> {}
            // An unrecognised type number maps to null and falls through to the category layout
            // below.
            null -> {}
        }

        return CategoryViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.fragment_item_category, parent, false)
        )
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ToUpViewHolder -> {
                holder.view.setOnClickListener {
                    listener?.onToUpClick()
                }
            }
            is CategoryViewHolder -> {
                // Position 0 is the header, so data rows are offset by one: position 1 reads
                // dataSet[0].
                val data = dataSet[position - 1]

                // カテゴリ名
                holder.name.text = if ((position - 1) == 0) data.name else "　" + data.name

                // デフォルトカラー
                @ColorRes var colorResId = R.color.main_text

                // 初期化
                holder.arrow.visibility = View.INVISIBLE
                // Holders are recycled, so the arrow, check and listener are reset on every bind;
                // without this a row could keep the check mark or click target of a row bound
                // earlier.
                holder.check.visibility = View.INVISIBLE
                holder.view.setOnClickListener(null)

                // dataSet[0] is treated as the current category itself, while every later entry is
                // a child, whose name gets a full-width space prefix above.
                when ((position - 1) == 0) {
                    // 選択対象のカテゴリへのリンク
                    true -> {
                        holder.name.typeface = Typeface.DEFAULT_BOLD

                        // クリックリスナー
                        holder.view.tag = data
                        // The category is read from the tag at click time, so the listener gets
                        // whatever data this holder was last bound to.
                        holder.view.setOnClickListener {
                            listener?.onTargetClick(it.tag as ItemCategoryInfo)
                        }
                    }
                    // 子カテゴリへのリンク
                    false -> {
                        holder.name.typeface = Typeface.DEFAULT
                        holder.arrow.visibility = View.VISIBLE

                        // クリックリスナー
                        holder.view.tag = data
                        holder.view.setOnClickListener {
                            listener?.onChildClick(it.tag as ItemCategoryInfo)
                        }
                    }
                }

                // 選択中のカテゴリは色を変える
                if (data.code == selectedCategoryCode) {
                    // Checked after the branch so the selected style overrides both the bold
                    // target row and child rows.
                    colorResId = R.color.text_orange

                    // カラーチェックがある場合は矢印を非表示にする
                    holder.arrow.visibility = View.INVISIBLE
                    holder.check.visibility = View.VISIBLE
                }

                // colorResId stays main_text unless the code matched, so every bind sets a colour
                // and a recycled orange row is reset.
                holder.name.setTextColor(
                        ContextCompat.getColor(context, colorResId)
                )
            }
        }
    }

    fun refresh(infoList: List<ItemCategoryInfo>?) {
        // A null list is ignored and leaves the current rows as they are; a non-null list replaces
        // them.
        if (infoList == null) return
        this.dataSet.clear()
        this.dataSet.addAll(infoList)
        notifyDataSetChanged()
    }

    fun clear() {
        // Swaps in a new empty list, leaving only the "go up" row.
        this.dataSet = mutableListOf()
        notifyDataSetChanged()
    }

    /**
     * データセットへ反映
     */
    fun addAll(infoList: List<ItemCategoryInfo>?) {
        if (infoList == null) return
        // Appends after the existing entries, so the first entry added to an empty adapter becomes
        // the bold target row.
        this.dataSet.addAll(infoList)
        notifyDataSetChanged()
    }

    inner class CategoryViewHolder  constructor(val view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = this.view.findViewById(R.id.name)
        val arrow: ImageView = this.view.findViewById(R.id.arrow_image)
        val check: ImageView = this.view.findViewById(R.id.check_image)
    }

    inner class ToUpViewHolder constructor(val view: View) : RecyclerView.ViewHolder(view)

    private enum class ViewType(val no:Int) {
        // １つ上のカテゴリへ戻る
        ToUp(0),
        // カテゴリ
        Category(1);

        companion object {
            /**
             * Returns the entry whose number matches, or null for any other number.
             */
            fun from(no:Int) : ViewType? = values().firstOrNull { it.no == no }
        }
    }
}
