/*
 * Makes ItemDetailActivity.imageAdapter, an ItemDetailImageAdapter, readable and writable through
 * a reference bound to one activity. get and set cast the receiver to the activity and access the
 * property directly. name, signature and owner describe the property to Kotlin reflection.
 */
package jp.co.solnevan.android.ponparemall.activity.item

import jp.co.solnevan.android.ponparemall.activity.item.adapter.ItemDetailImageAdapter
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ImageAdapterReference(receiver: ItemDetailActivity) : MutablePropertyReference0(receiver) {

    override val name: String get() {
        return "imageAdapter"
    }

    override fun getSignature(): String {
        // This descriptor returns the adapter's full class path rather than an erased Call.
        return "getImageAdapter()Ljp/co/solnevan/android/ponparemall/activity/item/adapter/ItemDetailImageAdapter;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ItemDetailActivity::class.java)
    }

    override fun get(): Any? {
        return (receiver as ItemDetailActivity).imageAdapter
    }

    /**
     * A null or non-adapter value throws.
     */
    override fun set(value: Any?) {
        (receiver as ItemDetailActivity).imageAdapter = value as ItemDetailImageAdapter
    }
}
