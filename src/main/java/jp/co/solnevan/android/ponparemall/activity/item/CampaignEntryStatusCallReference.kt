/*
 * Wraps ItemDetailActivity.campaignEntryStatusCall as a mutable property reference bound to one
 * activity. get reads the property through the stored receiver and set assigns to it. The name,
 * signature and owner overrides only tell Kotlin reflection what the property is.
 */
package jp.co.solnevan.android.ponparemall.activity.item

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import jp.co.solnevan.android.ponparemall.network.advertise.response.CampaignEntrySearchResponse
import retrofit2.Call

internal class CampaignEntryStatusCallReference(receiver: ItemDetailActivity) : MutablePropertyReference0(receiver) {

    override val name: String get() {
        return "campaignEntryStatusCall"
    }

    override fun getSignature(): String {
        return "getCampaignEntryStatusCall()Lretrofit2/Call;"
    }

    override fun getOwner(): KDeclarationContainer {
        // The owner is the activity class, not this reference class, so reflection reports the
        // property as a member of ItemDetailActivity.
        return Reflection.getOrCreateKotlinClass(ItemDetailActivity::class.java)
    }

    override fun get(): Any? {
        return (receiver as ItemDetailActivity).campaignEntryStatusCall
    }

    /**
     * A null or non-Call value throws.
     */
    override fun set(value: Any?) {
        (receiver as ItemDetailActivity).campaignEntryStatusCall = value as Call<CampaignEntrySearchResponse>
    }
}
