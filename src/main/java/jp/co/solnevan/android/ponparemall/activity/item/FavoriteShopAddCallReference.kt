/*
 * Turns ItemDetailActivity.favoriteShopAddCall into a readable and writable reference bound to one
 * activity. get and set cast the captured receiver back to the activity before touching the
 * property. The name, signature and owner overrides only describe that property.
 */
package jp.co.solnevan.android.ponparemall.activity.item

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteShopAddResponse
import retrofit2.Call

internal class FavoriteShopAddCallReference(receiver: ItemDetailActivity) : MutablePropertyReference0(receiver) {

    override val name: String get() {
        return "favoriteShopAddCall"
    }

    override fun getSignature(): String {
        return "getFavoriteShopAddCall()Lretrofit2/Call;"
    }

    /**
     * Reflection will see ItemDetailActivity, not this helper class, as the class that declares
     * favoriteShopAddCall.
     */
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ItemDetailActivity::class.java)
    }

    override fun get(): Any? {
        return (receiver as ItemDetailActivity).favoriteShopAddCall
    }

    /**
     * A null or non-Call value throws.
     */
    override fun set(value: Any?) {
        (receiver as ItemDetailActivity).favoriteShopAddCall = value as Call<FavoriteShopAddResponse>
    }
}
