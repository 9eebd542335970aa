/*
 * Wraps the favoriteSituationCall property of a single HomeActivity as a mutable property
 * reference with no parameters: get returns the current call and set stores a new one.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

import retrofit2.Call
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteSituationResponse

class HomeActivityFavoriteSituationCallReference(activity: HomeActivity) : MutablePropertyReference0(activity) {
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(HomeActivity::class.java)
    }

    override val name: String
        get() = "favoriteSituationCall"

    override fun getSignature(): String {
        return "getFavoriteSituationCall()Lretrofit2/Call;"
    }

    override fun get(): Any? {
        return (receiver as HomeActivity).favoriteSituationCall
    }

    /**
     * The cast checks only that value is null or a Call; the type argument is erased, so the
     * response type is not verified.
     */
    override fun set(value: Any?) {
        (receiver as HomeActivity).favoriteSituationCall = value as Call<FavoriteSituationResponse>?
    }
}
