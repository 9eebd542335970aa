/*
 * Lets code reach HomeActivity's featureAdapter through a property reference bound to one
 * activity: get returns the current RecyclerFeatureAdapter and set replaces it.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import jp.co.solnevan.android.ponparemall.activity.app.adapter.RecyclerFeatureAdapter
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class HomeActivityFeatureAdapterReference(activity: HomeActivity) :
    MutablePropertyReference0(activity) {
    /**
     * Reads the field at call time, so a value assigned through set is what the next get returns.
     */
    override fun get(): Any? {
        return (receiver as HomeActivity).featureAdapter
    }

    /**
     * A value of another type throws ClassCastException; null throws too, as the field is lateinit.
     */
    override fun set(value: Any?) {
        (receiver as HomeActivity).featureAdapter = value as RecyclerFeatureAdapter
    }

    override val name: String
        get() = "featureAdapter"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(HomeActivity::class.java)
    }

    /**
     * Descriptor of the property's getter, taking no arguments and returning
     * RecyclerFeatureAdapter; it identifies the property together with name and owner.
     */
    override fun getSignature(): String {
        return "getFeatureAdapter()Ljp/co/solnevan/android/ponparemall/activity/app/adapter/RecyclerFeatureAdapter;"
    }
}
