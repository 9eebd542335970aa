/*
 * Serves as a bound, mutable property reference to favoriteCall on one HomeActivity, so code that
 * expects a KMutableProperty0 can read or replace that Retrofit call. The name and getter
 * signature identify the property, and get and set go straight to the activity.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

import retrofit2.Call
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteItemListResponse

class HomeActivityFavoriteCallReference(activity: HomeActivity) : MutablePropertyReference0(activity) {
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(HomeActivity::class.java)
    }

    override val name: String
        get() = "favoriteCall"

    override fun getSignature(): String {
        return "getFavoriteCall()Lretrofit2/Call;"
    }

    override fun get(): Any? {
        return (receiver as HomeActivity).favoriteCall
    }

    override fun set(value: Any?) {
        (receiver as HomeActivity).favoriteCall = value as Call<FavoriteItemListResponse>?
    }
}
