/*
 * Shows a ranked product list in a RecyclerView, with an optional final row that shows how many
 * items are loaded, and lets the user toggle each item's favorite state through FavoriteService.
 * Ranking responses and optional favorite lists are merged into RankingInfoDto rows by refresh.
 * Those rows are then bound by onBindViewHolder, and favorite clicks go through addFavorite or
 * deleteFavorite. Their callbacks change the row's isFavorite flag and report the new state to
 * OnRankingItemClickListener. refreshFavorites can update favorite flags later, and callPause
 * cancels the latest pending add and delete requests.
 */
package jp.co.solnevan.android.ponparemall.activity.ranking.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractActivity
import jp.co.solnevan.android.ponparemall.activity.ranking.adapter.dto.RankingInfoDto
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.favorite.FavoriteService
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteAddResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteDeleteResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteSituationResponse
import jp.co.solnevan.android.ponparemall.network.ranking.response.RankingResponse
import jp.co.solnevan.android.ponparemall.ui.view.PointRateItemDetailTextView
import jp.co.solnevan.android.ponparemall.util.LayoutUtil
import jp.co.solnevan.android.ponparemall.util.PicassoUtil
import jp.co.solnevan.android.ponparemall.util.RankingUtil
import jp.co.solnevan.android.ponparemall.util.animateToTurnOffFavorite
import jp.co.solnevan.android.ponparemall.util.animateToTurnOnFavorite

import retrofit2.Call

class RankingItemAdapter(
    private val parent: AbstractActivity,
    private val displayCount: Int,
    private val clickListener: OnRankingItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The application context, not the activity, is used to inflate rows and to build each
     * FavoriteService; the activity itself is used only for error dialogs.
     */
    private val context: Context = parent.applicationContext
    /**
     * Replaced by reference in refresh(infoList), so later addAll and refreshFavorites calls
     * change the caller's list object too.
     */
    private var dataSet: MutableList<RankingInfoDto> = mutableListOf()

    /**
     * Only the most recent add request is kept, so callPause can cancel just that one.
     */
    private var favoriteAddCall: Call<FavoriteAddResponse>? = null
    private var favoriteDeleteCall: Call<FavoriteDeleteResponse>? = null
    /**
     * Has no effect alone: getItemCount also needs the loaded count to be between 1 and
     * displayCount - 1 before the count row appears.
     */
    var shouldShowCountItem: Boolean = false

    override fun getItemViewType(position: Int): Int {
        // Any position past the last data index is the extra count row, which getItemCount only
        // adds at the end.
        return if (position > dataSet.lastIndex) {
            ViewType.ItemCount.value
        } else {
            ViewType.RankingItem.value
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ViewType.ItemCount.value) {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_item_ranking_item, parent, false)
            ItemCountViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_item_ranking, parent, false)
            RankingItemViewHolder(view)
        }
    }

    /**
     * Each bind sets new click listeners that capture this position's RankingInfoDto, so a
     * recycled holder never acts on the item it showed before.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is RankingItemViewHolder -> {
                val rankingItem = dataSet[position]
                holder.apply {
                    rankingItemCassette.setOnClickListener {
                        clickListener.onClick(rankingItem.shopUrl, rankingItem.itemManageId, rankingItem.itemUrl)
                    }

                    // Icon or number display is chosen in RankingItemViewHolder.setRanking.
                    setRanking(rankingItem.ranking.toInt())

                    PicassoUtil.loadUriCrop(rankingItem.itemImgUrl, rankingItemImage)
                    rankingItemName.text = rankingItem.itemName
                    rankingItemShopName.text = rankingItem.shopName

                    rankingPrice.text = LayoutUtil.getFormat3Separator(rankingItem.salePriceIncTax)
                    rankingPointRate.setPointRate(rankingItem.pointRate)
                    rankingPoint.text = LayoutUtil.getFormat3Separator(rankingItem.pointCount.toString())

                    rankingItemFavoriteSwitch.apply {
                        // The icon is set with no animation here; the animated change happens only
                        // in the favorite callbacks.
                        setBackgroundResource(if (rankingItem.isFavorite) R.drawable.icon_favorite_action else R.drawable.icon_favorite_disabled)

                        setOnClickListener {
                            // isFavorite is read when the user clicks, not when the row is bound,
                            // so a click after a successful add sends a delete.
                            if (rankingItem.isFavorite) {
                                deleteFavorite(holder, rankingItem)
                            } else {
                                addFavorite(holder, rankingItem)
                            }
                        }
                    }
                }
            }
            is ItemCountViewHolder -> {
                // The count row shows the number of loaded items, not displayCount.
                holder.countText.text = dataSet.size.toString()
            }
        }
    }

    override fun getItemCount(): Int {
        // Example with displayCount 100: 30 items and the flag on gives 31 rows, and row 30
        // becomes the count row. Both 0 items and 100 items give no extra row.
        return when (shouldShowCountItem && dataSet.size in 1 until displayCount) {
            true -> dataSet.size + 1
            else -> { dataSet.size }
        }
    }

    /**
     * The row id is just its position, so an id does not follow an item when the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * A null data does nothing. The UI changes only when the response has no error and successFlg
     * equals ApiFlag.On.stringValue; any other success flag is ignored.
     */
    internal fun addFavorite(holder: RankingItemViewHolder, data: RankingInfoDto?) {
        data?.also {
            val service = FavoriteService(context)
            favoriteAddCall = service.callAdd(
                data.shopUrl,
                data.itemManageId,
                object: AuthModelCallback<FavoriteAddResponse>() {
                    override fun onResponse(response: FavoriteAddResponse) {
                        if (response.hasError) {
                            parent.showApiErrorDialog(2,
                                response.errors)
                        } else if (response.successFlg == ApiFlag.On.stringValue) {
                            // The holder captured at click time gets the animation; if it was
                            // recycled before the reply arrived, another row's switch animates.
                            holder.rankingItemFavoriteSwitch.animateToTurnOnFavorite()
                            data.isFavorite = true
                            // The listener gets the new state (true) after the DTO is updated, so
                            // the list and the listener agree.
                            clickListener.onClickFavorite(
                                data.shopUrl,
                                data.itemManageId,
                                data.isFavorite
                            )
                        }
                    }

                    // Network failures show the error dialog without the response's error list,
                    // and the favorite flag stays unchanged.
                    override fun onFailure(t: Throwable?) {
                        parent.showApiErrorDialog(2)
                    }
                })
        }
    }

    /**
     * Mirrors addFavorite: it calls callDelete, turns the icon off, and reports false on success.
     */
    internal fun deleteFavorite(holder: RankingItemViewHolder, data: RankingInfoDto?) {
        data?.also {
            val service = FavoriteService(context)
            favoriteDeleteCall = service.callDelete(
                data.shopUrl,
                data.itemManageId,
                object: AuthModelCallback<FavoriteDeleteResponse>() {
                    override fun onResponse(response: FavoriteDeleteResponse) {
                        if (response.hasError) {
                            parent.showApiErrorDialog(2,
                                response.errors)
                        } else if (response.successFlg == ApiFlag.On.stringValue) {
                            holder.rankingItemFavoriteSwitch.animateToTurnOffFavorite()
                            data.isFavorite = false
                            clickListener.onClickFavorite(
                                data.shopUrl,
                                data.itemManageId,
                                data.isFavorite
                            )
                        }
                    }

                    override fun onFailure(t: Throwable?) {
                        parent.showApiErrorDialog(2)
                    }
                })
        }
    }

    /**
     * Builds DTOs from the raw ranking response. When favoriteList is null, merged items keep
     * their default favorite flag.
     */
    fun refresh(
        rankingList: List<RankingResponse.ItemInfo>,
        favoriteList: List<FavoriteSituationResponse.FavoriteSituationItemInfo>? = null
    ) {
        refresh(mergeResultList(rankingList, favoriteList))
    }

    fun refresh(infoList: MutableList<RankingInfoDto>?) {
        // A null list leaves the current data and display untouched.
        infoList ?: return
        this.dataSet = infoList
        notifyDataSetChanged()
    }

    /**
     * Appends a page. The insert range starts at the old size: with 20 rows and 10 new ones, rows
     * 20 to 29 are reported.
     */
    fun addAll(infoList: MutableList<RankingInfoDto>?) {
        // Read before the null check, but only used once the list is known to be non-null.
        val size = dataSet.size
        infoList ?: return
        dataSet.addAll(infoList)
        notifyItemRangeInserted(size, infoList.size)
    }

    fun clear() {
        dataSet.clear()
        notifyDataSetChanged()
    }

    /**
     * An item counts as a favorite only if some entry matches both its shopUrl and its
     * itemManageId. Items missing from favoriteList are set to not favorite.
     */
    fun refreshFavorites(favoriteList: List<FavoriteSituationResponse.FavoriteSituationItemInfo>) {
        var changed = false
        dataSet.forEach {
            val isFavorite = favoriteList.firstOrNull { favorite ->
                it.shopUrl == favorite.shopUrl && it.itemManageId == favorite.itemManageId
            } != null
            if (it.isFavorite != isFavorite) {
                it.isFavorite = isFavorite
                changed = true
            }
        }
        // Redraws only when at least one flag actually changed, so an unchanged favorite list
        // causes no rebind.
        if (changed) {
            notifyDataSetChanged()
        }
    }

    /**
     * Only the last add and last delete call are held, so earlier requests still pending are not
     * cancelled.
     */
    fun callPause() {
        favoriteAddCall?.cancel()
        favoriteDeleteCall?.cancel()
    }

    /**
     * Copies each ranking entry field by field into a new RankingInfoDto, keeping the response
     * order, and tags it with favorite status using the same shopUrl and itemManageId match as
     * refreshFavorites.
     */
    private fun mergeResultList(
        rankingList: List<RankingResponse.ItemInfo>,
        favoriteList: List<FavoriteSituationResponse.FavoriteSituationItemInfo>?
    ): MutableList<RankingInfoDto> {
        val result = mutableListOf<RankingInfoDto>()
        rankingList.forEach {
            val info = RankingInfoDto(
                it.itemId,
                it.genreId,
                it.itemName,
                it.itemManageId,
                it.salePriceIncTax,
                it.incShippingFlg,
                it.cardAvailableFlg,
                it.taxKind,
                it.itemImgUrl,
                it.pointRate,
                it.pointCount,
                it.ranking,
                it.shopTopUrl,
                it.shopUrl,
                it.shopName,
                it.shopId,
                it.itemUrl,
                it.rankingFluctuate,
                it.evaluateAverage,
                it.evaluateCount,
                it.nxdayDlvAvailableFlg,
                it.deferredPymntAvailableFlg,
                it.carrierPymntAvailableFlg,
                it.giftAvailableFlg,
                it.prchsStepDispFlg,
                it.codAvailableFlg
            )
            // A null list leaves isFavorite as constructed; an empty list marks every item as not
            // favorite.
            if (favoriteList != null) {
                val favorite = favoriteList.firstOrNull { favorite ->
                    info.shopUrl == favorite.shopUrl && info.itemManageId == favorite.itemManageId
                }
                info.isFavorite = favorite != null
            }
            result.add(info)
        }
        return result
    }

    /**
     * The values are returned by getItemViewType and compared in onCreateViewHolder to pick the
     * layout.
     */
    private enum class ViewType(val value: Int) {
        RankingItem(0), ItemCount(1)
    }

    /**
     * Looks up all views once at creation, so binding only sets their content.
     */
    class RankingItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val rankingItemCassette: ConstraintLayout = view.findViewById(R.id.ranking_item_cassette)
        val rankingItemFavoriteSwitch: ImageView =
            view.findViewById(R.id.ranking_item_favorite_switch)
        val rankingItemImage: ImageView = view.findViewById(R.id.ranking_item_image)
        val rankingNumberIcon: ImageView = view.findViewById(R.id.ranking_number_icon)
        val rankingNumberText: TextView = view.findViewById(R.id.ranking_number_text)
        val rankingItemName: TextView = view.findViewById(R.id.ranking_item_name)
        val rankingItemShopName: TextView = view.findViewById(R.id.ranking_item_shop_name)
        val rankingPrice: TextView = view.findViewById(R.id.ranking_item_price)
        val rankingPointRate: PointRateItemDetailTextView =
            view.findViewById(R.id.ranking_item_point_rate)
        val rankingPoint: TextView = view.findViewById(R.id.ranking_item_point)

        companion object {
            private const val MAX_RANK_SHOW_BY_ICON = 5
        }

        /**
         * Ranks up to MAX_RANK_SHOW_BY_ICON use an icon and hide the number text; for example, 3
         * shows the icon from RankingUtil.getRankingIcon(3), while 12 shows the text "12". Both
         * views are set every time because holders are reused.
         */
        fun setRanking(ranking:Int) {
            if (ranking <= MAX_RANK_SHOW_BY_ICON) {
                PicassoUtil.loadResource(RankingUtil.getRankingIcon(ranking), rankingNumberIcon)
                rankingNumberIcon.visibility = View.VISIBLE
                rankingNumberText.visibility = View.GONE
            } else {
                rankingNumberText.text = ranking.toString()
                rankingNumberIcon.visibility = View.GONE
                rankingNumberText.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Holds only the count text, which onBindViewHolder fills with the loaded item count.
     */
    class ItemCountViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val countText: TextView = view.findViewById(R.id.ranking_count)
    }
}
