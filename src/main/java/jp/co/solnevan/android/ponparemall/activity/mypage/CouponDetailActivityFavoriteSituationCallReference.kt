/*
 * Presents the favoriteSituationCall property of one CouponDetailActivity as a KMutableProperty0
 * tied to that instance. Values pass unchanged between callers and the activity's field, and the
 * name, owner and signature overrides let reflection identify the property without looking it up.
 */
package jp.co.solnevan.android.ponparemall.activity.mypage

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteSituationResponse
import retrofit2.Call

internal class CouponDetailActivityFavoriteSituationCallReference(activity: CouponDetailActivity) : MutablePropertyReference0(activity) {
    override fun get(): Any? {
        return (receiver as CouponDetailActivity).favoriteSituationCall
    }

    /**
     * Passing an object other than a Call or null throws ClassCastException here.
     */
    override fun set(value: Any?) {
        (receiver as CouponDetailActivity).favoriteSituationCall = value as Call<FavoriteSituationResponse>?
    }

    override val name: String
        get() = "favoriteSituationCall"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(CouponDetailActivity::class.java)
    }

    override fun getSignature(): String {
        return "getFavoriteSituationCall()Lretrofit2/Call;"
    }
}
