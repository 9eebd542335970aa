/*
 * Turns the shopReviewCall property of one CouponDetailActivity into a KMutableProperty0 bound to
 * that activity. get and set act directly on the receiver's property, and name, getOwner and
 * getSignature supply the metadata that Kotlin reflection reads.
 */
package jp.co.solnevan.android.ponparemall.activity.mypage

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

import jp.co.solnevan.android.ponparemall.network.store.response.ShopReviewResponse
import retrofit2.Call

internal class CouponDetailActivityShopReviewCallReference(activity: CouponDetailActivity) : MutablePropertyReference0(activity) {
    override fun get(): Any? {
        return (receiver as CouponDetailActivity).shopReviewCall
    }

    /**
     * null is allowed, and anything that is not a Call raises ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as CouponDetailActivity).shopReviewCall = value as Call<ShopReviewResponse>?
    }

    override val name: String
        get() = "shopReviewCall"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(CouponDetailActivity::class.java)
    }

    override fun getSignature(): String {
        return "getShopReviewCall()Lretrofit2/Call;"
    }
}
