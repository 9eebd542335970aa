/*
 * Gives featureCall of the HomeActivity passed to the constructor the shape of a Kotlin property
 * reference; that activity becomes the bound receiver used by every get and set.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

import retrofit2.Call
import jp.co.solnevan.android.ponparemall.network.settingfile.response.FeatureResponse

class HomeActivityFeatureCallReference(activity: HomeActivity) : MutablePropertyReference0(activity) {
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(HomeActivity::class.java)
    }

    override val name: String
        get() = "featureCall"

    /**
     * JVM getter name and descriptor: no arguments, returns retrofit2.Call.
     */
    override fun getSignature(): String {
        return "getFeatureCall()Lretrofit2/Call;"
    }

    override fun get(): Any? {
        return (receiver as HomeActivity).featureCall
    }

    override fun set(value: Any?) {
        (receiver as HomeActivity).featureCall = value as Call<FeatureResponse>?
    }
}
