/*
 * Bound mutable property reference for HomeActivity's top10PercentsGenreAdapter, letting callers
 * fetch or swap that Top10PercentsGenreAdapter on one activity.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import jp.co.solnevan.android.ponparemall.activity.app.adapter.Top10PercentsGenreAdapter
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class HomeActivityTop10PercentsGenreAdapterReference(activity: HomeActivity) :
    MutablePropertyReference0(activity) {
    override fun get(): Any? {
        return (receiver as HomeActivity).top10PercentsGenreAdapter
    }

    /**
     * Null or a value of another class fails the non-null cast and throws, so the field keeps its
     * old adapter.
     */
    override fun set(value: Any?) {
        (receiver as HomeActivity).top10PercentsGenreAdapter = value as Top10PercentsGenreAdapter
    }

    override val name: String
        get() = "top10PercentsGenreAdapter"

    /**
     * The owner is HomeActivity's KClass, looked up through Reflection.getOrCreateKotlinClass.
     */
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(HomeActivity::class.java)
    }

    override fun getSignature(): String {
        return "getTop10PercentsGenreAdapter()Ljp/co/solnevan/android/ponparemall/activity/app/adapter/Top10PercentsGenreAdapter;"
    }
}
