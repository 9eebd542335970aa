/*
 * Exposes ItemDetailActivity.favoriteSituationCall as a bound mutable property reference. get and
 * set delegate straight to the property on the cast receiver. The descriptive overrides give
 * Kotlin reflection the property's name, getter descriptor and owner.
 */
package jp.co.solnevan.android.ponparemall.activity.item

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteSituationResponse
import retrofit2.Call

/**
 * MutablePropertyReference0 holds the constructor's receiver, and get and set cast it back to
 * ItemDetailActivity, so each instance serves exactly one activity.
 */
internal class FavoriteSituationCallReference(receiver: ItemDetailActivity) : MutablePropertyReference0(receiver) {

    override val name: String get() {
        return "favoriteSituationCall"
    }

    override fun getSignature(): String {
        return "getFavoriteSituationCall()Lretrofit2/Call;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ItemDetailActivity::class.java)
    }

    override fun get(): Any? {
        return (receiver as ItemDetailActivity).favoriteSituationCall
    }

    /**
     * A null or non-Call value throws.
     */
    override fun set(value: Any?) {
        (receiver as ItemDetailActivity).favoriteSituationCall = value as Call<FavoriteSituationResponse>
    }
}
