/*
 * Robolectric tests of the SDS client SDK against the servers' recorded state. Reports and
 * opinions are found in state.sdsReports and state.sdsOpinions by a marker text that each test
 * puts into them, A/B requests by the requests the server recorded, and version prompts by the
 * dialog fragment the SDK adds to the activity. The version tests seed state.sdsVersions with
 * (version, code, message) triples and clear them in finally, so a failing assertion does not
 * leave entries behind for later tests.
 */
package calvizo.sds

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import calvizo.sds.internal.data.persistence.ReportFile
import calvizo.sds.internal.data.persistence.SdsDatabase
import calvizo.sds.internal.data.persistence.SdsPreference
import calvizo.sds.notification.SDSDialogFragment
import calvizo.sds.util.ExceptionUtil
import calvizo.sds.util.FeedbackUtil
import calvizo.sds.util.NotificationUtil
import calvizo.sds.util.VersionUtil
import jp.co.solnevan.android.ponparemall.TestServers
import jp.co.solnevan.android.ponparemall.util.AbTestUtils
import jp.co.solnevan.android.ponparemall.util.AppNotificationListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServers

/** Crash reports, opinions, A/B test cases and version prompts against the SDS server in stubs/. */
@RunWith(RobolectricTestRunner::class)
class SdsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each access reads StubServers.state as it is at that moment.
     */
    private val state get() = StubServers.state

    /**
     * Reports are matched when the stack trace contains the marker. Opinions are matched only by
     * prefix, since opinionLimits cuts its text after the "limit" prefix.
     */
    private fun reportWith(text: String) = state.sdsReports.firstOrNull { it["stackTrace"].orEmpty().contains(text) }
    private fun opinionWith(text: String) = state.sdsOpinions.firstOrNull { it["opinionInfo"].orEmpty().startsWith(text) }

    @Test
    fun caughtExceptionIsReportedAndItsFileDeleted() {
        // "report" is the key that names the report file report.txt and that the two-hour repeat
        // check below is made on.
        ExceptionUtil.send(app, IllegalArgumentException("report-caught"), "report")
        TestServers.waitUntil("the report") { reportWith("report-caught") != null }
        val report = reportWith("report-caught")!!
        assertEquals(app.packageName, report["appIdText"])
        assertEquals("java.lang.IllegalArgumentException", report["errorName"])
        assertEquals("java.lang.IllegalArgumentException: report-caught", report["errorLocation"])
        // A caught exception is sent as type "1"; the crash left by an earlier run in the next
        // test is sent as "0".
        assertEquals("1", report["exceptionType"])
        assertEquals("1.0.0", report["versionName"])
        // The file is removed only after the upload, so its deletion is waited for rather than
        // asserted at once.
        TestServers.waitUntil("the report file to be deleted") { !app.getFileStreamPath("report.txt").exists() }

        // The same key within two hours is not sent again.
        ExceptionUtil.send(app, IllegalArgumentException("report-again"), "report")
        // Asserted with no wait: the repeated send under the same key does not write the file at
        // all.
        assertFalse(app.getFileStreamPath("report.txt").exists())
    }

    @Test
    fun crashFileLeftByAnEarlierRunIsSentAtStart() {
        val file = app.getFileStreamPath("R2EXCEPTION.txt")
        // Writes the crash file as the crash handler would have on an earlier run; init then finds
        // the file, uploads it and deletes it.
        ReportFile(file).write(IllegalStateException("report-crash"), false)
        R2ExceptionHandler.init(app, file)
        TestServers.waitUntil("the crash report") { reportWith("report-crash") != null && !file.exists() }
        val report = reportWith("report-crash")!!
        assertEquals("0", report["exceptionType"])
        assertEquals("java.lang.IllegalStateException", report["errorName"])
        assertEquals("1", report["versionCode"])
    }

    @Test
    fun opinionIsSentAndRemovedFromTheDatabase() {
        // The "blank" extra item has an empty value and must be left out of the request entirely.
        FeedbackUtil.send(app, "opinion 使いやすいです", 4, mapOf("screen" to "home", "blank" to ""))
        TestServers.waitUntil("the opinion") { opinionWith("opinion") != null }
        val sent = opinionWith("opinion")!!
        assertEquals("4", sent["rate"])
        assertEquals("home", sent["exItems(screen)"])
        assertFalse(sent.containsKey("exItems(blank)"))
        assertEquals(app.packageName, sent["appIdText"])
        // The opinion's database row is deleted only once it has been sent, so the count reaching
        // 0 confirms the upload finished.
        TestServers.waitUntil("the sent row to be deleted") { SdsDatabase.create(app).feedback().count() == 0 }
    }

    @Test
    fun opinionLimits() {
        // Every input is over its limit: 3000 three-byte characters (9000 UTF-8 bytes), a rate of
        // 11 and a 1500-character extra item.
        FeedbackUtil.send(app, "limit" + "あ".repeat(3000), 11, mapOf("long" to "x".repeat(1500)))
        TestServers.waitUntil("the long opinion") { opinionWith("limit") != null }
        val sent = opinionWith("limit")!!
        assertTrue(sent["opinionInfo"]!!.toByteArray().size <= FeedbackUtil.MAX_BYTE_OPINION_INFO)
        // Worked example: "limit" takes 5 bytes, which leaves 8000 - 5 = 7995 bytes; each あ is 3
        // UTF-8 bytes, so 2665 whole characters are kept, giving 2670 characters in all, with no
        // partial character.
        assertEquals("limit".length + (8000 - 5) / 3, sent["opinionInfo"]!!.length)
        // The out-of-range rate is dropped, not clamped, so the request has no rate key at all.
        assertFalse(sent.containsKey("rate"))
        // The item is cut to MAX_BYTE_EX_ITEM characters; since "x" is one byte, the byte and
        // character counts agree.
        assertEquals(FeedbackUtil.MAX_BYTE_EX_ITEM, sent["exItems(long)"]!!.length)
    }

    @Test
    fun abTestCasesAreFetchedStoredAndRefreshed() {
        AbTestUtils.init(app)
        TestServers.waitUntil("the A/B test cases") { AbTestUtils.getTestCase(app, "T001").isNotEmpty() }
        val first = state.requests("sds.example", "abtest").last()
        // The deviceId sent in the form is the key the server assigned its cases under, so the
        // held case can be compared with the server's assignment.
        val device = first.form["deviceId"]!!
        assertEquals(state.abAssignments[device]!!["T001"], AbTestUtils.getTestCase(app, "T001"))
        assertEquals("0", first.form["validTestcase"])
        // A test id the server never assigned gives an empty string, not null.
        assertEquals("", AbTestUtils.getTestCase(app, "T999"))

        // The next fetch reports the held case; a case changed on the server replaces it.
        val other = state.abTests.single { it.testId == "T001" }.cases.first { it != AbTestUtils.getTestCase(app, "T001") }
        state.abAssignments[device]!!["T001"] = other
        AbTestUtils.init(app)
        TestServers.waitUntil("the changed case") { AbTestUtils.getTestCase(app, "T001") == other }
        val second = state.requests("sds.example", "abtest").last()
        // The second fetch lists the held test as abtests[0], so the server can see which case the
        // device already has.
        assertEquals("T001", second.form["abtests[0].testId"])
        assertTrue(second.query.containsKey("debug_previousSucceeded"))
    }

    /**
     * The dialog of the most recently added SDSDialogFragment, or null when there is no such
     * fragment or its dialog is not an AlertDialog.
     */
    private fun prompt(activity: FragmentActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<SDSDialogFragment>().lastOrNull()?.dialog as AlertDialog?

    /** The app's version check, until the app's listener has been handed the server's versions. */
    private fun checkVersions(activity: FragmentActivity) {
        // The app's own listener is wrapped, so the test learns when the versions reached it; the
        // prompt itself still comes from that listener.
        val listener = AppNotificationListener(activity)
        var handed = false
        // Cleared before every check, so a second call in the same test still reaches the server's
        // versions.
        NotificationUtil.clearCheckTimeStamp()
        NotificationUtil.check(activity, object : NotificationUtil.OnNotificationListener {
            override fun onNotify(versionInfoList: List<NotificationUtil.AppVersionInfo>, notificationInfoList: List<NotificationUtil.AppNotificationInfo>) {
                listener.onNotify(versionInfoList, notificationInfoList)
                handed = true
            }
        })
        TestServers.waitUntil("the versions handed to the app's listener") { handed }
        // Drains the main looper so that work the listener posted, such as adding the prompt
        // fragment, runs before prompt() looks for it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun newerVersionPromptIsShownUntilDismissed() {
        // 1.0.0 equals the app's versionName, so that entry is not offered; only 1.2.0 is newer.
        state.sdsVersions.add(Triple("1.0.0", "2", "same version: not offered"))
        state.sdsVersions.add(Triple("1.2.0", "1", "新しいバージョンがあります"))
        try {
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            checkVersions(activity)
            TestServers.waitUntil("the update prompt") { prompt(activity) != null }
            val dialog = prompt(activity)!!
            assertTrue(dialog.isShowing)
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            // Dismissing with the negative button keeps the dismissed version, and that kept
            // version is what suppresses the prompt on the next check.
            TestServers.waitUntil("the dismissed version to be kept") { SdsPreference.getNotifiedVersion(app) == "1.2.0" }

            // Every fragment is removed so that the earlier dialog cannot satisfy prompt() after
            // the second check.
            activity.supportFragmentManager.fragments.forEach { activity.supportFragmentManager.beginTransaction().remove(it).commitNow() }
            checkVersions(activity)
            // No wait is needed here, because checkVersions has already idled the looper after the
            // versions were handed over.
            assertNull(prompt(activity))
        } finally {
            state.sdsVersions.clear()
        }
    }

    @Test
    fun stopServicePromptEndsTheApp() {
        state.sdsVersions.add(Triple("1.3.0", "1", "update"))
        // Of the two newer entries, the message shown must be the 2.0.0 one, not the 1.3.0 update.
        state.sdsVersions.add(Triple("2.0.0", "9", "サービスを終了しました"))
        try {
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            checkVersions(activity)
            TestServers.waitUntil("the stop-service prompt") { prompt(activity) != null }
            val dialog = prompt(activity)!!
            assertEquals("サービスを終了しました", dialog.findViewById<android.widget.TextView>(android.R.id.message).text.toString())
            // The negative button is either absent or hidden, so this prompt cannot be dismissed.
            assertNull(dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.takeIf { it.visibility == android.view.View.VISIBLE })
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // The positive button is the only way out, and it records a termination time above 0.
            TestServers.waitUntil("the termination to be recorded") { SdsPreference.getTerminationTime(app) > 0 }
        } finally {
            state.sdsVersions.clear()
        }
    }

    @Test
    fun versionComparison() {
        // As asserted: 1 when the second version is newer and -1 when the first is. Parts compare
        // as numbers (10 > 9), "1.2" ranks below "1.2.0" only when it comes first, "2.0b" ties
        // with "2.0", and a null first version gives -1.
        assertEquals(1, VersionUtil.compareVersion("1.0.0", "1.0.1"))
        assertEquals(-1, VersionUtil.compareVersion("1.10.0", "1.9.0"))
        assertEquals(1, VersionUtil.compareVersion("1.2", "1.2.0"))
        assertEquals(0, VersionUtil.compareVersion("1.2.0", "1.2"))
        assertEquals(0, VersionUtil.compareVersion("2.0b", "2.0"))
        assertEquals(-1, VersionUtil.compareVersion(null, "1.0"))
    }
}
