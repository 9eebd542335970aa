/*
 * Pages genre entries into a ViewPager2 of Top10PercentsGenreFragment pages, eight genres per
 * page. refresh replaces the list, addAll appends to it and clear empties it.
 */
package jp.co.solnevan.android.ponparemall.activity.app.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import jp.co.solnevan.android.ponparemall.activity.app.fragment.Top10PercentsGenreFragment
import jp.co.solnevan.android.ponparemall.network.settingfile.response.Top10PercentsGenreResponse.GenreList

class Top10PercentsGenreAdapter(private val context: Context, fa: FragmentActivity) : FragmentStateAdapter(fa) {
  companion object {
    private const val GENRES_IN_ONE_PAGE: Int = 8
  }

  private var dataSet = mutableListOf<GenreList>()

  override fun getItemCount(): Int {
    // Rounds up: 17 genres give (17 + 7) / 8 = 3 pages, and an empty list gives 0.
    return (dataSet.size + GENRES_IN_ONE_PAGE - 1) / GENRES_IN_ONE_PAGE
  }

  override fun createFragment(position: Int): Fragment {
    val startIndex = position * GENRES_IN_ONE_PAGE
    // The last page may be short: for 17 genres, page 2 starts at 16 and ends at 17 instead of 24.
    var endIndex = ((startIndex + GENRES_IN_ONE_PAGE)
      .takeIf { dataSet.size >= it }
      ?: dataSet.size)

    val fragmentDataSet = dataSet.run {
      // subList is a view of dataSet, so its elements are copied into a new list before the
      // fragment gets them.
      val list = mutableListOf<GenreList>()
      list.addAll(subList(startIndex, endIndex))
      list
    }

    return Top10PercentsGenreFragment.newInstance(context, fragmentDataSet)
  }

  fun refresh(infoList: List<GenreList>?) {
    infoList?.let {
      dataSet = it.toMutableList()
      notifyDataSetChanged()
    }
  }

  fun addAll(infoList: List<GenreList>?) {
    infoList?.let {
      dataSet.addAll(it)
      notifyDataSetChanged()
    }
  }

  fun clear() {
    dataSet.clear()
    notifyDataSetChanged()
  }
}
