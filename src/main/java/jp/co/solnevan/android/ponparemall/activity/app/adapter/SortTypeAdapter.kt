/*
 * Lists sort-type labels as single-choice LabelCheckBox rows in a RecyclerView and reports the
 * chosen index to the listener given in the constructor. The selected row is the one whose label
 * equals dataSet[sortPosition]. That row is drawn checked in the orange colour and remembered in
 * lastLabelCheckbox. When a row is tapped, its handler checks it, unchecks and recolours the
 * previously remembered box, and calls onSelected. refresh or addAll supply the array, and
 * sortPosition must be a valid index into it whenever rows are bound.
 */
package jp.co.solnevan.android.ponparemall.activity.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.ui.view.LabelCheckBox

class SortTypeAdapter(val listener: OnSelectedSortTypeListener) : RecyclerView.Adapter<SortTypeAdapter.SortTypeViewHolder>() {
    private var dataSet: Array<String>? = null
    /**
     * Index into dataSet of the current sort; onBindViewHolder reads dataSet[sortPosition], so it
     * has to stay within the array's bounds.
     */
    private var sortPosition: Int = 0
    private var textColor: Int = 0
    private var defaultTextColor: Int = 0
    private lateinit var selectedListener: OnSelectedSortTypeListener
    private var isMultiTouchControl: Boolean = false
    private var lastLabelCheckbox: LabelCheckBox? = null

    interface OnSelectedSortTypeListener {
        fun onSelected(position: Int)
    }

    class SortTypeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val sortTypeName: LabelCheckBox = view.findViewById(R.id.sort_type_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SortTypeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_layout_sort_type, parent, false)
        //listener
        selectedListener = listener
        // Colours are resolved from the parent's context when a holder is created, so they stay 0
        // until then; binding only happens after creation, so rows always get resolved colours.
        textColor = ContextCompat.getColor(parent.context, R.color.text_orange)
        defaultTextColor = ContextCompat.getColor(parent.context, R.color.main_text)
        return SortTypeViewHolder(view)

    }

    override fun getItemId(position: Int): Long = position.toLong()

    override fun onBindViewHolder(holder: SortTypeViewHolder, position: Int) {
        // get element from your dataset at this position
        // replace the contents of the view with that element
        dataSet?.run {
            val item = this[position]
            holder.apply {
                sortTypeName.apply {
                    // Selection is matched by label text, not by position, so two equal labels
                    // would both show as checked.
                    isChecked = item == dataSet!![sortPosition]
                    if (isChecked) {
                        lastLabelCheckbox = this
                    }
                    setTextColor(if (item == dataSet!![sortPosition]) textColor else defaultTextColor)
                    setLabel(item)
                    setCheckboxResource(R.drawable.selector_icon_list_check)

                    setOnLabelCheckedChangeListener { _: LabelCheckBox, _: Boolean ->
                        if (isMultiTouchControl) return@setOnLabelCheckedChangeListener
                        // Set before the isChecked changes below, so that if those changes fire
                        // this listener again, it returns at the guard instead of re-running the
                        // selection.
                        isMultiTouchControl = true
                        isChecked = true
                        setTextColor(textColor)
                        lastLabelCheckbox?.apply {
                            if (this != sortTypeName) {
                                isChecked = false
                                setTextColor(defaultTextColor)
                            }
                        }
                        selectedListener.onSelected(position)
                    }
                }
            }
        }
    }

    override fun getItemCount() = dataSet?.size ?: 0

    fun refresh(infoList: Array<String>?) {
        infoList?.let {
            dataSet = it
            notifyDataSetChanged()
        }
    }

    fun addAll(infoList: Array<String>?) {
        infoList?.let {
            dataSet = it
            // Replaces the array, then reports the whole data set as changed.
            notifyDataSetChanged()
        }
    }

    fun clear() {
        dataSet = null
        notifyDataSetChanged()
    }

    fun setSort(sortPosition: Int) {
        this.sortPosition = sortPosition
    }
}
