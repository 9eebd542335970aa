/*
 * Delays a launch of CouponDetailActivity for one coupon until invoked; the intent is built from
 * the given context but started through the fragment, so any result reaches that fragment.
 */
package jp.co.solnevan.android.ponparemall.activity.mypage

import android.content.Context

import jp.co.solnevan.android.ponparemall.activity.AbstractFragment

internal class CouponDetailActivityStartFromFragment(
    private val context: Context,
    private val couponId: String,
    private val requestCode: Int?,
    private val fragment: AbstractFragment
) : () -> Unit {

    override fun invoke() {
        val intent = CouponDetailActivity.getIntent(context, couponId)
        // startActivityForResult returns Unit, so let yields a non-null value and the elvis branch
        // runs only when requestCode is null.
        requestCode?.let {
            fragment.startActivityForResult(intent, it)
        } ?: fragment.startActivity(intent)
    }
}
