/*
 * Gives Kotlin reflection a bound, mutable handle on ItemDetailActivity.campaignPointCall. get and
 * set cast the captured receiver to the activity and read or assign the property directly. The
 * remaining overrides describe the property's name, getter signature and declaring class.
 */
package jp.co.solnevan.android.ponparemall.activity.item

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import jp.co.solnevan.android.ponparemall.network.item.response.CampaignPointResponse
import retrofit2.Call

internal class CampaignPointCallReference(receiver: ItemDetailActivity) : MutablePropertyReference0(receiver) {

    override val name: String get() {
        return "campaignPointCall"
    }

    override fun getSignature(): String {
        // The descriptor's return type is erased, so it names Call without the
        // CampaignPointResponse argument.
        return "getCampaignPointCall()Lretrofit2/Call;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ItemDetailActivity::class.java)
    }

    override fun get(): Any? {
        return (receiver as ItemDetailActivity).campaignPointCall
    }

    /**
     * A null or non-Call value throws.
     */
    override fun set(value: Any?) {
        (receiver as ItemDetailActivity).campaignPointCall = value as Call<CampaignPointResponse>
    }
}
