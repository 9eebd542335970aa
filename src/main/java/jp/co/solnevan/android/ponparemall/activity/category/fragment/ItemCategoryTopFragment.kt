/*
 * Shows the top level of a shop's item categories as a list, taken from the child list that the
 * store API returns for the shop URL alone, with no header row. The shop URL and the optional
 * selected code go into the arguments in newInstance and are read back in onCreate. The host
 * activity becomes the listener in onAttach and is passed to the adapter built in onCreateView.
 * Each onResume sends the request behind a progress indicator, and the response fills the adapter
 * and attaches it to the RecyclerView. onPause cancels a pending call and clears the adapter, so
 * the list is reloaded on the next resume.
 */
package jp.co.solnevan.android.ponparemall.activity.category.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractFragment
import jp.co.solnevan.android.ponparemall.activity.category.adapter.ItemCategoryTopAdapter
import jp.co.solnevan.android.ponparemall.common.setDivider
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.store.StoreService
import jp.co.solnevan.android.ponparemall.network.store.response.ItemCategoryListResponse

import retrofit2.Call

class ItemCategoryTopFragment: AbstractFragment() {

    companion object {
        private const val PARAM_SHOP_URL = "shopUrl"
        private const val PARAM_SELECTED_CATEGORY_CODE = "selectedCategoryCode"

        fun newInstance(shopUrl: String, selectedCategoryCode: String? = null): ItemCategoryTopFragment {
            val fragment = ItemCategoryTopFragment()
            val args = Bundle()
            args.putSerializable(PARAM_SHOP_URL, shopUrl)
            // A null selected code is stored as null and read back as null, which the adapter
            // receives as "nothing selected".
            args.putSerializable(PARAM_SELECTED_CATEGORY_CODE, selectedCategoryCode)
            fragment.arguments = args
            return fragment
        }
    }

    private var shopUrl: String = ""

    private var listener: ItemCategoryTopListener? = null
    /** 選択状態表示 */
    private var selectedCategoryCode: String? = null

    private var adapter: ItemCategoryTopAdapter? = null
    /**
     * Set only once a request has been sent, so onPause checks isInitialized before cancelling it.
     */
    private lateinit var itemCategoryListCall: Call<ItemCategoryListResponse>


    interface ItemCategoryTopListener {
        /**
         * カテゴリ選択時
         *
         * - Parameters:
         *   - category: カテゴリ情報
         *
         */
        fun onChildClick(category: ItemCategoryListResponse.ItemCategoryInfo)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // The return leaves onCreate, so without a shop URL, shopUrl stays "" and
            // selectedCategoryCode stays null even if it was supplied.
            shopUrl = getString(PARAM_SHOP_URL) ?: return
            selectedCategoryCode = getString(PARAM_SELECTED_CATEGORY_CODE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_item_category_list, container, false).apply {

            val categorySearchList = findViewById<RecyclerView>(R.id.category_search_list)
            categorySearchList?.setDivider(this@ItemCategoryTopFragment.context)
        }
        // Runs after onAttach, so the adapter receives the listener that is already set; the
        // adapter is attached to the list only later, in showList.
        setView()
        return rootView
    }

    override fun onResume() {
        super.onResume()

        // 商品カテゴリリスト取得
        callItemCategoryList(shopUrl)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is ItemCategoryTopListener) {
            listener = context
        } else {
            // A host activity that lacks the interface makes attaching fail at once with a
            // RuntimeException.
            throw RuntimeException("$context must implement ItemCategoryTopListener")
        }
    }

    override fun onPause() {
        super.onPause()
        if (::itemCategoryListCall.isInitialized) {
            itemCategoryListCall.cancel()
        }
        // Clearing here keeps old rows hidden while the screen is paused, until the request sent
        // in onResume refills the list.
        adapter?.clear()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    private fun callItemCategoryList(shopUrl: String) {
        // Without an activity, nothing is requested and the progress indicator is not shown.
        val caller = abstractActivity ?: return
        caller.showProgress()

        // No category code is passed here, unlike the request for a sub level; getChild = true
        // asks for the child list that becomes the rows.
        itemCategoryListCall = StoreService(caller.applicationContext).callItemCategoryList(
                shopUrl = shopUrl,
                getChild = true,
                callback = object : ModelCallback<ItemCategoryListResponse>() {

                    override fun onResponse(response: ItemCategoryListResponse) {
                        caller.dismissProgress()

                        // The indicator is already hidden, so an error leaves the list as it was.
                        if (response.hasError) {
                            return
                        }

                        /* 表示用のリスト作成 */
                        val categoryList = response.childrenCategoryList

                        /* リスト表示 */
                        showList(categoryList)
                    }

                    // Cancel and failure only hide the progress indicator.
                    override fun onCancel() {
                        caller.dismissProgress()
                    }

                    override fun onFailure(throwable: Throwable?) {
                        caller.dismissProgress()
                    }
                }
            )
    }

    /** リスト設定
     *
     * - Parameters:
     *   - categoryList: カテゴリ一覧リスト
     */
    private fun showList(categoryList: List<ItemCategoryListResponse.ItemCategoryInfo>?) {
        // The child list goes to the adapter as is, with no header row, and it is null when the
        // response has none.
        adapter?.refresh(categoryList)

        val categorySearchList = view!!.findViewById<RecyclerView>(R.id.category_search_list)
        categorySearchList.adapter = adapter
    }

    /** 画面セット */
    private fun setView() {
        // The selected code lets the adapter mark the matching row as selected.
        adapter = ItemCategoryTopAdapter(listener, selectedCategoryCode)
    }

}
