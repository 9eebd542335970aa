/*
 * Exposes ItemDetailActivity.itemDetailCall as a mutable, bound property reference. get and set
 * reach the property through the receiver cast back to the activity. The remaining overrides
 * describe the property to Kotlin reflection.
 */
package jp.co.solnevan.android.ponparemall.activity.item

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import jp.co.solnevan.android.ponparemall.network.item.response.ItemDetailResponse
import retrofit2.Call

internal class ItemDetailCallReference(receiver: ItemDetailActivity) : MutablePropertyReference0(receiver) {

    override val name: String get() {
        return "itemDetailCall"
    }

    override fun getSignature(): String {
        return "getItemDetailCall()Lretrofit2/Call;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ItemDetailActivity::class.java)
    }

    override fun get(): Any? {
        return (receiver as ItemDetailActivity).itemDetailCall
    }

    /**
     * A null or non-Call value throws. Erasure means the cast checks only for Call, so a Call of
     * another response type gets through.
     */
    override fun set(value: Any?) {
        (receiver as ItemDetailActivity).itemDetailCall = value as Call<ItemDetailResponse>
    }
}
