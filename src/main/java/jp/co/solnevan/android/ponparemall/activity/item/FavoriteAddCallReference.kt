/*
 * Exposes ItemDetailActivity.favoriteAddCall through a mutable property reference bound to a
 * single activity. get and set cast the receiver back to the activity and access the property
 * directly. The name, signature and owner overrides are metadata for Kotlin reflection.
 */
package jp.co.solnevan.android.ponparemall.activity.item

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteAddResponse
import retrofit2.Call

internal class FavoriteAddCallReference(receiver: ItemDetailActivity) : MutablePropertyReference0(receiver) {

    override val name: String get() {
        return "favoriteAddCall"
    }

    override fun getSignature(): String {
        return "getFavoriteAddCall()Lretrofit2/Call;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ItemDetailActivity::class.java)
    }

    /**
     * Nothing is cached, so each get reads the activity's current Call.
     */
    override fun get(): Any? {
        return (receiver as ItemDetailActivity).favoriteAddCall
    }

    /**
     * A null or non-Call value throws.
     */
    override fun set(value: Any?) {
        (receiver as ItemDetailActivity).favoriteAddCall = value as Call<FavoriteAddResponse>
    }
}
