package jp.co.solnevan.android.ponparemall.activity.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.ds.entity.SearchConditionHistoryEntity

/**
 * Entities are shown in the order given to addAll.
 */
class GenreFootprintAdapter : RecyclerView.Adapter<GenreFootprintAdapter.ViewHolder>() {

    private val dataSet: MutableList<SearchConditionHistoryEntity> = mutableListOf()

    // ジャンルクリックリスナー
    var listener: OnClickListener? = null

    interface OnClickListener {
        fun onClick(genreId: String?, genreName: String?)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val genrePanel: TextView = view.findViewById(R.id.genre_panel)
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflate the custom layout
        val genreLayout = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_genre_footprint, parent, false)
        // Return a new holder instance
        return ViewHolder(genreLayout)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val entity = dataSet[position]
        // Set item views based on your views and data model
        holder.genrePanel.text = entity.genreName
        // listener is read at tap time, so it can be set after binding. While it is null, taps do
        // nothing.
        holder.genrePanel.setOnClickListener {
            listener?.onClick(entity.genreId, entity.genreName)
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount(): Int {
        return dataSet.size
    }

    /**
     * Replaces the whole list rather than appending: existing entries are always cleared before
     * the new ones are added.
     */
    fun addAll(infoList: List<SearchConditionHistoryEntity>?) {
        dataSet.clear()
        infoList?.let {
            dataSet.addAll(it)
        }
        notifyDataSetChanged()
    }
}
