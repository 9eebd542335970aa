/*
 * Shows a RecyclerView of child genres beneath a fixed "to up" row. Position 0 is always the up
 * row, and positions 1 to n map to dataSet[position - 1]. The first data row is bold and reports
 * onTargetGenreClick; later rows report onChildGenreClick along with the adapter's genreId. The
 * row whose genreId matches the constructor's genreId is marked in orange with a check mark.
 * refresh, addAll and clear change the list, and each non-null call redraws everything through
 * notifyDataSetChanged.
 */
package jp.co.solnevan.android.ponparemall.activity.genre.adapter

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
import jp.co.solnevan.android.ponparemall.activity.genre.fragment.GenreLowLevelFragment
import jp.co.solnevan.android.ponparemall.activity.item.dto.ChildGenreInfo
import jp.co.solnevan.android.ponparemall.util.addComma

internal class GenreLowerRecyclerViewAdapter(private val listener: GenreLowLevelFragment.OnLowerFragmentInteractionListener?, private val genreId: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Pairs each row kind with its view type int; from returns null for an unknown number, and
     * onCreateViewHolder treats that as a genre row.
     */
    private enum class ViewType(val no: Int) {
        ToUp(0),
        Genre(1);

        companion object {
            fun from(no: Int): ViewType? =
                values().find { it.no == no }
        }
    }

    /**
     * Set in onCreateViewHolder and read in onBindViewHolder for colors, so it is only valid once
     * RecyclerView has created a holder.
     */
    private lateinit var context: Context
    private var dataSet: MutableList<ChildGenreInfo> = mutableListOf()


    /**
     * Adds one for the up row, so an empty dataSet still shows a single row.
     */
    override fun getItemCount(): Int = dataSet.size + 1

    override fun getItemViewType(position: Int): Int {
        val viewType =
                when (position) {
                    0 -> ViewType.ToUp
                    else -> ViewType.Genre
                }
        return viewType.no
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        this.context = parent.context
        return when (ViewType.from(viewType)) {
            ViewType.ToUp -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.fragment_genre_to_up, parent, false)
                ToUpViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.fragment_lower_genre, parent, false)
                LowerGenreViewHolder(view)
            }
        }
    }

    @SuppressLint("SetTextI18n", "ObsoleteSdkInt")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ToUpViewHolder -> {
                holder.view.setOnClickListener { listener?.onToUpClick() }

            }
            is LowerGenreViewHolder -> {
                // Shifted by one for the up row, e.g. position 3 reads dataSet[2].
                val genre = dataSet[position - 1]

                // Only the first data row is shown without a leading full-width space; later rows
                // are indented.
                holder.genreName.text =
                        if (position - 1 == 0) genre.genreName
                        else "　" + genre.genreName
                holder.genreCount.text = "${genre.hit}".addComma()
                var genreNameColor = R.color.main_text
                var countColor = R.color.sub_text

                // Resets arrow, check and click state because holders are recycled and would
                // otherwise keep a previous row's settings.
                holder.genreArrow.visibility = View.INVISIBLE
                holder.genreCheck.visibility = View.INVISIBLE
                holder.view.setOnClickListener(null)

                val visibility = View.GONE

                // set default action...
                if (position - 1 == 0) {
                    holder.genreName.typeface = Typeface.DEFAULT_BOLD
                    holder.sccampaign.visibility = if (genre.isShoppingCntGenreFlg == "1") View.VISIBLE else visibility
                    // With zero hits the first row stays unclickable, keeping the null listener
                    // set above.
                    if (genre.hit > 0) {
                        // The genre is stored in the tag so the click reads the item currently
                        // bound to this holder.
                        holder.view.tag = genre
                        holder.view.setOnClickListener { view ->
                            val info = view.tag as ChildGenreInfo
                            listener?.onTargetGenreClick(info)
                        }
                    }
                } else {
                    holder.genreName.typeface = Typeface.DEFAULT
                    // The arrow appears only for genres that are not in the lowest layer.
                    if (!genre.lowestLayerFlg) {
                        holder.genreArrow.visibility = View.VISIBLE
                    }

                    holder.view.tag = genre
                    holder.view.setOnClickListener { view ->
                        val info = view.tag as ChildGenreInfo
                        listener?.onChildGenreClick(info, genreId)
                    }
                }

                // check selected genreId or not...
                if (genre.genreId == genreId) {
                    // The selected row hides the arrow even if it was shown above, and switches
                    // both colors to orange.
                    holder.genreArrow.visibility = View.INVISIBLE
                    holder.genreCheck.visibility = View.VISIBLE
                    genreNameColor = R.color.text_orange
                    countColor = R.color.text_orange
                }
                // Colors are applied after the selection check, so orange replaces the defaults
                // only for the matching genre.
                holder.genreName.setTextColor(ContextCompat.getColor(context, genreNameColor))
                holder.genreCount.setTextColor(ContextCompat.getColor(context, countColor))
                holder.genreCountSuffix.setTextColor(ContextCompat.getColor(context, countColor))
                // Runs for every data row, so the campaign icon also follows the flag on rows
                // after the first.
                holder.sccampaign.visibility = if (genre.isShoppingCntGenreFlg == "1") View.VISIBLE else visibility
            }
        }
    }


    fun refresh(infoList: MutableList<ChildGenreInfo>?) {
        if (null != infoList) {
            // Keeps the caller's list itself rather than a copy, so a later addAll also grows that
            // list; null leaves the data unchanged.
            dataSet =  infoList
            notifyDataSetChanged()
        }
    }

    fun clear() {
        dataSet = mutableListOf()
        notifyDataSetChanged()
    }

    /**
     * Appends to the current list; null is ignored and no redraw happens.
     */
    fun addAll(infoList: MutableList<ChildGenreInfo>?) {
        if (null != infoList) {
            dataSet.addAll(infoList)
            notifyDataSetChanged()
        }
    }

    inner class ToUpViewHolder(val view: View) : RecyclerView.ViewHolder(view)
    /**
     * Looks up the row's views once per holder so binding does not repeat findViewById.
     */
    inner class LowerGenreViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val genreName: TextView = view.findViewById(R.id.lower_search_genre_name)
        val genreCount: TextView = view.findViewById(R.id.lower_genre_count)
        val genreCountSuffix: TextView = view.findViewById(R.id.lower_genre_count_suffix)
        val genreArrow: ImageView = view.findViewById(R.id.genre_arrow_image)
        val genreCheck: ImageView = view.findViewById(R.id.genre_check)
        val sccampaign: TextView = view.findViewById(R.id.cpKangensai_icon)
    }
}
