/*
 * Checks how the app's member calls handle an access token the stub auth server has expired or
 * revoked. One test lets the home screen send several calls against an expired token and checks
 * that every refresh request carried the old token. Another revokes the token and checks that the
 * logout state is set and no refresh is tried. The last refuses a refresh in the middle of a call
 * and checks that a later call after a new login still completes. Each test starts with its own
 * StubServers.reset() and reads the request log and tokens that it returns.
 */
package jp.co.solnevan.android.ponparemall.activity.account

import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestLogin
import jp.co.solnevan.android.ponparemall.TestServers
import jp.co.solnevan.android.ponparemall.activity.app.HomeActivity
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.mypage.MemberService
import jp.co.solnevan.android.ponparemall.network.mypage.response.MemberAccountResponse
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.State
import stubs.server.StubServers

/** An expired access token is refreshed once and the calls retried; a token the server refuses logs the member out. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {

    /**
     * A getter, so each use reads the application of the running test.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun expiredTokenIsRefreshedOnceWhileTheDrawerLoads() {
        val state = StubServers.reset()
        TestLogin.login(context)
        val old = AccountUtil.getAccessToken(context)!!
        // Marks the tokens now held as expired, so the first member calls get an expired-token
        // answer.
        state.expireAccessTokens()

        // Home and its drawer send several member calls at once; all meet the expired token.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The drawer's nickname comes from a member call, so seeing it means at least one call
        // succeeded after the refresh.
        val member = state.memberByLogin(TestLogin.MEMBER1)!!
        TestServers.waitUntil("the member in the drawer") {
            home.findViewById<NavigationView>(R.id.navigation_view).getHeaderView(0).findViewById<TextView>(R.id.user_name)?.text == member.nickname
        }
        // Read after the drawer shows the member, so this is the token the refresh stored.
        val now = AccountUtil.getAccessToken(context)!!
        TestServers.waitUntil("the refreshed token") { state.resolve(AccountUtil.getAccessToken(context), AccountUtil.getCapMemberId(context)) is State.Who.M }
        // Every refresh went out with the expired token; none was started for a token already renewed.
        val refreshes = state.requests("auth.api", "refreshtoken")
        // isNotEmpty is needed because all() on an empty list is true: without it, a run that
        // never refreshed would pass.
        assertTrue(refreshes.isNotEmpty() && refreshes.all { it["accessToken"] == old })
        assertNotEquals(old, now)
        // Any request the stub could not answer as expected would be listed in failures.
        assertTrue(state.failures.isEmpty())
    }

    @Test
    fun refusedTokenLogsOutAndTellsTheCaller() {
        val state = StubServers.reset()
        TestLogin.login(context)
        // Revoked rather than expired: the server refuses the token outright.
        state.revokeTokens(state.memberByLogin(TestLogin.MEMBER1)!!.id)

        var invalid: MemberAccountResponse? = null
        // Only onResponse and onInvalidToken are overridden; the invalid-token path is expected to
        // call the second.
        MemberService(context).callAccount(object : AuthModelCallback<MemberAccountResponse>() {
            override fun onResponse(response: MemberAccountResponse) = Unit
            override fun onInvalidToken(response: MemberAccountResponse) { invalid = response }
        })
        TestServers.waitUntil("the invalid-token answer") { invalid != null }
        assertFalse(AccountUtil.isStatusLogin(context))
        assertNull(AccountUtil.getAccessToken(context))
        assertTrue(AccountUtil.isInValidTokenLogOut(context))
        // A refused token is not refreshed; the app logs out instead.
        assertEquals(0, state.requests("auth.api", "refreshtoken").size)
    }

    @Test
    fun refusedRefreshDoesNotHoldLaterCalls() {
        val state = StubServers.reset()
        TestLogin.login(context)
        state.expireAccessTokens()
        var failed = false
        MemberService(context).callAccount(object : AuthModelCallback<MemberAccountResponse>() {
            // Only failure is watched here: a refused refresh is expected to end the call through
            // onFailure.
            override fun onFailure(t: Throwable?) { failed = true }
        })
        // The call meets the expired token; the token is revoked before the app asks to refresh it.
        val end = System.currentTimeMillis() + 10_000
        // Polls every 10 ms, for up to ten seconds, until the stub has logged the member/account
        // call; after ten seconds it goes on anyway.
        while (state.requests("mypage.api", "member/account").isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10)
        // The revoke runs while holding the state's monitor, so code that synchronises on the
        // state sees it as one step; it lands between the call and its refresh.
        synchronized(state) { state.revokeTokens(state.memberByLogin(TestLogin.MEMBER1)!!.id) }
        // The refused refresh must still reach the caller as a failure and not leave it waiting.
        TestServers.waitUntil("the refused refresh") { failed }

        // After a new login, the next expired token is refreshed and the call answered.
        TestLogin.login(context)
        // A fresh login issues a new token, which is expired again so the next call needs a
        // refresh.
        state.expireAccessTokens()
        var account: MemberAccountResponse? = null
        MemberService(context).callAccount(object : AuthModelCallback<MemberAccountResponse>() {
            override fun onResponse(response: MemberAccountResponse) { account = response }
        })
        // The answer shows the refused refresh earlier left nothing behind that holds new calls.
        TestServers.waitUntil("the account") { account != null }
    }
}
