/*
 * Shows a shop's reviews in a dialog, fetching them page by page through StoreService and
 * appending each page to a ShopReviewAdapter. The companion's show methods build an instance
 * holding the shop URL and name. onCreateView builds the views and requests page one, and the
 * scroll listener requests later pages as the list nears its end. loadShopReview sets the shared
 * loading flag and shopReviewCall, the callback clears loading, onPause cancels the call and
 * onResume sends it again. Only the first page's response fills and reveals the header with the
 * overall and per-category scores.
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
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractActivity
import jp.co.solnevan.android.ponparemall.activity.app.decoration.VerticalListDividerDecoration
import jp.co.solnevan.android.ponparemall.activity.item.adapter.ShopReviewAdapter
import jp.co.solnevan.android.ponparemall.enums.ShopReviewItem
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.item.response.dto.ItemInfo
import jp.co.solnevan.android.ponparemall.network.store.StoreService
import jp.co.solnevan.android.ponparemall.network.store.response.ShopReviewResponse
import jp.co.solnevan.android.ponparemall.util.ReviewUtil

import calvizo.core.util.DisplayUtil

import retrofit2.Call

class ShopReviewDialog : DialogFragment() {
    private var parent: AbstractActivity? = null
    private var shopUrl: String? = null
    private var shopName: String? = null
    private var adapter: ShopReviewAdapter? = null
    /**
     * Last page number the server reported; it stays 0 until a page arrives, so the first request
     * asks for page 1.
     */
    private var currentPage = 0
    /**
     * Total pages the server reported; it stays 0 until a page arrives, so the scroll listener
     * cannot request anything before then.
     */
    private var pageCount = 0
    /**
     * True from sending a request until its callback runs while the fragment is added;
     * loadShopReview refuses to start a second request while it is set.
     */
    var loading: Boolean = false
    /**
     * Holds the latest request; it is assigned only in loadShopReview, so readers must know a
     * request was sent first.
     */
    private lateinit var shopReviewCall: Call<ShopReviewResponse>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.PonpareMallTheme_NormalDialog)
        // A dialog the framework recreates gets its shop back from the arguments and its parent
        // from the activity it is attached to.
        parent = activity as? AbstractActivity
        shopUrl = arguments?.getString(KEY_SHOP_URL)
        shopName = arguments?.getString(KEY_SHOP_NAME)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A touch outside cancels the dialog, which reaches onCancel below.
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Size the dialog to the parent's visible frame minus a margin
        val dialog = dialog
        val layoutParams = dialog?.window?.attributes
        val windowVisibleDisplayFrame = Rect()
        parent?.window?.decorView?.getWindowVisibleDisplayFrame(
            windowVisibleDisplayFrame
        )
        // The margin is subtracted once from each dimension: if dipToPx returns 120, a 1080x1920
        // frame gives a 960x1800 dialog.
        val flamePadding = DisplayUtil.dipToPx(
            context, 40
        )
        layoutParams?.width = windowVisibleDisplayFrame.width() - flamePadding
        layoutParams?.height = windowVisibleDisplayFrame.height() - flamePadding
        dialog?.window?.attributes = layoutParams
        // A transparent window background leaves the inflated layout to draw the dialog's visible
        // background.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.dialog_shop_review, null
        )
        setView(view)
        // Page one is requested only after setView has created the adapter and hidden the header.
        loadShopReview()
        return view
    }

    private fun setView(view: View) {
        // Without a context nothing is wired, not even the close button.
        val context = context ?: return

        view.findViewById<ImageView>(R.id.close_button).setOnClickListener { dismiss() }

        view.findViewById<RecyclerView>(R.id.review_list).addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(
                    recyclerView: RecyclerView, dx: Int, dy: Int
                ) {
                    super.onScrolled(recyclerView, dx, dy)

                    val recyclerView = requireView().findViewById<RecyclerView>(R.id.review_list)
                    if (recyclerView.layoutManager is LinearLayoutManager) {
                        val llm = recyclerView.layoutManager as LinearLayoutManager
                        // NO_POSITION, as on an empty list, is treated as position 0.
                        val lastVisibleItemPosition = llm.findLastVisibleItemPosition()
                            .takeIf { it != RecyclerView.NO_POSITION } ?: 0

                        // Fetch the next page when nearing the end of the list
                        if (lastVisibleItemPosition >= llm.itemCount - 5 && currentPage < pageCount) {
                            // With 20 items the threshold is 15, so showing index 15 or later asks
                            // for currentPage + 1 while pages remain; repeated scroll events
                            // during a request stop at the loading check.
                            loadShopReview()
                        }
                    }
                }
            }
        )

        view.findViewById<TextView>(R.id.shop_name).text = shopName

        // Stays invisible until the first page's response fills it.
        view.findViewById<LinearLayout>(R.id.header_area).visibility = View.INVISIBLE

        adapter = ShopReviewAdapter(context)
        view.findViewById<RecyclerView>(R.id.review_list).adapter = adapter

        view.findViewById<RecyclerView>(R.id.review_list).addItemDecoration(
            VerticalListDividerDecoration(
                context
            )
        )
    }

    override fun onCancel(dialog: DialogInterface) {
        // Cancelling always dismisses, so the dialog is removed from the fragment manager.
        dismiss()
    }

    override fun onPause() {
        super.onPause()
        // The call is never assigned when loadShopReview returned early for a missing URL or
        // activity.
        if (this::shopReviewCall.isInitialized) {
            shopReviewCall.cancel()
        }
    }

    override fun onResume() {
        super.onResume()
        // A request cancelled in onPause before its page arrived leaves loading set, and is sent
        // again. loading is set only together with shopReviewCall.
        if (loading && shopReviewCall.isCanceled) {
            loading = false
            loadShopReview()
        }
    }

    private fun loadShopReview() {
        // With no URL or no activity, nothing is sent and loading stays false.
        val shopUrl = this.shopUrl ?: return
        val context = activity?.applicationContext ?: return
        if (loading) {
            return
        }
        loading = true
        // The next page number follows the last one received, so a failed page is asked for again
        // on the next attempt.
        shopReviewCall = StoreService(context).callReview(
            shopUrl, page = currentPage + 1, callback = createShopReviewCallback()
        )
    }

    private fun createShopReviewCallback(): ModelCallback<ShopReviewResponse> {
        return object : ModelCallback<ShopReviewResponse>() {
            override fun onResponse(response: ShopReviewResponse) {
                // Once detached, the response is dropped and loading is left set, which onResume
                // can detect and resend.
                if (!isAdded) {
                    return
                }
                // Cleared before parsing, so even a response without review info lets the next
                // scroll send a request.
                loading = false
                response.shopReviewInfo?.let { shopReviewInfo ->
                    currentPage = shopReviewInfo.page
                    // Both counters come from the server; a missing shopReviewInfo leaves them
                    // unchanged.
                    pageCount = shopReviewInfo.pageCount

                    // Header data is taken from page one only; later pages just add reviews.
                    if (currentPage == 1) {
                        setShopReviewInfo(shopReviewInfo)
                        requireView().findViewById<LinearLayout>(R.id.header_area).visibility = View.VISIBLE
                    }

                    // A null or empty review list adds nothing, though the page counters have
                    // already advanced.
                    shopReviewInfo.reviewList?.takeIf { it.isNotEmpty() }?.let { reviewList ->
                        adapter?.addAll(reviewList)
                    }
                }
            }

            /**
             * A failure keeps currentPage, so the next trigger asks for the same page again.
             */
            override fun onFailure(t: Throwable?) {
                if (!isAdded) {
                    return
                }
                loading = false
            }
        }
    }

    /**
     * Fills the header: the overall star image and score, the review count, then each known
     * category's slot.
     */
    private fun setShopReviewInfo(shopReviewInfoDto: ShopReviewResponse.ShopReviewInfo) {
        requireView().findViewById<ImageView>(R.id.review_score_image).setImageResource(
            ReviewUtil.getShopStarResource(
                shopReviewInfoDto.evaluateAverage
            )
        )
        requireView().findViewById<TextView>(R.id.review_score).text = shopReviewInfoDto.evaluateAverage
        requireView().findViewById<TextView>(R.id.review_count).text = getString(
            R.string.format_detail_review_count, shopReviewInfoDto.count
        )

        shopReviewInfoDto.evaluateAverageItemList?.forEach { reviewItem ->
            var viewSet: ReviewViewSet? = null
            var labelResId: Int? = null

            // Each category writes to a fixed slot: Assortment 1, Information 2, Payment 3, Staff
            // 4, Delivery 5, Package 6; any other id leaves viewSet null and is skipped.
            when (ShopReviewItem.from(reviewItem.evalItemId)) {
                ShopReviewItem.Delivery -> {
                    viewSet = ReviewViewSet(
                        scoreLabel = requireView().findViewById(R.id.review_score_label_item_5),
                        scoreImage = requireView().findViewById(R.id.review_score_image_item_5),
                        scoreText = requireView().findViewById(R.id.review_score_item_5)
                    )
                    labelResId = R.string.label_item_delivery
                }
                ShopReviewItem.Staff -> {
                    viewSet = ReviewViewSet(
                        scoreLabel = requireView().findViewById(R.id.review_score_label_item_4),
                        scoreImage = requireView().findViewById(R.id.review_score_image_item_4),
                        scoreText = requireView().findViewById(R.id.review_score_item_4)
                    )
                    labelResId = R.string.label_item_staff
                }
                ShopReviewItem.Assortment -> {
                    viewSet = ReviewViewSet(
                        scoreLabel = requireView().findViewById(R.id.review_score_label_item_1),
                        scoreImage = requireView().findViewById(R.id.review_score_image_item_1),
                        scoreText = requireView().findViewById(R.id.review_score_item_1)
                    )
                    labelResId = R.string.label_item_assortment
                }
                ShopReviewItem.Package -> {
                    viewSet = ReviewViewSet(
                        scoreLabel = requireView().findViewById(R.id.review_score_label_item_6),
                        scoreImage = requireView().findViewById(R.id.review_score_image_item_6),
                        scoreText = requireView().findViewById(R.id.review_score_item_6)
                    )
                    labelResId = R.string.label_item_package
                }
                ShopReviewItem.Payment -> {
                    viewSet = ReviewViewSet(
                        scoreLabel = requireView().findViewById(R.id.review_score_label_item_3),
                        scoreImage = requireView().findViewById(R.id.review_score_image_item_3),
                        scoreText = requireView().findViewById(R.id.review_score_item_3)
                    )
                    labelResId = R.string.label_item_payment
                }
                ShopReviewItem.Information -> {
                    viewSet = ReviewViewSet(
                        scoreLabel = requireView().findViewById(R.id.review_score_label_item_2),
                        scoreImage = requireView().findViewById(R.id.review_score_image_item_2),
                        scoreText = requireView().findViewById(R.id.review_score_item_2)
                    )
                    labelResId = R.string.label_item_information
                }
                else -> { }
            }

            // When a category appears more than once, its last entry's values remain.
            viewSet?.let {
                labelResId?.let { resId -> it.scoreLabel.text = getString(resId) }
                // The score text is shown as the server sent it, beside a small star image derived
                // from the same string.
                it.scoreText.text = reviewItem.evaluateAverage
                it.scoreImage.setImageResource(
                    ReviewUtil.getShopStarResource(
                        reviewItem.evaluateAverage, ReviewUtil.StarImageSize.Small
                    )
                )
            }
        }
    }

    /**
     * Groups the label, star image and score text of one category slot.
     */
    private data class ReviewViewSet(
        var scoreLabel: TextView, var scoreImage: ImageView, var scoreText: TextView
    )

    companion object {
        private const val KEY_SHOP_URL = "shop_url"
        private const val KEY_SHOP_NAME = "shop_name"

        /**
         * The values are stored as plain properties on this instance, and the shop URL and name
         * also in the fragment arguments, which onCreate reads back.
         */
        private fun newInstance(
            parent: AbstractActivity, shopUrl: String?, shopName: String?
        ): ShopReviewDialog {
            // parent is set directly here; after the framework recreates the dialog, onCreate
            // takes it from the attached activity instead.
            val dialog = ShopReviewDialog()
            dialog.parent = parent
            dialog.shopUrl = shopUrl
            dialog.shopName = shopName
            dialog.arguments = Bundle().apply {
                putString(KEY_SHOP_URL, shopUrl)
                putString(KEY_SHOP_NAME, shopName)
            }
            return dialog
        }

        /**
         * Takes the shop URL and name from the item; both may be null, and with a null URL no
         * reviews are requested.
         */
        fun show(
            parent: AbstractActivity, itemInfo: ItemInfo
        ) {
            newInstance(
                parent, itemInfo.shopUrl, itemInfo.shopName
            ).show(parent.supportFragmentManager, "shopReviewDialog")
        }

        /**
         * Shows the dialog under the same fragment tag as the item-based overload.
         */
        fun show(
            parent: AbstractActivity, shopUrl: String?, shopName: String?
        ) {
            newInstance(
                parent, shopUrl, shopName
            ).show(parent.supportFragmentManager, "shopReviewDialog")
        }
    }
}
