/*
 * Provides get and set on HomeActivity's recyclerPresentAdapter through a property reference bound
 * to the activity handed to the constructor, and describes the property by name, owner class and
 * getter signature.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import jp.co.solnevan.android.ponparemall.activity.app.adapter.RecyclerPresentAdapter
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class HomeActivityRecyclerPresentAdapterReference(activity: HomeActivity) :
    MutablePropertyReference0(activity) {
    /**
     * The receiver is the constructor's activity, so this cast to HomeActivity holds.
     */
    override fun get(): Any? {
        return (receiver as HomeActivity).recyclerPresentAdapter
    }

    /**
     * A value of another type throws ClassCastException; null throws too, as the field is lateinit.
     */
    override fun set(value: Any?) {
        (receiver as HomeActivity).recyclerPresentAdapter = value as RecyclerPresentAdapter
    }

    override val name: String
        get() = "recyclerPresentAdapter"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(HomeActivity::class.java)
    }

    /**
     * Getter descriptor: no arguments, returns RecyclerPresentAdapter.
     */
    override fun getSignature(): String {
        return "getRecyclerPresentAdapter()Ljp/co/solnevan/android/ponparemall/activity/app/adapter/RecyclerPresentAdapter;"
    }
}
