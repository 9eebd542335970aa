/*
 * Exposes HomeActivity's purchaseItemAdapter through a mutable property reference bound to one
 * activity. get and set go straight to that field, and name, owner and signature identify the
 * property to Kotlin reflection.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import jp.co.solnevan.android.ponparemall.activity.app.adapter.PurhcaseItemAdapter
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class HomeActivityPurchaseItemAdapterReference(activity: HomeActivity) :
    MutablePropertyReference0(activity) {
    override fun get(): Any? {
        return (receiver as HomeActivity).purchaseItemAdapter
    }

    /**
     * A value of another type throws ClassCastException; null throws too, as the field is lateinit.
     */
    override fun set(value: Any?) {
        (receiver as HomeActivity).purchaseItemAdapter = value as PurhcaseItemAdapter
    }

    override val name: String
        get() = "purchaseItemAdapter"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(HomeActivity::class.java)
    }

    /**
     * Getter descriptor returning PurhcaseItemAdapter, the same type that the cast in set uses.
     */
    override fun getSignature(): String {
        return "getPurchaseItemAdapter()Ljp/co/solnevan/android/ponparemall/activity/app/adapter/PurhcaseItemAdapter;"
    }
}
