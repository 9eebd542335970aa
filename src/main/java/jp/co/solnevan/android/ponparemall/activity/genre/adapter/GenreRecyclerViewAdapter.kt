/*
 * Shows a RecyclerView of genres, with an up row only when genreId is not ZeroGenre.ALL's id.
 * Outside the root, position 0 is the up row and data positions shift by one. The first data row
 * is bold and reports onTopGenreClick with dataSet[0], while other rows report
 * onListFragmentInteraction with their tagged item. The row matching genreId gets a check mark and
 * orange text; other rows show an arrow and their default color. refresh copies items into the
 * adapter's own list.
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
import jp.co.solnevan.android.ponparemall.activity.genre.fragment.GenreBaseFragment
import jp.co.solnevan.android.ponparemall.enums.ZeroGenre
import jp.co.solnevan.android.ponparemall.network.genre.response.dto.GenreInfo

internal class GenreRecyclerViewAdapter(private val listener: GenreBaseFragment.OnListFragmentInteractionListener?, private val genreId: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private enum class ViewType(val no: Int) {
        ToUp(0),
        Genre(1);

        companion object {
            fun from(no: Int): ViewType? =
                values().find { it.no == no }
        }
    }

    private lateinit var context: Context
    private var dataSet: MutableList<GenreInfo> = mutableListOf()
    /**
     * Fixed at construction, so the presence of the up row never changes for this adapter.
     */
    private val isRoot: Boolean = genreId == ZeroGenre.ALL.genreId

    /**
     * For example, 5 genres outside the root give 6 rows, while at the root they give 5.
     */
    override fun getItemCount(): Int = dataSet.size + if (isRoot) 0 else 1

    override fun getItemViewType(position: Int): Int {
        val viewType  =
            when {
                // Root is checked first, so in root mode position 0 is a genre row, not an up row.
                isRoot -> ViewType.Genre
                position == 0 -> ViewType.ToUp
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
                        .inflate(R.layout.fragment_genre, parent, false)
                GenreViewHolder(view)
            }
        }
    }


    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ToUpViewHolder -> {
                holder.view.setOnClickListener { listener?.onToUpClick() }
            }
            is GenreViewHolder -> {
                // Outside the root, position 2 reads dataSet[1]; at the root, the position is used
                // directly.
                val genreInfo = dataSet[position - if (isRoot) 0 else 1]
                when {
                    // This branch applies only outside the root, where position 1 is the first
                    // data row.
                    !isRoot && position - 1 == 0  -> {
                        holder.genreName.typeface = Typeface.DEFAULT_BOLD
                        // The click reads dataSet[0] when tapped, not a tagged item.
                        holder.view.setOnClickListener { listener?.onTopGenreClick(dataSet[0]) }
                    }
                    else -> {
                        holder.genreName.typeface = Typeface.DEFAULT
                        holder.view.tag = genreInfo
                        holder.view.setOnClickListener { view ->
                            listener?.onListFragmentInteraction(view.tag as GenreInfo)
                        }
                    }
                }
                // Check and arrow are mutually exclusive and depend only on whether the row
                // matches genreId.
                holder.check.visibility = if (genreInfo.genreId == genreId) View.VISIBLE else View.GONE
                holder.arrow.visibility = if (genreInfo.genreId != genreId) View.VISIBLE else View.GONE
                // Genres at level 0 are shown unindented; deeper levels get a full-width space
                // prefix.
                holder.genreName.text = if (genreInfo.genreLevel == 0) genreInfo.genreName else "　" + genreInfo.genreName

                // The campaign icon is shown only for root rows and the first data row; other rows
                // hide it.
                if (isRoot || !isRoot && position - 1 == 0) {
                    holder.cpKangensai.visibility = if (genreInfo.isShoppingCntGenreFlg == "1") View.VISIBLE else View.GONE
                } else {
                    // Rows after the first, outside the root, always hide the icon whatever their
                    // flag says.
                    holder.cpKangensai.visibility = View.GONE
                }

                if (genreInfo.genreId == genreId) {
                    holder.genreName.setTextColor(ContextCompat.getColor(context, R.color.text_orange))
                    holder.check.visibility = View.VISIBLE
                    holder.arrow.visibility = View.GONE
                } else {
                    // Restores the color captured when the holder was created, because a recycled
                    // holder may still be orange.
                    holder.genreName.setTextColor(holder.defaultTextColor)
                }

            }
        }
    }

    fun clear() {
        dataSet = mutableListOf()
        notifyDataSetChanged()
    }

    fun refresh(infoList: List<GenreInfo>?) {
        if (null != infoList) {
            // Clears and refills the adapter's own list, so the caller's list is never held or
            // changed; null does nothing.
            dataSet.clear()
            dataSet.addAll(infoList)
            notifyDataSetChanged()
        }
    }

    fun addAll(infoList: MutableList<GenreInfo>?) {
        if (null != infoList) {
            // Appends without removing existing items; null is ignored.
            dataSet.addAll(infoList)
            notifyDataSetChanged()
        }
    }

    inner class ToUpViewHolder(val view: View) : RecyclerView.ViewHolder(view)
    inner class GenreViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val genreName: TextView = view.findViewById(R.id.search_genre_name)
        /**
         * Captured before any binding, so it holds the layout's own color list rather than orange.
         */
        val defaultTextColor = genreName.textColors
        val arrow: ImageView = view.findViewById(R.id.genre_arrow_image)
        val check: ImageView = view.findViewById(R.id.genre_check)
        val cpKangensai: TextView = view.findViewById(R.id.cpKangensai_icon)
    }
}
