/*
 * Exposes HomeActivity's bannerAdapter property as a bound mutable property reference. get and set
 * read and write the field on the activity given to the constructor, while name, owner and
 * signature describe the property to Kotlin reflection.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import jp.co.solnevan.android.ponparemall.activity.app.adapter.RecyclerImageAdapter
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class HomeActivityBannerAdapterReference(activity: HomeActivity) :
    MutablePropertyReference0(activity) {
    /**
     * The receiver is the activity passed to the constructor, so this cast holds.
     */
    override fun get(): Any? {
        return (receiver as HomeActivity).bannerAdapter
    }

    /**
     * A value of another type throws ClassCastException; null throws too, as the field is lateinit.
     */
    override fun set(value: Any?) {
        (receiver as HomeActivity).bannerAdapter = value as RecyclerImageAdapter
    }

    override val name: String
        get() = "bannerAdapter"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(HomeActivity::class.java)
    }

    /**
     * JVM descriptor of the getter: no parameters, returning RecyclerImageAdapter.
     */
    override fun getSignature(): String {
        return "getBannerAdapter()Ljp/co/solnevan/android/ponparemall/activity/app/adapter/RecyclerImageAdapter;"
    }
}
