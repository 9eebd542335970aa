/*
 * Lets the memberCall property of a given HomeActivity be handled as a Kotlin property reference;
 * the name and signature describe the property, while get and set forward to the activity.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

import retrofit2.Call
import jp.co.solnevan.android.ponparemall.network.mypage.response.MemberAccountResponse

class HomeActivityMemberCallReference(activity: HomeActivity) : MutablePropertyReference0(activity) {
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(HomeActivity::class.java)
    }

    override val name: String
        get() = "memberCall"

    /**
     * Descriptor for a parameterless getter returning retrofit2.Call.
     */
    override fun getSignature(): String {
        return "getMemberCall()Lretrofit2/Call;"
    }

    override fun get(): Any? {
        return (receiver as HomeActivity).memberCall
    }

    override fun set(value: Any?) {
        (receiver as HomeActivity).memberCall = value as Call<MemberAccountResponse>?
    }
}
