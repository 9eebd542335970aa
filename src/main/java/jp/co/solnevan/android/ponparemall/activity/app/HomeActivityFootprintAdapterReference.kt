/*
 * Bound mutable property reference for HomeActivity's footprintAdapter. The activity passed in
 * becomes the receiver, get and set act on its field, and name, owner and signature tell Kotlin
 * reflection which property this is.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import jp.co.solnevan.android.ponparemall.activity.app.adapter.HorizontalFootprintAdapter
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class HomeActivityFootprintAdapterReference(activity: HomeActivity) :
    MutablePropertyReference0(activity) {
    override fun get(): Any? {
        return (receiver as HomeActivity).footprintAdapter
    }

    /**
     * A value of another type throws ClassCastException; null throws too, as the field is lateinit.
     */
    override fun set(value: Any?) {
        (receiver as HomeActivity).footprintAdapter = value as HorizontalFootprintAdapter
    }

    override val name: String
        get() = "footprintAdapter"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(HomeActivity::class.java)
    }

    /**
     * Getter descriptor with the full class path of HorizontalFootprintAdapter; changing the
     * property's type means changing this string to match.
     */
    override fun getSignature(): String {
        return "getFootprintAdapter()Ljp/co/solnevan/android/ponparemall/activity/app/adapter/HorizontalFootprintAdapter;"
    }
}
