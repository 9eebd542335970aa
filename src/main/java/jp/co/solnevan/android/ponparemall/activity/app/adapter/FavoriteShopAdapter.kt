/*
 * Shows shops as clickable cards and lets the user add or remove each shop as a favourite through
 * FavoriteService. Callers fill the list with refresh, addAll or clear, and each of these redraws
 * the whole list. onBindViewHolder draws each FavoriteShopInfoData and sends card taps to the
 * listener given at construction. A heart tap first sends a ScFavorite action, then starts an add
 * or delete request. Only a response whose successFlg matches ApiFlag.On animates the heart and
 * flips the item's isFavoriteFlg.
 */
package jp.co.solnevan.android.ponparemall.activity.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractActivity
import jp.co.solnevan.android.ponparemall.activity.search.dto.FavoriteShopListData
import jp.co.solnevan.android.ponparemall.common.getViewVisibility
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScFavorite
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.favorite.FavoriteService
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteShopAddResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteShopDeleteResponse
import jp.co.solnevan.android.ponparemall.util.PicassoUtil
import jp.co.solnevan.android.ponparemall.util.ReviewUtil
import jp.co.solnevan.android.ponparemall.util.animateToTurnOffFavorite
import jp.co.solnevan.android.ponparemall.util.animateToTurnOnFavorite

import retrofit2.Call

class FavoriteShopAdapter(private val parent: AbstractActivity
                    , private val isValidFavoriteButton: Boolean
                    , private val clickListener: OnClickFavoriteShopListener)
    : RecyclerView.Adapter<FavoriteShopAdapter.FavoriteShopViewHolder>() {
    /**
     * Receives the tapped shop's URL and name; the adapter itself does not navigate.
     */
    interface OnClickFavoriteShopListener {
        fun onClick(shopUrl: String, shopName: String)
    }

    /**
     * The application context is used for inflating, tracking and service calls; the activity is
     * kept only to show error dialogs.
     */
    private val context = parent.applicationContext

    /**
     * This may be the same list object that was passed to refresh, so later addAll and clear also
     * change the caller's list.
     */
    private var dataSet: MutableList<FavoriteShopListData.FavoriteShopInfoData> = mutableListOf()
    private var favoriteShopAddCall: Call<FavoriteShopAddResponse>? = null
    private var favoriteShopDeleteCall: Call<FavoriteShopDeleteResponse>? = null

    class FavoriteShopViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val favoriteCassette: ConstraintLayout = view.findViewById(R.id.favorite_shop_cassette)
        val shopLogoImage: ImageView = view.findViewById(R.id.shop_logo_image)
        val favoriteButtonBase: ImageView = view.findViewById(R.id.favorite_button_base)
        val favoriteButton: ImageView = view.findViewById(R.id.favorite_button)
        val shopName: TextView = view.findViewById(R.id.shop_name)
        val reviewArea: LinearLayout = view.findViewById((R.id.review_area))
        val reviewScoreImage: ImageView = view.findViewById((R.id.review_score_image))
        val reviewScore: TextView = view.findViewById((R.id.review_score))
        val shopIntroduction: TextView = view.findViewById(R.id.shop_introduction)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteShopViewHolder {
        // 新しいViewを作成 (まだないため)
        val view = LayoutInflater.from(context)
                .inflate(R.layout.adapter_layout_favorite_shop, parent, false)
        return FavoriteShopViewHolder(view)
    }

    override fun onBindViewHolder(holder: FavoriteShopViewHolder, position: Int) {
        // getOrNull makes a position outside dataSet bind nothing, so the row keeps whatever it
        // showed before.
        dataSet.getOrNull(position)?.let { data ->
            holder.favoriteCassette.setOnClickListener { clickListener.onClick(data.shopUrl, data.shopName) }
            PicassoUtil.loadUriCrop(data.shopLogoUrl, holder.shopLogoImage, R.drawable.top_err)
            // When the button is disabled, both the base and the heart are GONE and take no room
            // in the row.
            val visibility = if (isValidFavoriteButton) View.VISIBLE else View.GONE
            holder.favoriteButtonBase.visibility = visibility
            holder.favoriteButton.visibility = visibility
            holder.favoriteButton.setBackgroundResource(if (data.isFavoriteFlg) R.drawable.icon_favorite_action else R.drawable.icon_favorite_disabled)
            // The click reads data.isFavoriteFlg at tap time, not at bind time, so after a
            // successful toggle the same row sends the opposite request.
            holder.favoriteButton.setOnClickListener {
                // お気に入りフラグがtrueだったら削除
                if (data.isFavoriteFlg) {
                    ScFavorite(context).sendAction(ScFavorite.Action.FavoriteShopDelete.name)
                    deleteFavorite(holder, data)
                } else {
                    ScFavorite(context).sendAction(ScFavorite.Action.FavoriteShopAdd.name)
                    addFavorite(holder, data)
                }
            }
            holder.shopName.text = data.shopName
            // The star image and score text are set only for an evaluable score; otherwise the
            // area's visibility follows isEvaluate being false.
            val isEvaluate = ReviewUtil.isEvaluate(data.shopReviewScore)
            if (isEvaluate) {
                holder.reviewScoreImage.setImageResource(ReviewUtil.getShopStarResource(data.shopReviewScore))
                holder.reviewScore.text = data.shopReviewScore
            }
            holder.reviewArea.visibility = getViewVisibility(isEvaluate)
            holder.shopIntroduction.text = data.shopIntroDescription
            holder.shopIntroduction.visibility = getViewVisibility(!data.shopIntroDescription.isNullOrEmpty())
        }
    }

    private fun addFavorite(holder: FavoriteShopViewHolder, data: FavoriteShopListData.FavoriteShopInfoData) {
        favoriteShopAddCall = FavoriteService(context).callShopAdd(data.shopUrl, object : AuthModelCallback<FavoriteShopAddResponse>() {
            override fun onResponse(response: FavoriteShopAddResponse) {
                // An error response shows its errors and returns before the success check, so the
                // icon and isFavoriteFlg stay unchanged.
                if (response.hasError) {
                    parent.showApiErrorDialog(2, response.errors)
                    return
                }
                // A response with no error but another successFlg leaves the row unchanged and
                // shows nothing.
                if (response.successFlg == ApiFlag.On.stringValue) {
                    holder.favoriteButton.animateToTurnOnFavorite()
                    data.isFavoriteFlg = true
                }
            }

            // A failed call shows the dialog without error details and leaves the flag as it was.
            override fun onFailure(t: Throwable?) {
                parent.showApiErrorDialog(2)
            }
        })
    }

    private fun deleteFavorite(holder: FavoriteShopViewHolder, data: FavoriteShopListData.FavoriteShopInfoData) {
        favoriteShopDeleteCall = FavoriteService(context).callShopDelete(data.shopUrl
                , object : AuthModelCallback<FavoriteShopDeleteResponse>() {
            override fun onResponse(response: FavoriteShopDeleteResponse) {
                // This mirrors addFavorite: only a success flag turns the heart off and clears
                // isFavoriteFlg.
                if (response.hasError) {
                    parent.showApiErrorDialog(2, response.errors)
                    return
                }
                if (response.successFlg == ApiFlag.On.stringValue) {
                    holder.favoriteButton.animateToTurnOffFavorite()
                    data.isFavoriteFlg = false
                }
            }

            override fun onFailure(t: Throwable?) {
                parent.showApiErrorDialog(2)
            }
        })
    }

    override fun getItemCount() = dataSet.size

    /**
     * A null list keeps the current data; a non-null one becomes dataSet by reference, not as a
     * copy.
     */
    fun refresh(infoList: MutableList<FavoriteShopListData.FavoriteShopInfoData>?) {
        infoList?.let {
            dataSet = it
            notifyDataSetChanged()
        }
    }

    fun addAll(infoList: List<FavoriteShopListData.FavoriteShopInfoData>?) {
        infoList?.let {
            dataSet.addAll(it)
            notifyDataSetChanged()
        }
    }

    fun clear() {
        dataSet.clear()
        notifyDataSetChanged()
    }

    /**
     * The id equals the position, so the third row has id 2, and ids shift when rows before it
     * change.
     */
    override fun getItemId(position: Int): Long {
        // position is handled as ID
        return position.toLong()
    }
}
