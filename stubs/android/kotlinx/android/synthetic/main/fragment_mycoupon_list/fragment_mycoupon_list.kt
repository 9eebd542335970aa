// Stand-in for the kotlinx.android.synthetic accessors that the Kotlin Android Extensions plugin
// (removed in Kotlin 1.8; it can't run in this build) generated for a layout, here
// res/layout/fragment_mycoupon_list.xml. Only the properties the app uses; own code, each a findViewById
// with the app's R.id.
package kotlinx.android.synthetic.main.fragment_mycoupon_list

import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R

// In a Fragment the views are looked up in its view, so these are read only while it has one.

val Fragment.sort_name: TextView
    get() = requireView().findViewById(R.id.sort_name)

val Fragment.search_coupon: View
    get() = requireView().findViewById(R.id.search_coupon)

val Fragment.my_coupon_list: RecyclerView
    get() = requireView().findViewById(R.id.my_coupon_list)
