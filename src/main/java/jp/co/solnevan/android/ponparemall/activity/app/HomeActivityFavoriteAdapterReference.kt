/*
 * Mutable property reference bound to one HomeActivity that reads and assigns its favoriteAdapter,
 * a HorizontalFavoriteAdapter.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import jp.co.solnevan.android.ponparemall.activity.app.adapter.HorizontalFavoriteAdapter
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class HomeActivityFavoriteAdapterReference(activity: HomeActivity) :
    MutablePropertyReference0(activity) {
    override fun get(): Any? {
        return (receiver as HomeActivity).favoriteAdapter
    }

    /**
     * Null, or any value that is not a HorizontalFavoriteAdapter, fails the cast and throws,
     * leaving favoriteAdapter unchanged.
     */
    override fun set(value: Any?) {
        (receiver as HomeActivity).favoriteAdapter = value as HorizontalFavoriteAdapter
    }

    override val name: String
        get() = "favoriteAdapter"

    /**
     * Reflection.getOrCreateKotlinClass returns the KClass of HomeActivity, which serves as the
     * declaring container of this property.
     */
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(HomeActivity::class.java)
    }

    override fun getSignature(): String {
        return "getFavoriteAdapter()Ljp/co/solnevan/android/ponparemall/activity/app/adapter/HorizontalFavoriteAdapter;"
    }
}
