/*
 * Lists ranked items as clickable cards, each with an image, name and tax-included price, and a
 * rank icon on the top five. refresh, addAll and clear supply the data, and each redraws the whole
 * list. A card tap passes the item's shopUrl and itemManageId to rankingItemClickListener, if one
 * is set.
 */
package jp.co.solnevan.android.ponparemall.activity.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.network.ranking.response.RankingResponse
import jp.co.solnevan.android.ponparemall.util.PicassoUtil
import jp.co.solnevan.android.ponparemall.util.RankingUtil
import jp.co.solnevan.android.ponparemall.util.addComma

class GenreSecondWeeklyRankingAdapter(val mContext: Context) : RecyclerView.Adapter<GenreSecondWeeklyRankingAdapter.GenreSecondWeeklyRankingViewHolder>() {
    private var dataSet: MutableList<RankingResponse.ItemInfo> = mutableListOf()

    /**
     * This is null by default, and then card taps do nothing.
     */
    var rankingItemClickListener: ((shopCode: String, itemCode: String) -> Unit)? = null

    class GenreSecondWeeklyRankingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cassetteItem: ConstraintLayout = view.findViewById(R.id.cassette_rank_genre_item)
        val itemRank: ImageView = view.findViewById(R.id.rank_genre_item)
        val itemImage: ImageView = view.findViewById(R.id.image_genre_item)
        val itemName: TextView = view.findViewById(R.id.text_genre_item_name)
        val itemPrice: TextView = view.findViewById(R.id.text_genre_item_price)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenreSecondWeeklyRankingViewHolder {
        val view = LayoutInflater.from(mContext)
                .inflate(R.layout.adapter_layout_genre_item_ranking, parent, false
                )
        return GenreSecondWeeklyRankingViewHolder(view)
    }

    override fun onBindViewHolder(holder: GenreSecondWeeklyRankingViewHolder, position: Int) {
        // The index is not bounds-checked, so a position outside dataSet throws here.
        dataSet[position].let { info ->
            holder.cassetteItem.setOnClickListener {rankingItemClickListener?.invoke(info.shopUrl, info.itemManageId)}
            // ランクは６位以降の場合、非表示（invisible）
            val rank = position + 1
            // The rank is the position plus one. Position 4 gives rank 5 and an icon from
            // RankingUtil; position 5 gives rank 6 and an INVISIBLE icon that still takes its
            // space.
            if (rank > 5) {
                holder.itemRank.visibility = View.INVISIBLE
            } else {
                holder.itemRank.visibility = View.VISIBLE
                holder.itemRank.setImageResource(RankingUtil.getRankingIcon(rank))
            }
            PicassoUtil.loadUriCrop(info.itemImgUrl, holder.itemImage)
            holder.itemName.text = info.itemName
            // The price is turned into a string before addComma is applied.
            holder.itemPrice.text = info.salePriceIncTax.toString().addComma()
        }
    }

    override fun getItemCount() = dataSet.size

    /**
     * A null list keeps the current items; otherwise dataSet becomes the caller's list itself, so
     * later addAll and clear change that list too.
     */
    fun refresh(infoList: MutableList<RankingResponse.ItemInfo>?) {
        infoList?.let {
            dataSet = it
            notifyDataSetChanged()
        }
    }

    /**
     * New items continue the numbering after the existing ones: with 10 items shown, the first
     * added item becomes rank 11 and has no icon.
     */
    fun addAll(infoList: List<RankingResponse.ItemInfo>?) {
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
