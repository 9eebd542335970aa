/*
 * Drives a two-tab coupon pager, with the present tab at position 0 and the acquired tab at any
 * other position. The adapter itself is the listener for both tabs. A sort request from either tab
 * comes back through callRequest or callRequestAcquired and goes to that same tab's callMyCoupon.
 * refresh reloads both tabs, each with the sort order last saved in preferences. instantiateItem
 * keeps the two fields pointing at the fragments actually attached, which every later callMyCoupon
 * call depends on.
 */
package jp.co.solnevan.android.ponparemall.activity.mypage.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.mypage.fragment.CouponAcquiredFragment
import jp.co.solnevan.android.ponparemall.activity.mypage.fragment.CouponPresentFragment
import jp.co.solnevan.android.ponparemall.interfaces.TokenRefreshListener
import jp.co.solnevan.android.ponparemall.network.coupon.CouponService
import jp.co.solnevan.android.ponparemall.util.LogUtil
import jp.co.solnevan.android.ponparemall.util.preferences.PreferencesUtil

class MyCouponAdapter(private var context: Context, fm: FragmentManager) : FragmentPagerAdapter(fm),
    CouponPresentFragment.CouponPresentListener, CouponAcquiredFragment.CouponAcquiredListener {

    companion object {
        private const val MAX_VALUE = 2
    }

    var couponRefreshListener: (() -> Unit)? = null

    // プレゼントタブフラグメント
    private var couponPresent: CouponPresentFragment = CouponPresentFragment.newInstance(context, this)
    // 取得済みタブフラグメント
    private var couponAcquired: CouponAcquiredFragment = CouponAcquiredFragment.newInstance(this)

    init {
        LogUtil.d("MyCouponAdapter:init")
    }

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> couponPresent
            else -> couponAcquired
        }
    }

    /**
     * The pager hands back a fragment it restored by tag without calling getItem, so the fragment
     * on screen replaces the copy made here.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position)
        // Only the two known fragment types replace a field. Any other result is returned without
        // being stored.
        when (fragment) {
            is CouponPresentFragment -> couponPresent = fragment
            is CouponAcquiredFragment -> couponAcquired = fragment
        }
        // Set again on every instantiateItem call, restored fragments included. A reload from the
        // acquired tab does nothing until couponRefreshListener is assigned.
        couponAcquired.setListener(object : TokenRefreshListener {
            override fun reload() {
                couponRefreshListener?.let { it() }
            }
        })
        return fragment
    }

    override fun getPageTitle(position: Int): CharSequence = when (position) {
        0 -> context.resources.getString(R.string.label_coupon_left)
        else -> context.resources.getString(R.string.label_coupon_right)
    }

    override fun callRequest(sortType: CouponService.SortType) {
        couponPresent.callMyCoupon(sortType)
    }

    override fun callRequestAcquired(sortType: CouponService.SortType) {
        couponAcquired.callMyCoupon(sortType)
    }

    fun refresh() {
        // This reads the present tab's saved sort as a string and parses it to an Int. Because let
        // runs even on null, an empty setting passes null to SortType.from. New is used whenever
        // from returns null.
        couponPresent.callMyCoupon(
            PreferencesUtil.load(
                context,
                "my_coupon_present_sort",
                null
            )?.toInt().let {
                CouponService.SortType.from(it)
            } ?: CouponService.SortType.New
        )
        // This is the same lookup under the acquired tab's own key, so each tab restores its own
        // order independently.
        couponAcquired.callMyCoupon(
            PreferencesUtil.load(
                context,
                "my_coupon_acquired_sort",
                null
            )?.toInt().let {
                CouponService.SortType.from(it)
            } ?: CouponService.SortType.New
        )
    }

    // タブページ数を返す
    override fun getCount(): Int = MAX_VALUE

    /**
     * Forcing POSITION_NONE makes the pager run instantiateItem again after notifyDataSetChanged.
     * That also re-captures the fragment fields and sets the reload listener once more.
     */
    override fun getItemPosition(obj: Any): Int = POSITION_NONE
}
