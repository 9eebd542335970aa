/*
 * Reads and replaces HomeActivity's presentCouponAdapter, a HomePresentCouponAdapter, through a
 * mutable property reference bound to the activity given at construction.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import jp.co.solnevan.android.ponparemall.activity.app.adapter.HomePresentCouponAdapter
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class HomeActivityPresentCouponAdapterReference(activity: HomeActivity) :
    MutablePropertyReference0(activity) {
    override fun get(): Any? {
        return (receiver as HomeActivity).presentCouponAdapter
    }

    /**
     * The non-null cast means null, or an adapter of any other class, throws instead of being
     * stored.
     */
    override fun set(value: Any?) {
        (receiver as HomeActivity).presentCouponAdapter = value as HomePresentCouponAdapter
    }

    override val name: String
        get() = "presentCouponAdapter"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(HomeActivity::class.java)
    }

    /**
     * JVM descriptor of the getter for presentCouponAdapter, returning HomePresentCouponAdapter.
     */
    override fun getSignature(): String {
        return "getPresentCouponAdapter()Ljp/co/solnevan/android/ponparemall/activity/app/adapter/HomePresentCouponAdapter;"
    }
}
