/*
 * Launches the home screen from two kinds of view intent and checks the hits recorded in
 * MobileCore.tracked. Entries with state false are actions, and the boot hit is the one named
 * "Common:Boot". Entries with state true are screen hits. The record is cleared before each
 * launch, so single() checks that exactly one boot hit comes from that launch.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import android.content.Intent
import android.net.Uri
import com.adobe.marketing.mobile.MobileCore
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScHome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServers
import org.robolectric.RuntimeEnvironment

/** The boot hit of every entry into the app and the screen hit of every screen (Adobe stand-in's record). */
@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    @Before
    fun servers() {
        StubServers.reset()
    }

    /**
     * Only action entries named Common:Boot; screen hits, whose state is true, are left out.
     */
    private fun bootHits() = MobileCore.tracked.filter { !it.state && it.name == "Common:Boot" }

    @Test
    fun customSchemeCountsAsABootAndAWebLinkAsADefaultEntry() {
        MobileCore.tracked.clear()
        val scheme = Intent(Intent.ACTION_VIEW, Uri.parse("mallapp://home?vos=nt_mail"))
        Robolectric.buildActivity(HomeActivity::class.java, scheme).setup()
        // single() fails if the launch recorded no boot hit or more than one.
        val boot = bootHits().single().contextData!!
        assertEquals("boot", boot["eVar59"])
        // The campaign is taken from the link's vos query parameter.
        assertEquals("nt_mail", boot["campaign"])
        // The last screen hit of the launch, which should name the home page.
        val screen = MobileCore.tracked.last { it.state }
        assertEquals(ScHome(RuntimeEnvironment.getApplication()).PAGE_NAME, screen.name)

        MobileCore.tracked.clear()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.storefront.example/?vos=ad01"))
        Robolectric.buildActivity(HomeActivity::class.java, link).setup()
        // A web link's boot hit is marked default, and this launch too records exactly one.
        assertEquals("default", bootHits().single().contextData!!["eVar59"])
        assertTrue(MobileCore.tracked.any { it.state && it.name == screen.name })
    }
}
