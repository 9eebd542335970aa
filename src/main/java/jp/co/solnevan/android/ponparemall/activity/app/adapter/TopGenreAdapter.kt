/*
 * Supplies the cells for the top-ten genre list, each showing one genre image loaded through
 * PicassoUtil. A cell view is inflated only when no recycled view is passed in, and its holder is
 * kept in the view tag for reuse. Tapping an image passes that genre's id and name to the
 * listener, if one is set. The adapter owns its list, which can be replaced, appended to or
 * cleared, and each change calls notifyDataSetChanged so the view redraws.
 */
package jp.co.solnevan.android.ponparemall.activity.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.network.settingfile.response.Top10PercentsGenreResponse
import jp.co.solnevan.android.ponparemall.ui.view.AspectRatioImageView
import jp.co.solnevan.android.ponparemall.util.PicassoUtil

class TopGenreAdapter
/**
 * コンストラクタ

 * @param context Context
 * *
 * @param dataSet Top10ジャンルリスト
 */
(context: Context, private var dataSet: MutableList<Top10PercentsGenreResponse.GenreList>) : BaseAdapter() {
    private val layoutInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    // When null, image taps are ignored.
    var listener: OnClickGenreImage?  = null

    interface OnClickGenreImage  {
        fun onClickImage(genreId: String?,genreName : String?)
    }

    override fun getCount(): Int {
        return dataSet.size
    }

    override fun getItem(position: Int): Any {
        return dataSet[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is just the position, so it changes when items are added or removed.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view: View? = null
        val holder: TopGenreViewHolder?

        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.adapter_layout_search_by_genre, parent, false)
            holder = TopGenreViewHolder(view)
            holder.genreImage = view.findViewById(R.id.genre_image)

            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as TopGenreViewHolder
        }


        if(dataSet[position] != null){
            PicassoUtil.loadUriNoFit(dataSet[position].imageUrl, holder.genreImage)
        }
        // The listener is set again on every bind because a recycled view would otherwise still
        // report the genre of the row it showed before.
        holder.genreImage.setOnClickListener {
            if(listener != null){
                listener!!.onClickImage(dataSet[position].genreId,dataSet[position].genreName)
            }
        }
        return view!!
    }

    class TopGenreViewHolder(view: View) {

        var genreImage: AspectRatioImageView = view.findViewById(R.id.genre_image)

    }

    /**
     * データリフレッシュ
     * *
     * @param infoList Top10ジャンルリスト
     */
    fun refresh(infoList: List<Top10PercentsGenreResponse.GenreList>?) {
        if (infoList != null) {
            // A null list leaves the current data unchanged, and a copy is kept so later changes
            // to the caller's list do not affect it.
            dataSet = infoList.toMutableList()
            notifyDataSetChanged()
        }
    }

    /**
     * データ追加
     * *
     * @param infoList Top10ジャンルリスト
     */
    fun addAll(infoList: List<Top10PercentsGenreResponse.GenreList>?) {
        // Appends to the end of the current list, and a null list is ignored.
        infoList?.let {
            dataSet.addAll(it)
            notifyDataSetChanged()

        }
    }
    /**
      データ削除
     */
    fun clear() {
        dataSet.clear()
        notifyDataSetChanged()
    }
}
