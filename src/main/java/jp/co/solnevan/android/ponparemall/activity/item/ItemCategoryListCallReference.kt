/*
 * Wraps ItemDetailActivity.itemCategoryListCall as a mutable property reference tied to one
 * activity. get reads the property and set assigns to it through the cast receiver. The name,
 * signature and owner overrides are descriptive metadata only.
 */
package jp.co.solnevan.android.ponparemall.activity.item

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import jp.co.solnevan.android.ponparemall.network.store.response.ItemCategoryListResponse
import retrofit2.Call

internal class ItemCategoryListCallReference(receiver: ItemDetailActivity) : MutablePropertyReference0(receiver) {

    override val name: String get() {
        return "itemCategoryListCall"
    }

    override fun getSignature(): String {
        return "getItemCategoryListCall()Lretrofit2/Call;"
    }

    /**
     * Owner and receiver cast must name the same class: both are ItemDetailActivity.
     */
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ItemDetailActivity::class.java)
    }

    override fun get(): Any? {
        return (receiver as ItemDetailActivity).itemCategoryListCall
    }

    /**
     * A null or non-Call value throws.
     */
    override fun set(value: Any?) {
        (receiver as ItemDetailActivity).itemCategoryListCall = value as Call<ItemCategoryListResponse>
    }
}
