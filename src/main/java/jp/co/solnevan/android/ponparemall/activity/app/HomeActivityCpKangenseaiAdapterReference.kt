/*
 * Gives bound get and set access to HomeActivity's cpKangenseaiAdapter, a
 * RecyclerCpKangensaiAdapter, for the activity passed to the constructor, and names it for Kotlin
 * reflection.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import jp.co.solnevan.android.ponparemall.activity.app.adapter.RecyclerCpKangensaiAdapter
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class HomeActivityCpKangenseaiAdapterReference(activity: HomeActivity) :
    MutablePropertyReference0(activity) {
    override fun get(): Any? {
        return (receiver as HomeActivity).cpKangenseaiAdapter
    }

    /**
     * The cast is to a non-null type, so null or an adapter of another class fails with an
     * exception before the field changes.
     */
    override fun set(value: Any?) {
        (receiver as HomeActivity).cpKangenseaiAdapter = value as RecyclerCpKangensaiAdapter
    }

    override val name: String
        get() = "cpKangenseaiAdapter"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(HomeActivity::class.java)
    }

    override fun getSignature(): String {
        return "getCpKangenseaiAdapter()Ljp/co/solnevan/android/ponparemall/activity/app/adapter/RecyclerCpKangensaiAdapter;"
    }
}
