/*
 * Bound mutable property reference to HomeActivity's presentCouponCall, a nullable Retrofit Call
 * carrying a CouponListResponse, read and written on the given activity.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import retrofit2.Call
import jp.co.solnevan.android.ponparemall.network.coupon.response.CouponListResponse

internal class HomeActivityPresentCouponCallReference(activity: HomeActivity) :
    MutablePropertyReference0(activity) {
    override fun get(): Any? {
        return (receiver as HomeActivity).presentCouponCall
    }

    /**
     * The Call's type argument is erased, so the cast checks only that the value is a Call or
     * null; anything else throws ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as HomeActivity).presentCouponCall = value as Call<CouponListResponse>?
    }

    override val name: String
        get() = "presentCouponCall"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(HomeActivity::class.java)
    }

    override fun getSignature(): String {
        return "getPresentCouponCall()Lretrofit2/Call;"
    }
}
