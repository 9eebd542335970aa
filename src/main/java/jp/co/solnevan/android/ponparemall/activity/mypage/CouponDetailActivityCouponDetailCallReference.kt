/*
 * Lets the couponDetailCall property of one CouponDetailActivity be handled as a KMutableProperty0
 * bound to that activity. get and set read and write the property on the receiver passed to the
 * constructor, while name, owner and signature describe it for Kotlin reflection.
 */
package jp.co.solnevan.android.ponparemall.activity.mypage

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

import jp.co.solnevan.android.ponparemall.network.coupon.response.CouponDetailResponse
import retrofit2.Call

internal class CouponDetailActivityCouponDetailCallReference(activity: CouponDetailActivity) : MutablePropertyReference0(activity) {
    override fun get(): Any? {
        return (receiver as CouponDetailActivity).couponDetailCall
    }

    /**
     * A value that is not a Call throws ClassCastException, but the response type argument is
     * erased and goes unchecked.
     */
    override fun set(value: Any?) {
        (receiver as CouponDetailActivity).couponDetailCall = value as Call<CouponDetailResponse>?
    }

    override val name: String
        get() = "couponDetailCall"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(CouponDetailActivity::class.java)
    }

    override fun getSignature(): String {
        return "getCouponDetailCall()Lretrofit2/Call;"
    }
}
