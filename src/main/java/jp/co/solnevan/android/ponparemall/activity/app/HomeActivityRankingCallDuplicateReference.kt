/*
 * Wraps rankingCall of one HomeActivity as a mutable property reference whose get and set act
 * directly on that activity's property accessors.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

import retrofit2.Call
import jp.co.solnevan.android.ponparemall.network.ranking.response.RankingResponse

/**
 * Reads and writes the same rankingCall property as HomeActivityRankingCallReference. The name and
 * getSignature must match its getter.
 */
class HomeActivityRankingCallDuplicateReference(activity: HomeActivity) : MutablePropertyReference0(activity) {
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(HomeActivity::class.java)
    }

    override val name: String
        get() = "rankingCall"

    /**
     * PropertyReference equality compares owner, name, signature and bound receiver, so this
     * reference and HomeActivityRankingCallReference built for the same activity compare equal.
     */
    override fun getSignature(): String {
        return "getRankingCall()Lretrofit2/Call;"
    }

    override fun get(): Any? {
        return (receiver as HomeActivity).rankingCall
    }

    override fun set(value: Any?) {
        (receiver as HomeActivity).rankingCall = value as Call<RankingResponse>?
    }
}
