/*
 * Bound mutable property reference to HomeActivity's rankingItemAdapter, whose type
 * RankingItemAdapter comes from the ranking adapter package rather than the app adapter package.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import jp.co.solnevan.android.ponparemall.activity.ranking.adapter.RankingItemAdapter
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class HomeActivityRankingItemAdapterReference(activity: HomeActivity) :
    MutablePropertyReference0(activity) {
    override fun get(): Any? {
        return (receiver as HomeActivity).rankingItemAdapter
    }

    /**
     * Casting to the non-null RankingItemAdapter makes null or values of other types throw before
     * assignment.
     */
    override fun set(value: Any?) {
        (receiver as HomeActivity).rankingItemAdapter = value as RankingItemAdapter
    }

    override val name: String
        get() = "rankingItemAdapter"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(HomeActivity::class.java)
    }

    /**
     * The descriptor's return type uses the ranking package path, matching the import above.
     */
    override fun getSignature(): String {
        return "getRankingItemAdapter()Ljp/co/solnevan/android/ponparemall/activity/ranking/adapter/RankingItemAdapter;"
    }
}
