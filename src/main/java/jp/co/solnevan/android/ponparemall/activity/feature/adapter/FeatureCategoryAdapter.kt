/*
 * Shows a list of feature categories. Each row holds a category name and a nested list of that
 * category's features, drawn by the row's own FeatureCassetteAdapter. onCreateViewHolder builds
 * the inner adapter together with the holder, and every bind reloads it. A tap in any inner list
 * is passed as a url to the single FeatureCategoryListener set here.
 */
package jp.co.solnevan.android.ponparemall.activity.feature.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.app.decoration.VerticalListDividerDecoration
import jp.co.solnevan.android.ponparemall.common.setAdapterSafety
import jp.co.solnevan.android.ponparemall.network.settingfile.response.FeatureResponse.CategoryList

/**
 * 特集一覧のカテゴリ
 */
class FeatureCategoryAdapter(val mContext: Context) : RecyclerView.Adapter<FeatureCategoryAdapter.ViewHolder>() {

    interface FeatureCategoryListener {
        fun onClickFeatureCassette(url: String)
    }

    /**
     * Read only at the moment of a tap, so setListener also takes effect for rows created before
     * it was called.
     */
    private var featureCategoryListener: FeatureCategoryListener? = null
    private var dataSet: MutableList<CategoryList> = mutableListOf()

    class ViewHolder(view: View, featureCassetteAdapter: FeatureCassetteAdapter) : RecyclerView.ViewHolder(view) {
        val featureCategoryName: TextView = view.findViewById(R.id.feature_category_name)
        val featureList: RecyclerView = view.findViewById(R.id.feature_list)

        // Runs once per holder, so the divider decoration is added a single time even though the
        // holder is bound many times.
        init {
            // リスト用のAdapterを登録
            featureList.addItemDecoration(VerticalListDividerDecoration(featureList.context, 0, true))
            featureList.setAdapterSafety(featureCassetteAdapter)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_layout_feature_category, parent, false)
        // Every holder gets its own inner adapter, whose listener only passes the url on to the
        // outer listener.
        val adapter = FeatureCassetteAdapter(mContext).apply {
            setListener(object : FeatureCassetteAdapter.FeatureCassetteListener {
                override fun onClickFeatureCassette(url: String) {
                    featureCategoryListener?.onClickFeatureCassette(url)
                }
            })
        }
        return ViewHolder(view, adapter)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The category's featureList becomes the inner adapter's backing list. A null featureList
        // empties the inner adapter's items.
        val item = dataSet[position]
        // The inner adapter receives a copy made by toMutableList. Its addAll or clear therefore
        // leaves the category's own featureList unchanged.
        holder.featureCategoryName.text = item.categoryName
        (holder.featureList.adapter as? FeatureCassetteAdapter)?.refresh(item.featureList?.toMutableList() ?: mutableListOf())

    }

    /**
     * 特集一覧リストのボタン押下コールバック
     */
    fun setListener(featureCategoryListener: FeatureCategoryListener) {
        this.featureCategoryListener = featureCategoryListener
    }

    /**
     * 特集一覧の更新通知
     */
    fun refresh(categoryList: MutableList<CategoryList>?) {
        categoryList?.let {
            dataSet = it
            notifyDataSetChanged()
        }
    }

    /**
     * 特集一覧の追加
     */
    fun addAll(categoryList: MutableList<CategoryList>?) {
        // Captured before appending so notifyItemRangeInserted starts at the first new row. A null
        // list leaves both the data and the views untouched.
        val startPosition = itemCount
        categoryList?.let {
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
}
