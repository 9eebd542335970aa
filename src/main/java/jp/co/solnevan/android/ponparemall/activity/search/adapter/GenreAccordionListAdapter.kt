/*
 * Adapts a flat list of GenreDataInfo into a RecyclerView with two kinds of row: expandable group
 * rows, whose child genres are inflated into a LinearLayout inside the row, and standalone
 * checkbox rows. Every checkbox, whether a group child or a standalone row, carries its
 * GenreDataInfo as its tag and shares genreCheckListener. That listener keeps a single box checked
 * through lastLabelCheckbox and passes the tapped genre to genreSelectedListener. A group's
 * expanded state is written back into its GenreDataInfo, so binding restores it after the holder
 * is reused.
 */
package jp.co.solnevan.android.ponparemall.activity.search.adapter

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.search.dto.GenreDataInfo
import jp.co.solnevan.android.ponparemall.enums.AccordionType
import jp.co.solnevan.android.ponparemall.enums.ExpandableStatus
import jp.co.solnevan.android.ponparemall.enums.SwitchAnimationStatus
import jp.co.solnevan.android.ponparemall.ui.view.ExpandableAnimationLayout
import jp.co.solnevan.android.ponparemall.ui.view.LabelCheckBox
import jp.co.solnevan.android.ponparemall.ui.view.RotateSwitchAnimationView

class GenreAccordionListAdapter(
    val mContext: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced by reference in refresh, so afterwards it is the caller's list, and addAll and
     * clear change that list as well.
     */
    private var dataSet: MutableList<GenreDataInfo> = ArrayList()
    private var parent: ViewGroup? = null

    /**
     * The checkbox view last recorded as checked; genreCheckListener unchecks it when a different
     * box is tapped.
     */
    private var lastLabelCheckbox: LabelCheckBox? = null

    /**
     * Compared with each row's genreId during binding to decide which box starts checked; a null
     * value matches only rows whose genreId is also null.
     */
    private var selectedGenreId: String? = null

    /**
     * Read and set on entry to genreCheckListener; while it is true the listener does nothing.
     */
    private var isMultiTouchControl = false

    override fun getItemViewType(position: Int): Int {
        // A null genreAccordionType counts as GROUP_ITEM, so such rows get the expandable parent
        // layout.
        return (dataSet[position].genreAccordionType ?: AccordionType.GROUP_ITEM).num
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder{
        this.parent = parent
        // Only GROUP_ITEM's number selects the parent layout; every other view type falls through
        // to the single-checkbox child layout.
        return if (viewType == AccordionType.GROUP_ITEM.num) {
            val normalView = LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_accordion_parent, parent, false
            )
            AccordionListViewHolder(normalView)
        } else {
            val collectionView = LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_accordion_child, parent, false
            )
            AccordionItemViewHolder(collectionView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int){
        val genreData = dataSet[position]
        if (holder is AccordionListViewHolder) {
            // Tapping the header toggles the expandable area, and animationPrepareListener turns
            // the arrow to match the target state.
            holder.cassette.setOnClickListener {
                holder.expandableLayout.toggle()
            }
            holder.expandableLayout.animationPrepareListener = {
                when (it) {
                    ExpandableStatus.COLLAPSED -> holder.arrow.switchOff()
                    ExpandableStatus.EXPANDED -> holder.arrow.switchOn()
                    else -> {
                        // 他の場合は何もしない
                    }
                }
            }
            holder.name.let {
                it.text = genreData.genreName
                it.gravity = Gravity.CENTER_VERTICAL
            }
            // Writes every status change back into the data item, so the restore step below
            // reopens the row in the same state after the holder is reused.
            holder.expandableLayout.statusChangedListener = {
                genreData.status = it
            }
            // Items never toggled have no stored status and start collapsed; the arrow is set from
            // the same status so the two agree.
            val restoredStatus = genreData.status ?: ExpandableStatus.COLLAPSED
            holder.expandableLayout.status = restoredStatus
            holder.arrow.status = restoredStatus.convertState()
            // The icon shows only when isKangensai equals "1"; null or any other value hides it.
            holder.kangensaiIcon.apply {
                visibility =
                    if (genreData.isKangensai?.equals("1") == true) View.VISIBLE else View.GONE
            }
            holder.childList.apply {
                // A reused holder still contains the previous group's child views, so they are
                // cleared before this group's children are added.
                removeAllViews()
                genreData.childList?.forEach {
                    val view = LayoutInflater.from(mContext).inflate(R.layout.adapter_accordion_child, this, false)
                    view.findViewById<LabelCheckBox>(R.id.checkbox_accordion_child_name).apply {
                        tag = it
                        setLabel(it.genreName)
                        setCheckboxResource(R.drawable.selector_icon_list_check)
                        setTextPaddingStart(24)
                        // A child matching selectedGenreId forces its group open and its box
                        // checked, overriding the restored collapsed state.
                        if (selectedGenreId == it.genreId) {
                            // 選択されているジャンルの場合は開く
                            holder.expandableLayout.status = ExpandableStatus.EXPANDED
                            holder.arrow.status = ExpandableStatus.EXPANDED.convertState()
                            isChecked = true
                        }
                        // Records the checked box so the next selection can uncheck it; an
                        // unchecked box leaves the record unchanged.
                        if (isChecked) {
                            lastLabelCheckbox = this@apply
                        }

                        // Attached only after isChecked has been set, so the initial value is
                        // applied before this listener is present.
                        setOnLabelCheckedChangeListener(genreCheckListener)
                    }
                    view.findViewById<View>(R.id.divider_accordion_child).visibility = View.VISIBLE
                    addView(view)
                }
            }
        } else if (holder is AccordionItemViewHolder) {
            holder.cassette.apply {
                tag = genreData
                setLabel(genreData.genreName)
                setCheckboxResource(R.drawable.selector_icon_list_check)
                // A no-op listener is installed before isChecked is assigned, and the real
                // listener only afterwards, so on a reused holder the assignment cannot reach
                // genreCheckListener through the listener left from the earlier bind.
                setOnLabelCheckedChangeListener { _, _ -> }
                isChecked = selectedGenreId == genreData.genreId
                if (isChecked) lastLabelCheckbox = this
                setOnLabelCheckedChangeListener(genreCheckListener)
            }
        }
    }

    /**
     * Forces the tapped box checked, so tapping an already checked box keeps it checked. If a
     * different box is recorded, that box is unchecked and the record moves to the tapped one.
     * Finally the tag is cast to GenreDataInfo and passed on. Example: with box A recorded and B
     * tapped, A becomes unchecked, lastLabelCheckbox becomes B, and B's genre is reported.
     */
    private val genreCheckListener = { it: LabelCheckBox, _: Boolean ->
        if (!isMultiTouchControl) {
            isMultiTouchControl = true
            it.isChecked = true
            lastLabelCheckbox?.let { last ->
                if (last != it) {
                    last.isChecked = false
                    lastLabelCheckbox = it
                }
            }
            // クリック時の処理を渡してあげる
            genreSelectedListener?.invoke(it.tag as GenreDataInfo)
        }
    }



    override fun getItemCount(): Int {
        return dataSet.size
    }

    private class AccordionListViewHolder(mainView: View) :
        RecyclerView.ViewHolder(mainView) {
        val cassette: ConstraintLayout = mainView.findViewById(R.id.cassette_accordion_parent)
        val name: TextView = mainView.findViewById(R.id.label_accordion_parent_name)
        val arrow: RotateSwitchAnimationView = mainView.findViewById(R.id.icon_accordion_parent_arrow)
        val expandableLayout: ExpandableAnimationLayout = mainView.findViewById(R.id.layout_expandable_view)
        val kangensaiIcon: TextView = mainView.findViewById(R.id.kangensai_icon)
        val childList: LinearLayout = mainView.findViewById(R.id.list_accordion_child)
    }

    private class AccordionItemViewHolder(mainView: View) :
        RecyclerView.ViewHolder(mainView) {
        val cassette: LabelCheckBox = mainView.findViewById(R.id.checkbox_accordion_child_name)
    }

    /**
     * Maps expansion state to the arrow's switch state; any status other than EXPANDED or
     * COLLAPSED maps to ANIMATION.
     */
    private fun ExpandableStatus.convertState(): SwitchAnimationStatus {
        return when (this) {
            ExpandableStatus.EXPANDED -> SwitchAnimationStatus.SWITCHED_ON
            ExpandableStatus.COLLAPSED -> SwitchAnimationStatus.SWITCHED_OFF
            else -> SwitchAnimationStatus.ANIMATION
        }
    }

    /**
     * A null list is ignored and the current rows stay.
     */
    fun refresh(infoList: MutableList<GenreDataInfo>?) {
        if (infoList != null) {
            dataSet = infoList
            notifyDataSetChanged()
        }
    }

    /**
     * Appends to the current list, ignoring null, and redraws every row rather than only the new
     * ones.
     */
    fun addAll(infoList: List<GenreDataInfo>?) {
        if (infoList != null) {
            dataSet.addAll(infoList)
            notifyDataSetChanged()
        }
    }

    fun clear() {
        dataSet.clear()
        notifyDataSetChanged()
    }

    /**
     * Only stores the id and does not notify, so visible rows show the new selection only once
     * they are bound again, for example after refresh.
     */
    fun setGenreId(genreId: String?) {
        this.selectedGenreId = genreId
    }

    /**
     * ジャンルが選択された時に呼び出されるリスナー
     */
    var genreSelectedListener: ((GenreDataInfo) -> Unit)? = null

}
