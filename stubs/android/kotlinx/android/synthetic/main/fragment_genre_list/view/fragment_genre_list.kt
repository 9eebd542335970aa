// Stand-in for the kotlinx.android.synthetic accessors that the Kotlin Android Extensions plugin
// (removed in Kotlin 1.8; it can't run in this build) generated for a layout, here
// res/layout/fragment_genre_list.xml. Only the properties the app uses; own code, each a findViewById
// with the app's R.id.
package kotlinx.android.synthetic.main.fragment_genre_list.view

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R

val View.genre_search_list: RecyclerView
    get() = findViewById(R.id.genre_search_list)
