/*
 * Feeds one vertical list of feature cassettes, each showing an image, a name and lead text, and
 * reports a tap as that item's url through FeatureCassetteListener. refresh replaces the backing
 * list, addAll appends to it and clear empties it. Each of the three sends the matching
 * RecyclerView notification so the rows redraw.
 */
package jp.co.solnevan.android.ponparemall.activity.feature.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.network.settingfile.response.FeatureResponse.CategoryList.FeatureList
import jp.co.solnevan.android.ponparemall.util.PicassoUtil

/**
 * 特集一覧のアイテムリスト
 */
class FeatureCassetteAdapter(val mContext: Context) : RecyclerView.Adapter<FeatureCassetteAdapter.ViewHolder>() {

    var featureCassetteListener: FeatureCassetteListener? = null
    /**
     * Starts empty. After refresh it is the caller's own list object, not a copy, so later addAll
     * and clear change that same list.
     */
    private var dataSet: MutableList<FeatureList> = mutableListOf()

    interface FeatureCassetteListener {
        fun onClickFeatureCassette(url: String)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val featureCassette: LinearLayout = view.findViewById(R.id.feature_cassette)
        val featureImage: ImageView = view.findViewById(R.id.feature_image)
        val featureName: TextView = view.findViewById(R.id.feature_name)
        val featureLead: TextView = view.findViewById(R.id.feature_lead)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_layout_feature_cassette, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dataSet[position]
        PicassoUtil.loadUriCrop(item.imgUrl, holder.featureImage)
        holder.featureName.text = item.name
        holder.featureLead.text = item.lead
        // The click listener is set again on every bind and captures that bind's item, so a
        // recycled row reports the item it shows now. A null url or a missing listener makes the
        // tap do nothing.
        holder.featureCassette.setOnClickListener {
            item.url?.let {
                featureCassetteListener?.onClickFeatureCassette(it)
            }
        }
    }

    /**
     * 特集一覧の更新通知
     */
    fun refresh(featureList: MutableList<FeatureList>?) {
        featureList?.let {
            dataSet = it
            notifyDataSetChanged()
        }
    }

    /**
     * 特集一覧の追加
     */
    fun addAll(featureList: MutableList<FeatureList>?) {
        // This is read before appending so the inserted range starts after the old rows. For
        // example, with 3 rows and 2 new items, rows 3 and 4 are reported as inserted. A null list
        // changes nothing.
        val startPosition = itemCount
        featureList?.let {
            val size = it.size
            dataSet.addAll(it)
            notifyItemRangeInserted(startPosition, size)
        }
    }

    /**
     * データクリア
     */
    fun clear() {
        dataSet.clear()
        notifyDataSetChanged()
    }

    /**
     * 特集一覧リストのボタン押下コールバック
     */
    fun setListener(featureCassetteListener: FeatureCassetteListener) {
        this.featureCassetteListener = featureCassetteListener
    }
}
