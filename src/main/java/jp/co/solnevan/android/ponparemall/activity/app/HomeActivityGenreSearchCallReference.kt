/*
 * Exposes genreSearchCall of one HomeActivity as a read-write KMutableProperty0, reading and
 * writing the value through the activity's own accessors.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

import retrofit2.Call
import jp.co.solnevan.android.ponparemall.network.genre.response.GenreSearchResponse

class HomeActivityGenreSearchCallReference(activity: HomeActivity) : MutablePropertyReference0(activity) {
    /**
     * Reflection yields the KClass for HomeActivity, so the reference reports that class as the
     * declaring owner of the property.
     */
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(HomeActivity::class.java)
    }

    override val name: String
        get() = "genreSearchCall"

    override fun getSignature(): String {
        return "getGenreSearchCall()Lretrofit2/Call;"
    }

    override fun get(): Any? {
        return (receiver as HomeActivity).genreSearchCall
    }

    override fun set(value: Any?) {
        (receiver as HomeActivity).genreSearchCall = value as Call<GenreSearchResponse>?
    }
}
