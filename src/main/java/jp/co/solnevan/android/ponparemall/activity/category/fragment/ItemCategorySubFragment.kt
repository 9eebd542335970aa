/*
 * Shows one level of a shop's item category tree as a list, with the category itself as the first
 * row and its child categories below it. The data is fetched from the store API each time the
 * fragment resumes. newInstance stores the arguments, and onCreate reads them back. onAttach takes
 * the host activity as the listener, and onCreateView builds the adapter with it. onResume sends
 * the request behind a progress indicator, and the callback builds the rows and attaches the
 * adapter to the RecyclerView. onPause cancels any pending call and empties the adapter, so every
 * resume reloads from scratch.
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
import jp.co.solnevan.android.ponparemall.activity.category.adapter.ItemCategorySubAdapter
import jp.co.solnevan.android.ponparemall.common.setDivider
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.store.StoreService
import jp.co.solnevan.android.ponparemall.network.store.response.ItemCategoryListResponse

import retrofit2.Call

class ItemCategorySubFragment: AbstractFragment() {

    companion object {
        private const val PARAM_SHOP_URL = "shopUrl"
        private const val PARAM_CATEGORY_CODE = "categoryCode"
        private const val PARAM_SELECTED_CATEGORY_CODE = "selectedCategoryCode"

        /**
         * 小・孫カテゴリ
         *
         * - Parameters:
         * - shopUrl: 店舗URL
         * - categoryCode: カテゴリコード
         * - selectedCategoryCode: 選択されたカテゴリーCODE（選択状態表示）
         * */
        fun newInstance(shopUrl: String, categoryCode: String, selectedCategoryCode: String? = null): ItemCategorySubFragment {
            val fragment = ItemCategorySubFragment()
            val args = Bundle()
            // The values are written with putSerializable but read back with getString in
            // onCreate, which works because each one is a String; a null selectedCategoryCode is
            // stored and read back as null.
            args.putSerializable(PARAM_SHOP_URL, shopUrl)
            args.putSerializable(PARAM_CATEGORY_CODE, categoryCode)
            args.putSerializable(PARAM_SELECTED_CATEGORY_CODE, selectedCategoryCode)
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * Empty until onCreate reads the arguments, and it stays empty if the shop URL argument is
     * missing.
     */
    private var shopUrl: String = ""

    private var categoryCode: String = ""

    /** 選択状態表示 */
    private var selectedCategoryCode: String? = null

    private var listener: ItemCategorySubListener? = null

    private var adapter: ItemCategorySubAdapter? = null

    /**
     * Assigned only when a request is actually sent, so onPause must check isInitialized before
     * cancelling.
     */
    private lateinit var itemCategoryListCall: Call<ItemCategoryListResponse>

    interface ItemCategorySubListener {
        /** 子カテゴリ選択時
         *
         * - Parameters:
         *   - category: 選択したカテゴリ
         */
        fun onChildClick(category: ItemCategoryListResponse.ItemCategoryInfo)

        /** 対象カテゴリ選択時
         *
         * - Parameters:
         *   - category: 選択したカテゴリ
         */
        fun onTargetClick(category: ItemCategoryListResponse.ItemCategoryInfo)

        /** 一つ上のカテゴリに戻る場合 */
        fun onToUpClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.apply {
            // Because apply is inline, this return leaves onCreate itself, so a missing shop URL
            // also leaves categoryCode empty and selectedCategoryCode null; a missing category
            // code skips only selectedCategoryCode.
            shopUrl = getString(PARAM_SHOP_URL) ?: return
            categoryCode = getString(PARAM_CATEGORY_CODE) ?: return
            selectedCategoryCode = getString(PARAM_SELECTED_CATEGORY_CODE)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_item_category_list, container, false).apply {

            val categorySearchList = findViewById<RecyclerView>(R.id.category_search_list)
            categorySearchList?.setDivider(this@ItemCategorySubFragment.context)
        }
        // This runs after onAttach, so the listener is already set when the adapter is built; the
        // adapter is not put on the RecyclerView until showList runs.
        setView()
        return rootView
    }

    override fun onResume() {
        super.onResume()

        // 商品カテゴリリスト取得
        callItemCategoryList(shopUrl, categoryCode)
    }

    private fun setView() {
        adapter = ItemCategorySubAdapter(listener, selectedCategoryCode)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host activity must implement the listener interface, or attaching fails with a
        // RuntimeException.
        if (context is ItemCategorySubListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement ItemCategorySubListener")
        }
    }

    override fun onPause() {
        super.onPause()
        if (::itemCategoryListCall.isInitialized) {
            itemCategoryListCall.cancel()
        }
        // Emptying the adapter here means a paused screen shows no stale rows, and the list is
        // filled again by the request in onResume.
        adapter?.clear()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /** API Call
     *  - カテゴリ一覧取得API
     *
     * - Parameters:
     *   - shopUrl: shopUrl。
     *   - categoryCode: String。カテゴリCODE
     */
    private fun callItemCategoryList(shopUrl: String, categoryCode: String) {
        // If there is no activity, no request is sent and no progress indicator is shown.
        val caller = abstractActivity ?: return
        caller.showProgress()

        itemCategoryListCall = StoreService(caller.applicationContext).callItemCategoryList(
                    shopUrl = shopUrl,
                    categoryCode = categoryCode,
                    getChild = true,
                    callback = object : ModelCallback<ItemCategoryListResponse>() {
                        override fun onResponse(response: ItemCategoryListResponse) {
                            caller.dismissProgress()

                            // The progress indicator is already hidden, so an error response
                            // leaves the list as onPause left it, with no message shown.
                            if (response.hasError) {
                                return
                            }

                            /* 表示用のリスト作成 */
                            val categoryList = arrayListOf<ItemCategoryListResponse.ItemCategoryInfo>()

                            // 親カテゴリ情報をリストに追加
                            categoryList.add(ItemCategoryListResponse.ItemCategoryInfo(
                                code = response.itemCategoryCode ?: "",
                                name = response.itemCategoryName ?: "",
                                sortOrder = null
                            ))
                            // 子カテゴリをリストに追加
                            val children = response.childrenCategoryList
                            // Example: a response with code "A" and two children gives three rows,
                            // with "A" as the header first; if the child list is null, only the
                            // header row remains; a missing code or name becomes "" and sortOrder
                            // is null.
                            if (children != null) {
                                categoryList.addAll(children)
                            }

                            /* リスト表示 */
                            showList(categoryList)
                        }

                        // Cancellation and failure only hide the progress indicator and leave the
                        // list unchanged.
                        override fun onCancel() {
                            caller.dismissProgress()
                        }

                        override fun onFailure(throwable: Throwable?) {
                            caller.dismissProgress()
                        }
                    }
            )
    }

    private fun showList(categoryList: List<ItemCategoryListResponse.ItemCategoryInfo>) {
        adapter?.refresh(categoryList)

        // The adapter is attached to the RecyclerView only here, after the data has been loaded
        // into it.
        val categorySearchList = view!!.findViewById<RecyclerView>(R.id.category_search_list)
        categorySearchList.adapter = adapter
    }

}
