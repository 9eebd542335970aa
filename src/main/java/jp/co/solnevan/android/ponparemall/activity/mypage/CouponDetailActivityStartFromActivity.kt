/*
 * Holds the arguments for starting CouponDetailActivity on one coupon from an AbstractActivity,
 * and does the launch only when invoked as a () -> Unit.
 */
package jp.co.solnevan.android.ponparemall.activity.mypage

import jp.co.solnevan.android.ponparemall.activity.AbstractActivity

internal class CouponDetailActivityStartFromActivity(
    private val activity: AbstractActivity,
    private val couponId: String,
    private val requestCode: Int?
) : () -> Unit {
    override fun invoke() {
        val intent = CouponDetailActivity.getIntent(activity.applicationContext, couponId)
        // With a request code the result returns to the activity's onActivityResult, and a null
        // code starts the screen without expecting a result.
        requestCode?.let { activity.startActivityForResult(intent, it) } ?: activity.startActivity(intent)
    }
}
