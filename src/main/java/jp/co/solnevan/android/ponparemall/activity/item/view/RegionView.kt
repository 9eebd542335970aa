/*
 * A LinearLayout that inflates the region layout into itself and fills its two text views from the
 * given RegionInfo once, at construction.
 */
package jp.co.solnevan.android.ponparemall.activity.item.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.network.item.response.dto.RegionInfo

/**
 * <pre>
 * 地域名を表示するViewクラス.
 * </pre>
 */
class RegionView(context: Context, regionInfo: RegionInfo) : LinearLayout(context) {
    /**
     * The regionInfo argument is not stored, so these texts cannot be refreshed later from it.
     */
    init {
        val inflater = LayoutInflater.from(context)
        // Passing this as root attaches the inflated layout and returns this view, so the lookups
        // below search its children.
        val layout = inflater.inflate(R.layout.layout_region, this)

        val regionName: TextView = layout.findViewById(R.id.text_region_name)
        val prefName: TextView = layout.findViewById(R.id.text_pref_name)

        regionName.text = regionInfo.regionName
        prefName.text = regionInfo.prefNames
    }
}
