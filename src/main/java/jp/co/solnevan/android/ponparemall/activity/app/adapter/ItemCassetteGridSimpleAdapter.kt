/*
 * Shows item DTOs as grid cells with an image, a name, a price and a favorite icon, and passes
 * taps to an OnClickListener as the shop URL and item manage ID. The list is replaced only through
 * reset, which copies the caller's items and redraws everything. A favorite tap flips the flag on
 * the bound DTO, reports the new value to the listener and animates the icon. numberOfItemNameLine
 * is read on every bind, so a change shows on cells bound after it.
 */
package jp.co.solnevan.android.ponparemall.activity.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.app.adapter.dto.ItemCassetteDto
import jp.co.solnevan.android.ponparemall.util.animateToTurnOffFavorite
import jp.co.solnevan.android.ponparemall.util.animateToTurnOnFavorite
import jp.co.solnevan.android.ponparemall.util.toStringWithSeparator
import jp.co.solnevan.android.ponparemall.util.PicassoUtil

/**
 * 商品カセットのグリッド表示用Adapter
 */
class ItemCassetteGridSimpleAdapter(
    private val context: Context,
    private val listener: OnClickListener) :
RecyclerView.Adapter<ItemCassetteGridSimpleAdapter.ViewHolder>() {

    /**
     * Looks up each child view once when the holder is created, so binding does not search the
     * view tree again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cassette: LinearLayout = view.findViewById(R.id.item_cassette)
        val favoriteButton: ImageView = view.findViewById(R.id.favorite_button)
        val image: ImageView = view.findViewById(R.id.item_image)
        val name: TextView = view.findViewById(R.id.item_name)
        val price: TextView = view.findViewById(R.id.item_price)
    }

    /**
     * Owned by the adapter; reset clears it and copies elements in, so later changes to the
     * caller's list do not show here.
     */
    private var dataSet: MutableList<ItemCassetteDto> = mutableListOf()

    /** アイテム名 ライン数 */
    var numberOfItemNameLine: Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_layout_item_cassette_grid_simple, parent, false)
        return ViewHolder(view)
    }

    /**
     * Reads the DTO at this position and writes its values into recycled views. Every view state
     * and listener is set again on each bind so nothing is left over from the item the holder
     * showed before.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dataSet[position]

        PicassoUtil.loadUriCrop(item.itemImageUrl, holder.image)
        holder.name.text = item.itemName
        // Setting both the line count and the max lines gives every name exactly N lines of
        // height. For example, with 2 a one-word name still takes two lines, so cells in a row
        // line up.
        holder.name.setLines(numberOfItemNameLine)
        holder.name.maxLines = numberOfItemNameLine

        // A null price leaves the text empty instead of showing "null".
        holder.price.text = item.salePriceIncTax?.let { it.toStringWithSeparator() }
        holder.favoriteButton.setBackgroundResource(if (item.isFavorite) R.drawable.icon_favorite_action else R.drawable.icon_favorite_disabled)
        holder.favoriteButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Items with no shop URL or manage ID ignore the tap, and their favorite state
                // stays unchanged.
                val shopUrl = item.shopUrl ?: return
                val itemManageId = item.itemManageId ?: return
                // The flag is flipped on the shared DTO so a later rebind after scrolling shows
                // the new state. The listener gets the new value, so true means added.
                item.isFavorite = !item.isFavorite
                listener.onFavorite(shopUrl, itemManageId, item.isFavorite)

                // お気に入りのアニメーション
                if (item.isFavorite) {
                    view.animateToTurnOnFavorite()
                } else {
                    view.animateToTurnOffFavorite()
                }
            }
        })
        // Opens the item only when both identifiers are present, the same rule the favorite button
        // uses.
        holder.cassette.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val shopUrl = item.shopUrl ?: return
                val itemManageId = item.itemManageId ?: return
                listener.onClick(shopUrl, itemManageId)
            }
        })
    }

    override fun getItemCount(): Int = dataSet.size

    interface OnClickListener {

        fun onClick(shopUrl: String, itemManageId: String)

        fun onFavorite(shopUrl: String, itemManageId: String, isAdded: Boolean)

    }

    /**
     * A null list is treated as empty. notifyDataSetChanged redraws all cells because no finer
     * change range is tracked.
     */
    fun reset(infoList: List<ItemCassetteDto>?) {
        dataSet.clear()
        if (infoList != null) {
            dataSet.addAll(infoList)
        }
        notifyDataSetChanged()
    }
}
