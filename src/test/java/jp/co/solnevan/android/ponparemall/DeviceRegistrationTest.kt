/*
 * Checks that the launch screen registers the device with the stub app server only after a member
 * logs in, by comparing the count of registration forms the server recorded before and after each
 * launch.
 */
package jp.co.solnevan.android.ponparemall

import jp.co.solnevan.android.ponparemall.activity.app.SplashActivity
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.ApplicationUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServers

/** The splash registers a logged-in member's device with the app server. */
@RunWith(RobolectricTestRunner::class)
class DeviceRegistrationTest {

    @Test
    fun splashRegistersTheDeviceOfALoggedInMember() {
        val app = RuntimeEnvironment.getApplication()
        // Baseline count, so forms already recorded by the shared stub state don't affect the
        // assertions.
        val before = StubServers.state.apiDevices.size
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // A real-time pause gives any background registration request time to reach the server
        // before the unchanged count is asserted.
        Thread.sleep(300)
        assertEquals("no registration before login", before, StubServers.state.apiDevices.size)

        TestLogin.login(app)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        TestServers.waitUntil("the device registration") { StubServers.state.apiDevices.size > before }
        // The newest form is the one this launch sent.
        val form = StubServers.state.apiDevices.last()
        assertEquals(AccountUtil.getAccessToken(app), form["accessToken"])
        assertEquals(ApplicationUtils.getCapUUID(app), form["deviceUUId"])
        assertEquals("2", form["osKind"])
        assertEquals("1.0.0", form["appVersion"])
    }
}
