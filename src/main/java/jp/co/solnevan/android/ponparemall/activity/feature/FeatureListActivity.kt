/*
 * Shows feature categories in a list with three quick-jump labels above it. onCreate wires the
 * labels and the list adapter. Each onResume sends a page-state event and requests the categories
 * again. The response fills the labels and refreshes the adapter. Tapping a label scrolls the
 * outer NestedScrollView to that category's row, and tapping a cassette sends an action event and
 * opens its URL. The response callback uses the lateinit adapter, so setView must have run before
 * any response arrives.
 */
package jp.co.solnevan.android.ponparemall.activity.feature

import android.os.Bundle
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.app.decoration.VerticalListDividerDecoration
import jp.co.solnevan.android.ponparemall.activity.feature.adapter.FeatureCategoryAdapter
import jp.co.solnevan.android.ponparemall.common.setAdapterSafety
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.SCFeatureList
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.settingfile.SettingFileService
import jp.co.solnevan.android.ponparemall.network.settingfile.response.FeatureResponse

import retrofit2.Call

class FeatureListActivity : AbstractDrawerActivity() {

    /**
     * A getter, so every access builds a new SCFeatureList to read the page name.
     */
    override val scPageName
        get() = SCFeatureList(applicationContext).PAGE_NAME

    override val headerTitleId: Int? = R.string.activity_feature_list

    private lateinit var featureCategoryAdapter: FeatureCategoryAdapter
    /**
     * Holds the most recent request returned by getFeature; each onResume overwrites it.
     */
    private var featureCall: Call<FeatureResponse>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feature_list)

        // Called from onCreate, which runs before onResume, so the adapter is initialized before
        // callFeature can deliver a response.
        setView()
    }

    override fun onResume() {
        super.onResume()
        // SiteCatalyst
        SCFeatureList(applicationContext).sendState()

        // Because the request is made here, the categories reload every time the screen returns to
        // the foreground.
        callFeature()
    }

    /**
     * 画面初期化
     */
    private fun setView() {
        // カテゴリの選択
        findViewById<TextView>(R.id.feature_category_select_name_1).setOnClickListener { scrollCategory(0) }
        findViewById<TextView>(R.id.feature_category_select_name_2).setOnClickListener { scrollCategory(1) }
        findViewById<TextView>(R.id.feature_category_select_name_3).setOnClickListener { scrollCategory(2) }

        // カセットの選択
        featureCategoryAdapter = FeatureCategoryAdapter(this)
        // Decorations accumulate on a RecyclerView, so this belongs in the one-time setup;
        // repeating it would draw stacked dividers.
        findViewById<RecyclerView>(R.id.feature_category_list).addItemDecoration(VerticalListDividerDecoration(applicationContext))
        findViewById<RecyclerView>(R.id.feature_category_list).setAdapterSafety(featureCategoryAdapter)
        featureCategoryAdapter.setListener(object : FeatureCategoryAdapter.FeatureCategoryListener {
            override fun onClickFeatureCassette(url: String) {
                SCFeatureList(applicationContext).sendAction(SCFeatureList.Action.FeatureCassette.name)
                openUrl(url)
            }
        })
    }

    /**
     * カテゴリ取得
     */
    private fun callFeature() {
        featureCall = SettingFileService(applicationContext).getFeature(object : ModelCallback<FeatureResponse>() {

            override fun onResponse(response: FeatureResponse) {
                // A null or empty category list leaves the labels and adapter as they were.
                response.categoryList?.let { categoryList ->
                    if (categoryList.isEmpty().not()) {
                        findViewById<TextView>(R.id.feature_category_select_name_1).text = categoryList[0].categoryName
                        // getOrNull keeps a short list from throwing. With two categories, label 3
                        // is given null text and shows nothing.
                        findViewById<TextView>(R.id.feature_category_select_name_2).text = categoryList.getOrNull(1)?.categoryName
                        findViewById<TextView>(R.id.feature_category_select_name_3).text = categoryList.getOrNull(2)?.categoryName

                        featureCategoryAdapter.refresh(categoryList.toMutableList())
                    }
                }
            }
        })
    }

    /**
     * 選択されたカテゴリの位置までスクロールする
     *
     * @param position 選択されたカテゴリのIndex
     */
    private fun scrollCategory(position: Int) {
        // A label left empty by a list of fewer than three categories has no row to scroll to.
        if (position >= featureCategoryAdapter.itemCount) return

        // SiteCatalyst
        SCFeatureList(applicationContext).sendAction(SCFeatureList.Action.CategorySelect.name)

        // The offset is the summed height of the category rows above the target. Position 0 gives
        // an empty range and offset 0. For position 2 with rows of 120 and 80 px, scrollY is 200.
        // A row with no laid-out view holder makes this throw TypeCastException.
        findViewById<RecyclerView>(R.id.feature_category_list)?.let { featureCategoryList ->
            var scrollY = 0
            (0..position.dec()).forEach{ index ->
                (featureCategoryList.findViewHolderForAdapterPosition(index)?.itemView?.findViewById<ConstraintLayout>(R.id.feature_category)
                        ?: throw TypeCastException("null cannot be cast to non-null type androidx.constraintlayout.widget.ConstraintLayout")).apply {
                    scrollY += (height).toInt()
                }
            }
            // Adding the list's top offset in its parent turns the in-list offset into a scroll
            // position. With scrollY 200 and top 150, the view scrolls to y = 350.
            findViewById<NestedScrollView>(R.id.feature_category_scroll)?.smoothScrollTo(0, scrollY + featureCategoryList.top)
        }

    }
}
