/*
 * Shows FootprintItemInfo entries as image cells, each with a favorite toggle whose icon follows
 * isFavorite. A tap on the image sends the shop URL, item manage id and item URL to the listener
 * set through setOnClickImagesListener. A tap on the toggle sends an add or delete request through
 * FavoriteService and records an ScHome action. On a successful reply it animates the icon, flips
 * isFavorite on the shared item object and reports the new value to the listener. Errors go to the
 * parent activity's showApiErrorDialog, and callPause cancels the latest requests held in the two
 * call fields.
 */
package jp.co.solnevan.android.ponparemall.activity.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractActivity
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScHome
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.favorite.FavoriteService
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteAddResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteDeleteResponse
import jp.co.solnevan.android.ponparemall.network.footprint.response.dto.FootprintItemInfo
import jp.co.solnevan.android.ponparemall.util.PicassoUtil
import jp.co.solnevan.android.ponparemall.util.animateToTurnOffFavorite
import jp.co.solnevan.android.ponparemall.util.animateToTurnOnFavorite

import retrofit2.Call

/**
 * The activity is kept for showing error dialogs, while its applicationContext serves
 * FavoriteService and ScHome.
 */
class HorizontalFootprintAdapter(private val parent: AbstractActivity) :
    RecyclerView.Adapter<HorizontalFootprintAdapter.FootPrintHolder>() {

    class FootPrintHolder(view: View) : RecyclerView.ViewHolder(view) {
        val footprintCassette = itemView.findViewById(R.id.recycler_image) as ImageView
        val favoriteSwitch = view.findViewById(R.id.favorite_switch) as ImageView
    }

    private val dataSet: MutableList<FootprintItemInfo> = mutableListOf()

    /**
     * Each field holds only the most recent request of its kind, because a new tap overwrites the
     * reference. callPause can therefore cancel only the latest add and the latest delete.
     */
    private var favoriteAddCall: Call<FavoriteAddResponse>? = null
    private var favoriteDeleteCall: Call<FavoriteDeleteResponse>? = null

    private var listener: OnClickFootPrintListener? = null

    private val context: Context = parent.applicationContext

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FootPrintHolder {
        // Passing the parent with attachToRoot false gives the cell the RecyclerView's layout
        // params but leaves attaching to RecyclerView.
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_horizon_image_no_button, parent, false)
        return FootPrintHolder(v)
    }

    override fun onBindViewHolder(holder: FootPrintHolder, position: Int) {
        val info: FootprintItemInfo = dataSet[position]
        PicassoUtil.loadUriCrop(info.itemImgUrl, holder.footprintCassette)
        holder.footprintCassette.setOnClickListener {
            listener?.onClickImage(info.shopUrl, info.itemManageId, info.itemUrl) }

        // The icon is set from the current state on every bind, because holders are reused across
        // items. Any isFavorite value other than 1 shows the disabled icon.
        holder.favoriteSwitch.run {
            setBackgroundResource(
                if (info.isFavorite == 1) R.drawable.icon_favorite_action
                else R.drawable.icon_favorite_disabled
            )
            // Toggles the favorite state of the item
            setOnClickListener {
                // isFavorite is read when the tap happens, not when the cell is bound. After a
                // successful toggle, the callback changes the same info object, so the next tap on
                // that cell goes the other way without needing a rebind.
                if (info.isFavorite == 1) {
                    deleteFavorite(holder, info)
                    // The analytics action is sent as soon as the request starts, before it is
                    // known whether the request succeeds.
                    ScHome(context).sendAction(ScHome.Action.ItemHistoryFavoriteDelete.name)
                } else {
                    addFavorite(holder, info)
                    ScHome(context).sendAction(ScHome.Action.ItemHistoryFavoriteAdd.name)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    /**
     * The new item's position equals the size before adding.
     */
    fun add(info: FootprintItemInfo) {
        val startPosition = itemCount
        dataSet.add(info)
        notifyItemInserted(startPosition)
    }

    /**
     * A null list is ignored. Otherwise, 5 items plus 2 new ones gives an insert at 5 with a count
     * of 2.
     */
    fun addAll(infoList: List<FootprintItemInfo>?) {
        val startPosition = itemCount
        infoList?.apply {
            val itemCount = infoList.size
            dataSet.addAll(this)
            notifyItemRangeInserted(startPosition, itemCount)
        }
    }


    /**
     * After removeAt, itemCount is already the smaller size. Later rows are rebound from index, so
     * their click handlers capture the shifted items.
     */
    fun remove(index: Int) {
        dataSet.removeAt(index)
        notifyItemRemoved(index)
        notifyItemRangeChanged(index, itemCount)
    }

    /**
     * Empties the list and asks for a full rebind.
     */
    fun clear() {
        val itemCount = itemCount
        dataSet.clear()
        notifyDataSetChanged()
    }

    /**
     * Cancels whichever of the two stored calls exist. Requests that were replaced earlier in the
     * fields are not reachable here.
     */
    fun callPause() {
        favoriteAddCall?.cancel()
        favoriteDeleteCall?.cancel()
    }

    /**
     * A null item sends nothing and leaves favoriteAddCall unchanged.
     */
    private fun addFavorite(holder: FootPrintHolder, data: FootprintItemInfo?) {
        data?.let {
            favoriteAddCall = FavoriteService(context).callAdd(
                data.shopUrl,
                data.itemManageId,
                object : AuthModelCallback<FavoriteAddResponse>() {
                    override fun onResponse(response: FavoriteAddResponse) {
                        // An error response shows the dialog with its errors. A response without
                        // errors whose successFlg is not ApiFlag.On's string value leaves both the
                        // icon and isFavorite untouched.
                        if (response.hasError) {
                            parent.showApiErrorDialog(2, response.errors)
                        } else if (response.successFlg == ApiFlag.On.stringValue) {
                            holder.favoriteSwitch.animateToTurnOnFavorite()
                            // Setting isFavorite to 1 on the shared item makes later binds and
                            // taps see the favorite state, and the listener then receives 1.
                            data.isFavorite = 1
                            if (listener != null) listener?.onClickFavorite(
                                data.shopUrl, data.itemManageId, data.isFavorite)
                        }
                    }

                    override fun onFailure(t: Throwable?) {
                        // A failed call shows the dialog without error details and leaves the
                        // favorite state as it was.
                        parent.showApiErrorDialog(2)
                    }
                }
            )
        }
    }

    private fun deleteFavorite(holder: FootPrintHolder, data: FootprintItemInfo?) {
        data?.let {
            // Mirrors addFavorite. On success it animates the icon off, sets isFavorite to 0 and
            // reports 0 to the listener.
            favoriteDeleteCall = FavoriteService(context).callDelete(
                data.shopUrl,
                data.itemManageId,
                object : AuthModelCallback<FavoriteDeleteResponse>() {
                    override fun onResponse(response: FavoriteDeleteResponse) {
                        if (response.hasError) {
                            parent.showApiErrorDialog(2, response.errors)
                        } else if (response.successFlg == ApiFlag.On.stringValue) {
                            holder.favoriteSwitch.animateToTurnOffFavorite()
                            data.isFavorite = 0
                            if (listener != null) listener?.onClickFavorite(data.shopUrl, data.itemManageId, data.isFavorite)
                        }
                    }
                    override fun onFailure(t: Throwable?) {
                        parent.showApiErrorDialog(2)
                    }
                }
            )
        }
    }


    /**
     * onClickFavorite receives the state after a successful request, 1 after an add and 0 after a
     * delete. It is not called when the request fails.
     */
    interface OnClickFootPrintListener {
        fun onClickImage(shopUrl: String, itemManageId: String, url: String)
        fun onClickFavorite(shopUrl: String, itemManageId: String, isFavorite: Int)
    }

    /**
     * Only one listener is held, so a later call replaces the earlier one.
     */
    fun setOnClickImagesListener(listener: OnClickFootPrintListener) {
        this.listener = listener
    }

}
