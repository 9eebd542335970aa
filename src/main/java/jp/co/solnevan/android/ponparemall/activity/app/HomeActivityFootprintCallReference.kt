/*
 * Bound reference to HomeActivity's nullable footprintCall, a Retrofit Call for FootprintResponse,
 * with get and set acting on the given activity.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import retrofit2.Call
import jp.co.solnevan.android.ponparemall.network.footprint.response.FootprintResponse

internal class HomeActivityFootprintCallReference(activity: HomeActivity) :
    MutablePropertyReference0(activity) {
    override fun get(): Any? {
        return (receiver as HomeActivity).footprintCall
    }

    /**
     * Null clears the field; a Call of any response type passes the erased cast, and other values
     * throw ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as HomeActivity).footprintCall = value as Call<FootprintResponse>?
    }

    override val name: String
        get() = "footprintCall"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(HomeActivity::class.java)
    }

    /**
     * The descriptor shows only Call, since generic types are erased in JVM signatures.
     */
    override fun getSignature(): String {
        return "getFootprintCall()Lretrofit2/Call;"
    }
}
