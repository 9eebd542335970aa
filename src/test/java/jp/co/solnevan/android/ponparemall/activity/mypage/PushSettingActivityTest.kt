/*
 * Checks the push-notification settings screen against the per-device topic flags in the stub
 * state. The flags are keyed by the app's device UUID, with topics 01 to 11 each mapped to 1 for
 * on or 0 for off. The sliders must show the stored flags, a tap must write the flags back, and
 * flags changed on the server while the screen is stopped must show when it resumes. The coupon
 * slider is tied to topics 01 and 05 together, and the stock slider follows topic 08.
 */
package jp.co.solnevan.android.ponparemall.activity.mypage

import android.view.View
import android.widget.CompoundButton
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestLogin
import jp.co.solnevan.android.ponparemall.TestServers
import jp.co.solnevan.android.ponparemall.activity.app.HomeShellTesting.nextStarted
import jp.co.solnevan.android.ponparemall.activity.app.SettingActivity
import jp.co.solnevan.android.ponparemall.ui.view.MaterialPushButton
import jp.co.solnevan.android.ponparemall.util.ApplicationUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServers

/** Per-topic push opt-in, from the settings hub. */
@RunWith(RobolectricTestRunner::class)
class PushSettingActivityTest {

    @Before
    fun servers() {
        StubServers.reset()
    }

    /**
     * Each slider is a MaterialPushButton whose checked state lives in its inner CompoundButton.
     */
    private fun switch(a: PushSettingActivity, id: Int) =
        a.findViewById<MaterialPushButton>(id).findViewById<CompoundButton>(R.id.slider_button_push)

    @Test
    fun slidersShowTheServerChoicesAndAToggleIsStoredThere() {
        val app = RuntimeEnvironment.getApplication()
        TestLogin.login(app)
        val device = ApplicationUtils.getCapUUID(app)
        // %02d gives the two-digit keys 01 to 11. Only topic 08 is off, so the stock slider must
        // start unchecked.
        StubServers.state.pushPermissions[device] = (1..11).associate { "%02d".format(it) to if (it == 8) "0" else "1" }.toMutableMap()

        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<View>(R.id.push_permission).performClick()
        val push = Robolectric.buildActivity(PushSettingActivity::class.java, nextStarted(setting)).setup().get()
        // The test takes the settings area turning visible as the sign that the choices have
        // loaded.
        TestServers.waitUntil("the push choices") { push.findViewById<View>(R.id.push_setting_area).visibility == View.VISIBLE }
        assertFalse(switch(push, R.id.slider_stock).isChecked)
        assertTrue(switch(push, R.id.slider_coupon).isChecked)

        // The coupon slider covers both coupon topics.
        switch(push, R.id.slider_coupon).performClick()
        // Waits for topic 01 to turn off on the server, then checks that 05 went with it and 02
        // was left alone.
        TestServers.waitUntil("the update") { StubServers.state.pushPermissions[device]!!["01"] == "0" }
        assertEquals("0", StubServers.state.pushPermissions[device]!!["05"])
        assertEquals("1", StubServers.state.pushPermissions[device]!!["02"])
        assertFalse(switch(push, R.id.slider_coupon).isChecked)
    }

    @Test
    fun aChoiceTurnedOffOnTheServerShowsOffWhenTheScreenComesBack() {
        val app = RuntimeEnvironment.getApplication()
        TestLogin.login(app)
        val device = ApplicationUtils.getCapUUID(app)
        val flags = (1..11).associate { "%02d".format(it) to "1" }.toMutableMap()
        StubServers.state.pushPermissions[device] = flags
        val screen = Robolectric.buildActivity(PushSettingActivity::class.java).setup()
        // Every flag starts at 1, so the stock slider turning on marks the first load.
        TestServers.waitUntil("the push choices") { switch(screen.get(), R.id.slider_stock).isChecked }

        // Pausing and stopping, then restarting, mimics leaving the screen and coming back.
        screen.pause().stop()
        // This is the same map object stored in the state, so changing it under the lock changes
        // what the server answers. Turning off 08 clears the stock slider, and turning off 01 and
        // 05 clears the coupon slider.
        synchronized(StubServers.state) { flags["08"] = "0"; flags["01"] = "0"; flags["05"] = "0" }
        screen.restart().resume()
        TestServers.waitUntil("the stock choice off") { !switch(screen.get(), R.id.slider_stock).isChecked }
        assertFalse(switch(screen.get(), R.id.slider_coupon).isChecked)
        // The price slider's topic is still on, so it stays checked after the reload.
        assertTrue(switch(screen.get(), R.id.slider_price).isChecked)
    }
}
