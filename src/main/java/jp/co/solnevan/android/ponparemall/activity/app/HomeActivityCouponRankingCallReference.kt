/*
 * Bound mutable property reference to HomeActivity's couponRankingCall, a nullable Retrofit Call
 * for coupon ranking responses, read and written on the activity passed in.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import retrofit2.Call
import jp.co.solnevan.android.ponparemall.network.coupon.response.CouponRankingResponse

internal class HomeActivityCouponRankingCallReference(activity: HomeActivity) :
    MutablePropertyReference0(activity) {
    override fun get(): Any? {
        return (receiver as HomeActivity).couponRankingCall
    }

    /**
     * The generic argument is erased at runtime, so any Call passes the cast whatever its response
     * type; null is accepted, and a value that is not a Call throws ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as HomeActivity).couponRankingCall = value as Call<CouponRankingResponse>?
    }

    override val name: String
        get() = "couponRankingCall"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(HomeActivity::class.java)
    }

    override fun getSignature(): String {
        return "getCouponRankingCall()Lretrofit2/Call;"
    }
}
