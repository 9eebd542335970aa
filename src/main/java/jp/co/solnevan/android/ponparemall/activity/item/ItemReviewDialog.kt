/*
 * Shows a dialog with one item's summary and a review list that loads more pages as the user
 * scrolls. The companion's show builds the fragment, stores the parent activity and item info in
 * fields, and adds it to the parent's fragment manager. onCreateView fills the header and installs
 * the adapter through setView, then starts the first request through loadItemReview. The callback
 * stores the page numbers from the response and appends its reviews, and the scroll listener asks
 * for the next page near the list's end. The loading flag stops overlapping requests, and onPause
 * cancels the latest request.
 */
package jp.co.solnevan.android.ponparemall.activity.item

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractActivity
import jp.co.solnevan.android.ponparemall.activity.app.decoration.VerticalListDividerDecoration
import jp.co.solnevan.android.ponparemall.activity.item.adapter.ItemReviewAdapter
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.item.ItemService
import jp.co.solnevan.android.ponparemall.network.item.response.ItemReviewResponse
import jp.co.solnevan.android.ponparemall.network.item.response.dto.ItemInfo
import jp.co.solnevan.android.ponparemall.ui.view.PointRateItemDetailTextView
import jp.co.solnevan.android.ponparemall.util.PicassoUtil
import jp.co.solnevan.android.ponparemall.util.ReviewUtil
import jp.co.solnevan.android.ponparemall.util.toStringWithSeparator

import calvizo.core.util.DisplayUtil

import retrofit2.Call

/**
 * 商品レビューダイアログ
 */
class ItemReviewDialog : DialogFragment() {

    /**
     * Read only in onActivityCreated, to measure the parent window's visible area when sizing the
     * dialog.
     */
    private var parent: AbstractActivity? = null
    private var itemInfo: ItemInfo? = null
    private var adapter: ItemReviewAdapter? = null
    /**
     * Last page number reported by the server; it is 0 before any response, so the first request
     * asks for page 1.
     */
    private var currentPage: Int = 0
    /**
     * Total pages from the last response; scrolling loads more only while currentPage is below
     * this.
     */
    private var pageCount: Int = 0
    /**
     * True from the start of a request until a callback runs while the fragment is still added.
     */
    var loading = false
    /**
     * Holds only the most recent request; being lateinit, onPause checks that it was assigned
     * before cancelling it.
     */
    lateinit var itemReviewCall: Call<ItemReviewResponse>

    companion object {
        /** newInstance  */
        private fun newInstance(parent: AbstractActivity, itemInfo: ItemInfo): ItemReviewDialog {
            val fragment = ItemReviewDialog()
            fragment.parent = parent
            fragment.itemInfo = itemInfo
            return fragment
        }

        /**
         * ダイアログを表示する
         * @param parent 親アクティビティ
         */
        fun show(parent: AbstractActivity, itemInfo: ItemInfo) {
            newInstance(parent, itemInfo).show(parent.supportFragmentManager, "itemReviewDialog")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.PonpareMallTheme_NormalDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val dialog = super.getDialog()
        val params = dialog?.window?.attributes

        // 親アクティビティの表示エリア(キーボード表示とかタイトルバーとか除いたエリア)を取得する
        val reactangle = Rect()
        // The visible display frame leaves out areas such as the status bar and an open keyboard.
        this.parent?.window?.decorView?.getWindowVisibleDisplayFrame(reactangle)

        // ダイアログ幅、高さ
        val dialogHorizontalMargin = DisplayUtil.dipToPx(
                context, 40)
        // The same margin is taken from both sizes; for example, a 1080×1800 px frame with 40dp at
        // 3× density (120 px) gives a 960×1680 px dialog.
        params?.width = reactangle.width() - dialogHorizontalMargin
        params?.height = reactangle.height() - dialogHorizontalMargin

        // ダイアログのバックグラウンドを透明にする
        dialog?.window?.attributes = params
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.dialog_item_review, null)
        setView(view)

        // The first page is requested as soon as the view exists, before any scroll event.
        loadItemReview()

        return view
    }

    private fun setView(view: View) {
        // With no item info, no listeners or adapter are attached, so the dialog shows an empty
        // layout.
        val itemInfo = itemInfo ?: return
        context?.let { context ->

            view.findViewById<ImageView>(R.id.close_button).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    this@ItemReviewDialog.dismiss()
                }
            })

            view.findViewById<RecyclerView>(R.id.review_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    val list = this@ItemReviewDialog.view!!.findViewById<RecyclerView>(R.id.review_list)
                    val layoutManager = list.layoutManager
                    (layoutManager as? LinearLayoutManager)?.let {
                        // An index of -1 means nothing is visible, and it is treated as 0.
                        val lastPosition = it.findLastVisibleItemPosition()
                                .let { if (it == -1) 0 else it }
                        // Loading starts once the last visible row reaches the final five; with 20
                        // rows the border is 15, so seeing row 15 triggers it. This check runs on
                        // every scroll event, so loadItemReview's loading flag keeps duplicate
                        // requests out.
                        val borderPosition = it.itemCount - 5
                        if (lastPosition >= borderPosition) {
                            // Before the first response both values are 0, so scrolling cannot
                            // request a page.
                            if (currentPage < pageCount) {
                                loadItemReview()
                            }
                        }
                    }
                }
            })

            val imageUrl = itemInfo.itemImgInfoList?.firstOrNull()?.itemImgUrl
            PicassoUtil.loadUriInside(imageUrl, view.findViewById(R.id.item_image), 110, 110, R.drawable.top_err)
            view.findViewById<TextView>(R.id.item_name).text = itemInfo.itemName
            view.findViewById<TextView>(R.id.shop_name).text = itemInfo.shopName
            // The tax-included price is cut to a whole number before grouping separators are
            // added.
            view.findViewById<TextView>(R.id.item_price).text = itemInfo.salePriceIncTax.toLong().toStringWithSeparator()
            view.findViewById<PointRateItemDetailTextView>(R.id.point_rate).setPointRate(itemInfo.pointRate.toInt())
            view.findViewById<TextView>(R.id.point_count).text = itemInfo.pointCount.toStringWithSeparator()
            val itemShipping = view.findViewById<TextView>(R.id.item_shipping)
            // Only the exact string value of ApiFlag.On counts as shipping included; any other
            // value, including null, shows the excluded label.
            if (itemInfo.incShippingFlg == ApiFlag.On.stringValue) {
                itemShipping.text = context.resources.getString(R.string.label_itemlist_inc_shipping)
                itemShipping.background = ContextCompat.getDrawable(context, R.drawable.shape_bg_item_cell_small_text_red)
            } else {
                itemShipping.text = context.resources.getString(R.string.label_itemlist_exc_shipping)
                itemShipping.background = ContextCompat.getDrawable(context, R.drawable.shape_bg_item_cell_small_text_gray)
            }

            view.findViewById<ImageView>(R.id.review_score_image).setImageResource(ReviewUtil.getStarResource(itemInfo.itemReviewScore))
            view.findViewById<TextView>(R.id.review_score).text = itemInfo.itemReviewScore
            view.findViewById<TextView>(R.id.review_count).text = getString(R.string.format_detail_review_count, itemInfo.itemReviewCount)

            // A new adapter is created for each view, so reviews loaded earlier are not kept.
            adapter = ItemReviewAdapter(context)
            view.findViewById<RecyclerView>(R.id.review_list).adapter = adapter
            view.findViewById<RecyclerView>(R.id.review_list).addItemDecoration(VerticalListDividerDecoration(context))
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        // A back press or an outside touch dismisses the fragment instead of only closing its
        // dialog.
        this.dismiss()
    }

    override fun onPause() {
        super.onPause()
        if (::itemReviewCall.isInitialized) {
            itemReviewCall.cancel()
        }
    }

    /**
     * 商品レビューを読み込む
     */
    private fun loadItemReview() {
        // Any missing key value stops the request early and leaves loading unchanged.
        val itemInfo = this.itemInfo ?: return
        val shopUrl = itemInfo.shopUrl ?: return
        val itemManageId = itemInfo.itemManageId ?: return
        val context = activity?.applicationContext?: return

        if (loading) {
            return
        }

        loading = true
        // The next page is always currentPage + 1, based on the page number the server last
        // returned.
        itemReviewCall = ItemService(context).callReview(
                shopUrl, itemManageId, page = currentPage + 1, callback = createItemReviewCallback())
    }

    private fun createItemReviewCallback(): ModelCallback<ItemReviewResponse> {
        return object : ModelCallback<ItemReviewResponse>() {
            override fun onResponse(response: ItemReviewResponse) {
                // Responses arriving after the fragment is removed are dropped; in that case
                // loading stays true.
                if (!this@ItemReviewDialog.isAdded) {
                    // すでに非アタッチ状態の場合は処理しない
                    return
                }
                loading = false

                val itemReviewInfo = response.itemReviewInfo ?: return
                // The page counters come from the server rather than a local count, so the next
                // request follows what the server returned.
                currentPage = itemReviewInfo.page
                pageCount = itemReviewInfo.pageCount

                val reviewList = itemReviewInfo.reviewList
                // An empty or missing list still updates the counters but adds nothing to the
                // adapter.
                if (reviewList == null || reviewList.isEmpty()) {
                    return
                }
                adapter?.addAll(reviewList)
            }

            override fun onFailure(t: Throwable?) {
                if (!this@ItemReviewDialog.isAdded) {
                    // すでに非アタッチ状態の場合は処理しない
                    return
                }
                // Clearing the flag lets the next scroll event retry the same page, because
                // currentPage did not change.
                loading = false
            }
        }
    }

}
