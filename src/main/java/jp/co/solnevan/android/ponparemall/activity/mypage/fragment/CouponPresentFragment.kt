/*
 * Shows the signed-in user's present coupons as a list, with a popup for choosing one of four sort
 * orders and a link to the coupon ranking screen. After the view is created, setView wires the
 * search link, builds the adapter and builds the popup. onResume then replays the saved sort
 * choice through a simulated menu click. popupClick highlights the chosen entry, asks
 * clickListener for a reload and saves the choice. callMyCoupon cancels any pending request,
 * clears the adapter and fetches again, and couponCallback filters the result and switches between
 * the list layout and the empty layout.
 */
package jp.co.solnevan.android.ponparemall.activity.mypage.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractFragment
import jp.co.solnevan.android.ponparemall.activity.app.adapter.CouponPresentAdapter
import jp.co.solnevan.android.ponparemall.activity.app.decoration.VerticalListDividerDecoration
import jp.co.solnevan.android.ponparemall.activity.mypage.CouponDetailActivity
import jp.co.solnevan.android.ponparemall.activity.mypage.CouponRankingActivity
import jp.co.solnevan.android.ponparemall.enums.CouponCapitalKind
import jp.co.solnevan.android.ponparemall.enums.ImageSize
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScMyCoupon
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.coupon.CouponService
import jp.co.solnevan.android.ponparemall.network.coupon.CouponService.SortType
import jp.co.solnevan.android.ponparemall.network.coupon.response.CouponListResponse
import jp.co.solnevan.android.ponparemall.network.coupon.response.dto.PresentCouponInfo
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import kotlinx.android.synthetic.main.fragment_mycoupon_list.*
import calvizo.core.util.DisplayUtil
import retrofit2.Call

class CouponPresentFragment: AbstractFragment() {

    companion object {
        /**
         * Keeps the listener and context only in fields, not in arguments, so they are lost when
         * the framework re-creates the fragment; onAttach fills them in again.
         */
        fun newInstance(context: Context, listener: CouponPresentListener):CouponPresentFragment {
            return CouponPresentFragment().apply {
                this.clickListener = listener
                this.ownerContext = context
            }
        }
        /**
         * Key in the default SharedPreferences that holds the last sort, stored as
         * SortType.stringValue and read back with toInt.
         */
        const val PREFS_PRESENT_SORT = "my_coupon_present_sort"
    }
    lateinit var ownerContext: Context
    private lateinit var popupWindow: PopupWindow
    /**
     * Holds the request in flight so that a new sort or onPause can cancel it before its callback
     * fills the adapter.
     */
    private var myCouponCall: Call<CouponListResponse>? = null
    var adapter: CouponPresentAdapter? = null

    private var clickListener: CouponPresentListener? = null
    fun getClickListener(): CouponPresentListener? {
        return clickListener
    }
    fun setClickListener(clickListener: CouponPresentListener?) {
        this.clickListener = clickListener
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A fragment re-created by the framework has neither field set: it takes its activity and
        // loads its own list, as the adapter's listener would.
        if (!this::ownerContext.isInitialized) {
            ownerContext = context
        }
        if (clickListener == null) {
            clickListener = object : CouponPresentListener {
                override fun callRequest(sortType: SortType) = callMyCoupon(sortType)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_mycoupon_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setView()
    }

    override fun onResume() {
        super.onResume()
        // Runs only for a logged-in account, so a logged-out user gets no request and the layouts
        // stay as inflated.
        activity?.applicationContext?.let {
            if (AccountUtil.isStatusLogin(it)) {
                changeSortMenu()
            }
        }
    }

    /**
     * 前回選択したメニューを選択状態にする
     */
    private fun changeSortMenu() {
        // The menus exist here because onViewCreated, which calls setPopup, always runs before
        // onResume.
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ownerContext)
        val sort = sharedPreferences.getString(PREFS_PRESENT_SORT, null)?.toInt()
        // A missing key gives null, and SortType.New is used whenever SortType.from yields no
        // value.
        val sortType = SortType.from(sort) ?: SortType.New
        // performClick goes through popupClick, so the restored sort is highlighted, requested and
        // saved again in one path.
        when(sortType) {
            SortType.New -> menu1.performClick()
            SortType.Expire -> menu2.performClick()
            SortType.Rate -> menu3.performClick()
            SortType.Amount -> menu4.performClick()
        }
    }

    private fun saveSortMenu(viewId: Int) {
        val editor = PreferenceManager.getDefaultSharedPreferences(ownerContext).edit()
        // Any id other than the four menus is stored as New.
        val sortType = when(viewId) {
            R.id.menu1 -> SortType.New
            R.id.menu2 -> SortType.Expire
            R.id.menu3 -> SortType.Rate
            R.id.menu4 -> SortType.Amount
            else -> SortType.New
        }
        editor.putString(PREFS_PRESENT_SORT, sortType.stringValue)
        editor.apply()
    }

    /**
     * Filled only by setPopup; popupClick and changeSortMenu must not run before it.
     */
    private lateinit var menu1: TextView
    private lateinit var menu2: TextView
    private lateinit var menu3: TextView
    private lateinit var menu4: TextView

    private fun setView() {
        // setMyCoupon must run before any request, since couponCallback adds its results to
        // adapter.
        setSearchCoupon()
        activity?.let {
            sort_name.setOnClickListener {
                ScMyCoupon(ownerContext).sendAction(ScMyCoupon.Action.Sort.name)
                // The x offset is the anchor width minus dipToPx(132): a 300 px anchor with a 264
                // px offset places the popup 36 px from the anchor's left edge, and the negative
                // height lifts it over the anchor.
                popupWindow.showAsDropDown(it, it.width - DisplayUtil.dipToPx(activity, 132), -it.height)
            }
        }

        setMyCoupon()
        setPopup()
    }

    private fun setPopup() {
        val content = LayoutInflater.from(ownerContext)
            .inflate(R.layout.part_layout_coupon_sort, null)
        menu1 = content.findViewById(R.id.menu1)
        menu2 = content.findViewById(R.id.menu2)
        menu3 = content.findViewById(R.id.menu3)
        menu4 = content.findViewById(R.id.menu4)
        popupWindow = PopupWindow(ownerContext).apply {
            contentView = content
            width = DisplayUtil.dipToPx(ownerContext, 140)
            height = LinearLayout.LayoutParams.WRAP_CONTENT
            // Outside touches plus focusability let a tap outside the popup dismiss it.
            isOutsideTouchable = true
            elevation = 4f
            isFocusable = true
            isTouchable = true
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
        }
        menu1.setOnClickListener(popupClick)
        menu2.setOnClickListener(popupClick)
        menu3.setOnClickListener(popupClick)
        menu4.setOnClickListener(popupClick)
    }

    private val popupClick = View.OnClickListener {
        // changeSortMenu's performClick or a late tap can reach here after detachment, where
        // sort_name and the colors would fail.
        if (!isAdded) {
            return@OnClickListener
        }
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        }
        // Resets all four entries before the chosen one is marked orange, so exactly one entry
        // stays highlighted.
        menu1.setTextColor(ContextCompat.getColor(ownerContext, R.color.main_text))
        menu2.setTextColor(ContextCompat.getColor(ownerContext, R.color.main_text))
        menu3.setTextColor(ContextCompat.getColor(ownerContext, R.color.main_text))
        menu4.setTextColor(ContextCompat.getColor(ownerContext, R.color.main_text))
        // The else branch serves menu4 and any other view id, both mapped to Amount.
        when (it.id) {
            R.id.menu1 -> {
                sort_name.text = menu1.text
                menu1.setTextColor(ContextCompat.getColor(ownerContext, R.color.text_orange))
                clickListener?.callRequest(SortType.New)
            }
            R.id.menu2 -> {
                sort_name.text = menu2.text
                menu2.setTextColor(ContextCompat.getColor(ownerContext, R.color.text_orange))
                clickListener?.callRequest(SortType.Expire)
            }
            R.id.menu3 -> {
                sort_name.text = menu3.text
                menu3.setTextColor(ContextCompat.getColor(ownerContext, R.color.text_orange))
                clickListener?.callRequest(SortType.Rate)
            }
            else -> {
                sort_name.text = menu4.text
                menu4.setTextColor(ContextCompat.getColor(ownerContext, R.color.text_orange))
                clickListener?.callRequest(SortType.Amount)
            }
        }
        // Runs after the request, so the sort is saved even when clickListener is null.
        saveSortMenu(it.id)
    }

    /**
     * Created once on first use and shared by every callMyCoupon request; each callback checks
     * isAdded because a response can arrive after the fragment is detached.
     */
    private val couponCallback: AuthModelCallback<CouponListResponse> by lazy {
        object : AuthModelCallback<CouponListResponse>() {
            override fun onResponse(response: CouponListResponse) {
                if (!isAdded) {
                    return
                }
                // Both a missing list and an empty list show the empty layout.
                if (response.presentCouponList.isNullOrEmpty()) {
                    switchVisible(true)
                } else {
                    response.presentCouponList?.let {
                        // Only entries that pass setPresentCoupon are added, so the adapter can
                        // stay empty while the list layout is shown.
                        adapter ?.addAll(setPresentCoupon(it))
                    }
                    switchVisible(false)
                    requireView().findViewById<TextView>(R.id.my_coupon_count) ?.let {
                        // The adapter was cleared in callMyCoupon, so the count is this response's
                        // filtered item count; a response of only other kinds shows 0.
                        val text:String = String.format(getString(R.string.label_coupon_remaining_cnt), adapter?.itemCount)
                        it.text = text
                    }
                }
            }
            override fun onFailure(t: Throwable?) {
                if (!isAdded) {
                    return
                }
                switchVisible(true)
            }
        }
    }

    private fun setSearchCoupon() {
        search_coupon.setOnClickListener {
            ScMyCoupon(ownerContext).sendAction(ScMyCoupon.Action.CouponSearchBtn.name)
            startActivity(Intent(ownerContext, CouponRankingActivity::class.java))
        }
    }

    private fun setMyCoupon() {
        val adapterListener = object : CouponPresentAdapter.OnMyCouponClickListener {
            override fun onClick(couponId: String) {
                ScMyCoupon(ownerContext).sendAction(ScMyCoupon.Action.CouponCassette.name)
                CouponDetailActivity.startForResult(this@CouponPresentFragment,
                    couponId)
            }
        }
        adapter = CouponPresentAdapter(ownerContext, adapterListener)
        my_coupon_list.adapter = adapter
        my_coupon_list.addItemDecoration(VerticalListDividerDecoration(ownerContext))
    }

    fun callMyCoupon(sortType: SortType) {
        if (!isAdded) {
            return
        }
        // Cancelling first keeps a slower earlier response from mixing its items into the list for
        // the new sort.
        myCouponCall?.cancel()
        adapter?.clear()
        // Asks for 50 items, page 1 and S300 images; the returned Call is kept for cancelling.
        myCouponCall = CouponService(ownerContext)
            .callList(50, 1, ImageSize.S300, sortType, couponCallback)
    }

    private fun switchVisible(isNothing: Boolean) {
        if (!isAdded) {
            return
        }
        // The two layouts always get opposite visibilities, so exactly one of them is shown.
        val couponVisible: Int = if (isNothing) { View.GONE } else { View.VISIBLE }
        val nothingVisible: Int = if (isNothing) { View.VISIBLE } else { View.GONE }
        requireView().findViewById<LinearLayout>(R.id.my_coupon_have) ?.visibility = couponVisible
        requireView().findViewById<LinearLayout>(R.id.my_coupon_nothing) ?.visibility = nothingVisible
    }

    override fun onPause() {
        super.onPause()
        // Cancelling here is what keeps responses from arriving while paused; onResume then sends
        // a fresh request through changeSortMenu.
        myCouponCall?.cancel()
    }

    /** 並び替えリスナ */
    interface CouponPresentListener {
        /**
         * Called with the chosen order on every menu click; the default set in onAttach forwards
         * it to callMyCoupon.
         */
        fun callRequest(sortType: SortType)
    }

    internal fun setPresentCoupon(presentCouponList: List<PresentCouponInfo>): List<PresentCouponInfo> {
        val presentList: MutableList<PresentCouponInfo> = mutableListOf()
        presentCouponList.forEach { presentCouponInfo ->
            if (presentCouponInfo.couponCapitalKind == CouponCapitalKind.R.value) {
                presentList.add(presentCouponInfo)
            }
        }
        return presentList
    }

}
