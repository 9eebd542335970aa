/*
 * Wraps ItemDetailActivity.controlAnimator, a ValueAnimator, as a bound mutable property
 * reference. Reads and writes go directly to the cast receiver, and the descriptive overrides name
 * the property and its class for Kotlin reflection.
 */
package jp.co.solnevan.android.ponparemall.activity.item

import android.animation.ValueAnimator
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ControlAnimatorReference(receiver: ItemDetailActivity) : MutablePropertyReference0(receiver) {

    override val name: String get() {
        return "controlAnimator"
    }

    override fun getSignature(): String {
        // Unlike the Call references, this getter descriptor returns
        // android.animation.ValueAnimator.
        return "getControlAnimator()Landroid/animation/ValueAnimator;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ItemDetailActivity::class.java)
    }

    override fun get(): Any? {
        return (receiver as ItemDetailActivity).controlAnimator
    }

    /**
     * A null or non-ValueAnimator value throws.
     */
    override fun set(value: Any?) {
        (receiver as ItemDetailActivity).controlAnimator = value as ValueAnimator
    }
}
