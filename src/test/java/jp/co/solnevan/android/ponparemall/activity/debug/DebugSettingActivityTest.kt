/*
 * Opens DebugSettingActivity the way the app does, through the version row of SettingActivity, and
 * checks its link tester, its first-boot reset and its environment switch. openFromSettings
 * asserts the request code of that start and builds the debug screen from the captured intent, so
 * each test works with the intent the hub actually sent.
 */
package jp.co.solnevan.android.ponparemall.activity.debug

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Spinner
import com.google.android.material.textfield.TextInputLayout
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestLogin
import jp.co.solnevan.android.ponparemall.activity.app.HomeShellTesting.idle
import jp.co.solnevan.android.ponparemall.activity.app.HomeShellTesting.nextStarted
import jp.co.solnevan.android.ponparemall.activity.app.SettingActivity
import jp.co.solnevan.android.ponparemall.activity.app.SplashActivity
import jp.co.solnevan.android.ponparemall.constants.WebUrl
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServers
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The debug settings, opened from the settings hub's version row. */
@RunWith(RobolectricTestRunner::class)
class DebugSettingActivityTest {

    /**
     * Resets the stub servers before each test.
     */
    @Before
    fun servers() {
        StubServers.reset()
    }

    /**
     * The hub starts the debug screen for a result with request code 99; the helper fails if that
     * code changes.
     */
    private fun openFromSettings(): Activity {
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<View>(R.id.about_version).performClick()
        val started = shadowOf(setting).nextStartedActivityForResult
        assertEquals(99, started.requestCode)
        return Robolectric.buildActivity(DebugSettingActivity::class.java, started.intent).setup().get()
    }

    @Test
    fun firstBootResetRestartsTheLauncherChainAndTheLinkTesterNeedsAUrl() {
        val debug = openFromSettings()
        // Tapping the link tester with its field empty puts the required-input error on the
        // surrounding TextInputLayout.
        debug.findViewById<View>(R.id.debug_url_button).performClick()
        assertEquals("入力は必須です", debug.findViewById<TextInputLayout>(R.id.debug_text_input_layout).error.toString())

        // commit writes synchronously, so the flag is false before the tap and the true read
        // afterwards can only come from the reset button.
        debug.getSharedPreferences("FIRST_APP", Context.MODE_PRIVATE).edit().putBoolean("FIRST_APP_FLG", false).commit()
        debug.findViewById<View>(R.id.debug_first_boot_button).performClick()
        assertTrue(debug.getSharedPreferences("FIRST_APP", Context.MODE_PRIVATE).getBoolean("FIRST_APP_FLG", false))
        // After the reset the debug screen starts SplashActivity, beginning the launcher chain
        // again.
        assertEquals(SplashActivity::class.java.name, nextStarted(debug)!!.component!!.className)
    }

    @Test
    fun choosingAnotherEnvironmentLogsOutAndMovesTheApiThere() {
        val app = RuntimeEnvironment.getApplication()
        TestLogin.login(app)
        val debug = openFromSettings()
        // Idling first lets any selection callback from setup run; the screen must still be open
        // afterwards, so only a real change of environment closes it.
        idle()
        assertFalse(debug.isFinishing)
        // Index 1 names an environment other than the current one; idle(100) lets the selection's
        // handling run before the checks.
        debug.findViewById<Spinner>(R.id.debug_spinner).setSelection(1)
        idle(100)
        assertTrue(debug.isFinishing)
        // The hub gets RESULT_OK, the login is gone and the API host now points at the "stg1."
        // environment.
        assertEquals(Activity.RESULT_OK, shadowOf(debug).resultCode)
        assertFalse(AccountUtil.isStatusLogin(app))
        assertTrue(WebUrl.getApiHostName(app).contains("stg1."))
    }
}
