/*
 * Shows a single-choice list of filter labels, checking the row at selectedPosition and coloring
 * its text orange. Every row's click goes to the adapter, which finds the row's position through
 * the attached RecyclerView. Choosing a new row reports its code to itemClickListener, then
 * changeSelected redraws the old and new rows and notifies selectedItemChangeListener. refresh,
 * addAll and clear swap, extend or empty the backing list and redraw all rows.
 */
package jp.co.solnevan.android.ponparemall.activity.ranking.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.ui.view.LabelCheckBox

class RankingFilterListAdapter(val mContext: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
    private var dataSet: MutableList<RankingFilterListItemInfo> =
        ArrayList<RankingFilterListItemInfo>()
    /**
     * Set only while attached; onClick needs it to turn a clicked view into a position and ignores
     * clicks while it is null.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Index of the one checked row; starts at 0 and is not reset by refresh, addAll or clear.
     */
    var selectedPosition: Int = 0
    var itemClickListener: ((code: String) -> Unit)? = null
    var selectedItemChangeListener: ((code: String) -> Unit)? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.adapter_ranking_filter_list,
            parent,
            false
        )
        view.setOnClickListener(this)
        return RankingFilterListViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val info = dataSet[position]
        if (holder is RankingFilterListViewHolder) {
            val cassette = holder.cassette
            cassette.isChecked = selectedPosition == position
            cassette.setLabel(info.labelText)
            // Color depends on isChecked set above, so these two steps must stay in this order.
            cassette.setTextColor(
                cassette.resources.getColor(
                    if (cassette.isChecked) R.color.text_orange else R.color.main_text,
                    null
                )
            )
            cassette.setCheckboxResource(R.drawable.selector_icon_list_check)
            cassette.invalidateClick()
        }
    }

    override fun onClick(v: View?) {
        if (v == null) return
        val recyclerView = this.recyclerView ?: return
        val position = recyclerView.getChildAdapterPosition(v)
        // Clicking the already checked row, or a view with no adapter position, fires neither
        // listener.
        if (position == this.selectedPosition || position == RecyclerView.NO_POSITION) return
        // For example, with row 0 checked, clicking row 2 reports row 2's code here, then redraws
        // rows 0 and 2.
        itemClickListener?.invoke(dataSet[position].code)
        changeSelected(position)
    }

    /**
     * Called directly, it moves the check without firing itemClickListener;
     * selectedItemChangeListener still fires.
     */
    fun changeSelected(position: Int) {
        if (position != this.selectedPosition) {
            val prev = this.selectedPosition
            this.selectedPosition = position
            notifyItemChanged(prev)
            notifyItemChanged(this.selectedPosition)
            this.selectedItemChangeListener?.invoke(dataSet[this.selectedPosition].code)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    fun refresh(infoList: List<RankingFilterListItemInfo>?) {
        if (infoList != null) {
            // Keeps the given list object itself as the backing list, so later addAll and clear
            // act on it; null leaves the data unchanged.
            this.dataSet = infoList as MutableList<RankingFilterListItemInfo>
            notifyDataSetChanged()
        }
    }

    fun addAll(infoList: List<RankingFilterListItemInfo>?) {
        if (infoList != null) {
            this.dataSet.addAll(infoList)
            notifyDataSetChanged()
        }
    }

    fun clear() {
        this.dataSet.clear()
        notifyDataSetChanged()
    }


    private class RankingFilterListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cassette: LabelCheckBox = view.findViewById(R.id.list_item)
    }

    companion object {
        private const val VIEW_TYPE: Int = 1
    }
}
