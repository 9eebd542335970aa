/*
 * Robolectric tests that drive the push SDK against the servers' recorded state, with Play
 * services reported present by the PlayServicesPresent shadow. Each test first feeds a token
 * through newToken, which stores it where Firebase reads tokens and then calls the app's messaging
 * service. It then waits in registered until two things hold: the server has a device with that
 * token, and the manager reports itself registered. Devices are keyed by package name plus the
 * app's CAP UUID, so device() is null once the server has dropped the registration.
 */
package calvizo.pusna.rs

import android.content.Intent
import androidx.work.WorkManager
import com.google.android.gms.common.PlayServicesPresent
import com.google.firebase.iid.PlayServicesTokens
import calvizo.pusna.rs.internal.data.persistence.PusnaRsPreference
import com.google.gson.JsonParser
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestLogin
import jp.co.solnevan.android.ponparemall.TestServers
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.ApplicationUtils
import jp.co.solnevan.android.ponparemall.util.FcmUtil
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.StubServers

/**
 * The push SDK, started by the app's own onCreate, registers the device with its
 * server once Firebase hands in a token, sends the member's id after a login, and unregisters.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayServicesPresent::class], instrumentedPackages = ["com.google.android.gms.common"])
class PushRegistrationTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the UUID is read again at each use rather than once when the test object is
     * built.
     */
    private val key get() = app.packageName + "/" + ApplicationUtils.getCapUUID(app)
    /**
     * Parses the JSON body the server stored for this device, or gives null when nothing is stored
     * under the key.
     */
    private fun device() = StubServers.state.pusnaDevices[key]?.let { JsonParser.parseString(it).asJsonObject }

    /** Firebase keeps the token Play services issued, then calls the MESSAGING_EVENT service off the main thread. */
    private fun newToken(token: String) {
        PlayServicesTokens.issue(app, app.getString(R.string.gcm_defaultSenderId), token)
        // single() fails the test unless exactly one service in the app's package handles the
        // messaging event.
        val info = app.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0).single()
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(info.serviceInfo.name) as Class<BaseMessagingService>).create().get()
        // Runs on a separate thread, as Firebase calls it, and is joined so onNewToken has
        // returned before the test goes on.
        thread { service.onNewToken(token) }.join()
    }

    /**
     * Both conditions must hold together, within a limit of 20: the server's copy of the token and
     * the manager's own registered flag.
     */
    private fun registered(token: String) = TestServers.waitUntil("the device with $token", 20) {
        device()?.getAsJsonObject("push")?.get("token")?.asString == token && PusnaRsManager.getInstance(app).isRegistered()
    }

    @Test
    fun deviceIsRegisteredWithTheTokenFirebaseHandsIn() {
        // Started without a token, the registration waits for one.
        TestServers.waitUntil("the wait for a token") { PusnaRsStateController(app).state() == PusnaRsState.ERROR_REGISTER }
        newToken("token-46")
        registered("token-46")
        val body = device()!!
        assertEquals(app.packageName, body["appId"].asString)
        assertEquals("android", body["os"].asString)
        assertTrue(body.getAsJsonObject("app").has("scVid"))
        // With no sender given, getRegistrationId returns the token the device was registered
        // with.
        assertEquals("token-46", PusnaRsManager.getInstance(app).getRegistrationId())
    }

    @Test
    fun changedSenderIdsFetchTheirTokensAtTheNextInit() {
        newToken("token-a")
        registered("token-a")
        val sender = app.getString(R.string.gcm_defaultSenderId)
        // Simulates a changed sender list: only "999" is saved, the default sender's token is
        // removed and a new one is issued for it, so the next init has to fetch it.
        PusnaRsPreference.putAllSenderId(app, "999")
        PusnaRsPreference.removePushToken(app, sender)
        PlayServicesTokens.issue(app, sender, "token-b")

        // init re-reads the saved sender ids and fetches the token that is now missing for the
        // default sender.
        PusnaRsManager.getInstance(app).init()
        TestServers.waitUntil("the new token") { PusnaRsManager.getInstance(app).getRegistrationId(sender) == "token-b" }
        // This host has no Play services to delete the dropped id's token, so that id stays saved for a later try.
        TestServers.waitUntil("the token refresh", 60) { WorkManager.getInstance(app).getWorkInfosForUniqueWork("refresh_token").get().let { w -> w.isNotEmpty() && w.all { it.state.isFinished } } }
        assertEquals("999", PusnaRsPreference.getAllSenderId(app))
    }

    @Test
    fun memberIdIsSentAfterLoginThenTheDeviceUnregisters() {
        newToken("token-47")
        registered("token-47")
        // After the login, the SDK sends the member id, which the server stores as capId and which
        // must equal the MD5 of the rid.
        TestLogin.login(app)
        val md5 = AccountUtil.getRidMd5(app)
        TestServers.waitUntil("the member id") { device()?.getAsJsonObject("app")?.get("capId")?.asString == md5 }

        // Unregistration is checked three ways: the server records the key, the device body is
        // gone, and the local state reaches UNREGISTERED.
        FcmUtil.unRegister(app)
        TestServers.waitUntil("the unregistration") { key in StubServers.state.pusnaUnregistered }
        assertEquals(null, device())
        TestServers.waitUntil("the state") { PusnaRsStateController(app).state() == PusnaRsState.UNREGISTERED }
    }
}
