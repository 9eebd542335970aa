/*
 * Drives the home screen, the notice list and the notice detail under Robolectric against the stub
 * servers, checking where each notice level ends up. Each test adds its own notice to
 * StubServers.state after the reset, builds HomeActivity, waits for the background result with
 * TestServers.waitUntil, and then builds the next activity from the intent the previous one
 * started. The default shared preference "fab" links home to the list: the tests read it to see
 * which notices were kept for the list and whether one was marked read.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import android.view.View
import android.widget.ListView
import androidx.preference.PreferenceManager
import com.google.android.material.navigation.NavigationView
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestServers
import jp.co.solnevan.android.ponparemall.activity.app.HomeShellTesting.nextStarted
import jp.co.solnevan.android.ponparemall.activity.app.HomeShellTesting.text
import jp.co.solnevan.android.ponparemall.ds.dao.NotificationDao
import jp.co.solnevan.android.ponparemall.dto.AppNotificationDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.server.Notice
import stubs.server.StubServers

/** In-app notices on the home screen, the important-notice dialog, the notice list and detail. */
@RunWith(RobolectricTestRunner::class)
class NoticeTest {

    /**
     * Runs before each test, so a notice that one test adds to the shared stub state is gone for
     * the next.
     */
    @Before
    fun servers() {
        StubServers.reset()
    }

    /**
     * important is the notice the home screen must raise as the dialog; plain is added only by the
     * list test, where it must appear as a row under its category.
     */
    private val important = Notice("31", "重要なお知らせ", "システムを更新しました。", "", "3", "重要", "2", -1, 5)
    private val plain = Notice("32", "配送遅延のお知らせ", "雪のため配送が遅れています。", "", "1", "お知らせ", "0", -1, 5)

    @Test
    fun homeShowsEachNoticeLevelWhereItBelongs() {
        // The notice goes into the stub state before HomeActivity is built, because the test
        // afterwards only waits and never triggers a reload.
        StubServers.state.notices.add(important)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Level 2: the important-notice dialog, which back or a tap outside cannot dismiss.
        TestServers.waitUntil("the important notice") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(important.title, dialog.title.toString())
        assertEquals(important.content, dialog.message.toString())
        assertFalse(dialog.isCancelable)
        // Level 1: the label on the home screen, which opens the notice's detail.
        val minor = StubServers.state.notices.first { it.level == "1" }
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.notification_layout).visibility)
        assertEquals(minor.title, text(home, R.id.normal_notification))
        // nextStarted also takes the started intent off the shadow's list, so a later call only
        // sees starts made after this click.
        home.findViewById<View>(R.id.notification_layout).performClick()
        val detail = nextStarted(home)!!
        assertEquals(NoticeDetailActivity::class.java.name, detail.component!!.className)
        // The detail gets the whole notice as an AppNotificationDto under the extra "fromlist",
        // even when it is opened from home.
        assertEquals(minor.title, (detail.getSerializableExtra("fromlist") as AppNotificationDto).title)
        // Level 0: kept for the notice list only.
        val fab = PreferenceManager.getDefaultSharedPreferences(home).getString("fab", "")!!
        assertTrue(fab.contains(StubServers.state.notices.first { it.level == "0" }.title))
        assertFalse(fab.contains(minor.title) || fab.contains(important.title))
    }

    @Test
    fun noticeListFromTheDrawerOpensADetailAndMarksItRead() {
        StubServers.state.notices.add(plain)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val prefs = PreferenceManager.getDefaultSharedPreferences(home)
        // "fab" turning non-null shows home has stored the notices; opening the drawer item
        // earlier could show a list without plain.
        TestServers.waitUntil("the notice list") { prefs.getString("fab", null) != null }
        home.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.menu_notice, 0)
        // The list is built from the very intent home started, so whatever home puts on it reaches
        // the list as in the app.
        val list = Robolectric.buildActivity(NoticeListActivity::class.java, nextStarted(home)).setup().get()

        // One category header, then the category's notices newest first.
        val rows = list.findViewById<ListView>(R.id.sdsListView)
        // Adapter items are read instead of row views, so the check does not depend on which rows
        // are laid out.
        val shown = (0 until rows.adapter.count).map { rows.adapter.getItem(it) as AppNotificationDto }
        // The header row carries number -1; plain (32) comes before the notice numbered 1, which
        // is the newest-first order.
        assertEquals(listOf(-1, plain.number.toInt(), 1), shown.map { it.number })
        assertEquals(plain.categoryName, shown[0].categoryName)

        // Position 1 is plain, the first row under the header.
        shadowOf(rows).performItemClick(1)
        val intent = nextStarted(list)!!
        assertEquals(NoticeDetailActivity::class.java.name, intent.component!!.className)
        // Opening a notice marks it read in two places: the DAO's read-number list and a "hasRead"
        // flag inside the JSON kept in "fab".
        assertTrue(NotificationDao(list).getReadNumberList().contains(plain.number))
        assertTrue(prefs.getString("fab", "")!!.contains("\"hasRead\":true"))

        val detail = Robolectric.buildActivity(NoticeDetailActivity::class.java, intent).setup().get()
        assertEquals(plain.title, text(detail, R.id.notice_title))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.notice_content_html).visibility)
    }
}
