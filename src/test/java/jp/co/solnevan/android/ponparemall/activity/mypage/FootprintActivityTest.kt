/*
 * Checks the browsing-history screen through seeding, removing one item and removing all. The stub
 * state's footprint list for the member is both the source of the rows and the place where deletes
 * must land. The test therefore asserts on the screen first and then on that list. Removing one
 * item happens in two phases: the row and count change at once, and the server delete follows only
 * after the undo bar closes. The test drives that delay by advancing the main looper's clock.
 */
package jp.co.solnevan.android.ponparemall.activity.mypage

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import jp.co.solnevan.android.ponparemall.MyPageTesting
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestLogin
import jp.co.solnevan.android.ponparemall.TestServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.Foot
import stubs.server.StubServers

/** Browsing history: open, remove one, remove all. */
@RunWith(RobolectricTestRunner::class)
class FootprintActivityTest {

    private val ctx = RuntimeEnvironment.getApplication()
    private val s = StubServers.state

    @Test fun historyShownRemoveOneThenAll() {
        TestLogin.login(ctx)
        synchronized(s) {
            // The key is M: followed by the member id. Each Foot carries a shop, an item code and
            // two timestamps.
            s.footprints["M:M0001"] = mutableListOf(Foot("denki-plaza", "bt-speaker", s.now(), s.now()),
                Foot("sakura-fashion", "chino-pants", s.now(), s.now()), Foot("umami-market", "cheesecake", s.now(), s.now()))
        }
        val activity = MyPageTesting.open(Intent(ctx, FootprintActivity::class.java))   // the drawer's intent
        val list = activity.findViewById<RecyclerView>(R.id.footprint_list)
        TestServers.waitUntil("the history") { list.adapter?.itemCount == 3 }
        // The count label shows the bare number.
        assertEquals("3", activity.findViewById<TextView>(R.id.footprint_count).text.toString())
        // The speaker row is found by its displayed name. Its code is bt-speaker, which is checked
        // on the server below.
        val row = MyPageTesting.rows(list).first { "Bluetoothスピーカー 防水" in MyPageTesting.texts(it) }

        // Remove one: the row goes at once, the server delete follows when the undo bar closes.
        row.findViewById<View>(R.id.close_button).performClick()
        assertEquals("2", activity.findViewById<TextView>(R.id.footprint_count).text.toString())
        // Advances the main looper by ten seconds so the undo bar closes and the pending delete is
        // sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        TestServers.waitUntil("the delete") { s.footprints["M:M0001"]!!.none { it.code == "bt-speaker" } }
        // Only the one item goes, so two of the three remain.
        assertEquals(2, s.footprints["M:M0001"]!!.size)

        // Remove all after the confirmation.
        activity.findViewById<View>(R.id.delete_all).performClick()
        // Runs the main looper so the confirmation dialog fragment is added before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one dialog fragment is expected. Its dialog is the platform AlertDialog, and the
        // positive button confirms.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single().dialog as android.app.AlertDialog
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        TestServers.waitUntil("the list emptied") { activity.findViewById<View>(R.id.footprint_nothing).visibility == View.VISIBLE }
        // After the delete-all, the member's list may be missing or empty; either passes.
        assertTrue(s.footprints["M:M0001"].isNullOrEmpty())
        assertTrue(s.failures.isEmpty())
    }
}
