/*
 * Adapts presentListCall of a HomeActivity into a KMutableProperty0: get hands back the current
 * Retrofit call and set stores the given one on the same activity.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

import retrofit2.Call
import jp.co.solnevan.android.ponparemall.network.present.response.PresentListResponse

class HomeActivityPresentListCallReference(activity: HomeActivity) : MutablePropertyReference0(activity) {
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(HomeActivity::class.java)
    }

    override val name: String
        get() = "presentListCall"

    override fun getSignature(): String {
        return "getPresentListCall()Lretrofit2/Call;"
    }

    override fun get(): Any? {
        return (receiver as HomeActivity).presentListCall
    }

    /**
     * Null stores null; a non-null value that is not a Call fails with ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as HomeActivity).presentListCall = value as Call<PresentListResponse>?
    }
}
