package jp.co.solnevan.android.ponparemall.activity.item

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import retrofit2.Call

/**
 * Bound reference to itemCategoryListCall on one ItemDetailActivity. It lets callers read or
 * replace that live Retrofit call.
 */
internal class ItemCategoryListCallReference(receiver: ItemDetailActivity) : MutablePropertyReference0(receiver) {

    override fun getName(): String {
        return "itemCategoryListCall"
    }

    override fun getSignature(): String {
        return "getItemCategoryListCall()Lretrofit2/Call;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ItemDetailActivity::class.java)
    }

    override fun get(): Any? {
        return (receiver as ItemDetailActivity).itemCategoryListCall
    }

    /**
     * Null is accepted. A non-Call value throws ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as ItemDetailActivity).itemCategoryListCall = value as Call<*>?
    }
}
