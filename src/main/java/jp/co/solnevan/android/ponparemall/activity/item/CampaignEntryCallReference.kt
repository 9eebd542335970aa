/*
 * Makes ItemDetailActivity.campaignEntryCall readable and writable through a reference bound to
 * one activity instance. get and set cast the held receiver back to the activity and use the
 * property directly. name, signature and owner only describe the property to Kotlin reflection.
 */
package jp.co.solnevan.android.ponparemall.activity.item

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import jp.co.solnevan.android.ponparemall.network.advertise.response.CampaignEntryResponse
import retrofit2.Call

internal class CampaignEntryCallReference(receiver: ItemDetailActivity) : MutablePropertyReference0(receiver) {

    override val name: String get() {
        return "campaignEntryCall"
    }

    override fun getSignature(): String {
        // The JVM getter descriptor takes no arguments and returns Call with its type argument
        // erased.
        return "getCampaignEntryCall()Lretrofit2/Call;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ItemDetailActivity::class.java)
    }

    override fun get(): Any? {
        return (receiver as ItemDetailActivity).campaignEntryCall
    }

    /**
     * A null or non-Call value throws.
     */
    override fun set(value: Any?) {
        (receiver as ItemDetailActivity).campaignEntryCall = value as Call<CampaignEntryResponse>
    }
}
