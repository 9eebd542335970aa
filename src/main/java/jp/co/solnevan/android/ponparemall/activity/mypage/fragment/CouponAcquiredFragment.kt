/*
 * Shows the user's acquired coupons in a list that a popup menu can sort four ways. Every sort
 * choice goes through popupClick, whether the user taps it or onResume replays the saved
 * preference. popupClick highlights the item, asks the listener to reload and saves the choice;
 * the default listener calls callMyCoupon. callMyCoupon clears the adapter, and fetchCoupon then
 * walks the pages from 1 upward, dropping present coupons in margeList and appending each page
 * until page reaches pageCount. myCouponCall holds the latest request so that a new sort or a
 * retry can cancel it first.
 */
package jp.co.solnevan.android.ponparemall.activity.mypage.fragment

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractFragment
import jp.co.solnevan.android.ponparemall.activity.account.LoginAuthPromotionActivity
import jp.co.solnevan.android.ponparemall.activity.app.adapter.CouponAcquiredAdapter
import jp.co.solnevan.android.ponparemall.activity.app.decoration.VerticalListDividerDecoration
import jp.co.solnevan.android.ponparemall.activity.mypage.CouponDetailActivity
import jp.co.solnevan.android.ponparemall.activity.mypage.CouponRankingActivity
import jp.co.solnevan.android.ponparemall.enums.ImageSize
import jp.co.solnevan.android.ponparemall.interfaces.TokenRefreshListener
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScMyCoupon
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.coupon.CouponService
import jp.co.solnevan.android.ponparemall.network.coupon.response.CouponListResponse
import jp.co.solnevan.android.ponparemall.network.coupon.response.dto.CouponInfo
import jp.co.solnevan.android.ponparemall.network.coupon.response.dto.PresentCouponInfo
import jp.co.solnevan.android.ponparemall.util.AccountUtil

import calvizo.core.util.DisplayUtil

import retrofit2.Call

/**
 * The popup and the four menu TextViews are built in onCreateView, before onResume runs, because
 * changeSortMenu starts the load by clicking one of them.
 */
class CouponAcquiredFragment : AbstractFragment() {
    companion object {
        /**
         * Preference key that holds the chosen SortType's stringValue; changeSortMenu reads it
         * back and parses it with toInt.
         */
        const val PREFS_ACQUIRED_SORT = "my_coupon_acquired_sort"

        fun newInstance(listener: CouponAcquiredListener): CouponAcquiredFragment {
            val fragment = CouponAcquiredFragment()
            // The listener is kept only in this field, not in the arguments. A fragment re-created
            // by the framework gets one in onAttach that loads its own list.
            fragment.clickListener = listener
            return fragment
        }
    }

    /**
     * 並び替え参照用
     */
    private var sharedPreferences: SharedPreferences? = null

    /**
     * トークン無効時にリロードを依頼するリスナー
     */
    private var tokenRefreshListener: TokenRefreshListener? = null

    /**
     * アダプター
     */
    private var adapter: CouponAcquiredAdapter? = null

    /**
     * クリックリスナー
     */
    private var clickListener: CouponAcquiredListener? = null

    /**
     * APIコールを保持
     */
    private var myCouponCall: Call<CouponListResponse>? = null

    /**
     * ページング時に追加かどうか
     */
    private var isAppendData: Boolean = false

    /**
     * ソート用
     */
    private var sortType: CouponService.SortType? = null

    /**
     * Stays null until initPopupWindow runs, and until then a tap on the sort label shows nothing.
     */
    private var popup: PopupWindow? = null
    /**
     * menu1 to menu4 stand for New, Expire, Rate and Amount. popupClick, saveSortMenu and
     * changeSortMenu each repeat this mapping, so all three must change together.
     */
    private var menu1: TextView? = null
    private var menu2: TextView? = null
    private var menu3: TextView? = null
    private var menu4: TextView? = null

    /**
     * Runs for real taps and also for performClick from changeSortMenu. It first resets all four
     * items to main_text so that only the chosen one ends up orange, and it saves the choice only
     * after the reload has been requested.
     */
    private val popupClick: View.OnClickListener = View.OnClickListener { view ->
        if (!isAdded) return@OnClickListener
        activity ?: return@OnClickListener
        popup?.takeIf { it.isShowing }?.dismiss()
        activity?.apply {
            menu1?.setTextColor(ContextCompat.getColor(this, R.color.main_text))
            menu2?.setTextColor(ContextCompat.getColor(this, R.color.main_text))
            menu3?.setTextColor(ContextCompat.getColor(this, R.color.main_text))
            menu4?.setTextColor(ContextCompat.getColor(this, R.color.main_text))
            // requireView would throw without a view; the isAdded check above returns first when
            // the fragment is detached.
            val sortName: TextView = requireView().findViewById(R.id.sort_name)
            when (view.id) {
                R.id.menu1 -> {
                    sortName.text = menu1?.text ?: ""
                    menu1?.setTextColor(ContextCompat.getColor(this, R.color.text_orange))
                    clickListener?.callRequestAcquired(CouponService.SortType.New)
                }
                R.id.menu2 -> {
                    sortName.text = menu2?.text ?: ""
                    menu2?.setTextColor(ContextCompat.getColor(this, R.color.text_orange))
                    clickListener?.callRequestAcquired(CouponService.SortType.Expire)
                }
                R.id.menu3 -> {
                    sortName.text = menu3?.text ?: ""
                    menu3?.setTextColor(ContextCompat.getColor(this, R.color.text_orange))
                    clickListener?.callRequestAcquired(CouponService.SortType.Rate)
                }
                R.id.menu4 -> {
                    sortName.text = menu4?.text ?: ""
                    menu4?.setTextColor(ContextCompat.getColor(this, R.color.text_orange))
                    clickListener?.callRequestAcquired(CouponService.SortType.Amount)
                }
            }
            // For any id other than the four menu ids, saveSortMenu returns without writing
            // anything.
            saveSortMenu(view.id)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A listener given to newInstance takes precedence; otherwise sort choices go straight to
        // this fragment's own callMyCoupon.
        if (clickListener == null) {
            clickListener = object : CouponAcquiredListener {
                override fun callRequestAcquired(sortType: CouponService.SortType) = callMyCoupon(sortType)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_coupon_acquired, container, false)
        view.findViewById<TextView>(R.id.sort_name).setOnClickListener {
            activity ?: return@setOnClickListener
            if (!isAdded) return@setOnClickListener
            popup?.also { pop ->
                activity?.apply {
                    ScMyCoupon(this).sendAction(ScMyCoupon.Action.Sort.name)
                    // The x offset is the label width minus 132 dp, so the 140 dp wide popup lines
                    // up near the label's right edge; the y offset of minus the label height makes
                    // it cover the label rather than drop below it.
                    pop.showAsDropDown(it, it.width - DisplayUtil.dipToPx(this, 132), -it.height)
                }
            }
        }
        // Retry cancels any pending call, then restarts from page 1 with the last sort, or New if
        // no sort has run yet.
        view.findViewById<TextView>(R.id.coupon_acquired_error_button).setOnClickListener {
            loadCouponObtainedList(false)
            callMyCoupon(sortType ?: CouponService.SortType.New)
        }
        view.findViewById<Button>(R.id.login_button).setOnClickListener {
            activity ?: return@setOnClickListener
            if (!isAdded) return@setOnClickListener
            activity?.apply {
                transitionLogin(Intent(this, LoginAuthPromotionActivity::class.java))
            }
        }
        view.findViewById<Button>(R.id.search_coupon).setOnClickListener {
            activity ?: return@setOnClickListener
            activity?.apply {
                ScMyCoupon(this).sendAction(ScMyCoupon.Action.CouponSearchBtn.name)
                startActivity(Intent(this, CouponRankingActivity::class.java))
            }
        }
        // With no activity, neither the adapter nor the popup exists, and the sort and list code
        // above then does nothing.
        activity?.also { act ->
            initAdapter(act, view)
            initPopupWindow(act)
            loadCouponObtainedList(false)
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        activity?.also { activity ->
            if (AccountUtil.isStatusLogin(activity)) {
                changeSortMenu(activity)
            }
        }
    }

    /**
     * ポップアップウインドウ設定
     * @param context
     */
    private fun initPopupWindow(context: Context) {
        val popupView =
            LayoutInflater.from(context).inflate(R.layout.part_layout_coupon_sort, null)
        menu1 = getMenuTextView(popupView, R.id.menu1)
        menu2 = getMenuTextView(popupView, R.id.menu2)
        menu3 = getMenuTextView(popupView, R.id.menu3)
        menu4 = getMenuTextView(popupView, R.id.menu4)
        // Focusable plus outside-touchable lets a tap outside the popup dismiss it; the white
        // background gives the elevation a surface to cast on.
        val popup = PopupWindow(context)
        with(popup) {
            contentView = popupView
            width = DisplayUtil.dipToPx(context, 140)
            height = WindowManager.LayoutParams.WRAP_CONTENT
            isOutsideTouchable = true
            isFocusable = true
            isTouchable = true
            elevation = 4f
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
        }
        this.popup = popup
    }

    /**
     * ポップアップ用に置き換える
     * @param view
     * @param id
     *
     * @return TextView
     */
    private fun getMenuTextView(view: View, @IdRes id: Int): TextView? {
        // Attaches the shared popupClick handler; the view returned is the same one found again by
        // id.
        view.findViewById<TextView>(id)?.apply { setOnClickListener(popupClick) }
        return view.findViewById<TextView?>(id)
    }

    /**
     * ソートメニュー更新(永続化されたもの)
     * @param context
     */
    private fun changeSortMenu(context: Context) {
        // sharedPreferences is assigned only here, so saveSortMenu writes nothing until
        // changeSortMenu has run once.
        sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
        val sortKey = sharedPreferences?.getString(PREFS_ACQUIRED_SORT, null)?.toInt()
        // A missing key gives null, and a null key or a null result from SortType.from falls back
        // to New, which then clicks menu1.
        when (CouponService.SortType.from(sortKey) ?: CouponService.SortType.New) {
            CouponService.SortType.New -> menu1?.performClick()
            CouponService.SortType.Expire -> menu2?.performClick()
            CouponService.SortType.Rate -> menu3?.performClick()
            CouponService.SortType.Amount -> menu4?.performClick()
        }
    }

    /**
     * ソートメニュー保存
     * @param menu
     */
    private fun saveSortMenu(@IdRes menu: Int) {
        val sortKey = when (menu) {
            R.id.menu1 -> CouponService.SortType.New
            R.id.menu2 -> CouponService.SortType.Expire
            R.id.menu3 -> CouponService.SortType.Rate
            R.id.menu4 -> CouponService.SortType.Amount
            else -> null
        }
        sortKey ?: return
        sharedPreferences?.let {
            val editor = it.edit()
            editor?.apply {
                // The stored value must parse as an Int, because changeSortMenu reads it back with
                // toInt.
                putString(PREFS_ACQUIRED_SORT, sortKey.stringValue)
                apply()
            }
        }
    }

    /**
     * アダプター設定
     * @param context
     * @param view
     */
    private fun initAdapter(context: Context, view: View) {
        // The adapter starts empty; callMyCoupon clears it and each page response appends to it.
        adapter = CouponAcquiredAdapter(mutableListOf(), context).apply {
            setOnClickImagesListener(object : CouponAcquiredAdapter.OnClickImagesListener {
                override fun onClick(couponId: String?) {
                    ScMyCoupon(context).sendAction(ScMyCoupon.Action.CouponCassette.name)
                    // Passing the fragment to startForResult sends the detail screen's result back
                    // to this fragment.
                    CouponDetailActivity.startForResult(this@CouponAcquiredFragment, couponId)
                }
            })
        }
        view.findViewById<RecyclerView>(R.id.coupon_acquired_recycler).adapter = adapter
        view.findViewById<RecyclerView>(R.id.coupon_acquired_recycler)
            .addItemDecoration(VerticalListDividerDecoration(context))
    }

    /**
     * 実行中のリクエストをキャンセル
     *
     * @param isAppendData ページング時に追加かどうか
     */
    private fun loadCouponObtainedList(isAppendData: Boolean) {
        // Only cancels the pending call and records the flag; it starts no request of its own.
        this.isAppendData = isAppendData
        myCouponCall?.cancel()
    }

    /**
     * 獲得済みクーポン一覧コール
     */
    fun callMyCoupon(sortType: CouponService.SortType) {
        if (!isAdded) return
        // Cancelling before clear keeps a late page from the previous sort from being appended to
        // the new list.
        myCouponCall?.cancel()
        adapter?.clear()
        // The field is stored before the fetch because fetchCoupon reads sortType for every page,
        // so all pages of one load share it.
        this.sortType = sortType
        fetchCoupon("1")
    }

    /**
     * 獲得済みクーポン一覧コール
     */
    private fun fetchCoupon(page: String) {
        activity?.also {
            // Requests 50 coupons per page with S300 images; the Call is kept in myCouponCall so
            // that callMyCoupon or retry can cancel it.
            myCouponCall = CouponService(it).callList(50, page.toInt(), ImageSize.S300, sortType, object :
                AuthModelCallback<CouponListResponse>() {
                override fun onResponse(couponListResponse: CouponListResponse) {
                    if (!isAdded) return
                    // A null result comes only from a null couponInfoList. An empty list is not
                    // null; the empty view is shown only if no items remain after the last page.
                    margeList(
                        couponListResponse.couponInfoList,
                        couponListResponse.presentCouponList
                    )?.let { couponList ->
                        adapter?.addAll(couponList)
                        // Each non-null page shows the list container at once, even before the
                        // last page arrives.
                        requireView().findViewById<LinearLayout>(R.id.coupon_acquired_nothing)?.visibility =
                            View.GONE
                        requireView().findViewById<LinearLayout>(R.id.my_coupon_have)?.visibility =
                            View.VISIBLE

                        // Missing values count as 0. For example, page 1 of pageCount 3 fetches
                        // page 2, then page 3; on page 3, 3 < 3 fails, so the count is written. If
                        // pageCount is null, 0 stops after the first page.
                        val currentPage = couponListResponse.page ?: 0L
                        val pageCount = couponListResponse.pageCount ?: 0L

                        if (currentPage < pageCount) {
                            fetchNextPageCoupon(currentPage.toInt())
                        } else {
                            // The count is the adapter's total after all pages, so present coupons
                            // dropped by margeList are not included.
                            requireView().findViewById<TextView>(R.id.my_coupon_count)?.text =
                                String.format(getString(R.string.label_coupon_remaining_cnt), adapter?.itemCount ?: 0)
                            // If every page came back empty or was filtered away, the empty view
                            // replaces the list.
                            if ((adapter?.itemCount ?: 0) == 0) switchNothingVisible()
                        }
                    } ?: run {
                        // ヌード用表示
                        switchNothingVisible()
                    }
                    // Any successful response, even an empty one, hides both the login prompt and
                    // the retry button.
                    requireView().findViewById<LinearLayout>(R.id.required_login)?.visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.coupon_acquired_error_button)?.visibility =
                        View.GONE
                }

                override fun onInvalidToken(couponListResponse: CouponListResponse) {
                    if (!isAdded) return
                    // tokenRefreshListener is set only through setListener; without it, this
                    // callback just shows the empty view.
                    tokenRefreshListener?.reload()
                    switchNothingVisible()
                    requireView().findViewById<LinearLayout>(R.id.required_login)?.visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.coupon_acquired_error_button)?.visibility =
                        View.GONE
                }

                // On failure the list is hidden and the retry button shown; items already added
                // stay in the adapter, and the empty view is left as it was.
                override fun onFailure(t: Throwable?) {
                    if (!isAdded) return
                    requireView().findViewById<LinearLayout>(R.id.my_coupon_have)?.visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.coupon_acquired_error_button)?.visibility =
                        View.VISIBLE
                    // インターネット接続がない場合やエラー
                }
            })
        }
    }

    /**
     * ページング処理
     *
     * @param currentPage APIから返却されたページ
     */
    private fun fetchNextPageCoupon(currentPage: Int) {
        // The API's page number is 1-based, so the next request is currentPage plus 1, sent as a
        // string.
        fetchCoupon((currentPage + 1).toString())
    }

    /**
     * ヌード用表示
     */
    private fun switchNothingVisible() {
        // Also called from async callbacks, so it checks isAdded itself before calling
        // requireView.
        if (!isAdded) {
            return
        }
        // Shows the empty view and hides both the list and the login prompt.
        requireView().findViewById<LinearLayout>(R.id.coupon_acquired_nothing)?.visibility =
            View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.my_coupon_have)?.visibility =
            View.GONE
        requireView().findViewById<LinearLayout>(R.id.required_login)?.visibility =
            View.GONE
    }

    /**
     * クーポン一覧からプレゼントクーポン一覧に含まれるものを除外
     *
     * @param couponInfoList　クーポン一覧
     * @param presentCouponInfoList プレゼントクーポン一覧
     */
    private fun margeList(
        couponInfoList: List<CouponInfo>?,
        presentCouponInfoList: List<PresentCouponInfo>?
    ): List<CouponInfo>? {
        val result = mutableListOf<CouponInfo>()
        // If either list is null, couponInfoList comes back as is: a null coupon list yields null,
        // which shows the empty view, and a null present list keeps every coupon.
        if (couponInfoList == null || presentCouponInfoList == null) return couponInfoList
        for (couponInfo in couponInfoList) {
            var contain = false
            // Compares each coupon's couponId with the first component of every PresentCouponInfo.
            // For example, coupons A, B, C with present B give A, C. The inner loop does not stop
            // at the first match.
            for ((presentCouponId) in presentCouponInfoList) {
                if (couponInfo.couponId == presentCouponId) contain = true
            }
            if (!contain) result.add(couponInfo)
        }
        return result
    }

    /**
     * トークン更新リスナーをセット
     * @param listener
     */
    fun setListener(listener: TokenRefreshListener) {
        // Called from outside to supply the handler that onInvalidToken asks to reload.
        tokenRefreshListener = listener
    }

    /**
     * Lets the host take over sort requests; popupClick calls it with the chosen SortType.
     */
    interface CouponAcquiredListener {
        fun callRequestAcquired(sortType: CouponService.SortType)
    }
}
