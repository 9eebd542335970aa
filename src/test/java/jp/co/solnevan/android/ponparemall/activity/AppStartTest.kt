/*
 * Drives the launcher chain under Robolectric and reads which activity each screen starts next.
 * The splash screen's choice hangs on the FIRST_APP_FLG preference in FIRST_APP: unset, it leads
 * to first boot; false, it leads home. The first-boot start button is what sets it to false. Both
 * tests run on the test Application, so the stub servers are up before any screen is built.
 */
package jp.co.solnevan.android.ponparemall.activity

import android.content.Context
import java.time.Duration
import jp.co.solnevan.android.ponparemall.PonparemallApplication
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestServers
import jp.co.solnevan.android.ponparemall.activity.app.HomeActivity
import jp.co.solnevan.android.ponparemall.activity.app.SplashActivity
import jp.co.solnevan.android.ponparemall.activity.firstboot.FirstBootActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** The launcher chain, from the Application to the first screen. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private fun splashLeadsTo(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The looper's clock is moved on by the splash delay so that its delayed start runs;
        // without this the splash would not have finished yet and nothing would have been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.DELAY_TIME))
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun firstStartGoesToFirstBootThenLaterStartsGoHome() {
        assertTrue(RuntimeEnvironment.getApplication() is PonparemallApplication)
        assertEquals(FirstBootActivity::class.java.name, splashLeadsTo())

        // commit writes synchronously, so the next splash built below already reads false.
        RuntimeEnvironment.getApplication().getSharedPreferences("FIRST_APP", Context.MODE_PRIVATE)
            .edit().putBoolean("FIRST_APP_FLG", false).commit()
        assertEquals(HomeActivity::class.java.name, splashLeadsTo())
    }

    @Test
    fun firstBootStartButtonLeadsHome() {
        // Built with setup, so the activity is created, started and resumed before its views are
        // looked up.
        val firstBoot = Robolectric.buildActivity(FirstBootActivity::class.java).setup().get()
        val start = firstBoot.findViewById<android.view.View>(R.id.button_start_app)
        // The buttons are wired once the point settings file has come from the server.
        TestServers.waitUntil("the point settings") { start.hasOnClickListeners() }
        // Clicking before the listener is set would start nothing, which is why the wait comes
        // first.
        start.performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(firstBoot).nextStartedActivity?.component?.className)
        assertEquals(false, firstBoot.getSharedPreferences("FIRST_APP", Context.MODE_PRIVATE).getBoolean("FIRST_APP_FLG", true))
    }
}
