/*
 * Presents pointListCall on one HomeActivity as a mutable property reference with the activity as
 * its bound receiver, so callers can read the pending call or swap in a new one.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

import retrofit2.Call
import jp.co.solnevan.android.ponparemall.network.mypage.response.PointListResponse

class HomeActivityPointListCallReference(activity: HomeActivity) : MutablePropertyReference0(activity) {
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(HomeActivity::class.java)
    }

    override val name: String
        get() = "pointListCall"

    override fun getSignature(): String {
        return "getPointListCall()Lretrofit2/Call;"
    }

    /**
     * Casts the stored receiver back to HomeActivity before reading the property.
     */
    override fun get(): Any? {
        return (receiver as HomeActivity).pointListCall
    }

    override fun set(value: Any?) {
        (receiver as HomeActivity).pointListCall = value as Call<PointListResponse>?
    }
}
