/*
 * Feeds a RecyclerView with a flat list of categories: one row per dataSet entry, with no header
 * row. Every row shows an arrow and sends its ItemCategoryInfo, carried in the view tag, to the
 * listener's onChildClick. The entry whose code equals selectedCategoryCode is drawn orange, with
 * a check mark in place of the arrow. refresh, addAll and clear change dataSet and then call
 * notifyDataSetChanged.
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

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.category.fragment.ItemCategoryTopFragment
import jp.co.solnevan.android.ponparemall.network.store.response.ItemCategoryListResponse.ItemCategoryInfo

class ItemCategoryTopAdapter(
        private val listener: ItemCategoryTopFragment.ItemCategoryTopListener?,
        private val selectedCategoryCode: String? = null)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Captured in onCreateViewHolder and used while binding to resolve colour resources.
     */
    private lateinit var context: Context

    private var dataSet: MutableList<ItemCategoryInfo> = mutableListOf()

    override fun getItemCount(): Int {
        // One row per entry, so an empty list shows no rows at all.
        return dataSet.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        this.context = parent.context

        return ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.fragment_item_category, parent, false)
        )
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ViewHolder -> {
                val data = dataSet[position]

                // カテゴリ名
                holder.name.text = data.name
                // The typeface, arrow, check and colour are set on every bind because holders are
                // reused across positions.
                holder.name.typeface = Typeface.DEFAULT

                // 矢印
                holder.arrow.visibility = View.VISIBLE

                // クリックリスナー
                holder.view.tag = data
                holder.view.setOnClickListener {
                    // The click reads the category from the tag, which holds the data from this
                    // view's latest bind.
                    listener?.onChildClick(it.tag as ItemCategoryInfo)
                }

                // チェック
                holder.check.visibility = View.GONE

                // 再利用されたビューの色を戻す
                holder.name.setTextColor(
                        ContextCompat.getColor(context, R.color.main_text)
                )

                // GONE removes the arrow from the layout instead of only hiding it. A null
                // selectedCategoryCode matches only entries whose code is also null.
                if (data.code == selectedCategoryCode) {
                    // 選択中のカテゴリはカラーを変える
                    holder.name.setTextColor(
                            ContextCompat.getColor(context, R.color.text_orange)
                    )
                    // カラーチェック
                    holder.check.visibility = View.VISIBLE
                    // カラーチェックがある場合は矢印を非表示にする
                    holder.arrow.visibility = View.GONE
                }
            }
        }
    }

    fun clear() {
        // Swaps in a new empty list, leaving no rows.
        this.dataSet = mutableListOf()
        notifyDataSetChanged()
    }

    fun refresh(infoList: List<ItemCategoryInfo>?) {
        // A null list is ignored; otherwise the whole list is replaced.
        if (infoList == null) return
        this.dataSet.clear()
        this.dataSet.addAll(infoList)
        notifyDataSetChanged()
    }

    /**
     * データセットへ反映
     */
    fun addAll(infoList: List<ItemCategoryInfo>?) {
        if (infoList == null) return
        // Adds to the end of the current list without removing any entries.
        this.dataSet.addAll(infoList)
        notifyDataSetChanged()
    }

    inner class ViewHolder constructor(val view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = this.view.findViewById(R.id.name)
        val arrow: ImageView = this.view.findViewById(R.id.arrow_image)
        val check: ImageView = this.view.findViewById(R.id.check_image)
    }
}
