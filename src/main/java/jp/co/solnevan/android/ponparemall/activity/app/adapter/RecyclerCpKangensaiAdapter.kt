/*
 * Builds a horizontal list of banner images for the genres that appear both in a settings response
 * and among the flagged sibling genres of a genre search response. Callers store the two inputs
 * with addGenreSetting and addGenreInfo, or reset them with the clear methods. They must then call
 * refreshData, because storing new inputs alone does not change the displayed rows. refreshData
 * rebuilds the row list in sibling order and notifies the RecyclerView. Tapping an image passes
 * that genre's id and name to the listener.
 */
package jp.co.solnevan.android.ponparemall.activity.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.network.genre.response.GenreSearchResponse
import jp.co.solnevan.android.ponparemall.network.settingfile.response.TopKangensaiResponse
import jp.co.solnevan.android.ponparemall.util.PicassoUtil

/**
 * 還元祭ジャンル　イベントアダプター
 *
 * @property genreSettingData TopKangensaiResponse
 */
class RecyclerCpKangensaiAdapter : RecyclerView.Adapter<RecyclerCpKangensaiAdapter.ImageViewHolder>() {

    /**
     * Settings data: isEnabled gates the whole list, and genreList supplies the entries bound to
     * rows. It starts as an empty response so the methods can run before any data is set.
     */
    private var genreSettingData: TopKangensaiResponse = TopKangensaiResponse()

    /**
     * Search data whose siblingsGenre list decides which genres are shown and in what order.
     */
    private var genreData: GenreSearchResponse = GenreSearchResponse()

    /**
     * Rows actually bound to views; only refreshData rebuilds this list.
     */
    private val kangensaiList = mutableListOf<TopKangensaiResponse.KangensaiGenreList>()

    var listener: OnClickImagesListener? = null

    /**
     * 表示判定用
     *
     * @return Boolean
     */
    fun isVisibility(): Boolean {
        val genreVisibility = genreSettingData.isEnabled
        var flg = false
        // Sets flg when at least one sibling's flag equals ApiFlag.On's value as a string; an
        // empty sibling list leaves it false.
        genreData.siblingsGenre.forEach {
            if (it.isShoppingCntGenreFlg == ApiFlag.On.value.toString()) {
                flg = true
            }
        }
        // Both conditions are needed: enabled settings with no flagged sibling still give false,
        // so refreshData shows nothing.
        return genreVisibility && flg
    }

    /**
     * Refresh data
     *
     */
    fun refreshData() {
        // Cleared first so that a hidden state ends with zero rows.
        kangensaiList.clear()
        if (isVisibility()) {
            // Settings entries indexed by genre id; entries with a null id are skipped, and a
            // repeated id keeps the last entry.
            val dataMap = mutableMapOf<String, TopKangensaiResponse.KangensaiGenreList>()
            genreSettingData.genreList?.forEach {
                val genreId = it.genreId
                if (genreId != null) {
                    dataMap[genreId] = it
                }
            }
            // Iterating siblings gives sibling order, and flagged siblings with no settings entry
            // are dropped. For example, siblings A(on), B(off), C(on) with settings for C and A
            // give rows [A, C].
            genreData.siblingsGenre.forEach {
                if (it.isShoppingCntGenreFlg == ApiFlag.On.value.toString()) {
                    dataMap[it.genreId]?.let { it1 -> kangensaiList.add(it1) }
                }
            }
        }
        // The whole list may have changed, so a full refresh is sent.
        notifyDataSetChanged()
    }

    /**
     * OnCreateViewHolder
     *
     * @param parent ViewGroup
     * @param viewType Int
     * @return ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        return ImageViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_horizon_banner_image_small, null
            )
        )
    }

    /**
     * OnBindViewHolder
     *
     * @param holder ViewHolder
     * @param position Int
     */
    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        // An out-of-range position leaves the holder untouched.
        kangensaiList.getOrNull(position)?.let { pointCampaignInfo ->
            PicassoUtil.loadUriCrop(pointCampaignInfo.imageUrl, holder.recyclerImage)
            holder.recyclerImage.setOnClickListener {
                listener?.apply {
                    // A null genre id is reported as "00".
                    onClick(pointCampaignInfo.genreId ?: "00", pointCampaignInfo.genreName)
                }
            }
        }
    }

    /**
     * GetItemCount
     *
     * @return Int
     */
    override fun getItemCount(): Int {
        return kangensaiList.size
    }

    /**
     * Add genre setting
     *
     * @param infoList TopKangensaiResponse
     */
    fun addGenreSetting(infoList: TopKangensaiResponse) {
        genreSettingData = infoList
    }

    /**
     * Clear genre setting
     *
     */
    fun clearGenreSetting() {
        genreSettingData = TopKangensaiResponse()
    }

    /**
     * Add genre info
     *
     * @param infoList GenreSearchResponse
     */
    fun addGenreInfo(infoList: GenreSearchResponse) {
        genreData = infoList
    }

    /**
     * Clear genre info
     *
     */
    fun clearGenreInfo() {
        genreData = GenreSearchResponse()
    }

    /**
     * 画像タップリスナー
     */
    interface OnClickImagesListener {
        fun onClick(genreId: String,genreName: String?)
    }

    /**
     * ViewHolder ImageViewHolder
     *
     * @constructor
     *
     * @param view View
     */
    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var recyclerImage: AppCompatImageView = itemView.findViewById(R.id.recycler_image_small)
    }
}
