/*
 * Builds one row per GenreInfo for a StaticListView, inflating a layout chosen at run time.
 * setLayoutResource has to be called before any row is built, because the resource id starts at 0.
 * Each row shows the child genre name, shows the parent name only when it is present, and carries
 * its GenreInfo as a tag.
 */
package jp.co.solnevan.android.ponparemall.activity.mypage.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.mypage.adapter.GenreInfo
import jp.co.solnevan.android.ponparemall.ui.view.StaticListView

class ParentGenreListView : StaticListView<GenreInfo> {

    private var resource: Int = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun setLayoutResource(resource: Int) {
        this.resource = resource
    }

    override fun getView(genre: GenreInfo): View {
        val view = layoutInflater.inflate(resource, null)
        genre?.let {
            //親ジャンル
            val parentGenreText = view.findViewById<TextView>(R.id.parent_genre_text)
            //子ジャンル
            val childGenreText = view.findViewById<TextView>(R.id.child_genre_text)
            //親ジャンルの有無
            val parentGenreName = it.parentGenreName
            // A null or empty parent name hides the parent text with GONE, so it takes no space in
            // the row.
            if (parentGenreName != null && parentGenreName.isNotEmpty()) {
                parentGenreText?.text = it.parentGenreName
                parentGenreText?.visibility = View.VISIBLE
            } else {
                parentGenreText?.visibility = View.GONE
            }
            //子ジャンル名
            childGenreText?.text = it.childGenreName
        }
        view.setTag(R.id.tag_coupon_genre, genre)
        return view
    }

    /**
     * Rows match on childGenreId alone, so two entries that differ only in parent genre count as
     * the same item.
     */
    override fun isSameItem(rh: GenreInfo, lh: GenreInfo): Boolean = rh.childGenreId == lh.childGenreId
}
